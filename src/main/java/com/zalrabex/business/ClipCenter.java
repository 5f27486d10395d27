/*
 * Fetches clip HTML bodies and stores clips and bodies through a shared JianKeDB. getClipContent
 * checks the CLIPCONTENT table first when preLocal is set, and otherwise goes to the network
 * through getClipContentFromNet. It then hands the raw HTML to getClipContentBundle, which may run
 * fetchHTMLImages to download the first stylesheet and the images and swap in local paths, and may
 * store the result. Callers read results from a Bundle under the keys "ret", "ClipContent" and
 * "ifContainsLocalImage", and "ret" is set only on the database paths. Clip rows are written by
 * insertClip and updateClip with one column mapping, and updateAlbumClipList replaces a group's
 * rows by deleting on bGuid before inserting.
 */
package com.zalrabex.business;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrabex.datasource.JianKeDB;
import com.zalrabex.exception.ZalraBexIOException;
import com.zalrabex.models.Clip;
import com.zalrabex.models.ClipContent;
import com.zalrabex.net.ConnChangeBcReceiver;
import com.zalrabex.net.NetInterface;
import com.zalrabex.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Business layer over JianKeDB for clips and their HTML bodies. Table JIANBAO holds Clip rows and
 * table CLIPCONTENT holds ClipContent rows, as the insert and update methods below show.
 */
public class ClipCenter {
    /**
     * Static, so every instance shares the JianKeDB obtained with the first instance's context;
     * contexts passed to later constructors are not used here.
     */
    private static JianKeDB jianKeDB = null;
    public ClipCenter(Context context) {
        if (jianKeDB == null) {
            jianKeDB = JianKeDB.getInstance(context);
        }
    }

    /**
     * 取得剪贴内容，预加载时优先从数据库中取得
     * @param context 上下文
     * @param clipId 剪贴的ID
     * @param clipContentURL 内容地址
     * @param preLocal 是否预加载到本地
     * @param fectchPic 是否加载图片
     * @return 内容
     */
    public Bundle getClipContent(Context context,String clipId, String clipContentURL,boolean preLocal,boolean fectchPic) throws ZalraBexIOException {
        // With preLocal set, a cached row wins: the first row of select(CLIPCONTENT, clipId) is
        // returned with "ret" set to "true". On a cache miss the body is fetched and passed
        // through getClipContentBundle with preLocal true, so it is stored. If the cache misses
        // and clipContentURL is null or empty, the empty Bundle made here is returned with no keys
        // at all.
        Bundle retBundle = new Bundle();
        if (preLocal) {//预加载到本地
            List<ClipContent> lst = (List<ClipContent>)jianKeDB.select(JianKeDB.CLIPCONTENT,clipId);
            if (lst == null || lst.size() == 0) {//数据库中不存在该clip，则从网络获取
                if (!TextUtils.isEmpty(clipContentURL)) {
                    String clipContent = this.getClipContentFromNet(context,clipContentURL,false);
                    retBundle = this.getClipContentBundle(context,clipContent,clipId,true,fectchPic);
                }
            } else {
                retBundle.putString("ret","true");
                retBundle.putString("ClipContent",lst.get(0).getClipContent());
                retBundle.putBoolean("ifContainsLocalImage",lst.get(0).isIfContainsLocalImage());
            }
        } else {
            // Without preLocal the database is neither read nor written, the network is always
            // used, and clipContentURL is not checked for emptiness.
            String clipContent = this.getClipContentFromNet(context,clipContentURL,false);
            retBundle = this.getClipContentBundle(context,clipContent,clipId,false,fectchPic);
        }
       return retBundle;
    }

