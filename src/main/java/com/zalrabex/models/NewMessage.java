/*
 * Builds one activity notice from a JSON object, parsing each key group under its own try so that
 * missing keys are tolerated. Detail, ClipTitle, ClipId, SubscribeName and SubscribeId are each
 * optional on their own. The block from ActionTime to RowKey is read as a unit, and a missing key
 * there returns early.
 */
package com.zalrabex.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMessage implements Serializable {

    private static final long serialVersionUID = -4053961808344554871L;
    
    public String Detail;
    
    public String ClipTitle;
    
    public String ClipId;
    
    public String ActionTime; // 时间戳（括号内的部分）

    public String Action; // 行为
    
    public String ActionType; // 行为类型

    public String UserName; // 用户昵称
    
    public String UserImage; // 用户头像

    public String UserGuid; // 用户标识

    public String RowKey; // 消息key 
    
    public String SubscribeName; // 订阅专栏分类名
    
    public String SubscribeId; // 订阅专栏id

    public NewMessage(JSONObject jo) {
        parseItem(jo);
    }

    public NewMessage() {

    }

    private void parseItem(JSONObject jo) {
        try {
            this.Detail = jo.getString("Detail");
        } catch (JSONException e) {

        }
        try {
            this.ClipTitle = jo.getString("ClipTitle");
        } catch (JSONException e) {

        }
        try {
            this.ClipId = jo.getString("ClipId");
        } catch (JSONException e) {

        }
        try {
            String str = jo.getString("ActionTime");
            int statrt = str.indexOf("(");
            int end = str.indexOf(")");
            // Keeps the text between the first "(" and ")", so "x(42)" gives "42"; a value with no
            // ")" throws StringIndexOutOfBoundsException, which is not caught.
            this.ActionTime = str.substring(statrt + 1, end);
            this.Action = jo.getString("Action");
            this.ActionType = jo.getString("ActionType");
            this.UserName = jo.getString("UserName");
            this.UserImage = jo.getString("UserImage");
            this.UserGuid = jo.getString("UserGuid");
            this.RowKey = jo.getString("RowKey");
        } catch (JSONException e) {
            // Returning here skips SubscribeName and SubscribeId even when they are present, and
            // leaves the rest of this block's fields null.
            return;
        }
        
        try {
            this.SubscribeName= jo.getString("SubscribeName");
        } catch (JSONException e) {

        }
        
        try {
            this.SubscribeId= jo.getString("SubscribeId");
        } catch (JSONException e) {

        }
    }
}
