/*
 * Keeps a local SQLite cache of the app's model objects in eleven tables, behind one shared helper
 * instance reached through getInstance. The int constants 0 to 10 pick a table in deleteAll(int),
 * insert, select and update, while the other delete and select methods are each fixed to one table
 * and filter on one column. Writes take ContentValues keyed by the column-name constants. Reads
 * walk a Cursor, match each column name against those same constants, copy the values into fresh
 * model objects and return the list as a plain Object that the caller casts. Every public method
 * is synchronized, and most of them open the writable database, run their statements and close it
 * again before returning.
 */
package com.zalrabex.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zalrabex.models.Album;
import com.zalrabex.models.BoardInfo;
import com.zalrabex.models.Category;
import com.zalrabex.models.Clip;
import com.zalrabex.models.ClipContent;
import com.zalrabex.models.PicClip;
import com.zalrabex.models.Review;
import com.zalrabex.models.SimilarClip;
import com.zalrabex.models.SiteNameUidPair;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate when the database file does not exist
 * yet and onUpgrade when the stored version is lower than Version. The constructor is private, so
 * instances come only from getInstance, and all callers share one helper and its cached database.
 */
public class JianKeDB extends SQLiteOpenHelper {

/**
 * Passed to the helper constructor. Raising it makes the framework call onUpgrade with the stored
 * number on the next open. onUpgrade only acts when that old number is 8, so a bump alone changes
 * no schema for databases stored at other versions.
 */
private final static int Version = 10 ;// 当前数据库版本
	
	/**
	 * Switch keys for the table-id methods, not values stored in SQLite; each maps to one *_TABLE
	 * name below. Coverage differs per method. deleteAll(int) handles 0 to 9 and returns false for
	 * DISCOVER_ALBUM. insert and select handle all eleven. update returns false for PICCLIP.
	 * selectAll handles only JIANBAO.
	 */
	public final static int HOME_ALBUM = 0 ;
	public final static int JIANBAO = 1 ;
	public final static int BOARD_INFO = 2 ;
	public final static int CATEGORY = 3 ;
	public final static int CLIPCONTENT = 4 ;
	public final static int COLLECTCLIP = 5 ;
	public final static int REVIEW = 6 ;
	public final static int SIMILARCLIP = 7 ;
	public final static int SITENAMEUIDPAIR = 8 ;
	public final static int PICCLIP = 9 ;
	public final static int DISCOVER_ALBUM = 10 ;
	
	/**
	 * Database file name handed to SQLiteOpenHelper. Changing it makes the helper open or create a
	 * different, empty file, and data kept under the old name is no longer read.
	 */
	private static final String DB_NAME = "zalrabex_db1" ;// 数据库名称
	
	/**
	 * The HOME_ALBUM_* column names serve two tables. They build this one, and onCreate also
	 * builds discover_album_table from the same names plus a leading categoryid column. Editing
	 * one of these strings therefore changes both schemas, and it changes the name matching in
	 * select and selectAlbumByCategray, which compare column names exactly.
	 */
	public static final  String HOME_ALBUM_TABLE = "home_album_table" ;
	
	public static final  String HOME_ALBUM_BGUID= "bguid" ;//  bguid
	public static final  String HOME_ALBUM_NAME = "name" ;//  name
	public static final  String HOME_ALBUM_LINKURL = "linkurl" ;//  linkurl
	public static final  String HOME_ALBUM_IMAGEURL= "image_url" ;//  image_url
	public static final  String HOME_ALBUM_DESCRIPTION = "description" ;//  description
	public static final  String HOME_ALBUM_NUM = "num" ;//  num
	public static final  String HOME_ALBUM_CATEGORYID = "category_id" ;//  category_id
	public static final  String HOME_ALBUM_CATEGORYNAME = "category_name" ;//  category_name
	public static final  String HOME_ALBUM_FLOLLOWERNUM = "flollower_num" ;//  flollower_num
	public static final  String HOME_ALBUM_OWNERID= "owner_id" ;//  owner_id
	public static final  String HOME_ALBUM_EDITORNUM = "editor_num" ;//  editor_num
	public static final  String HOME_ALBUM_CLIPNUM = "clip_num" ;//  clip_num
	public static final  String HOME_ALBUM_CLIPVIEWCOUNT = "clip_view_count" ;//  clip_view_count
	public static final  String HOME_ALBUM_FOLLOWRELATIONSHIP = "follow_relationship" ;//  follow_relationship
	public static final  String HOME_ALBUM_UNCHECKCLIPCOUNT = "uncheckclipcount" ;//  uncheckclipcount
	
	
	/**
	 * Holds clips under the CLIP_* columns plus a clipType column. deleteAll(JIANBAO) removes only
	 * rows whose clipType is Clip.ALBUM_CLIP. The bGuid-based deletes remove matching rows
	 * whatever their clipType.
	 */
	public static final  String JIANBAO_TABLE = "jianbao_table" ;
	
	/**
	 * The read loops compare each Cursor column name with these constants using String.equals,
	 * which is case sensitive. Each string must therefore match the spelling used in CREATE TABLE
	 * exactly: "bGuid" here and "bguid" in the album tables are not interchangeable in that
	 * matching.
	 */
	public static final  String CLIP_BGUID = "bGuid" ;
	public static final  String CLIP_DESTROWKEY = "DestRowKey" ;
	public static final  String CLIP_CONTENTTITLE = "ContentTitle" ;// ContentTitle
	public static final  String CLIP_CONTENTBRIEF = "ContentBrief" ;// ContentBrief
	public static final  String CLIP_CTIME = "CTime" ;//  CTime
	public static final  String CLIP_ID = "Id" ;//   ID
	public static final  String CLIP_TITILEPIC = "TitlePic" ;// TitlePic
	public static final  String CLIP_ISPINNED = "IsPinned" ;//   IsPinned
	public static final  String CLIP_SENDERCOMMENT= "SenderComment" ;//    SenderComment
	public static final  String CLIP_SENDERLINK = "SenderLink" ;
	public static final  String CLIP_SENDERIMAGE= "SenderImage" ;
	public static final  String CLIP_SENDERNAME = "SenderName" ;
	public static final  String CLIP_CONTINUEID= "ContinueId" ;
	public static final  String CLIP_FEEDFORM = "FeedForm" ;
	public static final  String CLIP_HEIGHT= "height" ;
	public static final  String CLIP_WIDTH= "width" ;
	public static final  String CLIP_TITLEPICHEIGHT= "titlePicHeight" ;
	public static final  String CLIP_TITLEPICWIDTH = "titlePicWidth" ;
	public static final  String CLIP_THUMBNAIL = "thumbnail" ;
	public static final  String CLIP_TITLE = "title" ;
	public static final  String CLIP_UNAME = "uname" ;
	public static final  String CLIP_UGUID = "uguid" ;
	public static final  String CLIP_UIMAGE = "uimage" ;
	public static final  String CLIP_TYPE= "type" ;
	public static final  String CLIP_SMALLTITLEPIC= "smallTitlePic" ;
	public static final  String CLIP_SMALLTPHEIGHT = "smallTPHeight" ;
	public static final  String CLIP_SMALLTPWIDTH= "smallTPWidth" ;
	public static final  String CLIP_ORIGHEIGHT = "origheight" ;
	public static final  String CLIP_ORIGURL= "origurl" ;
	public static final  String CLIP_CLIPURL= "clipurl" ;
	public static final  String CLIP_HASUT= "hasUT" ;
	public static final  String CLIP_ORIGWIDTH = "origwidth" ;
	public static final  String CLIP_REMOVERIGHT = "removeRight" ;
	public static final  String CLIP_TAGRIGHT = "tagRight" ;
	public static final  String CLIP_CLIPTYPE = "clipType" ;
	
	/**
	 * select(BOARD_INFO, gid) returns only the rows whose boardInfoType equals gid. Rows meant to
	 * be read back as one group must share that value when inserted.
	 */
	public static final  String BOARD_INFO_TABLE = "board_info_table" ;
	
	public static final  String BOARD_INFO_ISEDITOR = "isEditor" ;
	public static final  String BOARD_INFO_BOARDINFOTYPE = "boardInfoType" ;
	public static final  String BOARD_INFO_BOARDNAME = "BoardName" ;
	public static final  String BOARD_INFO_BOARDGUID = "BoardGuid" ;
	public static final  String BOARD_INFO_BOARDIMAGE = "BoardImage" ;
	public static final  String BOARD_INFO_FOLLOWERNUM = "FollowerNum" ;
	public static final  String BOARD_INFO_DESCRIPTION = "Description" ;
	public static final  String BOARD_INFO_CATEGORG_ID = "category_id" ;
	public static final  String BOARD_INFO_WRITE_ACCESS = "write_access" ;
	public static final  String BOARD_INFO_OWNER_ID = "owner_id" ;
	public static final  String BOARD_INFO_CREATERNAME = "CreaterName" ;
	public static final  String BOARD_INFO_CREATERPOTRAITURL = "CreaterPortraitUrl" ;
	public static final  String BOARD_INFO_RSSFEED = "RssFeed" ;// RssFeed
	public static final  String BOARD_INFO_CHANNEL_ID = "channel_id" ;//   channel_id   
	public static final  String BOARD_INFO_CHANNEL_NAME = "channel_name" ;// channel_name
	public static final  String BOARD_INFO_FOLLOWRELATIONSHIP = "FollowRelationship" ;
	public static final  String BOARD_INFO_CLIOCOUNT = "ClipCount" ;
	
	public static final  String CATEGORY_TABLE= "category_table" ;
	
	public static final  String CATEGORY_ID = "id" ;
	public static final  String CATEGORY_NAME = "name" ;
	
	/**
	 * Holds one content body per ClipId. isContentRead counts the rows for a ClipId. select reads
	 * ifContainsLocalImage back with getInt and treats 1 as true and 0 as false.
	 */
	public static final  String CLIPCONTENT_TABLE = "clipcontent_table" ;
	public static final  String CLIPCONTENT_CLIPID = "ClipId" ;
	public static final  String CLIPCONTENT_CLIPCONTENT = "clipContent" ;
	public static final  String CLIPCONTENT_IFCONTAINSLOCALIMAGE= "ifContainsLocalImage" ;
	
	/**
	 * Uses the same strings as the CLIP_* set but has no clipType column. select(COLLECTCLIP, key)
	 * filters on the Id column, or returns every row when the key is null or empty.
	 */
	public static final  String COLLECTCLIP_TABLE = "collectclip_table" ;
	public static final  String COLLECTCLIP_BGUID = "bGuid" ;
	public static final  String COLLECTCLIP_DESTROWKEY = "DestRowKey" ;
	public static final  String COLLECTCLIP_CONTENTTITLE = "ContentTitle" ;
	public static final  String COLLECTCLIP_CONTENTBRIEF = "ContentBrief" ;
	public static final  String COLLECTCLIP_CTIME = "CTime" ;
	public static final  String COLLECTCLIP_ID = "Id" ;
	public static final  String COLLECTCLIP_TITILEPIC = "TitlePic" ;
	public static final  String COLLECTCLIP_ISPINNED = "IsPinned" ;
	public static final  String COLLECTCLIP_SENDERCOMMENT= "SenderComment" ;
	public static final  String COLLECTCLIP_SENDERLINK = "SenderLink" ;
	public static final  String COLLECTCLIP_SENDERIMAGE= "SenderImage" ;
	public static final  String COLLECTCLIP_SENDERNAME = "SenderName" ;
	public static final  String COLLECTCLIP_CONTINUEID= "ContinueId" ;
	public static final  String COLLECTCLIP_FEEDFORM = "FeedForm" ;
	public static final  String COLLECTCLIP_HEIGHT= "height" ;
	public static final  String COLLECTCLIP_WIDTH= "width" ;
	public static final  String COLLECTCLIP_TITLEPICHEIGHT= "titlePicHeight" ;
	public static final  String COLLECTCLIP_TITLEPICWIDTH = "titlePicWidth" ;
	public static final  String COLLECTCLIP_THUMBNAIL = "thumbnail" ;
	public static final  String COLLECTCLIP_TITLE = "title" ;
	public static final  String COLLECTCLIP_UNAME = "uname" ;
	public static final  String COLLECTCLIP_UGUID = "uguid" ;
	public static final  String COLLECTCLIP_UIMAGE = "uimage" ;
	public static final  String COLLECTCLIP_TYPE= "type" ;
	public static final  String COLLECTCLIP_SMALLTITLEPIC= "smallTitlePic" ;
	public static final  String COLLECTCLIP_SMALLTPHEIGHT = "smallTPHeight" ;
	public static final  String COLLECTCLIP_SMALLTPWIDTH= "smallTPWidth" ;
	public static final  String COLLECTCLIP_ORIGHEIGHT = "origheight" ;
	public static final  String COLLECTCLIP_ORIGURL= "origurl" ;
	public static final  String COLLECTCLIP_CLIPURL= "clipurl" ;
	public static final  String COLLECTCLIP_HASUT= "hasUT" ;
	public static final  String COLLECTCLIP_ORIGWIDTH = "origwidth" ;
	public static final  String COLLECTCLIP_REMOVERIGHT = "removeRight" ;
	public static final  String COLLECTCLIP_TAGRIGHT = "tagRight" ;
	