    /**
     * 取得剪贴内容（不加载图片），预加载时优先从数据库中取得
     * @param context 上下文
     * @param clipId 剪贴的ID
     * @param clipContentURL 内容地址
     * @param preLocal 是否预加载到本地
     * @return 内容
     */
    public Bundle getClipContent(Context context,String clipId, String clipContentURL,boolean preLocal) throws ZalraBexIOException {
        // Same flow as the five-argument overload with fectchPic fixed to false, so
        // fetchHTMLImages never runs and the HTML returned and stored is the raw network text;
        // ifContainsLocalImage can still come back true on Wi-Fi.
        Bundle retBundle = new Bundle();
        if (preLocal) {//预加载到本地
            List<ClipContent> lst = (List<ClipContent>)jianKeDB.select(JianKeDB.CLIPCONTENT,clipId);
            if (lst == null || lst.size() == 0) {//数据库中不存在该clip，则从网络获取
                if (!TextUtils.isEmpty(clipContentURL)) {
                    String clipContent = this.getClipContentFromNet(context,clipContentURL,false);
                    retBundle = this.getClipContentBundle(context,clipContent,clipId,true,false);
                }
            } else {
                retBundle.putString("ret","true");
                retBundle.putString("ClipContent",lst.get(0).getClipContent());
                retBundle.putBoolean("ifContainsLocalImage",lst.get(0).isIfContainsLocalImage());
            }
        } else {
            String clipContent = this.getClipContentFromNet(context,clipContentURL,false);
            retBundle = this.getClipContentBundle(context,clipContent,clipId,false,false);
        }
        return retBundle;
    }

    /**
     * 根据clipId在数据库中查看是否已读
     * @param clipId 剪贴的ID
     * @return
     */
    public boolean isClipContentRead(String clipId) {
        // Delegates to JianKeDB, which decides how the read state is looked up.
        return jianKeDB.isContentRead(clipId);
    }

    /**
     * 从数据库中获取内容
     * @return
     */
    public Bundle getClipContentFromDB(Context context,String clipId) {
        // Reads the cache only and never the network. A miss yields "ret" "false" and no other
        // keys; a hit yields the first row's HTML and its local-image flag with "ret" "true".
        Bundle retBundle = new Bundle();
        List<ClipContent> lst = (List<ClipContent>)jianKeDB.select(JianKeDB.CLIPCONTENT,clipId);
        if (lst == null || lst.size() == 0) {//数据库中不存在该clip
            retBundle.putString("ret","false");
        } else {
            retBundle.putString("ret","true");
            retBundle.putString("ClipContent",lst.get(0).getClipContent());
            retBundle.putBoolean("ifContainsLocalImage",lst.get(0).isIfContainsLocalImage());
        }
        return retBundle;
    }

    /**
     * 下载html中的样式表和图片，并替换为本地地址
     * @param html
     * @return
     */
    public String fetchHTMLImages(String html,boolean withPic) {
        // Null or empty input is returned unchanged without parsing; any other input comes back
        // reserialized by Jsoup, even when nothing was downloaded.
        if ( html != null && html.length() != 0 ) {
            HashMap<String, String> imgURLs = new HashMap<String, String>();
            Document doc = Jsoup.parse(html);

            // Only the first link element is handled, so further stylesheets keep their remote
            // href. An href starting with "file" counts as already local and is skipped, and a
            // download that returns null leaves the href as it was.
            Elements cssLink = doc.select("link");
            if (cssLink.size() > 0) {
                Element css = cssLink.get(0);
                String href = css.attr("href");
                if (!href.startsWith("file")) {
                    String hrefDownload = Utils.fetchImageViaHttp(href,"href");
                    if (hrefDownload != null) {
                        css.attr("href",hrefDownload);
                    }
                }
            }

            // With withPic false images are skipped entirely, leaving only the stylesheet step.
            if (withPic) {//加载图片
                Elements imgs = doc.select("img");
                for (int i = 0; i < imgs.size(); i ++) {
                    Element img = imgs.get(i);
                    // real_src takes priority, and src is read only when real_src is missing or
                    // empty.
                    String src = img.attr("real_src");
                    if (src == null || src.equals("")) {
                        src = img.attr("src");
                    }
                    // Same "file" prefix test as for the stylesheet, so HTML that already went
                    // through this method is not downloaded again.
                    if (!src.startsWith("file")) {
                        // imgURLs caches each downloaded URL, so an image repeated in the page is
                        // fetched only once. Repeats get the same local src and real_src.
                        String new_src = imgURLs.get(src);
                        if (new_src == null) {
                            new_src = Utils.fetchImageViaHttp(src,"content_image");
                            // A failed download caches nothing and leaves the tag remote, so a
                            // later tag with the same src tries again. Example: three tags share
                            // one src, the first fetch returns null and the second succeeds; the
                            // first tag stays remote, the second and third get the local path.
                            if (new_src != null) {
                                imgURLs.put(src, new_src);
                                img.attr("src", new_src);
                                img.attr("real_src", new_src);
                            }
                        } else {
                            img.attr("src", new_src);
                            img.attr("real_src", new_src);
                        }
                    }
                }
            }

            // Pretty printing and outline mode are off so doc.html() adds no indentation or line
            // breaks to the stored HTML. Jsoup.parse wraps fragments in html, head and body, so
            // the output is always a full document.
            doc.outputSettings().prettyPrint(false);
            doc.outputSettings().outline(false);
            html = doc.html();
        }
        return html;
    }

