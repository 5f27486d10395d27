/*
 * Manages collected albums as a cache in table HOME_ALBUM, filled from the network through
 * CollectAlbumDataSource. getCollectAllAlbum serves albums of category "-1" from the cache when
 * preLocal is set and any exist, and otherwise calls getCollectAllAlbumFromNet. That method packs
 * the context, URL and cookie flag into a ParamPackage under the public key constants and, when
 * saveDB is set, writes the result back. Writes map each Album field to the column of the same
 * name, and updateAlbum picks the uncheckclipcount value from a sentinel string.
 */
package com.zalrabex.business;

import android.content.ContentValues;
import android.content.Context;

import com.zalrabex.datasource.CollectAlbumDataSource;
import com.zalrabex.datasource.JianKeDB;
import com.zalrabex.datasource.ParamPackage;
import com.zalrabex.exception.ZalraBexApiException;
import com.zalrabex.exception.ZalraBexIOException;
import com.zalrabex.exception.ZalraBexParseException;
import com.zalrabex.models.Album;
import com.zalrabex.models.AlbumList;

import java.util.List;

public class CollectAlbumCenter {
    /**
     * Static, so the first instance's context picks the JianKeDB and later constructors reuse it.
     */
    private static JianKeDB jianKeDB = null;
    public CollectAlbumCenter(Context context) {
        if (jianKeDB == null) {
            jianKeDB = JianKeDB.getInstance(context);
        }
    }
    /**
     * Keys under which getCollectAllAlbumFromNet stores its arguments in the ParamPackage handed
     * to CollectAlbumDataSource.
     */
    public static final String COLLECTALBUM_CONTEXT = "context";
    public static final String COLLECTALBUM_URL = "url";
    public static final String COLLECTALBUM_ADDCOKIE = "addCookie";
    /**
     * Sentinel compared by updateAlbum. Passing exactly this string keeps the album's own
     * uncheckclipcount, and any other value is stored as given.
     */
    private static String UPDATE_UNCHECKCLIPCOUNT = "UNCHECKCLIPCOUNT";

    /**
     * 取得某一个大组收集的所有的专辑
     * @param bguid
     * @return
     */
    public List<Album> getCollectAlbum(String bguid) {
        // The bguid is handed to JianKeDB.select, which applies the filter on HOME_ALBUM.
        return (List<Album>)jianKeDB.select(JianKeDB.HOME_ALBUM,bguid);
    }


    /**
     * 按分类取得收集的专辑
     * @param categrayd
     * @return
     */
    public List<Album> getCollectAlbumByCategray(String categrayd) {
        return (List<Album>)jianKeDB.selectAlbumByCategray(categrayd);
    }

    /**
     * 删除该分类下所有的专辑
     * @param categray
     */
    public void deleteCollectAlbumByCategray(String categray) {
        // Category "-1" is the one getCollectAllAlbum reads and getCollectAllAlbumFromNet clears,
        // so calling this with "-1" empties that cache.
        jianKeDB.deleteCollectAlbumsByCategray(categray);
    }

    public void deleteOneCollectAlbum(String albumGuid) {
        jianKeDB.deleteCollectAlbum(albumGuid);
    }

    /**
     * 取得所有的收集的专辑
     * @param preLocal
     * @return
     * @throws com.zalrabex.exception.ZalraBexApiException
     * @throws com.zalrabex.exception.ZalraBexIOException
     * @throws com.zalrabex.exception.ZalraBexParseException
     */
    public AlbumList getCollectAllAlbum(boolean preLocal,Context context, String url, boolean addCookie,boolean saveDB)
            throws ZalraBexApiException, ZalraBexIOException,ZalraBexParseException {
        AlbumList collectAlbumList = null;
        if (preLocal) {
            // Only category "-1" is checked, so albums stored under other categories do not count
            // as a cache hit.
            List<Album>  lst = (List<Album>)jianKeDB.selectAlbumByCategray("-1");
            if (lst == null || lst.size() <= 0) {//从网络获取
                collectAlbumList = this.getCollectAllAlbumFromNet(preLocal, context, url, addCookie, saveDB);
            } else {
                // The cached albums are copied into a new AlbumList so both paths return the same
                // type.
                collectAlbumList = new AlbumList();
                for (int i = 0 ;i<lst.size();i++) {
                    collectAlbumList.add(lst.get(i));
                }
            }
        } else {
            collectAlbumList = this.getCollectAllAlbumFromNet(preLocal, context, url, addCookie, saveDB);
        }
        return collectAlbumList;
    }

