/*
 * Holds a user's profile as one flat record: portrait and name, follow and message flags kept as
 * strings, activity counters, the user's outside-site account, and widget settings. Every field is
 * public, and most have a getter/setter pair that reads and writes that same field, so both routes
 * share one state. Strings that are never set stay null, and counters stay 0. toString builds a
 * one-line dump of most fields.
 */
package com.zalrabex.models;

public class UserInfo {

  
  public String PortraitUrl;
  public int TotalPoints;
  /**
   * FollowRelationship and ShowSendMessage are strings rather than booleans, so any test of them
   * has to compare text.
   */
  public String FollowRelationship;
  public String ShowSendMessage;
    
  public String AuthorGuid;
  public String AuthorName;
  
  /**
   * These counters are plain ints with no bounds check, and their setters store any value,
   * negatives included.
   */
  public int ClipCount;
  /**
   * BoardCount has no getter or setter and is left out of toString, so it can be reached only
   * through the public field.
   */
  public int BoardCount;
  public int ReclipCount;
  public int ReclipedCount;
  public int followerCount;
  public int followingCount;
  public int homeViewedCount;
  
  /**
   * siteUserName, siteUserLink and siteName describe the user's account on another site. They are
   * only stored here and never checked.
   */
  public String siteUserName;
  public String siteUserLink;
  public String siteName;
  public int WidgetId;
  public String Title;
  public int InitMode;
  
  /**
   * email has a getter but no setter, so it is written only by assigning the public field. Neither
   * email nor description appears in toString.
   */
  public String email;
  public String description;
  
  
  /**
   * Joins the fields in declaration order. A null string prints as the text null, and an int field
   * that was never set prints 0.
   */
  @Override
  public String toString() {
    return "UserInfo [PortraitUrl=" + PortraitUrl + ", TotalPoints="
        + TotalPoints + ", FollowRelationship=" + FollowRelationship
        + ", ShowSendMessage=" + ShowSendMessage + ", AuthorGuid="
        + AuthorGuid + ", AuthorName=" + AuthorName + ", ClipCount="
        + ClipCount + ", ReclipCount=" + ReclipCount + ", ReclipedCount="
        + ReclipedCount + ", followerCount=" + followerCount
        + ", followingCount=" + followingCount + ", homeViewedCount="
        + homeViewedCount + ", siteUserName=" + siteUserName
        + ", siteUserLink=" + siteUserLink + ", siteName=" + siteName
        + ", WidgetId=" + WidgetId
        + ", Title=" + Title + ", InitMode="
        + InitMode + "]";
  }
  public String getPortraitUrl() {
    return PortraitUrl;
  }
  public void setPortraitUrl(String portraitUrl) {
    PortraitUrl = portraitUrl;
  }
  public int getTotalPoints() {
    return TotalPoints;
  }
  public void setTotalPoints(int totalPoints) {
    TotalPoints = totalPoints;
  }
  public String getFollowRelationship() {
    return FollowRelationship;
  }
  public void setFollowRelationship(String followRelationship) {
    FollowRelationship = followRelationship;
  }
  public String getShowSendMessage() {
    return ShowSendMessage;
  }
  public void setShowSendMessage(String showSendMessage) {
    ShowSendMessage = showSendMessage;
  }
  public String getAuthorGuid() {
    return AuthorGuid;
  }
  public void setAuthorGuid(String authorGuid) {
    AuthorGuid = authorGuid;
  }
  public String getAuthorName() {
    return AuthorName;
  }
  public void setAuthorName(String authorName) {
    AuthorName = authorName;
  }
  public int getClipCount() {
    return ClipCount;
  }
  public void setClipCount(int clipCount) {
    ClipCount = clipCount;
  }
  public int getReclipCount() {
    return ReclipCount;
  }
  public void setReclipCount(int reclipCount) {
    ReclipCount = reclipCount;
  }
  public int getReclipedCount() {
    return ReclipedCount;
  }
  public void setReclipedCount(int reclipedCount) {
    ReclipedCount = reclipedCount;
  }
  public int getFollowerCount() {
    return followerCount;
  }
  public void setFollowerCount(int followerCount) {
    this.followerCount = followerCount;
  }
  public int getFollowingCount() {
    return followingCount;
  }
  public void setFollowingCount(int followingCount) {
    this.followingCount = followingCount;
  }
  public int getHomeViewedCount() {
    return homeViewedCount;
  }
  public void setHomeViewedCount(int homeViewedCount) {
    this.homeViewedCount = homeViewedCount;
  }
  public String getSiteUserName() {
    return siteUserName;
  }
  public void setSiteUserName(String siteUserName) {
    this.siteUserName = siteUserName;
  }
  public String getSiteUserLink() {
    return siteUserLink;
  }
  public void setSiteUserLink(String siteUserLink) {
    this.siteUserLink = siteUserLink;
  }
  public String getSiteName() {
    return siteName;
  }
  public void setSiteName(String siteName) {
    this.siteName = siteName;
  }
  public int getWidgetId() {
    return WidgetId;
  }
  public void setWidgetId(int widgetId) {
    WidgetId = widgetId;
  }
  public String getTitle() {
    return Title;
  }
  public void setTitle(String title) {
    Title = title;
  }
  public int getInitMode() {
    return InitMode;
  }
  public void setInitMode(int initMode) {
    InitMode = initMode;
  }
  public String getDescription() {
    return description;
  }
  public void setDescription(String description) {
    this.description = description;
  }
  public String getEmail() {
    return email;
  }
  
  
  
  
}