	/**
	 * Read back into Review objects in select, where the loop stops at UserPortrait. Any column
	 * declared after UserPortrait is therefore never copied into the object.
	 */
	public static final  String REVIEW_TABLE = "review_table" ;
	
	public static final  String REVIEW_ROWKEY = "RowKey" ;
	public static final  String REVIEW_USERNAME = "UserName" ;
	public static final  String REVIEW_USERGUID = "UserGuid" ;
	public static final  String REVIEW_COMMENT = "Comment" ;
	public static final  String REVIEW_USERPORTRAIT = "UserPortrait" ;
	public static final  String REVIEW_LINK= "Link" ;
	
	/**
	 * destRowKey here starts with a lower-case d, while the clip tables use DestRowKey, and the
	 * continuation column is ContinuedId rather than ContinueId. SimilarClip fields are filled
	 * only when these exact spellings match.
	 */
	public static final  String SIMILARCLIP_TABLE = "similarclip_table" ;
	
	public static final  String SIMILARCLIP_DESTROWKEY = "destRowKey" ;
	public static final  String SIMILARCLIP_CONTENTTITLE = "ContentTitle" ;
	public static final  String SIMILARCLIP_CONTENTBRIEF = "ContentBrief" ;
	public static final  String SIMILARCLIP_CTIME = "CTime" ;
	public static final  String SIMILARCLIP_ID = "Id" ;
	public static final  String SIMILARCLIP_TITLEPIC = "TitlePic" ;
	public static final  String SIMILARCLIP_SENDERCOMMENT= "SenderComment" ;
	public static final  String SIMILARCLIP_SENDERLINK = "SenderLink" ;
	public static final  String SIMILARCLIP_SENDERIMAGE= "SenderImage" ;
	public static final  String SIMILARCLIP_SENDERNAME = "SenderName" ;
	public static final  String SIMILARCLIP_CONTINUEDID= "ContinuedId" ;
	public static final  String SIMILARCLIP_FEEDFORM = "FeedForm" ;
	public static final  String SIMILARCLIP_HEIGHT= "height" ;
	public static final  String SIMILARCLIP_WIDTH= "width" ;
	public static final  String SIMILARCLIP_TITLEPICHEIGHT= "titlePicHeight" ;
	public static final  String SIMILARCLIP_TITLEPICWIDTH = "titlePicWidth" ;
	public static final  String SIMILARCLIP_THUMBNAIL = "thumbnail" ;
	public static final  String SIMILARCLIP_TITLE = "title" ;
	public static final  String SIMILARCLIP_UNAME = "uname" ;
	public static final  String SIMILARCLIP_UGUID = "uguid" ;
	public static final  String SIMILARCLIP_UIMAGE = "uimage" ;
	public static final  String SIMILARCLIP_TYPE= "type" ;
	public static final  String SIMILARCLIP_SMALLTITLEPIC= "smallTitlePic" ;
	public static final  String SIMILARCLIP_SMALLTPHEIGHT = "smallTPHeight" ;
	public static final  String SIMILARCLIP_SMALLTPWIDTH= "smallTPWidth" ;
	public static final  String SIMILARCLIP_ORIGHEIGHT = "origheight" ;
	public static final  String SIMILARCLIP_ORIGURL= "origurl" ;
	public static final  String SIMILARCLIP_CLIPURL= "clipurl" ;
	public static final  String SIMILARCLIP_HASUT= "hasUT" ;
	public static final  String SIMILARCLIP_ORIGWIDTH = "origwidth" ;
	public static final  String SIMILARCLIP_REMOVERIGHT = "removeRight" ;
	public static final  String SIMILARCLIP_TAGRIGHT = "tagRight" ;
	
	
	/**
	 * select returns every row of this table and ignores its key argument. has_token comes back as
	 * text; publish_to and login_with are read as ints.
	 */
	public static final  String SITENAMEUIDPAIR_TABLE = "sitenameuidpair_table" ;
	
	public static final  String SITENAMEUIDPAIR_SITENAME = "site_name" ;
	public static final  String SITENAMEUIDPAIR_SITEUSERNAME = "site_user_name" ;
	public static final  String SITENAMEUIDPAIR_HASTOKEN= "has_token" ;
	public static final  String SITENAMEUIDPAIR_PUBLISHTO = "publish_to" ;
	public static final  String SITENAMEUIDPAIR_LOGINWITH = "login_with" ;
	
	/**
	 * Three text columns. select(PICCLIP, ...) returns all rows and ignores the key, and update
	 * has no case for this table.
	 */
	public static final  String PICCLIP_TABLE = "picclip_table" ;
	
	public static final  String PICCLIP_ID= "clipId" ;
	public static final  String PICCLIP_TITLE= "title" ;
	public static final  String PICCLIP_IMAGEURL= "imageUrl" ;
	public static final  String DISCOVER_ALBUM_TABLE = "discover_album_table" ;
	
	/**
	 * A separate column from category_id. The discover select and deletes filter only on
	 * categoryid, and select copies it into Album.categoryID as text while category_id stays an
	 * integer field.
	 */
	public static final  String DISCOVER_ALBUM_CATEGORY_ID = "categoryid" ;
	
	public static final  String USER_ID= "user_id" ;
	
	/**
	 * The single helper instance, created lazily by getInstance and kept for the life of the
	 * process. Because SQLiteOpenHelper caches the database it opens, every method works through
	 * the same connection object.
	 */
	private static JianKeDB mJianKeDB = null ;
	
	
	/**
	 * Closes the database object last returned by the helper. Because the helper caches that
	 * object, closing it here makes the next getWritableDatabase call open the file again. The
	 * null and isOpen check skips the close when nothing is open, so a branch may call this
	 * without knowing what ran before it.
	 */
	private void closeDb(SQLiteDatabase db){
		if (db!=null && db.isOpen()) {
			db.close() ;
		}
	}
	
	/**
	 * The class-level lock makes the null check and the construction one step, so two threads
	 * cannot build two helpers. Only the Context from the first call is used; contexts passed on
	 * later calls are ignored.
	 */
	public static synchronized JianKeDB getInstance (Context context) {
    	if (mJianKeDB==null) {
    		mJianKeDB = new JianKeDB(context) ;
    	}
    	
    	return mJianKeDB ;
    }
	
	/**
	 * Deletes every JIANBAO row whose bGuid equals the argument, whatever its clipType.
	 * String.valueOf on a null reference gives the text "null", so a null bGuid deletes only rows
	 * stored with that literal text. No affected-row count is read, and the method returns true
	 * whether or not anything was deleted.
	 */
	public synchronized boolean deleteClipsBybGuid(String bGuid) {
		SQLiteDatabase db = this.getWritableDatabase() ;
		
		String sql = "DELETE FROM " + JIANBAO_TABLE + " WHERE " + CLIP_BGUID + " = ?" ;
		db.execSQL(sql, new Object[]{String.valueOf(bGuid)}) ;
		
		closeDb(db) ;
		return true ;
	}
	
	
	
	/*删除一个表的所有数据*/
    public synchronized boolean deleteAll(int tableId){
    	// Each case runs one unfiltered DELETE, except JIANBAO, and closes the database itself. An
    	// id with no case closes and returns false. That includes DISCOVER_ALBUM and any value
    	// outside 0 to 10.
    	SQLiteDatabase db = this.getWritableDatabase() ;
    	
    	boolean result = true ;
    	String sql = null;
    	switch(tableId){
    	case HOME_ALBUM:
    		sql = "DELETE FROM " + HOME_ALBUM_TABLE ;
    		db.execSQL(sql) ;
    		
    		closeDb(db);
    		break ;
    	case JIANBAO:
    		// Unlike the other cases, this DELETE is filtered, so rows with any other clipType
    		// survive. Clip.ALBUM_CLIP is spliced between single quotes and so compared as text
    		// with the TEXT clipType column.
    		sql = "DELETE FROM " + JIANBAO_TABLE + " WHERE " + CLIP_CLIPTYPE + 
    				" = '" +  Clip.ALBUM_CLIP + "'" ;
    		db.execSQL(sql) ;
    		
    		closeDb(db);
    		break ;
    	case BOARD_INFO:
    		sql = "DELETE FROM " + BOARD_INFO_TABLE ;
    		db.execSQL(sql) ;
    		
    		closeDb(db) ;
    		break ;
    	case CATEGORY:
    		sql = "DELETE FROM " + CATEGORY_TABLE ;
    		db.execSQL(sql) ;
    		
    		closeDb(db) ;
    		break ;
    	case CLIPCONTENT:
    		sql = "DELETE FROM " + CLIPCONTENT_TABLE ;
    		db.execSQL(sql) ;
    		
    		closeDb(db) ;
    		break ;
    	case COLLECTCLIP:
    		sql = "DELETE FROM " + COLLECTCLIP_TABLE ;
    		db.execSQL(sql) ;
    		
    		closeDb(db) ;
    		break ;
    	case REVIEW:
    		sql = "DELETE FROM " + REVIEW_TABLE ;
    		db.execSQL(sql) ;
    		
    		closeDb(db) ;
    		break ;
    	case SIMILARCLIP:
    		sql = "DELETE FROM " + SIMILARCLIP_TABLE ;
    		db.execSQL(sql) ;
    		
    		closeDb(db) ;
    		break ;	
    	case SITENAMEUIDPAIR:
    		sql = "DELETE FROM " + SITENAMEUIDPAIR_TABLE ;
    		db.execSQL(sql) ;
    		
    		closeDb(db) ;
    		break ;
    	case PICCLIP:
    		sql = "DELETE FROM " + PICCLIP_TABLE ;
    		db.execSQL(sql) ;
    		
    		closeDb(db) ;
    		break ;
    		default:
    			result = false ;
    			closeDb(db);
    	}
    	
    	return result ;
	}
	
