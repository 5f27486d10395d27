/*
 * Caches collected clips in table COLLECTCLIP and fetches them through CollectClipDataSource.
 * getCollectAllClip returns the whole table when preLocal is set and it has rows; otherwise
 * getCollectAllClipFromNet sends the context, URL, cookie flag and name-value pairs in a
 * ParamPackage. Only when preLocal is set is the response written to the table, which is cleared
 * first when the response holds 25 or more clips. Single clips can also be read or deleted by id.
 */
package com.zalrabex.business;

import android.content.ContentValues;
import android.content.Context;

import com.zalrabex.datasource.CollectClipDataSource;
import com.zalrabex.datasource.JianKeDB;
import com.zalrabex.datasource.ParamPackage;
import com.zalrabex.exception.ZalraBexApiException;
import com.zalrabex.exception.ZalraBexIOException;
import com.zalrabex.exception.ZalraBexParseException;
import com.zalrabex.models.Clip;
import com.zalrabex.models.CollectClipList;

import java.util.List;

import org.apache.http.NameValuePair;

public class CollectClipCenter {

    /**
     * Static and shared by all instances; set from the first instance's context.
     */
    private static JianKeDB jianKeDB = null;
    public CollectClipCenter(Context context) {
        if (jianKeDB == null) {
            jianKeDB = JianKeDB.getInstance(context);
        }
    }

    /*
    * 根据Id取得Clip信息
     */
    public List<Clip> getClip(String clipId){
        // Reads COLLECTCLIP, not the JIANBAO table that ClipCenter.getClip reads, so an id can
        // resolve in one table and not in the other.
        return (List<Clip>)jianKeDB.select(JianKeDB.COLLECTCLIP,clipId);
    }

    /**
     * 删除所有的收藏
     */
    private void deleteCollectClip() {
        // Removes every row of COLLECTCLIP; called only before writing a large network response.
        jianKeDB.deleteAll(JianKeDB.COLLECTCLIP);
    }

    /**
     * 获取所有的收藏文章
     * @return
     */
    public List<Clip> getAllCollectClipFromDB() {
        // select(COLLECTCLIP, null) is the same read that getCollectAllClip uses for the whole
        // collected-clip table.
        return (List<Clip>)jianKeDB.select(JianKeDB.COLLECTCLIP,null);
    }


    /**
     * 删除一个收藏文章
     * @param clipId
     */
    public boolean deleteOneCollectClip(String clipId) {
      // Returns JianKeDB's result unchanged.
      return jianKeDB.deleteCollectClip(clipId);
    }



    /**
     * 取得所有的收藏文章
     * @param preLocal 是否为预加载
     * @param context
     * @param url
     * @param addCookie
     * @return
     * @throws com.zalrabex.exception.ZalraBexApiException
     * @throws com.zalrabex.exception.ZalraBexIOException
     * @throws com.zalrabex.exception.ZalraBexParseException
     */
    public CollectClipList getCollectAllClip(boolean preLocal,Context context, String url, boolean addCookie,List<NameValuePair> namePair)
            throws ZalraBexApiException, ZalraBexIOException,ZalraBexParseException {
        CollectClipList collectClipList = null;
        if (preLocal) {
            // Any rows at all count as a hit, and the table is returned whole with no check on url
            // or namePair.
            List<Clip>  lst = (List<Clip>)jianKeDB.select(JianKeDB.COLLECTCLIP,null);
            if (lst == null || lst.size() <= 0) {//从网络获取
                // On a miss preLocal stays true, so the network result is written to the table.
                collectClipList = this.getCollectAllClipFromNet(preLocal, context, url, addCookie, namePair);
            } else {
                // Rows are copied into collectClipListItems so both paths return the same type.
                collectClipList = new CollectClipList();
                for (int i = 0 ;i<lst.size();i++) {
                    collectClipList.collectClipListItems.add(lst.get(i));
                }
            }
        } else {
            collectClipList = this.getCollectAllClipFromNet(preLocal, context, url, addCookie, namePair);
        }
        return collectClipList;
    }

