/*
 * Reclips a clip into one album through NetInterface.reclip. It sends an empty comment, the
 * album's bguid inside a board id array string, and site entries for SiteNameUidPair.sina, qq and
 * renren with empty user names and publish_to 0. It returns true when the response's ErrorMsg is
 * null or empty.
 */
package com.zalrabex.view;

import android.content.Context;

import com.zalrabex.models.Album;
import com.zalrabex.models.Clip;
import com.zalrabex.models.SiteNameUidPair;
import com.zalrabex.net.NetInterface;

public class Collect2AlbumThread {
	
	public  boolean collect2Almub(Context context,Clip clip,Album album){
		String comment="";
		String board_id=album.bguid+"";
		
		String id=clip.getId();
		String comment_text="";
		String sina="{site_name:\""+SiteNameUidPair.sina+"\", site_user_name:\""+comment_text
				+"\", publish_to:0},";
		String qq="{site_name:\""+SiteNameUidPair.qq+"\", site_user_name:\""+comment_text
				+"\", publish_to:0},";
		String renren="{site_name:\""+SiteNameUidPair.renren+"\", site_user_name:\""+comment_text
				+"\", publish_to:0},";
		String sitenames="["+sina+qq+renren+"]";
		String board_ids="[\""+board_id+"\",]";
		String errorMsg=NetInterface.reclip(context, id, comment, 
				board_ids, sitenames).getString("ErrorMsg");
		return (errorMsg == null||errorMsg.length()==0);
	}
}