    /**
     * 获取所有的收集专辑
     * @param preLocal
     * @param context
     * @param url
     * @param addCookie
     * @param saveDB
     * @return
     * @throws com.zalrabex.exception.ZalraBexApiException
     * @throws com.zalrabex.exception.ZalraBexIOException
     * @throws com.zalrabex.exception.ZalraBexParseException
     */
    public AlbumList getCollectAllAlbumFromNet(boolean preLocal,Context context, String url, boolean addCookie,boolean saveDB)
                    throws ZalraBexApiException, ZalraBexIOException,ZalraBexParseException {
        ParamPackage paramPackage = new ParamPackage();
        paramPackage.put(COLLECTALBUM_CONTEXT, context);
        paramPackage.put(COLLECTALBUM_URL, url);
        paramPackage.put(COLLECTALBUM_ADDCOKIE, addCookie);
        CollectAlbumDataSource collectDataSource= new  CollectAlbumDataSource();
        AlbumList collectAlbumList =  collectDataSource.get(paramPackage);
        // Nothing is saved unless saveDB is set and the data source returned a list. With preLocal
        // the new albums are added to whatever category "-1" rows exist; without it those rows are
        // deleted first, so the cache then holds only this response.
        if (saveDB && collectAlbumList != null &&  collectAlbumList != null){
            if (preLocal) {//如果为预加载，则不清空原有的
            } else {//否则先清空数据库中的
                deleteCollectAlbumByCategray("-1");
            }
            insertCollectAlbum(collectAlbumList);
        }
        return collectAlbumList;
    }

    /**
     * 插入收集到的专辑
     * @param collectAlbumList
     */
    public void insertCollectAlbum(List<Album> collectAlbumList) {
        // A null list throws NullPointerException here, and an empty list passes a zero-length
        // array to insert. All rows go in a single insert call.
        int size = collectAlbumList.size();
        ContentValues[] values = new ContentValues[size];
        for(int i = 0; i < size ;i ++)
        {
            Album album = collectAlbumList.get(i);
            ContentValues c = new ContentValues();
            c.put("bguid",album.bguid);
            c.put("name",album.name);
            c.put("linkurl",album.linkurl);
            c.put("image_url",album.image_url);
            c.put("description",album.description);
            c.put("num",album.num);
            c.put("category_id",album.category_id);
            c.put("category_name",album.category_name);
            c.put("flollower_num",album.flollower_num);
            c.put("owner_id",album.owner_id);
            c.put("editor_num",album.editor_num);
            c.put("clip_num",album.clip_num);
            c.put("clip_view_count",album.clip_view_count);
            c.put("follow_relationship", album.follow_relationship);
            c.put("uncheckclipcount", album.uncheckclipcount);
            values[i] = c;
        }
        jianKeDB.insert(values,JianKeDB.HOME_ALBUM);
    }


    public void insertOneCollectAlbum(Album album) {
            // Same column mapping as insertCollectAlbum, for one album.
            ContentValues[] values = new ContentValues[1];
            ContentValues c = new ContentValues();
            c.put("bguid",album.bguid);
            c.put("name",album.name);
            c.put("linkurl",album.linkurl);
            c.put("image_url",album.image_url);
            c.put("description",album.description);
            c.put("num",album.num);
            c.put("category_id",album.category_id);
            c.put("category_name",album.category_name);
            c.put("flollower_num",album.flollower_num);
            c.put("owner_id",album.owner_id);
            c.put("editor_num",album.editor_num);
            c.put("clip_num",album.clip_num);
            c.put("clip_view_count",album.clip_view_count);
            c.put("follow_relationship", album.follow_relationship);
            c.put("uncheckclipcount", album.uncheckclipcount);
            values[0] = c;
            jianKeDB.insert(values,JianKeDB.HOME_ALBUM);
    }

    public void updateAlbum(Album album,String uncheckclipnum)
    {
        ContentValues c = new ContentValues();

        c.put("bguid",album.bguid);
        c.put("name",album.name);
        c.put("linkurl",album.linkurl);
        c.put("image_url",album.image_url);
        c.put("description",album.description);
        c.put("num",album.num);
        c.put("category_id",album.category_id);
        c.put("category_name",album.category_name);
        c.put("flollower_num",album.flollower_num);
        c.put("owner_id",album.owner_id);
        c.put("editor_num",album.editor_num);
        c.put("clip_num",album.clip_num);
        c.put("clip_view_count",album.clip_view_count);
        c.put("follow_relationship", album.follow_relationship);
        // Example: updateAlbum(a, "UNCHECKCLIPCOUNT") writes a.uncheckclipcount, updateAlbum(a,
        // "0") writes "0", and a null argument writes null into the column.
        if (uncheckclipnum != null && uncheckclipnum.equals(UPDATE_UNCHECKCLIPCOUNT))  {
            c.put("uncheckclipcount", album.uncheckclipcount);
        } else {
            c.put("uncheckclipcount",uncheckclipnum);
        }
        // JianKeDB.update chooses the row to change from these values.
        jianKeDB.update(c,JianKeDB.HOME_ALBUM);
    }
}
