/*
 * Holds one topic entry parsed from a JSON object, storing every string as given: CreatedTime
 * keeps its full text and Body is not URL-decoded. Keys are read in order, so a missing one prints
 * the JSONException and leaves that field and all later ones null, with unreadCount 0.
 */
package com.zalrabex.models;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBoardTopicListitem {

    private static final long serialVersionUID = -2175523974275934942L;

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

    public int unreadCount; // 主题未读条数

    public String type; // 主题类型

    public MessageBoardTopicListitem(JSONObject jo) {
        parseItem(jo);
    }

    public MessageBoardTopicListitem() {

    }

    private void parseItem(JSONObject jo) {
        try {
            this.PartitionKey = jo.getString("PartitionKey");
            this.RowKey = jo.getString("RowKey");
            this.Mode = jo.getString("Mode");
            this.CreatedTime = jo.getString("CreatedTime");
            this.ActionType = jo.getString("ActionType");
            // Subject is read here, unlike in MessageBoardListItems.
            this.Subject = jo.getString("Subject");
            this.Body = jo.getString("Body");
            this.FromUserGuid = jo.getString("FromUserGuid");
            this.FromUserName = jo.getString("FromUserName");
            this.FromUserImage = jo.getString("FromUserImage");
            // unreadCount arrives as a string; a non-numeric value throws NumberFormatException,
            // which is not caught here and escapes the constructor.
            this.unreadCount = Integer.parseInt(jo.getString("unreadCount"));
            this.type = jo.getString("type");
            this.Timestamp = jo.getString("Timestamp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