    /*删除收藏的剪报*/
public synchronized boolean deleteCollectClip(String clipId) {
	// Removes favourited clip rows whose Id equals clipId. Since the table has no unique key,
	// duplicate rows with that Id are all removed. A null clipId becomes the text "null" through
	// String.valueOf. Returns true unconditionally.
	SQLiteDatabase db = this.getWritableDatabase() ;
	
	String sql = "DELETE FROM " + COLLECTCLIP_TABLE + " WHERE " + COLLECTCLIP_ID + " = ?" ;
	db.execSQL(sql, new Object[]{String.valueOf(clipId)}) ;
	
	closeDb(db) ;
	return true ;
}

/**
 * Removes rows from home_album_table only, matched on bguid. discover_album_table is not touched,
 * even though it has a bguid column of the same name.
 */
public synchronized boolean deleteCollectAlbum(String albumGuid) {
	SQLiteDatabase db = this.getWritableDatabase() ;
	
	String sql = "DELETE FROM " + HOME_ALBUM_TABLE + " WHERE " + HOME_ALBUM_BGUID + " = ?" ;
	db.execSQL(sql, new Object[]{String.valueOf(albumGuid)}) ;
	
	closeDb(db) ;
	return true ;
}

/**
 * Runs the same statement as deleteDiscoverAlbum: every discover_album_table row with the given
 * categoryid is removed. Home album rows with a matching category_id are left alone.
 */
public synchronized boolean deleteCateGoryAlbum(String categoryId) {
	SQLiteDatabase db = this.getWritableDatabase() ;
	
	String sql = "DELETE FROM " + DISCOVER_ALBUM_TABLE + " WHERE " + DISCOVER_ALBUM_CATEGORY_ID + " = ?" ;
	db.execSQL(sql, new Object[]{String.valueOf(categoryId)}) ;
	
	closeDb(db) ;
	return true ;
}

/**
 * Filters on category_id, which is declared INTEGER, while the argument is bound as text. Under
 * SQLite's comparison rules a numeric-affinity column applies that affinity to a bound value, so
 * for example "3" matches a stored 3.
 */
public synchronized boolean deleteCollectAlbumsByCategray(String categray){
	SQLiteDatabase db = this.getWritableDatabase() ;
	
	String sql = "DELETE FROM " + HOME_ALBUM_TABLE + " WHERE " + HOME_ALBUM_CATEGORYID +
			" = ?" ;
	db.execSQL(sql, new Object[]{String.valueOf(categray)}) ;
	
	closeDb(db) ;
	return true ;
}

/**
 * Accepts only JIANBAO. It deletes the rows whose bGuid equals one fixed literal and returns true.
 * Any other tableId closes the database and returns false without deleting.
 */
public synchronized boolean deleteAllBestClip(int tableId) {
    SQLiteDatabase db = this.getWritableDatabase() ;
    
    boolean result = true ;
    String sql = null;
    switch(tableId){
    case JIANBAO:
    	sql = "DELETE FROM " + JIANBAO_TABLE + " WHERE " + CLIP_BGUID + " = 'd78d22c5030d45329f65357b5b10ed72'" ;
    	db.execSQL(sql) ;
    	
    	closeDb(db);
    	break;
    	default:
    		result = false;
    		closeDb(db);
    }
    
    return result;
}

/**
 * Runs the same statement as deleteClipsBybGuid: every JIANBAO row with that bGuid is removed,
 * including non-album clipTypes.
 */
public synchronized boolean deleteAllClip(String bguid){
	SQLiteDatabase db = this.getWritableDatabase() ;
	
	String sql = "DELETE FROM " + JIANBAO_TABLE + " WHERE " + CLIP_BGUID + " = ?" ;
	db.execSQL(sql, new Object[]{String.valueOf(bguid)}) ;
	
	closeDb(db) ;
	return true ;
}

/**
 * Removes every discover_album_table row whose categoryid equals the argument. This is typically
 * the step before inserting a fresh list for that category, since the table has no key to replace
 * rows by.
 */
public synchronized boolean deleteDiscoverAlbum(String categoryId) {
	SQLiteDatabase db = this.getWritableDatabase() ;
	
	String sql = "DELETE FROM " + DISCOVER_ALBUM_TABLE + " WHERE " + DISCOVER_ALBUM_CATEGORY_ID
			+ " = ?" ;
	db.execSQL(sql, new Object[]{String.valueOf(categoryId)}) ;
	
	closeDb(db) ;
	return true ;
}

/**
 * tableId must be JIANBAO. subscriptionId is then used as a bGuid value, giving the same effect as
 * deleteClipsBybGuid. Any other id deletes nothing and returns false.
 */
public synchronized boolean deleteAllSubscriptionClip(int tableId,String subscriptionId){
	SQLiteDatabase db = this.getWritableDatabase() ;
    
    boolean result = true ;
    String sql = null;
    switch(tableId){
    case JIANBAO:
    	sql = "DELETE FROM " + JIANBAO_TABLE + " WHERE " + CLIP_BGUID + " = ?" ;
    	db.execSQL(sql, new Object[]{String.valueOf(subscriptionId)}) ;
    	
    	closeDb(db);
    	break;
    	default:
    		result = false;
    		closeDb(db);
    }
    
    return result;
}

/**
 * Empties all eleven tables, including discover_album_table, which deleteAll(int) cannot reach,
 * inside one transaction so that either every table is cleared or none is. If any statement
 * throws, setTransactionSuccessful is skipped and false is returned. The finally block still runs
 * before that return, ending the transaction as a rollback and closing the database.
 */
public synchronized boolean deleteAll(){
	SQLiteDatabase db = this.getWritableDatabase() ;
	
    try{
    	db.beginTransaction() ;
    	
    	String sql = "DELETE FROM " + HOME_ALBUM_TABLE ;
	    db.execSQL(sql) ;
	    
	    sql = "DELETE FROM " + JIANBAO_TABLE ;
	    db.execSQL(sql) ;
	    
	    sql = "DELETE FROM " + BOARD_INFO_TABLE ;
	    db.execSQL(sql) ;
	    
	    sql = "DELETE FROM " + CATEGORY_TABLE ;
	    db.execSQL(sql) ;
	    
	    sql = "DELETE FROM " + CLIPCONTENT_TABLE ;
	    db.execSQL(sql) ;
	    
	    sql = "DELETE FROM " + COLLECTCLIP_TABLE ;
	    db.execSQL(sql) ;
	    
	    sql = "DELETE FROM " + REVIEW_TABLE ;
	    db.execSQL(sql) ;
	    
	    sql = "DELETE FROM " + SIMILARCLIP_TABLE ;
	    db.execSQL(sql) ;
	    
	    sql = "DELETE FROM " + SITENAMEUIDPAIR_TABLE ;
	    db.execSQL(sql) ;
	    
	    sql = "DELETE FROM " + PICCLIP_TABLE ;
	    db.execSQL(sql) ;
	    
	    sql = "DELETE FROM " + DISCOVER_ALBUM_TABLE ;
	    db.execSQL(sql) ;
	    
	    db.setTransactionSuccessful() ;
    }catch(Exception e){
    	return false ;
    }finally{
    	// endTransaction throws when no transaction is open. The inTransaction check keeps the
    	// finally block from failing when beginTransaction itself did not succeed.
    	if (db!=null&&db.inTransaction() ) {
		
			db.endTransaction() ;
			
		}
    	closeDb(db) ;
    }
    
	return true ;
}

	/**
	 * Inserts every ContentValues in lst into the table chosen by tableId inside one transaction
	 * per call, so a batch costs a single commit. Keys in each ContentValues must be column names
	 * of that table. An empty array commits an empty transaction and returns true. An id that
	 * matches no case skips the switch, closes the database after it and also returns true.
	 */
	public synchronized boolean insert(ContentValues[] lst,int tableId){
		SQLiteDatabase db = this.getWritableDatabase() ;
		
		try {
		switch (tableId) {
		case HOME_ALBUM:
			db.beginTransaction() ; 
			   
			for (int i = 0; i < lst.length; i++) {
				
			    ContentValues values = lst[i] ;
			    
			   // SQLiteDatabase.insert reports a rejected row by returning -1 instead of throwing.
			   // On -1 the remaining values are not inserted, the rows inserted earlier in this
			   // call are committed, and false is returned.
			   long rownum = db.insert(HOME_ALBUM_TABLE, null, values) ;
			   
			   if (rownum==-1) {
				db.setTransactionSuccessful() ;
				db.endTransaction() ;
				closeDb(db);
				
				return false ;
			   }
			   
			}
			db.setTransactionSuccessful() ;
			db.endTransaction() ;
			
			closeDb(db);
			return true;
			
		// For album-type clips, each ContentValues should carry a clipType value, since
		// deleteAll(JIANBAO) finds those rows only through that column.
		case JIANBAO:
			db.beginTransaction() ; 
			   
			for (int i = 0; i < lst.length; i++) {
				
			    ContentValues values = lst[i] ;
			    
			   long rownum = db.insert(JIANBAO_TABLE, null, values) ;
			   
			   if (rownum==-1) {
				db.setTransactionSuccessful() ;
				db.endTransaction() ;
				closeDb(db);
				
				return false ;
			   }
			   
			}
			db.setTransactionSuccessful() ;
			db.endTransaction() ;
			
			closeDb(db);
			return true;
			
		// Rows are later read back by select only through boardInfoType, so each ContentValues
		// here needs that key to be reachable again.
		case BOARD_INFO:
			db.beginTransaction() ; 
			   
			for (int i = 0; i < lst.length; i++) {
				
			    ContentValues values = lst[i] ;
			    
			   long rownum = db.insert(BOARD_INFO_TABLE, null, values) ;
			   
			   if (rownum==-1) {
				db.setTransactionSuccessful() ;
				db.endTransaction() ;
				closeDb(db);
				
				return false ;
			   }
			   }
			db.setTransactionSuccessful() ;
			db.endTransaction() ;
			
			closeDb(db);
			return true;
			
		case CATEGORY:
			db.beginTransaction() ; 
			   
			for (int i = 0; i < lst.length; i++) {
				
			    ContentValues values = lst[i] ;
			    
			   long rownum = db.insert(CATEGORY_TABLE, null, values) ;
			   
			   if (rownum==-1) {
				db.setTransactionSuccessful() ;
				db.endTransaction() ;
				closeDb(db);
				
				return false ;
			   }
			   }
			db.setTransactionSuccessful() ;
			db.endTransaction() ;
			
			closeDb(db);
			return true;
			
		// isContentRead and select look rows up by ClipId, and update matches on it. Inserting the
		// same ClipId twice leaves two rows, because the table has no unique constraint.
		case CLIPCONTENT:
			db.beginTransaction() ; 
			   
			for (int i = 0; i < lst.length; i++) {
				
			    ContentValues values = lst[i] ;
			    
			   long rownum = db.insert(CLIPCONTENT_TABLE, null, values) ;
			   
			   if (rownum==-1) {
				db.setTransactionSuccessful() ;
				db.endTransaction() ;
				closeDb(db);
				
				return false ;
			   }
			   }
			db.setTransactionSuccessful() ;
			db.endTransaction() ;
			closeDb(db);
			
			return true;
			
		case COLLECTCLIP:
			db.beginTransaction() ; 
			   
			for (int i = 0; i < lst.length; i++) {
				
			    ContentValues values = lst[i] ;
			    
			   long rownum = db.insert(COLLECTCLIP_TABLE, null, values) ;
			   
			   if (rownum==-1) {
				db.setTransactionSuccessful() ;
				db.endTransaction() ;
				closeDb(db);
				
				return false ;
			   }
			   }
			db.setTransactionSuccessful() ;
			db.endTransaction() ;
			closeDb(db);
			
			return true;
			
		case REVIEW:
			db.beginTransaction() ; 
			   
			for (int i = 0; i < lst.length; i++) {
				
			    ContentValues values = lst[i] ;
			    
			   long rownum = db.insert(REVIEW_TABLE, null, values) ;
			   
			   if (rownum==-1) {
				db.setTransactionSuccessful() ;
				db.endTransaction() ;
				closeDb(db);
				
				return false ;
			   }
			   }
			db.setTransactionSuccessful() ;
			db.endTransaction() ;
			closeDb(db);
			return true;
			
		case SIMILARCLIP:
			db.beginTransaction() ; 
			   
			for (int i = 0; i < lst.length; i++) {
				
			    ContentValues values = lst[i] ;
			    
			   long rownum = db.insert(SIMILARCLIP_TABLE, null, values) ;
			   
			   if (rownum==-1) {
				db.setTransactionSuccessful() ;
				db.endTransaction() ;
				closeDb(db);
				
				return false ;
			   }
			   }
			db.setTransactionSuccessful() ;
			db.endTransaction() ;
			closeDb(db);
			return true;
			
		case SITENAMEUIDPAIR:
			db.beginTransaction() ; 
			   
			for (int i = 0; i < lst.length; i++) {
				
			    ContentValues values = lst[i] ;
			    
			   long rownum = db.insert(SITENAMEUIDPAIR_TABLE, null, values) ;
			   
			   if (rownum==-1) {
				db.setTransactionSuccessful() ;
				db.endTransaction() ;
				closeDb(db);
				
				return false ;
			   }
			   }
			db.setTransactionSuccessful() ;
			db.endTransaction() ;
			closeDb(db);
			return true;
			
		case PICCLIP:
			db.beginTransaction() ; 
			   
			for (int i = 0; i < lst.length; i++) {
				
			    ContentValues values = lst[i] ;
			    
			   long rownum = db.insert(PICCLIP_TABLE, null, values) ;
			   
			   if (rownum==-1) {
				db.setTransactionSuccessful() ;
				db.endTransaction() ;
				closeDb(db);
				
				return false ;
			   }
			   }
			db.setTransactionSuccessful() ;
			db.endTransaction() ;
			closeDb(db);
			return true;
			
		// Each ContentValues should include categoryid. select(DISCOVER_ALBUM, ...) and both
		// discover deletes find rows only by that column.
		case DISCOVER_ALBUM:
			db.beginTransaction() ; 
			   
			for (int i = 0; i < lst.length; i++) {
				
			    ContentValues values = lst[i] ;
			    
			   long rownum = db.insert(DISCOVER_ALBUM_TABLE, null, values) ;
			   
			   if (rownum==-1) {
				db.setTransactionSuccessful() ;
				db.endTransaction() ;
				closeDb(db);
				
				return false ;
			   }
			   }
			db.setTransactionSuccessful() ;
			db.endTransaction() ;
			closeDb(db);
			return true;
		}
		} catch (Throwable e) {
			closeDb(db);
			throw e;
		}
		
		// Reached only when tableId matched none of the eleven cases.
		closeDb(db);
		
		return true ;
	}
	
