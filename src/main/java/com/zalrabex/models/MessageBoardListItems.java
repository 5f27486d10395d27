/*
 * Holds one message-board entry parsed from a JSON object, keeping only the text inside the
 * parentheses of CreatedTime and a URL-decoded Body. Keys are read in a fixed order, and a missing
 * one silently stops parsing, so every later field stays null and unreadCount stays 0. Subject and
 * the ToUser fields are never filled by the parser.
 */
package com.zalrabex.models;

import java.io.Serializable;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBoardListItems implements Serializable {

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

    public MessageBoardListItems(JSONObject jo) {
        parseItem(jo);
    }

    public MessageBoardListItems() {

    }

    private void parseItem(JSONObject jo) {
        try {
            this.PartitionKey = jo.getString("PartitionKey");
            this.RowKey = jo.getString("RowKey");
            this.Mode = jo.getString("Mode");
            String str = jo.getString("CreatedTime");
            // For "a(123)b" start is 1 and end is 5, so the substring is "123"; with no ")" end is
            // -1 and substring throws StringIndexOutOfBoundsException, which escapes the catch.
            int statrt = str.indexOf("(");
            int end = str.indexOf(")");
            this.CreatedTime = str.substring(statrt + 1, end);
            this.ActionType = jo.getString("ActionType");
            // Decodes %XX escapes, and '+' as a space, with the platform default charset.
            this.Body = URLDecoder.decode(jo.getString("Body"));
            this.FromUserGuid = jo.getString("FromUserGuid");
            this.FromUserName = jo.getString("FromUserName");
            this.FromUserImage = jo.getString("FromUserImage");
            this.unreadCount = Integer.parseInt(jo.getString("unreadCount"));
            this.type = jo.getString("type");
            this.Timestamp = jo.getString("Timestamp");
        } catch (JSONException e) {

        }
    }
}
