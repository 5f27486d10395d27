/*
 * Holds one private message between a sender and a recipient, parsed from a JSON object.
 * CreatedTime keeps only the text between its first "(" and ")", and the two user names are
 * URL-decoded while Body is not. Keys are read in the order below, and a missing one ends parsing
 * without notice, so that field and every later one stay null.
 */
package com.zalrabex.models;

import java.io.Serializable;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListItem implements Serializable {

    private static final long serialVersionUID = -3241097041726305577L;

    public String Timestamp;

    public String PartitionKey; // 主题key

    public String RowKey; // 消息key

    public String Mode; // 消息模式

    public String CreatedTime; // 发表时间字符串

    public String ActionType; // 行为类型

    public String Subject; // 标题

    public String Body; // 消息文字内容

    public String FromUserGuid;// 发表人标识

    public String FromUserName;// 发表人昵称

    public String FromUserImage;// 发表人头像链接

    public String ToUserGuid;// 收件人标识

    public String ToUserName;// 收件人昵称

    public String ToUserImage;// 收件人头像链接

    public int unreadCount; // 主题未读条数

    public String type; // 主题类型

    public MessageListItem(JSONObject jo) {
        parseItem(jo);
    }

    public MessageListItem() {

    }

    private void parseItem(JSONObject jo) {
        try {
            this.PartitionKey = jo.getString("PartitionKey");
            this.RowKey = jo.getString("RowKey");
            this.Mode = jo.getString("Mode");
            String str = jo.getString("CreatedTime");
            int statrt = str.indexOf("(");
            int end = str.indexOf(")");
            // A value without ")" makes end -1, and substring throws
            // StringIndexOutOfBoundsException, which this catch does not handle; a missing "("
            // just starts at index 0.
            this.CreatedTime = str.substring(statrt + 1, end);
            this.ActionType = jo.getString("ActionType");
            this.Subject = jo.getString("Subject");
            this.Body = jo.getString("Body");
            this.unreadCount = Integer.parseInt(jo.getString("unreadCount"));
            this.type = jo.getString("type");
            this.Timestamp = jo.getString("Timestamp");
            this.FromUserGuid = jo.getString("FromUserGuid");
            // Decodes %XX escapes and turns '+' into a space with the platform default charset.
            this.FromUserName = URLDecoder.decode(jo.getString("FromUserName"));
            this.FromUserImage = jo.getString("FromUserImage");
            this.ToUserGuid = jo.getString("ToUserGuid");
            this.ToUserImage = jo.getString("ToUserImage");
            this.ToUserName = URLDecoder.decode(jo.getString("ToUserName"));
        } catch (JSONException e) {

        }
    }
}