	/**
	 * Called by the framework when the database file is first created, and by onUpgrade. Every
	 * statement uses CREATE TABLE IF NOT EXISTS, so running it against an existing database only
	 * adds missing tables and leaves existing ones, with their current columns, unchanged. No
	 * table declares a primary key or unique constraint, so inserting the same object twice
	 * produces two rows.
	 */
	public synchronized void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS " + HOME_ALBUM_TABLE + " ("+ HOME_ALBUM_BGUID +" TEXT, " 
		+ HOME_ALBUM_NAME +" TEXT, " + HOME_ALBUM_LINKURL +" TEXT,"
		+ HOME_ALBUM_IMAGEURL +" TEXT, " + HOME_ALBUM_DESCRIPTION +" TEXT, "
		+ HOME_ALBUM_NUM +" INTEGER, "+ HOME_ALBUM_CATEGORYID +" INTEGER, "
		+ HOME_ALBUM_CATEGORYNAME +" TEXT, " + HOME_ALBUM_FLOLLOWERNUM +" TEXT, "
		+ HOME_ALBUM_OWNERID +" TEXT, " + HOME_ALBUM_EDITORNUM + " TEXT, "
		+ HOME_ALBUM_CLIPNUM + " TEXT, " + HOME_ALBUM_CLIPVIEWCOUNT + " TEXT, "
		+ HOME_ALBUM_FOLLOWRELATIONSHIP + " TEXT, " + HOME_ALBUM_UNCHECKCLIPCOUNT 
		+ " TEXT)" ;	
		
		db.execSQL(sql) ;
		
		// Same columns as home_album_table with categoryid in front. The select loops match by
		// name, so that extra leading column does not shift where any other value lands.
		sql = "CREATE TABLE IF NOT EXISTS " + DISCOVER_ALBUM_TABLE + " (" + DISCOVER_ALBUM_CATEGORY_ID + " TEXT, " +HOME_ALBUM_BGUID+" TEXT, " 
				+ HOME_ALBUM_NAME +" TEXT, " + HOME_ALBUM_LINKURL +" TEXT,"
				+ HOME_ALBUM_IMAGEURL +" TEXT, " + HOME_ALBUM_DESCRIPTION +" TEXT, "
				+ HOME_ALBUM_NUM +" INTEGER, "+ HOME_ALBUM_CATEGORYID +" INTEGER, "
				+ HOME_ALBUM_CATEGORYNAME +" TEXT, " + HOME_ALBUM_FLOLLOWERNUM +" TEXT, "
				+ HOME_ALBUM_OWNERID +" TEXT, " + HOME_ALBUM_EDITORNUM + " TEXT, "
				+ HOME_ALBUM_CLIPNUM + " TEXT, " + HOME_ALBUM_CLIPVIEWCOUNT + " TEXT, "
				+ HOME_ALBUM_FOLLOWRELATIONSHIP + " TEXT, " + HOME_ALBUM_UNCHECKCLIPCOUNT 
				+ " TEXT)" ;
				
				db.execSQL(sql) ;

		// clipType is the first column of this table, and uname is the last. The JIANBAO read
		// loops stop once they reach uname.
		sql = "CREATE TABLE IF NOT EXISTS " + JIANBAO_TABLE + " (" + CLIP_CLIPTYPE +  " TEXT, " + CLIP_DESTROWKEY + " TEXT, " +CLIP_BGUID+" TEXT, " 
				+ CLIP_CTIME +" TEXT, " + CLIP_CONTENTBRIEF +" TEXT, "
				+ CLIP_CONTENTTITLE +" TEXT, " + CLIP_CONTINUEID +" TEXT, "
				+ CLIP_FEEDFORM +" TEXT, "+ CLIP_ID +" TEXT, "
				+ CLIP_SENDERCOMMENT +" TEXT, " + CLIP_ISPINNED +" TEXT, "
				+ CLIP_SENDERIMAGE +" TEXT, " + CLIP_SENDERLINK +" TEXT, "
				+ CLIP_SENDERNAME +" TEXT, " + CLIP_TITILEPIC +" TEXT, "+ CLIP_CLIPURL +" TEXT, "
				+ CLIP_HASUT +" TEXT, "+ CLIP_HEIGHT + " TEXT, " 
				+ CLIP_ORIGHEIGHT + " TEXT, " + CLIP_WIDTH + " TEXT, "
				+ CLIP_ORIGWIDTH + " TEXT, " + CLIP_ORIGURL + " TEXT, "
				+ CLIP_REMOVERIGHT + " INTEGER, "+ CLIP_TAGRIGHT + " INTEGER, "
				+ CLIP_SMALLTPHEIGHT + " TEXT, "+ CLIP_SMALLTPWIDTH + " TEXT, "
				+ CLIP_SMALLTITLEPIC + " TEXT, "
				+ CLIP_THUMBNAIL + " TEXT, "+ CLIP_TITLE + " TEXT, "
				+ CLIP_TITLEPICHEIGHT + " TEXT, "
				+ CLIP_TITLEPICWIDTH + " TEXT, "
				+ CLIP_TYPE + " TEXT, "
				+ CLIP_UGUID + " TEXT, "
				+ CLIP_UIMAGE + " TEXT, "
				+ CLIP_UNAME + " TEXT)" ;
		
		db.execSQL(sql) ;
		
		// Same column set as jianbao_table minus clipType, so ContentValues built for
		// jianbao_table with a clipType key would not fit this table.
		sql = "CREATE TABLE IF NOT EXISTS " + COLLECTCLIP_TABLE + " ("  +  COLLECTCLIP_DESTROWKEY + " TEXT, " +COLLECTCLIP_BGUID+" TEXT, " 
				+ COLLECTCLIP_CTIME +" TEXT, " + COLLECTCLIP_CONTENTBRIEF +" TEXT, "
				+ COLLECTCLIP_CONTENTTITLE +" TEXT, " + COLLECTCLIP_CONTINUEID +" TEXT, "
				+ COLLECTCLIP_FEEDFORM +" TEXT, "+ COLLECTCLIP_ID +" TEXT, "
				+ COLLECTCLIP_SENDERCOMMENT +" TEXT, " + COLLECTCLIP_ISPINNED +" TEXT, "
				+ COLLECTCLIP_SENDERIMAGE +" TEXT, " + COLLECTCLIP_SENDERLINK +" TEXT, "
				+ COLLECTCLIP_SENDERNAME +" TEXT, " + COLLECTCLIP_TITILEPIC +" TEXT, "+ COLLECTCLIP_CLIPURL +" TEXT, "
				+ COLLECTCLIP_HASUT +" TEXT, "+ COLLECTCLIP_HEIGHT + " TEXT, " 
				+ COLLECTCLIP_ORIGHEIGHT + " TEXT, " + COLLECTCLIP_WIDTH + " TEXT, "
				+ COLLECTCLIP_ORIGWIDTH + " TEXT, " + COLLECTCLIP_ORIGURL + " TEXT, "
				+ COLLECTCLIP_REMOVERIGHT + " INTEGER, "+ COLLECTCLIP_TAGRIGHT + " INTEGER, "
				+ COLLECTCLIP_SMALLTPHEIGHT + " TEXT, "+ COLLECTCLIP_SMALLTPWIDTH + " TEXT, "
				+ COLLECTCLIP_SMALLTITLEPIC + " TEXT, "
				+ COLLECTCLIP_THUMBNAIL + " TEXT, "+ COLLECTCLIP_TITLE + " TEXT, "
				+ COLLECTCLIP_TITLEPICHEIGHT + " TEXT, "
				+ COLLECTCLIP_TITLEPICWIDTH + " TEXT, "
				+ COLLECTCLIP_TYPE + " TEXT, "
				+ COLLECTCLIP_UGUID + " TEXT, "
				+ COLLECTCLIP_UIMAGE + " TEXT, "
				+ COLLECTCLIP_UNAME + " TEXT)" ;
		
		db.execSQL(sql) ;
		
		// Three text columns. select(PICCLIP, ...) stops reading each row at imageUrl, the last of
		// them.
		sql = "CREATE TABLE IF NOT EXISTS " + PICCLIP_TABLE + " (" + PICCLIP_ID + " TEXT, "
				+ PICCLIP_TITLE + " TEXT, "
				+ PICCLIP_IMAGEURL + " TEXT)" ;
		db.execSQL(sql) ;
		
		// Every column is TEXT, but select reads isEditor, FollowerNum, category_id, write_access,
		// channel_id and ClipCount with getInt. SQLite converts numeric text such as "12" to 12 on
		// read.
		sql = "CREATE TABLE IF NOT EXISTS " + BOARD_INFO_TABLE + " ("  + BOARD_INFO_ISEDITOR +  
				" TEXT, " + BOARD_INFO_BOARDNAME + " TEXT, " + BOARD_INFO_BOARDINFOTYPE + " TEXT, "
				+ BOARD_INFO_BOARDGUID +" TEXT, " 
				+ BOARD_INFO_BOARDIMAGE +" TEXT, " + BOARD_INFO_FOLLOWERNUM +" TEXT, "
				+ BOARD_INFO_DESCRIPTION +" TEXT, " + BOARD_INFO_CATEGORG_ID +" TEXT, "
				+ BOARD_INFO_WRITE_ACCESS +" TEXT, "+ BOARD_INFO_OWNER_ID +" TEXT, "
				+ BOARD_INFO_CREATERNAME +" TEXT, " + BOARD_INFO_CREATERPOTRAITURL +" TEXT, "
				+ BOARD_INFO_RSSFEED +" TEXT, " + BOARD_INFO_CHANNEL_ID +" TEXT, "
				+ BOARD_INFO_CHANNEL_NAME +" TEXT, " + BOARD_INFO_FOLLOWRELATIONSHIP +" TEXT, "+ BOARD_INFO_CLIOCOUNT +" TEXT)" ;
		
		db.execSQL(sql) ;
		
		// id is stored as TEXT and read back with getInt. A stored "7" becomes 7 in Category.id.
		sql = "CREATE TABLE IF NOT EXISTS " + CATEGORY_TABLE + " ("+ CATEGORY_ID +" TEXT, " 
				+ CATEGORY_NAME +" TEXT)" ;	
		
		db.execSQL(sql) ;
		
		// ifContainsLocalImage is TEXT here; select reads it with getInt and maps 1 and 0 to the
		// boolean.
		sql = "CREATE TABLE IF NOT EXISTS " + CLIPCONTENT_TABLE + " (" +CLIPCONTENT_CLIPID+" TEXT, " 
				+ CLIPCONTENT_CLIPCONTENT +" TEXT, " + 
				CLIPCONTENT_IFCONTAINSLOCALIMAGE +" TEXT)" ;	
		
		db.execSQL(sql) ;
		
		// BoardGuid and BoardImage have no constants here, and select(REVIEW) never reads them.
		// It finds a clip's reviews by their ClipId.
		sql = "CREATE TABLE IF NOT EXISTS " + REVIEW_TABLE + " (" +REVIEW_ROWKEY+" TEXT, " 
				+ REVIEW_COMMENT +" TEXT, " + 
				REVIEW_USERGUID + " TEXT, " + "BoardGuid TEXT, BoardImage TEXT, " +
				REVIEW_USERNAME +" TEXT, " + 
				REVIEW_LINK +" TEXT, " + REVIEW_USERPORTRAIT + " TEXT, " + CLIPCONTENT_CLIPID + " TEXT)" ;	
		
		db.execSQL(sql) ;
		
		// The first three columns use CLIP_CTIME, CLIP_CONTENTBRIEF and CLIP_CONTENTTITLE. Their
		// strings equal the SIMILARCLIP_ ones, so select's name matching still finds them.
		sql = "CREATE TABLE IF NOT EXISTS " + SIMILARCLIP_TABLE + " ("  +  CLIP_CTIME + " TEXT, " + CLIP_CONTENTBRIEF + " TEXT, " +CLIP_CONTENTTITLE+" TEXT, " 
				+ SIMILARCLIP_DESTROWKEY +" TEXT, " + SIMILARCLIP_CONTINUEDID +" TEXT, "
				+ SIMILARCLIP_FEEDFORM +" TEXT, " + SIMILARCLIP_ID +" TEXT, "
				+ SIMILARCLIP_SENDERCOMMENT +" TEXT, "+ SIMILARCLIP_SENDERIMAGE +" TEXT, "
				+ SIMILARCLIP_SENDERLINK +" TEXT, " + SIMILARCLIP_SENDERNAME +" TEXT, "
				+ SIMILARCLIP_TITLEPIC +" TEXT, " + SIMILARCLIP_CLIPURL +" TEXT, "+ SIMILARCLIP_HASUT +" TEXT, "
				+ SIMILARCLIP_HEIGHT +" TEXT, "+ SIMILARCLIP_WIDTH + " TEXT, " 
				+ SIMILARCLIP_ORIGWIDTH + " TEXT, "
				+ SIMILARCLIP_ORIGURL + " TEXT, "
				+ SIMILARCLIP_REMOVERIGHT + " TEXT, "+ SIMILARCLIP_TAGRIGHT + " TEXT, "
				+ SIMILARCLIP_SMALLTPHEIGHT + " TEXT, "+ SIMILARCLIP_SMALLTPWIDTH + " INTEGER, "
				+ SIMILARCLIP_SMALLTITLEPIC + " INTEGER, "
				+ SIMILARCLIP_THUMBNAIL + " TEXT, "+ SIMILARCLIP_TITLE + " TEXT, "
				+ SIMILARCLIP_TITLEPICHEIGHT + " TEXT, "
				+ SIMILARCLIP_TITLEPICWIDTH + " TEXT, "
				+ SIMILARCLIP_TYPE + " TEXT, "
				+ SIMILARCLIP_UGUID + " TEXT, "
				+ SIMILARCLIP_UIMAGE + " TEXT, "
				+ SIMILARCLIP_UNAME + " TEXT)" ;
		
		db.execSQL(sql) ;
		
		// Five columns, all TEXT. publish_to and login_with are read as ints, and login_with is
		// last, which ends the read loop.
		sql = "CREATE TABLE IF NOT EXISTS " + SITENAMEUIDPAIR_TABLE + " (" +SITENAMEUIDPAIR_SITENAME+" TEXT, " 
				+ SITENAMEUIDPAIR_SITEUSERNAME +" TEXT, " + 
				SITENAMEUIDPAIR_HASTOKEN +" TEXT, " + SITENAMEUIDPAIR_PUBLISHTO+" TEXT, " + SITENAMEUIDPAIR_LOGINWITH +" TEXT)" ;
		
		db.execSQL(sql) ;
	}