    /**
          * 取得所有的收藏文章
          * @return
          * @throws com.zalrabex.exception.ZalraBexApiException
          * @throws com.zalrabex.exception.ZalraBexIOException
          * @throws com.zalrabex.exception.ZalraBexParseException
          */
    public CollectClipList getCollectAllClipFromNet(boolean preLocal,Context context, String url, boolean addCookie,List<NameValuePair> namePair)
                    throws ZalraBexApiException, ZalraBexIOException,ZalraBexParseException {
        // The keys are string literals here, not shared constants as in CollectAlbumCenter.
        ParamPackage paramPackage = new ParamPackage();
        paramPackage.put("context", context);
        paramPackage.put("url", url);
        paramPackage.put("addCookie", addCookie);
        paramPackage.put("namepair",namePair);
        CollectClipDataSource collectDataSource= new  CollectClipDataSource();
        CollectClipList collectClipList =  collectDataSource.get(paramPackage);
        // Saving depends on preLocal and has no separate flag. Example: with 25 or more clips the
        // table is cleared and all are inserted, so it holds this response only; with 10 clips
        // they are added to the existing rows, and no duplicate check is made here.
        if (preLocal && collectClipList != null &&  collectClipList.collectClipListItems != null){
            if (collectClipList.collectClipListItems.size() >= 25) {
                deleteCollectClip();
            }
            insertCollectClip(collectClipList);
        }
        return collectClipList;
    }

    /**
     * 插入收集到的文章
     */
    private void insertCollectClip(CollectClipList collectClipList) {
        // Unlike ClipCenter.insertClip, FeedForm and SenderLink take FeedFrom and SenderLink
        // directly, and no clipType is written. titlePicHeight and titlePicWidth still carry the
        // board names. Rows go to table COLLECTCLIP in one insert call.
        int size = collectClipList.collectClipListItems.size();
        // One ContentValues per clip, all passed to a single insert call; an empty list gives a
        // zero-length array.
        ContentValues[] values = new ContentValues[size];
        for(int i = 0; i < size ;i ++)
        {
            Clip clip= collectClipList.collectClipListItems.get(i);
            ContentValues c = new ContentValues();

            c.put("DestRowKey", clip.DestRowKey);
            c.put("bGuid", clip.bGuid);
            c.put("CTime", clip.CTime);
            c.put("ContentBrief", clip.ContentBrief);
            c.put("ContentTitle", clip.ContentTitle);
            c.put("ContinueId", clip.ContinueId);
            c.put("FeedForm", clip.FeedFrom);
            c.put("Id", clip.Id);
            c.put("SenderComment", clip.SenderComment);
            c.put("IsPinned", clip.IsPinned);
            c.put("SenderImage", clip.SenderImage);
            c.put("SenderLink", clip.SenderLink);
            c.put("SenderName", clip.SenderName);
            c.put("TitlePic", clip.TitlePic);
            c.put("clipurl", clip.clipurl);
            c.put("hasUT", clip.hasUT);
            c.put("height", clip.height);
            c.put("origheight", clip.origheight);
            c.put("width", clip.width);
            c.put("origwidth", clip.origwidth);
            c.put("origurl", clip.origsite);
            c.put("removeRight", clip.removeRight);
            c.put("tagRight", clip.tagRight);
            c.put("smallTPHeight", clip.smallTPHeight);
            c.put("smallTPWidth", clip.smallTPWidth);
            c.put("smallTitlePic", clip.smallTitlePic);
            c.put("thumbnail", clip.thumbnail);
            c.put("title", clip.title);
            c.put("titlePicHeight", clip.firstBoardName);
            c.put("titlePicWidth", clip.lastBoardName);
            c.put("type", clip.type);
            c.put("uguid", clip.uguid);
            c.put("uimage", clip.uimage);
            c.put("uname", clip.uname);
            values[i] = c;
        }
        jianKeDB.insert(values,JianKeDB.COLLECTCLIP);
    }

}
