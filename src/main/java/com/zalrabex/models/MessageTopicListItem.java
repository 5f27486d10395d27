package com.zalrabex.models;

import java.io.Serializable;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageTopicListItem implements Serializable {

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

    public String ToUserGuid;// 收件人标识

    public String ToUserName;// 收件人昵称

    public String ToUserImage;// 收件人头像链接

    public int unreadCount; // 主题未读条数

    public String type; // 主题类型

    public boolean isError;

    public MessageTopicListItem(JSONObject jo) {
        parseItem(jo);
    }

    public MessageTopicListItem() {

    }

    /**
     * A missing key ends parsing and sets isError, leaving that field and every later one null and
     * unreadCount 0. Body and FromUserName are stored without URL decoding, and only ToUserName is
     * decoded.
     */
    private void parseItem(JSONObject jo) {
        try {
            this.PartitionKey = jo.getString("PartitionKey");
            this.RowKey = jo.getString("RowKey");
            this.Mode = jo.getString("Mode");
            String str = jo.getString("CreatedTime");
            // Takes the text between the first '(' and the first ')': "/Date(1234567890)/" gives
            // "1234567890". A string without ')' throws StringIndexOutOfBoundsException, which
            // this catch does not handle.
            int statrt = str.indexOf("(");
            int end = str.indexOf(")");
            this.CreatedTime = str.substring(statrt + 1, end);

            this.ActionType = jo.getString("ActionType");
            this.Subject = jo.getString("Subject");
            this.Body = jo.getString("Body");
            this.FromUserGuid = jo.getString("FromUserGuid");
            this.FromUserName = jo.getString("FromUserName");
            this.FromUserImage = jo.getString("FromUserImage");
            this.unreadCount = Integer.parseInt(jo.getString("unreadCount"));
            this.type = jo.getString("type");
            this.Timestamp = jo.getString("Timestamp");
            this.ToUserGuid = jo.getString("ToUserGuid");
            this.ToUserImage = jo.getString("ToUserImage");
            this.ToUserName = URLDecoder.decode(jo.getString("ToUserName"));
            // Reached only when no key was missing.
            this.isError = false;
        } catch (JSONException e) {
            this.isError = true;
        }
    }

}