	/**
	 * Acts only for a stored version of 8, by running onCreate, which adds whichever tables are
	 * missing. Tables that already exist keep their old columns, and a database stored at any
	 * other older version is opened with its schema unchanged.
	 */
	public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		if (oldVersion==8) {
			 onCreate(db) ;
		}
	}
	
	/**
	 * Reads home album rows as Album objects. When gid is non-empty, rows are filtered by
	 * category_id; when gid is null or empty (TextUtils.isEmpty), every row is returned. The list
	 * comes back as Object and must be cast to List<Album>.
	 */
	public synchronized Object selectAlbumByCategray(String gid){
		SQLiteDatabase db = this.getWritableDatabase() ;
		
		List<Album> lst = new ArrayList<Album>() ;
		
	    Cursor result = null ;
	    
		if(TextUtils.isEmpty(gid)){
			result= db.query(HOME_ALBUM_TABLE, null, null,null,null, null,
    				null) ;
		} else {
			String condition = HOME_ALBUM_CATEGORYID + "=?" ;
			
			result= db.query(HOME_ALBUM_TABLE, null, condition,new String[]{gid},null, null,
				    null)  ;
		}
		    
		    
		    result.moveToFirst() ;
		    
			// For an empty result, moveToFirst returns false and isAfterLast is true, so the body
			// never runs and an empty list is returned.
			for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {
				
			  Album album = new Album() ;	
			  // Columns are matched by name rather than by index. The table's column order
			  // therefore does not decide which field a value fills, and a column with no matching
			  // branch is simply skipped.
			  for (int i=0; i<result.getColumnCount(); i++) {
				if (result.getColumnName(i).equals(HOME_ALBUM_BGUID)) {
					
					album.bguid = result.getString(i);
				}
				
				else if(result.getColumnName(i).equals(HOME_ALBUM_NAME)){
				
					album.name = result.getString(i);
					
				}else if (result.getColumnName(i).equals(HOME_ALBUM_LINKURL)) {
					
					album.linkurl = result.getString(i);
					
				}else if (result.getColumnName(i).equals(HOME_ALBUM_IMAGEURL)) {
					
					album.image_url = result.getString(i);
					
				}else if (result.getColumnName(i).equals(HOME_ALBUM_DESCRIPTION)) {
					
					album.description = result.getString(i);
					
				}else if (result.getColumnName(i).equals(HOME_ALBUM_NUM)) {
					
					album.num = result.getInt(i);
					
				}else if (result.getColumnName(i).equals(HOME_ALBUM_CATEGORYID)) {
					
					album.category_id = result.getInt(i);
					
				}else if (result.getColumnName(i).equals(HOME_ALBUM_CATEGORYNAME)) {
					
					album.category_name = result.getString(i);
					
				}else if (result.getColumnName(i).equals(HOME_ALBUM_FLOLLOWERNUM)) {
					
					album.flollower_num = result.getString(i);
					
				}else if (result.getColumnName(i).equals(HOME_ALBUM_OWNERID)) {
					
					album.owner_id = result.getString(i);
					
				}else if (result.getColumnName(i).equals(HOME_ALBUM_EDITORNUM)) {
					
					album.editor_num = result.getString(i);
					
				}else if (result.getColumnName(i).equals(HOME_ALBUM_CLIPNUM)) {
					
					album.clip_num = result.getString(i);
					
				}else if (result.getColumnName(i).equals(HOME_ALBUM_CLIPVIEWCOUNT)) {
					
					album.clip_view_count = result.getString(i);
					
				}else if (result.getColumnName(i).equals(HOME_ALBUM_FOLLOWRELATIONSHIP)) {
					
					album.follow_relationship = result.getString(i);
					
				}else if (result.getColumnName(i).equals(HOME_ALBUM_UNCHECKCLIPCOUNT)) {
					
					album.uncheckclipcount = result.getString(i);
					
					
					// uncheckclipcount is the last column of home_album_table, so this break fires
					// only after every other column has been seen. A column added after it would
					// never be read.
					break ;
				}
				 
			  }
			  
			  lst.add(album) ;
			}
		    
		    if (result!=null) {
				result.close() ;
			}
		return lst ;
	}

	@SuppressWarnings("unchecked")
	public synchronized Object select(int tableId, String gid){
		SQLiteDatabase db = this.getWritableDatabase() ;
		
		try {
		switch (tableId) {
		case HOME_ALBUM:			
			List<Album> lst = new ArrayList<Album>() ;
			// condition is declared in the first case, and its scope is the whole switch block.
			// That is why later cases assign it without declaring it. Only one case runs per call,
			// so no case can depend on a value set by another.
			String condition = null ;
		    Cursor result = null ;
			
			// TextUtils.isEmpty is true for both null and "", so either one returns every home
			// album row.
			if(TextUtils.isEmpty(gid)){
				result= db.query(HOME_ALBUM_TABLE, null, null,null,null, null,
	    				null) ;
			} else {
				condition = HOME_ALBUM_BGUID + "=?" ;
				
				result= db.query(HOME_ALBUM_TABLE, null, condition,new String[]{gid},null, null,
					    null)  ;
			}
			    
			    
			    result.moveToFirst() ;
			    
				for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {
					
				  Album album = new Album() ;	
				  for (int i=0; i<result.getColumnCount(); i++) {
					if (result.getColumnName(i).equals(HOME_ALBUM_BGUID)) {
						
						album.bguid = result.getString(i);
					}
					
					else if(result.getColumnName(i).equals(HOME_ALBUM_NAME)){
					
						album.name = result.getString(i);
						
					}else if (result.getColumnName(i).equals(HOME_ALBUM_LINKURL)) {
						
						album.linkurl = result.getString(i);
						
					}else if (result.getColumnName(i).equals(HOME_ALBUM_IMAGEURL)) {
						
						album.image_url = result.getString(i);
						
					}else if (result.getColumnName(i).equals(HOME_ALBUM_DESCRIPTION)) {
						
						album.description = result.getString(i);
						
					}else if (result.getColumnName(i).equals(HOME_ALBUM_NUM)) {
						
						album.num = result.getInt(i);
						
					}else if (result.getColumnName(i).equals(HOME_ALBUM_CATEGORYID)) {
						
						album.category_id = result.getInt(i);
						
					}else if (result.getColumnName(i).equals(HOME_ALBUM_CATEGORYNAME)) {
						
						album.category_name = result.getString(i);
						
					}else if (result.getColumnName(i).equals(HOME_ALBUM_FLOLLOWERNUM)) {
						
						album.flollower_num = result.getString(i);
						
					}else if (result.getColumnName(i).equals(HOME_ALBUM_OWNERID)) {
						
						album.owner_id = result.getString(i);
						
					}else if (result.getColumnName(i).equals(HOME_ALBUM_EDITORNUM)) {
						
						album.editor_num = result.getString(i);
						
					}else if (result.getColumnName(i).equals(HOME_ALBUM_CLIPNUM)) {
						
						album.clip_num = result.getString(i);
						
					}else if (result.getColumnName(i).equals(HOME_ALBUM_CLIPVIEWCOUNT)) {
						
						album.clip_view_count = result.getString(i);
						
					}else if (result.getColumnName(i).equals(HOME_ALBUM_FOLLOWRELATIONSHIP)) {
						
						album.follow_relationship = result.getString(i);
						
					}else if (result.getColumnName(i).equals(HOME_ALBUM_UNCHECKCLIPCOUNT)) {
						
						album.uncheckclipcount = result.getString(i);
						
						
						break ;
					}
					 
				  }
				  
				  lst.add(album) ;
				}
			    
			    if (result!=null) {
					result.close() ;
				}
			    closeDb(db);
				return lst ;
			    
		case JIANBAO:
			

			List<Clip> lst1 = new ArrayList<Clip>() ;
			
			// Filters on the Id column only. A clip stored in jianbao_table under two bGuid values
			// comes back once per stored row.
			condition = CLIP_ID + "=?" ;
			
			
		    // String.valueOf turns a null gid into the text "null", so a null key matches only
		    // rows holding that literal text instead of failing.
		    Cursor result1 = db.query(JIANBAO_TABLE, null, condition,
				    new String[]{String.valueOf(gid)},null, null, null) ;
		    
		    result1.moveToFirst() ;
		    
			for (result1.moveToFirst(); !result1.isAfterLast(); result1.moveToNext()) {
				
			  Clip clip = new Clip() ;	
			  for (int i=0; i<result1.getColumnCount(); i++) {
				  String columnName = result1.getColumnName(i) ;
				  if (columnName.equals(CLIP_CLIPTYPE)) {
					  clip.clipType = result1.getString(i);
				  } 
				  else if(columnName.equals(CLIP_DESTROWKEY)){
					  clip.DestRowKey = result1.getString(i);
					 
				  }else if (columnName.equals(CLIP_BGUID)) {
					  clip.bGuid = result1.getString(i);
					 
				  }else if (columnName.equals(CLIP_CTIME)) {
					  clip.CTime = result1.getString(i);
					
				  }else if (columnName.equals(CLIP_CONTENTBRIEF)) {
					  clip.ContentBrief = result1.getString(i);
					
				  }else if (columnName.equals(CLIP_CONTENTTITLE)) {
					  clip.ContentTitle = result1.getString(i);
					
				  }else if (columnName.equals(CLIP_CONTINUEID)) {
					  clip.ContinueId = result1.getString(i);
					 
				  }else if (columnName.equals(CLIP_FEEDFORM)) {
					  clip.FeedFrom = result1.getString(i);
					 
				  }else if (columnName.equals(CLIP_ID)) {
					  clip.Id = result1.getString(i);
					 
				  }
				  else if (columnName.equals(CLIP_ISPINNED)) {
					  clip.IsPinned = result1.getString(i);
					
				  }
				  else if (columnName.equals(CLIP_SENDERCOMMENT)) {
					  clip.SenderComment = result1.getString(i);
					 
				  }
				  else if (columnName.equals(CLIP_SENDERIMAGE)) {
					  clip.SenderImage = result1.getString(i);
					 
				  }else if (columnName.equals(CLIP_SENDERLINK)) {
					  clip.lastBoardId = result1.getString(i);
					 
				  }else if (columnName.equals(CLIP_SENDERNAME)) {
					  clip.SenderName = result1.getString(i);
					 
				  }else if (columnName.equals(CLIP_TITILEPIC)) {
					  clip.TitlePic = result1.getString(i);
					 
				  }else if (columnName.equals(CLIP_CLIPURL)) {
					  clip.clipurl = result1.getString(i);
					 
				  }
				  else if (columnName.equals(CLIP_HASUT)) {
					  clip.hasUT = result1.getString(i);
					  
				  }
				  else if (columnName.equals(CLIP_HEIGHT)) {
					  clip.height = result1.getString(i);
					 
				  }else if (columnName.equals(CLIP_ORIGHEIGHT)) {
					  clip.origheight = result1.getString(i);
					 
				  }else if (columnName.equals(CLIP_WIDTH)) {
					  clip.width = result1.getString(i);
					
				  }
				  else if (columnName.equals(CLIP_ORIGWIDTH)) {
					  clip.origwidth = result1.getString(i);
					 
				  }else if (columnName.equals(CLIP_ORIGURL)) {
					  clip.origsite = result1.getString(i);
					 
				  }else if (columnName.equals(CLIP_REMOVERIGHT)) {
					  clip.removeRight = result1.getInt(i);
					 
				  }else if (columnName.equals(CLIP_TAGRIGHT)) {
					  clip.tagRight = result1.getInt(i);
					 
				  }
				  else if (columnName.equals(CLIP_SMALLTPHEIGHT)) {
					  clip.smallTPHeight = result1.getString(i);
					  
				  }
				  else if (columnName.equals(CLIP_SMALLTPWIDTH)) {
					  clip.smallTPWidth = result1.getString(i);
					
				  }
				  else if (columnName.equals(CLIP_SMALLTITLEPIC)) {
					  clip.smallTitlePic = result1.getString(i);
					 
				  }else if (columnName.equals(CLIP_THUMBNAIL)) {
					  clip.thumbnail = result1.getString(i);
					 
				  }else if (columnName.equals(CLIP_TITLE)) {
					  clip.title = result1.getString(i);
					 
				  }else if (columnName.equals(CLIP_TITLEPICHEIGHT)) {
					  clip.firstBoardName = result1.getString(i);
					  
				  }
				  else if (columnName.equals(CLIP_TITLEPICWIDTH)) {
					  clip.lastBoardName = result1.getString(i);
					
				  }else if (columnName.equals(CLIP_TYPE)) {
					  clip.type = result1.getString(i);
					
				  }else if (columnName.equals(CLIP_UGUID)) {
					  clip.uguid = result1.getString(i);
					 
				  }else if (columnName.equals(CLIP_UIMAGE)) {
					  clip.uimage = result1.getString(i);
					 
				  }else if (columnName.equals(CLIP_UNAME)) {
					  clip.uname = result1.getString(i);
					
					  
					// uname is the last column of jianbao_table, so leaving here ends the row only
					// after all its columns were visited.
					break ;
				}
				 
			  }
			  
			  lst1.add(clip) ;
			}
		    if (result1!=null) {
				result1.close() ;
			}
		    closeDb(db);
		    return lst1 ;
		case BOARD_INFO:
			List<BoardInfo> lst2 = new ArrayList<BoardInfo>() ;
			
			// Returns only the boards whose boardInfoType equals gid. For example, a gid of "2"
			// returns just the rows inserted with boardInfoType "2".
			condition = BOARD_INFO_BOARDINFOTYPE + "=?" ;
			
			
		    Cursor result2 = db.query(BOARD_INFO_TABLE, null, condition,
				    new String[]{String.valueOf(gid)},null, null, null) ;
		    
		 
			for (result2.moveToFirst(); !result2.isAfterLast(); result2.moveToNext()) {
				
			  BoardInfo boardInfo = new BoardInfo() ;	
			  String columnName =  null ;
			  for (int i=0; i<result2.getColumnCount(); i++) {
				  columnName = result2.getColumnName(i) ;
				  
				  if (columnName.equals(BOARD_INFO_ISEDITOR)) {
					  boardInfo.isEditor = result2.getInt(i) ;
				  }else if(columnName.equals(BOARD_INFO_BOARDNAME)){
					  boardInfo.BoardName = result2.getString(i);
				  }else if (columnName.equals(BOARD_INFO_BOARDINFOTYPE)) {
					  boardInfo.boardInfoType = result2.getString(i) ;
				  }else if (columnName.equals(BOARD_INFO_BOARDGUID)) {
					  boardInfo.BoardGuid = result2.getString(i);
				  }else if (columnName.equals(BOARD_INFO_BOARDIMAGE)) {
					  boardInfo.BoardImage = result2.getString(i);
				  }else if (columnName.equals(BOARD_INFO_FOLLOWERNUM)) {
					  boardInfo.FollowerNum = result2.getInt(i);
				  }else if (columnName.equals(BOARD_INFO_DESCRIPTION)) {
					  boardInfo.Description = result2.getString(i);
				  }else if (columnName.equals(BOARD_INFO_CATEGORG_ID)) {
					  boardInfo.category_id = result2.getInt(i);
				  }else if (columnName.equals(BOARD_INFO_WRITE_ACCESS)) {
					  boardInfo.write_access = result2.getInt(i);
				  }else if (columnName.equals(BOARD_INFO_OWNER_ID)) {
					  boardInfo.owner_id = result2.getString(i);
				  }else if (columnName.equals(BOARD_INFO_CREATERNAME)) {
					  boardInfo.CreaterName = result2.getString(i);
				  }else if (columnName.equals(BOARD_INFO_CREATERPOTRAITURL)) {
					  boardInfo.CreaterPortraitUrl = result2.getString(i);
				  }else if (columnName.equals(BOARD_INFO_RSSFEED)) {
					  boardInfo.RssFeed = result2.getString(i);
				  }else if (columnName.equals(BOARD_INFO_CHANNEL_ID)) {
					  boardInfo.channel_id = result2.getInt(i);
				  }
				  else if (columnName.equals(BOARD_INFO_CHANNEL_NAME)) {
					  boardInfo.channel_name = result2.getString(i);
				  }
				  else if (columnName.equals(BOARD_INFO_FOLLOWRELATIONSHIP)) {
					  boardInfo.FollowRelationship = result2.getString(i);
				  }
				  else if (columnName.equals(BOARD_INFO_CLIOCOUNT)) {
					  boardInfo.ClipCount = result2.getInt(i);
					  
					// ClipCount is the last column of board_info_table, so this break only ends a
					// row that has been read in full.
					break ;
				}
				 
			  }
			  
			  lst2.add(boardInfo) ;
			}
		    if (result2!=null) {
				result2.close() ;
			}
		    closeDb(db);
			return lst2 ;
		case CATEGORY:
			List<Category> lst3 = new ArrayList<Category>() ;
		    // The key is not used here; the whole category table is returned in the order SQLite
		    // yields it, as no ORDER BY is given.
		    Cursor result3 = db.query(CATEGORY_TABLE, null, null,
				    null,null, null, null) ;
		    
		 
			for (result3.moveToFirst(); !result3.isAfterLast(); result3.moveToNext()) {
				
			  Category category = new Category() ;	
			  String columnName =  null ;
			  for (int i=0; i<result3.getColumnCount(); i++) {
				  columnName = result3.getColumnName(i) ;
				  
				  if (columnName.equals(CATEGORY_ID)) {
					  category.id = result3.getInt(i) ;
				  }else if(columnName.equals(CATEGORY_NAME)){
					  category.name = result3.getString(i);
					  
					break ;
				}
				 
			  }
			  
			  lst3.add(category) ;
			}
		    if (result3!=null) {
				result3.close() ;
			}
		    closeDb(db);
			return lst3 ;
		case CLIPCONTENT:
			List<ClipContent> lst4 = new ArrayList<ClipContent>() ;
			
			condition = CLIPCONTENT_CLIPID + "=?" ;
			
			
		    Cursor result4 = db.query(CLIPCONTENT_TABLE, null, condition,
				    new String[]{String.valueOf(gid)},null, null, null) ;
		    
		    // Starts at -2 but is overwritten by getInt before any comparison. A stored value
		    // other than 1 or 0, such as 2, leaves ifContainsLocalImage at whatever new
		    // ClipContent() set.
		    int iflocal = -2 ;
		 
			for (result4.moveToFirst(); !result4.isAfterLast(); result4.moveToNext()) {
				
			  ClipContent clipContent = new ClipContent() ;	
			  String columnName =  null ;
			  for (int i=0; i<result4.getColumnCount(); i++) {
				  columnName = result4.getColumnName(i) ;
				  
				  if (columnName.equals(CLIPCONTENT_CLIPID)) {
					  clipContent.ClipId = result4.getString(i) ;
				  }else if(columnName.equals(CLIPCONTENT_CLIPCONTENT)){
					  clipContent.clipContent = result4.getString(i) ;
				  }else if (columnName.equals(CLIPCONTENT_IFCONTAINSLOCALIMAGE)) {
					  iflocal = result4.getInt(i) ;
					  if (iflocal==1) {
						  clipContent.ifContainsLocalImage = true ;
					  }else if(iflocal==0){
						 clipContent.ifContainsLocalImage = false ; 
					  }
					  
					break ;
				}
				 
			  }
			  
			  lst4.add(clipContent) ;
			}
		    if (result4!=null) {
				result4.close() ;
			}
		    closeDb(db);
			return lst4 ;
			
		case COLLECTCLIP:
    		
    		List<Clip> lst5 = new ArrayList<Clip>() ;
			
			condition = COLLECTCLIP_ID + "=?" ;
			
			Cursor result5= null ;
			// With an empty or null key, every favourited clip is returned; otherwise only rows
			// whose Id equals gid.
			if(TextUtils.isEmpty(gid)){
				 result5= db.query(COLLECTCLIP_TABLE, null, null,
					    null,null, null, null)  ;
			} else {
					  result5= db.query(COLLECTCLIP_TABLE, null, condition,
					    new String[]{gid},null, null, null)  ;
			}
			result5.moveToFirst() ;
		    
			for (result5.moveToFirst(); !result5.isAfterLast(); result5.moveToNext()) {
				
			  Clip clip = new Clip() ;	
			  for (int i=0; i<result5.getColumnCount(); i++) {
				  String columnName = result5.getColumnName(i) ;
				  if (columnName.equals(COLLECTCLIP_DESTROWKEY)) {
					  clip.DestRowKey = result5.getString(i) ;
					  
				  }else if(columnName.equals(COLLECTCLIP_BGUID)){
					  clip.bGuid = result5.getString(i);
					 
				  }else if (columnName.equals(COLLECTCLIP_CTIME)) {
					  clip.CTime = result5.getString(i);
					
				  }else if (columnName.equals(COLLECTCLIP_CONTENTBRIEF)) {
					  clip.ContentBrief = result5.getString(i);
					
				  }else if (columnName.equals(COLLECTCLIP_CONTENTTITLE)) {
					  clip.ContentTitle = result5.getString(i);
					
				  }else if (columnName.equals(COLLECTCLIP_CONTINUEID)) {
					  clip.ContinueId = result5.getString(i);
					 
				  }else if (columnName.equals(COLLECTCLIP_FEEDFORM)) {
					  clip.firstBoardId = result5.getString(i);
					  
				  }else if (columnName.equals(COLLECTCLIP_ID)) {
					  clip.Id = result5.getString(i);
					 
				  }else if (columnName.equals(COLLECTCLIP_SENDERCOMMENT)) {
					  clip.SenderComment = result5.getString(i);
					 
				  }else if (columnName.equals(COLLECTCLIP_ISPINNED)) {
					  clip.IsPinned = result5.getString(i);
					  
				  }else if (columnName.equals(COLLECTCLIP_SENDERIMAGE)) {
					  clip.SenderImage = result5.getString(i);
					
				  }else if (columnName.equals(COLLECTCLIP_SENDERLINK)) {
					  clip.lastBoardId = result5.getString(i);
					  
				  }else if (columnName.equals(COLLECTCLIP_SENDERNAME)) {
					  clip.SenderName = result5.getString(i);
					 
				  }else if (columnName.equals(COLLECTCLIP_TITILEPIC)) {
					  clip.TitlePic = result5.getString(i);
					  
				  }else if (columnName.equals(COLLECTCLIP_CLIPURL)) {
					  clip.clipurl = result5.getString(i);
					 
				  }else if (columnName.equals(COLLECTCLIP_HASUT)) {
					  clip.hasUT = result5.getString(i);
					 
				  }else if (columnName.equals(COLLECTCLIP_HEIGHT)) {
					  clip.height = result5.getString(i);
					 
				  }else if (columnName.equals(COLLECTCLIP_ORIGHEIGHT)) {
					  clip.origheight = result5.getString(i);
					 
				  }else if (columnName.equals(COLLECTCLIP_WIDTH)) {
					  clip.width = result5.getString(i);
					  
				  }else if (columnName.equals(COLLECTCLIP_ORIGWIDTH)) {
					  clip.origwidth = result5.getString(i);
					  
				  }else if (columnName.equals(COLLECTCLIP_ORIGURL)) {
					  clip.origsite = result5.getString(i);
					 
				  }else if (columnName.equals(COLLECTCLIP_REMOVERIGHT)) {
					  clip.removeRight = result5.getInt(i);
					 
				  }else if (columnName.equals(COLLECTCLIP_TAGRIGHT)) {
					  clip.tagRight = result5.getInt(i);
					 
				  }else if (columnName.equals(COLLECTCLIP_SMALLTPHEIGHT)) {
					  clip.smallTPHeight = result5.getString(i);
					  
				  }else if (columnName.equals(COLLECTCLIP_SMALLTPWIDTH)) {
					  clip.smallTPWidth = result5.getString(i);
					 
				  }else if (columnName.equals(COLLECTCLIP_SMALLTITLEPIC)) {
					  clip.smallTitlePic = result5.getString(i);
					  
				  }else if (columnName.equals(COLLECTCLIP_THUMBNAIL)) {
					  clip.thumbnail = result5.getString(i);
					 
				  }else if (columnName.equals(COLLECTCLIP_TITLE)) {
					  clip.title = result5.getString(i);
					 
				  }else if (columnName.equals(COLLECTCLIP_TITLEPICHEIGHT)) {
					  clip.firstBoardName = result5.getString(i);
					  
				  }else if (columnName.equals(COLLECTCLIP_TITLEPICWIDTH)) {
					  clip.lastBoardName = result5.getString(i);
					 
				  }else if (columnName.equals(COLLECTCLIP_TYPE)) {
					  clip.type = result5.getString(i);
					 
				  }else if (columnName.equals(COLLECTCLIP_UGUID)) {
					  clip.uguid = result5.getString(i);
					 
				  }else if (columnName.equals(COLLECTCLIP_UIMAGE)) {
					  clip.uimage = result5.getString(i);
					 
				  }else if (columnName.equals(COLLECTCLIP_UNAME)) {
					  clip.uname = result5.getString(i);
					  
					break ;
				}
				 
			  }
			  
			  lst5.add(clip) ;
			}
		    if (result5!=null) {
				result5.close() ;
			}
		    closeDb(db);
			return lst5 ;
			
		case REVIEW:
        
    	List<Review> lst6 = new ArrayList<Review>() ;
    	
		
		condition = CLIPCONTENT_CLIPID + "=?" ;
		
		
	    Cursor result6 = db.query(REVIEW_TABLE, null, condition,
			    new String[]{String.valueOf(gid)},null, null, null) ;
	    
	 
		for (result6.moveToFirst(); !result6.isAfterLast(); result6.moveToNext()) {
			
		  Review review = new Review() ;	
		  String columnName =  null ;
		  for (int i=0; i<result6.getColumnCount(); i++) {
			  columnName = result6.getColumnName(i) ;
			  
			  if (columnName.equals(REVIEW_ROWKEY)) {
				  review.RowKey = result6.getString(i) ;
			  }else if(columnName.equals(REVIEW_COMMENT)){
				  review.Comment = result6.getString(i) ;
			  }else if (columnName.equals(REVIEW_USERGUID)) {
				  review.UserGuid = result6.getString(i) ;
			  }else if (columnName.equals(REVIEW_USERNAME)) {
				  review.UserName = result6.getString(i) ;
			  }else if (columnName.equals(REVIEW_LINK)) {
				  review.Link = result6.getString(i) ;
			  }else if (columnName.equals(REVIEW_USERPORTRAIT)) {
				  review.UserPortrait = result6.getString(i) ;
				  
				// UserPortrait is declared before ClipId in review_table, so the loop leaves
				// before ClipId and the Review does not receive that value.
				break ;
			}
			 
		  }
		  
		  lst6.add(review) ;
		}
	    if (result6!=null) {
			result6.close() ;
		}
	    closeDb(db);
		return lst6 ;
			
		case SIMILARCLIP:
			List<SimilarClip> lst7 = new ArrayList<SimilarClip>() ;
			
		    // The key is ignored; all similar clips are returned, and no filter limits them to any
		    // one clip.
		    Cursor result7 = db.query(SIMILARCLIP_TABLE, null, null,
				    null,null, null, null) ;
		    
		    result7.moveToFirst() ;
		    
			for (result7.moveToFirst(); !result7.isAfterLast(); result7.moveToNext()) {
				
			  SimilarClip similarClip = new SimilarClip() ;	
			  for (int i=0; i<result7.getColumnCount(); i++) {
				  String columnName = result7.getColumnName(i) ;
				  if (columnName.equals(SIMILARCLIP_CTIME)) {
					  similarClip.CTime = result7.getString(i);
				  } 
				  else if(columnName.equals(SIMILARCLIP_CONTENTBRIEF)){
					  similarClip.ContentBrief = result7.getString(i);
					 
				  }else if (columnName.equals(SIMILARCLIP_CONTENTTITLE)) {
					  similarClip.ContentTitle = result7.getString(i);
					 
				  }else if (columnName.equals(SIMILARCLIP_DESTROWKEY)) {
					  similarClip.destRowKey = result7.getString(i);
					
				  }else if (columnName.equals(SIMILARCLIP_CONTINUEDID)) {
					  similarClip.ContinuedId = result7.getString(i);
					
				  }else if (columnName.equals(SIMILARCLIP_FEEDFORM)) {
					  similarClip.FeedForm = result7.getString(i);
					
				  }else if (columnName.equals(SIMILARCLIP_ID)) {
					  similarClip.Id = result7.getString(i);
					 
				  }else if (columnName.equals(SIMILARCLIP_SENDERCOMMENT)) {
					  similarClip.SenderComment = result7.getString(i);
					 
				  }
				  else if (columnName.equals(SIMILARCLIP_SENDERIMAGE)) {
					  similarClip.SenderImage = result7.getString(i);
					 
				  }
				  else if (columnName.equals(SIMILARCLIP_SENDERLINK)) {
					  similarClip.SenderLink = result7.getString(i);
					
				  }else if (columnName.equals(SIMILARCLIP_SENDERNAME)) {
					  similarClip.SenderName = result7.getString(i);
					 
				  }else if (columnName.equals(SIMILARCLIP_TITLEPIC)) {
					  similarClip.TitlePic = result7.getString(i);
					 
				  }else if (columnName.equals(SIMILARCLIP_CLIPURL)) {
					  similarClip.clipurl = result7.getString(i);
					 
				  }
				  else if (columnName.equals(SIMILARCLIP_HASUT)) {
					  similarClip.hasUT = result7.getString(i);
					 
				  }
				  else if (columnName.equals(SIMILARCLIP_HEIGHT)) {
					  similarClip.height = result7.getString(i);
					  
				  }else if (columnName.equals(SIMILARCLIP_ORIGHEIGHT)) {
					  similarClip.origheight = result7.getString(i);
					 
				  }else if (columnName.equals(SIMILARCLIP_WIDTH)) {
					  similarClip.width = result7.getString(i);
					
				  }
				  else if (columnName.equals(SIMILARCLIP_ORIGWIDTH)) {
					  similarClip.origwidth = result7.getString(i);
					 
				  }else if (columnName.equals(SIMILARCLIP_ORIGURL)) {
					  similarClip.origurl = result7.getString(i);
					 
				  }else if (columnName.equals(SIMILARCLIP_REMOVERIGHT)) {
					  similarClip.removeRight = result7.getInt(i);
					 
				  }else if (columnName.equals(SIMILARCLIP_TAGRIGHT)) {
					  similarClip.tagRight = result7.getInt(i);
					 
				  }
				  else if (columnName.equals(SIMILARCLIP_SMALLTPHEIGHT)) {
					  similarClip.smallTPHeight = result7.getString(i);
					  
				  }
				  else if (columnName.equals(SIMILARCLIP_SMALLTPWIDTH)) {
					  similarClip.smallTPWidth = result7.getString(i);
					
				  }
				  else if (columnName.equals(SIMILARCLIP_SMALLTITLEPIC)) {
					  similarClip.smallTitlePic = result7.getString(i);
					 
				  }else if (columnName.equals(SIMILARCLIP_THUMBNAIL)) {
					  similarClip.thumbnail = result7.getString(i);
					 
				  }else if (columnName.equals(SIMILARCLIP_TITLE)) {
					  similarClip.title = result7.getString(i);
					 
				  }else if (columnName.equals(SIMILARCLIP_TITLEPICHEIGHT)) {
					  similarClip.titlePicHeight = result7.getString(i);
					  
				  }
				  else if (columnName.equals(SIMILARCLIP_TITLEPICWIDTH)) {
					  similarClip.titlePicWidth = result7.getString(i);
					
				  }else if (columnName.equals(SIMILARCLIP_TYPE)) {
					  similarClip.type = result7.getString(i);
					
				  }else if (columnName.equals(SIMILARCLIP_UGUID)) {
					  similarClip.uguid = result7.getString(i);
					 
				  }else if (columnName.equals(SIMILARCLIP_UIMAGE)) {
					  similarClip.uimage = result7.getString(i);
					 
				  }else if (columnName.equals(SIMILARCLIP_UNAME)) {
					  similarClip.uname = result7.getString(i);
					
					  
					// uname is the last column of similarclip_table, so the break comes only after
					// the whole row has been read.
					break ;
				}
				 
			  }
			  
			  lst7.add(similarClip) ;
			}
		    if (result7!=null) {
				result7.close() ;
			}
		    closeDb(db);
		    return lst7 ;
			
		case SITENAMEUIDPAIR:
        
		List<SiteNameUidPair> lst8 = new ArrayList<SiteNameUidPair>() ;
		// The key is ignored; every stored site pair is returned.
		Cursor result8 = db.query(SITENAMEUIDPAIR_TABLE, null, null,
						    null,null, null, null)  ;
	    
	 
		for (result8.moveToFirst(); !result8.isAfterLast(); result8.moveToNext()) {
			
		  SiteNameUidPair siteNameUidPair = new SiteNameUidPair() ;	
		  String columnName =  null ;
		  for (int i=0; i<result8.getColumnCount(); i++) {
			  columnName = result8.getColumnName(i) ;
			  
			  if (columnName.equals(SITENAMEUIDPAIR_SITENAME)) {
				  siteNameUidPair.site_name = result8.getString(i) ;
			  }else if(columnName.equals(SITENAMEUIDPAIR_SITEUSERNAME)){
				  siteNameUidPair.site_user_name = result8.getString(i) ;
			  }else if (columnName.equals(SITENAMEUIDPAIR_HASTOKEN)) {
				  siteNameUidPair.has_token = result8.getString(i) ;
			  }else if (columnName.equals(SITENAMEUIDPAIR_PUBLISHTO)) {
				  siteNameUidPair.publish_to = result8.getInt(i) ;
			  }else if (columnName.equals(SITENAMEUIDPAIR_LOGINWITH)) {
				  siteNameUidPair.login_with = result8.getInt(i) ;
				  
				// login_with is the last column of sitenameuidpair_table, so the break ends a
				// fully read row.
				break ;
			}
			 
		  }
		  
		  lst8.add(siteNameUidPair) ;
		}
		if (result8!=null) {
			result8.close() ;
		}
		closeDb(db);
		return lst8 ;
		
		case PICCLIP:
    	List<PicClip> lst9 = new ArrayList<PicClip>() ;
		
		
	    // The key is ignored; every stored picture clip is returned, in no guaranteed order.
	    Cursor result9 = db.query(PICCLIP_TABLE, null, null,
			    null,null, null, null) ;
	    
	 
		for (result9.moveToFirst(); !result9.isAfterLast(); result9.moveToNext()) {
			
		  PicClip picClip = new PicClip() ;	
		  String columnName =  null ;
		  for (int i=0; i<result9.getColumnCount(); i++) {
			  columnName = result9.getColumnName(i) ;
			  
			  if (columnName.equals(PICCLIP_ID)) {
				  picClip.clipId = result9.getString(i) ;
			  }else if(columnName.equals(PICCLIP_TITLE)){
				  picClip.title = result9.getString(i) ;
			  }else if (columnName.equals(PICCLIP_IMAGEURL)) {
				  picClip.imageUrl = result9.getString(i) ;
				  
				break ;
			}
			 
		  }
		  
		  lst9.add(picClip) ;
		}
	    if (result9!=null) {
			result9.close() ;
		}
	    closeDb(db);
		return lst9 ;
		
		case DISCOVER_ALBUM:
			List<Album> lst10 = new ArrayList<Album>() ;
			
			condition = DISCOVER_ALBUM_CATEGORY_ID + "=?" ;
			
		    // Matches categoryid, not category_id. For example, rows inserted with categoryid "5"
		    // come back for gid "5", whatever their category_id holds.
		    Cursor result10 = db.query(DISCOVER_ALBUM_TABLE, null, condition,
				    new String[]{String.valueOf(gid)},null, null, null) ;
		    
			for (result10.moveToFirst(); !result10.isAfterLast(); result10.moveToNext()) {
				
			  Album album = new Album() ;	
			  for (int i=0; i<result10.getColumnCount(); i++) {
				  String columnName = result10.getColumnName(i) ;
				  if (columnName.equals(HOME_ALBUM_BGUID)) {
					  album.bguid = result10.getString(i);
				  }else if (columnName.equals(DISCOVER_ALBUM_CATEGORY_ID)) {
					  // The text categoryid column goes to categoryID; the INTEGER category_id
					  // column goes to category_id below, so both values survive the read.
					  album.categoryID = result10.getString(i);
				  }else if (columnName.equals(HOME_ALBUM_NAME)) {
					  album.name = result10.getString(i);
				  }else if (columnName.equals(HOME_ALBUM_LINKURL)) {
					  album.linkurl = result10.getString(i);
				  }else if (columnName.equals(HOME_ALBUM_IMAGEURL)) {
					  album.image_url = result10.getString(i);
				  }else if (columnName.equals(HOME_ALBUM_DESCRIPTION)) {
					  album.description = result10.getString(i);
				  }else if (columnName.equals(HOME_ALBUM_NUM)) {
					  album.num = result10.getInt(i);
				  }else if (columnName.equals(HOME_ALBUM_CATEGORYID)) {
					  album.category_id = result10.getInt(i);
				  }else if (columnName.equals(HOME_ALBUM_CATEGORYNAME)) {
					  album.category_name = result10.getString(i);
				  }else if (columnName.equals(HOME_ALBUM_FLOLLOWERNUM)) {
					  album.flollower_num = result10.getString(i);
				  }else if (columnName.equals(HOME_ALBUM_OWNERID)) {
					  album.owner_id = result10.getString(i);
				  }else if (columnName.equals(HOME_ALBUM_EDITORNUM)) {
					  album.editor_num = result10.getString(i);
				  }else if (columnName.equals(HOME_ALBUM_CLIPNUM)) {
					  album.clip_num = result10.getString(i);
				  }else if (columnName.equals(HOME_ALBUM_CLIPVIEWCOUNT)) {
					  album.clip_view_count = result10.getString(i);
				  }else if (columnName.equals(HOME_ALBUM_FOLLOWRELATIONSHIP)) {
					  album.follow_relationship = result10.getString(i);
				  }else if (columnName.equals(HOME_ALBUM_UNCHECKCLIPCOUNT)) {
					  album.uncheckclipcount = result10.getString(i);
					  
					break ;
				}
				 
			  }
			  
			  lst10.add(album) ;
			}
		    if (result10!=null) {
				result10.close() ;
			}
		    closeDb(db);
			return lst10 ;
		
		// Any id outside 0 to 10 returns null rather than an empty list, so callers need a null
		// check before casting.
		default:
			closeDb(db);
			return null ;
		}
		} catch (Throwable e) {
			closeDb(db);
			throw e;
		}
	}
	
	