    /**
     * Builds the bundle for freshly fetched HTML. fetchPic decides whether fetchHTMLImages runs,
     * and the network check below decides which HTML is kept.
     */
    private Bundle getClipContentBundle(Context context, String clipContent,String clipId,boolean preLocal,boolean fetchPic) {
        Bundle bundle = new Bundle();
        String afterFilter = "";
        // The downloads run before the network state is read, so when the state is not
        // WIFI_CONNECTED they still happen but their rewritten HTML is replaced by the raw text.
        if (fetchPic) {
            afterFilter = fetchHTMLImages(clipContent, fetchPic);
        } else {
            afterFilter = clipContent;
        }
        boolean ifContainsLocalImage;
        // The rewritten HTML is kept and flagged as holding local images only when
        // getNetworkStateOnce returns WIFI_CONNECTED. On any other state the filtered result is
        // dropped, and the raw clipContent is returned and stored. A row is written only with
        // preLocal, and the returned bundle has no "ret" key.
        if (ConnChangeBcReceiver.getNetworkStateOnce(context) == ConnChangeBcReceiver.WIFI_CONNECTED) {
            ifContainsLocalImage = true;
            if (preLocal) {
                insertClipContent(new ClipContent(clipId,afterFilter,true));
            }
        } else {
            ifContainsLocalImage = false;
            afterFilter = clipContent;
            if (preLocal) {
                insertClipContent(new ClipContent(clipId,afterFilter,false));
            }
        }
        bundle.putString("ClipContent",afterFilter);
        bundle.putBoolean("ifContainsLocalImage",ifContainsLocalImage);
        return bundle;
    }

    /**
     * 从网络中获取内容
     * @return
     */
    public String getClipContentFromNet(Context context, String clipContentURL,boolean offline) throws ZalraBexIOException {
       // The offline flag is passed straight to NetInterface; every call in this class passes
       // false.
       return NetInterface.getClipContent(context, clipContentURL,offline);
    }

    /**
     * 更新剪贴的状态，该剪贴已读取
     * @param clipId
     */
    private void updateIfClipRead(String clipId) {
        // Sets the read flag on the first row for clipId and writes all of its columns back
        // through updateClip; with no row nothing changes.
        List<Clip> clips = getClip(clipId);
        if (clips != null && clips.size()!=0) {
            Clip clip = clips.get(0);
            clip.setIfClipRead(true);
            updateClip(clip);
        }
    }

    public void insertClipContent(ClipContent clipContent) {
        // insert takes an array so one call can write many rows; here it holds exactly one.
        ContentValues[] values = new ContentValues[1];

        // Single-row insert into the table that getClipContent and getClipContentFromDB read
        // through select(CLIPCONTENT, ...).
        ContentValues c = new ContentValues();
        c.put("ClipId", clipContent.ClipId);
        c.put("clipContent", clipContent.clipContent);
        // This stored flag is what getClipContent and getClipContentFromDB later return as
        // ifContainsLocalImage.
        c.put("ifContainsLocalImage", clipContent.ifContainsLocalImage);
        values[0] = c;
        jianKeDB.insert(values, JianKeDB.CLIPCONTENT);
    }

