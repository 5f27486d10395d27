/*
 * Holds one user comment with its key, text, author identity, link and portrait. The fields are
 * public and are also reachable through getters and setters. The empty constructor leaves every
 * field null.
 */
package com.zalrabex.models;

public class Review {

    public String RowKey;

    public String Comment;

    public String UserGuid;

    public String UserName;

    public String Link;

    public String UserPortrait;

    /**
     * Stores the arguments as given, with no null or empty checks.
     */
    public Review(String rowKey, String comment, String userGuid, String userName, String link,
            String userPortrait) {
        this.RowKey = rowKey;
        this.Comment = comment;
        this.UserGuid = userGuid;
        this.UserName = userName;
        this.Link = link;
        this.UserPortrait = userPortrait;
    }

    public Review() {

    }

    @Override
    public String toString() {
        // Labels the name "userName=" and ends with a newline, so each concatenated review ends
        // its own line; null fields print as "null".
        return "Review [RowKey=" + RowKey + ", Comment=" + Comment + ", UserGuid=" + UserGuid
                + ", userName=" + UserName + ", Link=" + Link + ", UserPortrait=" + UserPortrait
                + "]\n";
    }

    public String getRowKey() {
        return RowKey;
    }

    public void setRowKey(String rowKey) {
        RowKey = rowKey;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public String getUserGuid() {
        return UserGuid;
    }

    public void setUserGuid(String userGuid) {
        UserGuid = userGuid;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        this.UserName = userName;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }

    public String getUserPortrait() {
        return UserPortrait;
    }

    public void setUserPortrait(String userPortrait) {
        UserPortrait = userPortrait;
    }
}