/**
 * Tells whether any clipcontent row exists for clipId by counting the matching rows. clipId is
 * bound directly, without the String.valueOf conversion used elsewhere.
 */
public synchronized boolean isContentRead(String clipId) {
		
		SQLiteDatabase db = this.getWritableDatabase() ;
		
		String sql="select count(*) from " + JianKeDB.CLIPCONTENT_TABLE + " where "
				+ JianKeDB.CLIPCONTENT_CLIPID + " = ?" ; 
		
		Cursor cursor=db.rawQuery(sql, new String[]{clipId});
		
		// A count(*) query yields exactly one row even when nothing matches, so moveToFirst
		// succeeds and getInt(0) gives 0 in that case.
		cursor.moveToFirst() ;
		
		int count = cursor.getInt(0) ;
		
		cursor.close() ; 
		closeDb(db) ; 
		
		return count>0;
		
	}


@SuppressWarnings({ "resource", "unchecked" })
public synchronized Object selectAll(int tableId, String bGuid) {
	
	SQLiteDatabase db = this.getWritableDatabase() ;
	
	List lst = null ;
	
	switch(tableId){
	case JIANBAO:
		
		try {
			lst= new  ArrayList<Clip>() ;
			
			String condition = CLIP_BGUID + "=?" ;
			
		    // A null bGuid becomes the text "null" and matches only rows stored with that text.
		    Cursor result = db.query(JIANBAO_TABLE, null, condition,
				    new String[]{String.valueOf(bGuid)},null, null, null) ;
		    
		    result.moveToFirst() ;
		    
			for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {
				
			  Clip clip = new Clip() ;	
			  for (int i=0; i<result.getColumnCount(); i++) {
				  String columnName = result.getColumnName(i) ;
				  if (columnName.equals(CLIP_CLIPTYPE)) {
					  clip.clipType = result.getString(i);
				  } 
				  else if(columnName.equals(CLIP_DESTROWKEY)){
					  clip.DestRowKey = result.getString(i);
					 
				  }else if (columnName.equals(CLIP_BGUID)) {
					  clip.bGuid = result.getString(i);
					 
				  }else if (columnName.equals(CLIP_CTIME)) {
					  clip.CTime = result.getString(i);
					
				  }else if (columnName.equals(CLIP_CONTENTBRIEF)) {
					  clip.ContentBrief = result.getString(i);
					
				  }else if (columnName.equals(CLIP_CONTENTTITLE)) {
					  clip.ContentTitle = result.getString(i);
					
				  }else if (columnName.equals(CLIP_CONTINUEID)) {
					  clip.ContinueId = result.getString(i);
					 
				  }else if (columnName.equals(CLIP_FEEDFORM)) {
					  clip.firstBoardId = result.getString(i);
					 
				  }else if (columnName.equals(CLIP_ID)) {
					  clip.Id = result.getString(i);
					 
				  }
				  else if (columnName.equals(CLIP_ISPINNED)) {
					  clip.IsPinned = result.getString(i);
					
				  }
				  else if (columnName.equals(CLIP_SENDERCOMMENT)) {
					  clip.SenderComment = result.getString(i);
					 
				  }
				  else if (columnName.equals(CLIP_SENDERIMAGE)) {
					  clip.SenderImage = result.getString(i);
					 
				  }else if (columnName.equals(CLIP_SENDERLINK)) {
					  clip.lastBoardId = result.getString(i);
					 
				  }else if (columnName.equals(CLIP_SENDERNAME)) {
					  clip.SenderName = result.getString(i);
					 
				  }else if (columnName.equals(CLIP_TITILEPIC)) {
					  clip.TitlePic = result.getString(i);
					 
				  }else if (columnName.equals(CLIP_CLIPURL)) {
					  clip.clipurl = result.getString(i);
					 
				  }
				  else if (columnName.equals(CLIP_HASUT)) {
					  clip.hasUT = result.getString(i);
					  
				  }
				  else if (columnName.equals(CLIP_HEIGHT)) {
					  clip.height = result.getString(i);
					 
				  }else if (columnName.equals(CLIP_ORIGHEIGHT)) {
					  clip.origheight = result.getString(i);
					 
				  }else if (columnName.equals(CLIP_WIDTH)) {
					  clip.width = result.getString(i);
					
				  }
				  else if (columnName.equals(CLIP_ORIGWIDTH)) {
					  clip.origwidth = result.getString(i);
					 
				  }else if (columnName.equals(CLIP_ORIGURL)) {
					  clip.origsite = result.getString(i);
					 
				  }else if (columnName.equals(CLIP_REMOVERIGHT)) {
					  clip.removeRight = result.getInt(i);
					 
				  }else if (columnName.equals(CLIP_TAGRIGHT)) {
					  clip.tagRight = result.getInt(i);
					 
				  }
				  else if (columnName.equals(CLIP_SMALLTPHEIGHT)) {
					  clip.smallTPHeight = result.getString(i);
					  
				  }
				  else if (columnName.equals(CLIP_SMALLTPWIDTH)) {
					  clip.smallTPWidth = result.getString(i);
					
				  }
				  else if (columnName.equals(CLIP_SMALLTITLEPIC)) {
					  clip.smallTitlePic = result.getString(i);
					 
				  }else if (columnName.equals(CLIP_THUMBNAIL)) {
					  clip.thumbnail = result.getString(i);
					 
				  }else if (columnName.equals(CLIP_TITLE)) {
					  clip.title = result.getString(i);
					 
				  }else if (columnName.equals(CLIP_TITLEPICHEIGHT)) {
					  clip.firstBoardName = result.getString(i);
					  
				  }
				  else if (columnName.equals(CLIP_TITLEPICWIDTH)) {
					  clip.lastBoardName = result.getString(i);
					
				  }else if (columnName.equals(CLIP_TYPE)) {
					  clip.type = result.getString(i);
					
				  }else if (columnName.equals(CLIP_UGUID)) {
					  clip.uguid = result.getString(i);
					 
				  }else if (columnName.equals(CLIP_UIMAGE)) {
					  clip.uimage = result.getString(i);
					 
				  }else if (columnName.equals(CLIP_UNAME)) {
					  clip.uname = result.getString(i);
					
					  
					// uname is the last column of jianbao_table, so this break fires only after
					// the whole row has been copied.
					break ;
				}
				 
			  }
			  
			  lst.add(clip) ;
			}
		    if (result!=null) {
				result.close() ;
			}
		} finally{
			// The finally block closes the database even when the query or the reads throw, before
			// the exception leaves the method.
			closeDb(db);
		}
		
		
		 
		break ;
	 
	default :
		closeDb(db);
	}
	
	return lst ;
}