    public List<Clip> getClip(String clipId){
        // Callers in this class check the result for both null and empty before using the first
        // row.
        return (List<Clip>)jianKeDB.select(JianKeDB.JIANBAO,clipId);
    }

    /**
     * synchronized locks only this instance, while jianKeDB is shared by all instances, so calls
     * through different ClipCenter objects are not serialized against each other.
     */
    public synchronized List<Clip> getAllClip(String bGuid)  {
        return (List<Clip>)jianKeDB.selectAll(JianKeDB.JIANBAO,bGuid);
    }

    public void updateClip(Clip clip) {
        // This mapping must match insertClip field for field. Several columns carry other fields:
        // FeedForm holds firstBoardId, SenderLink holds lastBoardId, origurl holds origsite, and
        // titlePicHeight and titlePicWidth hold firstBoardName and lastBoardName. JianKeDB.update
        // decides from these values which row changes.
        ContentValues c = new ContentValues();

        c.put("clipType", clip.clipType);
        c.put("DestRowKey", clip.DestRowKey);
        c.put("bGuid", clip.bGuid);
        c.put("CTime", clip.CTime);
        c.put("ContentBrief", clip.ContentBrief);
        c.put("ContentTitle", clip.ContentTitle);
        c.put("ContinueId", clip.ContinueId);
        c.put("FeedForm", clip.firstBoardId);
        c.put("Id", clip.Id);
        c.put("SenderComment", clip.SenderComment);
        c.put("IsPinned", clip.IsPinned);
        c.put("SenderImage", clip.SenderImage);
        c.put("SenderLink", clip.lastBoardId);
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
        jianKeDB.update(c,JianKeDB.JIANBAO);
    }

    public void updateClipContent(ClipContent clipContent) {
        ContentValues c = new ContentValues();
        // Only the id, the body and the flag are written, so callers must pass the complete new
        // HTML rather than a part of it.
        c.put("ClipId", clipContent.ClipId);
        c.put("clipContent", clipContent.clipContent);
        c.put("ifContainsLocalImage", clipContent.ifContainsLocalImage);
        jianKeDB.update(c,JianKeDB.CLIPCONTENT);
    }

    public void updateAlbumClipList(List<Clip> clipList,String albumid)  {
        // A null or empty list leaves stored clips untouched. Otherwise every row with bGuid
        // albumid is deleted first, then each clip is given albumid, changing the caller's
        // objects, and inserted one call at a time. Example: three rows stored and two clips
        // passed leaves exactly those two.
        if (clipList != null && clipList.size() !=0) {
            deleteClip(albumid);
            Iterator<Clip> iterator = clipList.iterator();
            while (iterator.hasNext()) {
                Clip clip = iterator.next();
                clip.setbGuid(albumid);
                insertClip(clip);
            }
        }
    }

    public void insertClip(Clip clip) {
        // Same column mapping as updateClip, board ids and names included; the two methods must be
        // changed together.
        ContentValues[] values = new ContentValues[1];
        ContentValues c = new ContentValues();
        c.put("clipType", clip.clipType);
        c.put("DestRowKey", clip.DestRowKey);
        c.put("bGuid", clip.bGuid);
        c.put("CTime", clip.CTime);
        c.put("ContentBrief", clip.ContentBrief);
        c.put("ContentTitle", clip.ContentTitle);
        c.put("ContinueId", clip.ContinueId);
        c.put("FeedForm", clip.firstBoardId);
        c.put("Id", clip.Id);
        c.put("SenderComment", clip.SenderComment);
        c.put("IsPinned", clip.IsPinned);
        c.put("SenderImage", clip.SenderImage);
        c.put("SenderLink", clip.lastBoardId);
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
        values[0] = c;
        jianKeDB.insert(values,JianKeDB.JIANBAO);
    }

    public void deleteClip(String key) {
        // deleteClipsBybGuid matches the key as a bGuid, so every clip row of that group goes,
        // which is what updateAlbumClipList relies on.
        jianKeDB.deleteClipsBybGuid(key);
    }
}