/**
 * Updates rows in one of three tables, using a key taken from the values themselves: HOME_ALBUM by
 * bguid, JIANBAO by Id, CLIPCONTENT by ClipId. Every other listed table id does nothing and
 * returns true; PICCLIP and unknown ids return false. The number of rows changed is never checked.
 */
public synchronized boolean update(ContentValues values, int tableId) {
	
	SQLiteDatabase db = this.getWritableDatabase() ;
	
	switch(tableId){
	case HOME_ALBUM:
		try {
String whereClause = HOME_ALBUM_BGUID + " =? " ; 
			
			// The key column must be present in values, because it supplies the where argument. It
			// is also written back unchanged. For example, {bguid:"a1", name:"X"} sets name to "X"
			// on every row whose bguid is "a1".
			String albumGuid = values.getAsString(HOME_ALBUM_BGUID) ;
			
			String[] whereArgs = {albumGuid} ;
			
			// update returns the number of rows changed, but that number is dropped, so true comes
			// back even when no row had this bguid.
			db.update(HOME_ALBUM_TABLE, values, whereClause, whereArgs) ;
		} finally{
			closeDb(db) ; 
		}
		
		return true ;
		
	case JIANBAO:
		             
		try {
 
			// Matches on Id alone, so every jianbao_table row with that Id is changed, whatever
			// its bGuid or clipType.
			String whereClause = CLIP_ID + " =? " ; 
			
			String clipId = values.getAsString(CLIP_ID) ;
			
			String[] whereArgs = {clipId} ;
			
			db.update(JIANBAO_TABLE, values, whereClause, whereArgs) ;
		} finally{
			closeDb(db) ; 
		}
		
		 
		return true ;
		
	// Nothing is written for BOARD_INFO here, nor for CATEGORY, COLLECTCLIP, REVIEW, SIMILARCLIP,
	// SITENAMEUIDPAIR or DISCOVER_ALBUM below. Each of them only closes the database and reports
	// true.
	case BOARD_INFO:
	closeDb(db) ; 
	return true ;
	case CATEGORY:
		
		closeDb(db) ; 
		return true ;
	case CLIPCONTENT:
		
		try {
			// values must include ClipId, which both selects the rows and is written back
			// unchanged along with the new content.
			String whereClause = CLIPCONTENT_CLIPID + " =? " ; 
			
			String clipId = values.getAsString(CLIPCONTENT_CLIPID) ;
			
			String[] whereArgs = {clipId} ;
			
			db.update(CLIPCONTENT_TABLE, values, whereClause, whereArgs) ;
		} finally {
			closeDb(db) ; 
		}
		return true ;
	case COLLECTCLIP:
		closeDb(db) ;
		return true ;	
		
	case REVIEW:
		closeDb(db) ; 
	return true ;
	case SIMILARCLIP:
    	closeDb(db) ; 
    	return true ;	
		
	case SITENAMEUIDPAIR:
		closeDb(db) ; 
		return true ;	
	case DISCOVER_ALBUM:
		closeDb(db) ; 
		return true ;	
	// Reached for PICCLIP and for any id outside 0 to 10; these are the only cases that return
	// false.
	default:
		closeDb(db) ;
		return false ;
	}
}

	/**
	 * Private so that getInstance is the only way to get a helper. The null CursorFactory makes
	 * queries return the framework's default cursors, and DB_NAME and Version fix the file and the
	 * schema version.
	 */
	private JianKeDB(Context context) {
		super(context, DB_NAME, null, Version);
	}

}
