package com.zalrabex.models;

/**
 * Data holder for one similar clip. Every field is public, so the setters add no checks, and
 * writing a field directly has the same effect as calling its setter. Reference fields stay null
 * and int fields stay 0 until something assigns them.
 */
public class SimilarClip implements Comparable<SimilarClip>  {
    
     
  public String CTime;
  public String ContentBrief;
  public String ContentTitle;
  public String ContinuedId;
  public String FeedForm;
  public String Id;
  public String SenderComment;
  public String SenderImage;
  public String SenderLink;
  public String SenderName;
  public String TitlePic;
  public String clipurl;
  /**
   * A string, not a boolean, and no particular value is enforced, so readers must handle null and
   * any text.
   */
  public String hasUT;
  /**
   * Sizes here and below are kept as strings. Any arithmetic needs parsing by the caller, who has
   * to allow for null or non-numeric text.
   */
  public String height;
  public String origheight;
  public String width;
  public String origwidth;
  public String origurl;
  /**
   * Both rights are plain ints that read 0 when never set, which cannot be told apart from an
   * explicit 0.
   */
  public int removeRight;
  public int tagRight;
  public String smallTPHeight;
  public String smallTPWidth;
  public String smallTitlePic;
  public String thumbnail;
  public String title;
  public String titlePicHeight;
  public String titlePicWidth;
  public String type;
  public String uguid;
  public String uimage;
  public String uname;
  public String destRowKey;
  
  
  
  
  /**
   * Orders clips by Id using plain string comparison, so "10" sorts before "9" and upper case
   * sorts before lower case. Both clips and both Ids must be non-null, or sorting throws
   * NullPointerException. equals is not overridden, so in a TreeSet or TreeMap two clips with the
   * same Id count as one entry, while equals still compares identity.
   */
  @Override
  public int compareTo( SimilarClip o ) {
    return this.Id.compareTo( o.getId() );
  }
  /**
   * dump object's data
   */
  @Override
  public String  toString(){
    // Dumps one field per line, ending with a dashed separator line. Unset strings print as "null"
    // and unset ints as 0. destRowKey is not part of this dump, and the text starts with "Clip [".
    return "Clip [CTime=" + CTime    
           + "\n ContentBrief=" + ContentBrief 
           + "\n ContentTitle=" + ContentTitle
           + "\n ContinuedId=" + ContinuedId
           + "\n FeedForm=" + FeedForm
           + "\n Id=" + Id
           + "\n SenderComment=" + SenderComment
           + "\n SenderImage=" + SenderImage
           + "\n SenderLink=" + SenderLink
           + "\n SenderName=" + SenderName
           + "\n TitlePic=" + TitlePic
           + "\n clipurl=" + clipurl
           + "\n hasUT=" + hasUT
           + "\n height=" + height 
           + "\n origheight=" + origheight 
           + "\n width=" + width
           + "\n origwidth=" + origwidth
           + "\n origurl=" + origurl
           + "\n removeRight=" + removeRight
           + "\n tagRight=" + tagRight
           + "\n smallTPHeight=" + smallTPHeight
           + "\n smallTPWidth=" + smallTPWidth
           + "\n smallTitlePic=" + smallTitlePic
           + "\n thumbnail=" + thumbnail
           + "\n title=" + title
           + "\n titlePicHeight=" + titlePicHeight
           + "\n titlePicWidth=" + titlePicWidth
           + "\n type=" + type
           + "\n uguid=" + uguid
           + "\n uimage=" + uimage
           + "\n uname=" + uname
           + "]\n--------------------\n";
  }
  
  /**
   * Short form for when only identity matters. It gives "Id: null\n" when Id was never set.
   */
  public String idToString(){
    return "Id: " + this.Id + "\n";
  }
  
  
  
  public String getContentTitle() {
    return ContentTitle;
  }
  public void setContentTitle(String contentTitle) {
    ContentTitle = contentTitle;
  }
  /**
   * 
   * @return System ID of the clip
   */
  public String getId() {
    return Id;
  }
  
  /**
   * 
   * @param id System ID of the clip
   */
  public void setId(String id) {
    Id = id;
  }
  /**
   * 
   * @return Publish time
   */
  public String getCTime() {
    return CTime;
  }
  
  /**
   * 
   * @param cTime Publish time
   */
  public void setCTime(String cTime) {
    CTime = cTime;
  }
  
  /**
   * 
   * @return Content description
   */
  public String getContentBrief() {
    return ContentBrief;
  }
  
  /**
   * 
   * @param contentBrief Content description
   */
  public void setContentBrief(String contentBrief) {
    ContentBrief = contentBrief;
  }
  
  /**
   * 
   * @return  The repost Id  
   */
  public String getContinuedId() {
    return ContinuedId;
  }
  
  /**
   * 
   * @param continuedId  The repost Id
   */
  public void setContinuedId(String continuedId) {
    ContinuedId = continuedId;
  }
  
  /**
   * 
   * @return  Format of the clip  
   */
  public String getFeedForm() {
    return FeedForm;
  }
  
  /**
   * 
   * @param feedForm Format of the clip 
   */
  public void setFeedForm(String feedForm) {
    FeedForm = feedForm;
  }
  
  /**
   * 
   * @return Comment of the sender
   */
  public String getSenderComment() {
    return SenderComment;
  }
  
  /**
   * 
   * @param senderComment Comment of the sender
   */
  public void setSenderComment(String senderComment) {
    SenderComment = senderComment;
  }
  
  /**
   * 
   * @return Image of the sender
   */
  public String getSenderImage() {
    return SenderImage;
  }
  
  /**
   * 
   * @param senderImage Image of the sender
   */
  public void setSenderImage(String senderImage) {
    SenderImage = senderImage;
  }
  
  /**
   * 
   * @return Link of the sender
   */
  public String getSenderLink() {
    return SenderLink;
  }
  
  /**
   * 
   * @param senderLink Link of the sender
   */
  public void setSenderLink(String senderLink) {
    SenderLink = senderLink;
  }
  
  /**
   * 
   * @return Display Name of the sender
   */
  public String getSenderName() {
    return SenderName;
  }
  
  
  /**
   * 
   * @param senderName Display Name of the sender
   */
  public void setSenderName(String senderName) {
    SenderName = senderName;
  }
  
  /**
   * 
   * @return Cover image URL
   */
  public String getTitlePic() {
    return TitlePic;
  }
  
  /**
   * 
   * @param titlePic Cover image URL
   */
  public void setTitlePic(String titlePic) {
    TitlePic = titlePic;
  }
  
  /**
   * 
   * @return URL of the clip
   */
  public String getClipurl() {
    return clipurl;
  }
  
  /**
   * 
   * @param clipurl URL of the clip
   */
  public void setClipurl(String clipurl) {
    this.clipurl = clipurl;
  }
  
  /**
   * 
   * @return Whether the clip has user tags
   */
  public String getHasUT() {
    return hasUT;
  }
  
  /**
   * 
   * @param hasUT Whether the clip has user tags
   */
  public void setHasUT(String hasUT) {
    this.hasUT = hasUT;
  }
  
  /**
   * 
   * @return Height of the clip
   */
  public String getHeight() {
    return height;
  }
  
  /**
   * 
   * @param height Height of the clip
   */
  public void setHeight(String height) {
    this.height = height;
  }
  
  /**
   * 
   * @return Original height of the clip
   */
  public String getOrigheight(){
    return origheight;
  }
  
  /**
   * 
   * @param origheight Original height of the clip
   */
  public void setOrigheight(String origheight) {
    this.origheight = origheight;
  }
  
  /**
   * 
   * @return Width of the clip
   */
  public String getWidth() {
    return width;
  }
  
  /**
   * 
   * @param width Width of the clip
   */
  public void setWidth(String width) {
    this.width = width;
  }
  
  /**
   * 
   * @return Original width of the clip
   */
  public String getOrigwidth(){
    return origwidth;
  }
  
  /**
   * 
   * @param origwidth Original width of the clip
   */
  public void setOrigwidth(String origwidth) {
    this.origwidth = origwidth;
  }
  
  /**
   * 
   * @return Origin URL of the clip
   */
  public String getOrigurl() {
    return origurl;
  }
  
  /**
   * 
   * @param origurl  Origin URL of the clip
   */
  public void setOrigurl(String origurl) {
    this.origurl = origurl;
  }
  
  /**
   * 
   * @return Removal permission of the clip 
   */
  public int getRemoveRight() {
    return removeRight;
  }
  
  /**
   * 
   * @param removeRight Removal permission of the clip 
   */
  public void setRemoveRight(int removeRight) {
    this.removeRight = removeRight;
  }
  
  public int getTagRight() {
    return tagRight;
  }
  
  public void setTagRight(int tagRight) {
    this.tagRight = tagRight;
  }
  
  /**
   * 
   * @return Height of the small cover image
   */
  public String getSmallTPHeight() {
    return smallTPHeight;
  }
  
  
  /**
   * 
   * @param smallTPHeight Height of the small cover image
   */
  public void setSmallTPHeight(String smallTPHeight) {
    this.smallTPHeight = smallTPHeight;
  }
  
  /**
   * 
   * @return Width of the small cover image
   */
  public String getSmallTPWidth() {
    return smallTPWidth;
  }
  
  
  /**
   * 
   * @param smallTPWidth Width of the small cover image
   */
  public void setSmallTPWidth(String smallTPWidth) {
    this.smallTPWidth = smallTPWidth;
  }
  
  /**
   * 
   * @return Link to the small cover image
   */
  public String getSmallTitlePic() {
    return smallTitlePic;
  }
  
  /**
   * 
   * @param smallTitlePic Link to the small cover image
   */
  public void setSmallTitlePic(String smallTitlePic) {
    this.smallTitlePic = smallTitlePic;
  }
  
  /**
   * 
   * @return Link to the thumbnail
   */
  public String getThumbnail() {
    return thumbnail;
  }


  /**
   * 
   * @param thumbnail Link to the thumbnail
   */
  public void setThumbnail(String thumbnail) {
    this.thumbnail = thumbnail;
  }
  
  /**
   * 
   * @return Clip title
   */
  public String getTitle() {
    return title;
  }


  /**
   * 
   * @param title Clip title
   */
  public void setTitle(String title) {
    this.title = title;
  }
  
  /**
   * 
   * @return Height of the cover image
   */
  public String getTitlePicHeight() {
    return titlePicHeight;
  }


  /**
   * 
   * @param titlePicHeight Height of the cover image
   */
  public void setTitlePicHeight(String titlePicHeight) {
    this.titlePicHeight = titlePicHeight;
  }
  
  /**
   * 
   * @return Width of the cover image
   */
  public String getTitlePicWidth() {
    return titlePicWidth;
  }


  /**
   * 
   * @param titlePicWidth Width of the cover image
   */
  public void setTitlePicWidth(String titlePicWidth) {
    this.titlePicWidth = titlePicWidth;
  }
  
  /**
   * 
   * @return Clip type
   */
  public String getType() {
    return type;
  }


  /**
   * 
   * @param type Clip type
   */
  public void setType(String type) {
    this.type = type;
  }
  
  /**
   * 
   * @return User's GUID
   */
  public String getUguid() {
    return uguid;
  }


  /**
   * 
   * @param uguid User's GUID
   */
  public void setUguid(String uguid) {
    this.uguid = uguid;
  }
  
  /**
   * 
   * @return User's image
   */
  public String getUimage() {
    return uimage;
  }


  /**
   * 
   * @param uimage User's image
   */
  public void setUimage(String uimage) {
    this.uimage = uimage;
  }
  
  /**
   * 
   * @return User name
   */
  public String getUname() {
    return uname;
  }
  
  /**
   * 
   * @param uname User name
   */
  public void setUname(String uname) {
    this.uname = uname;
  }
  
  /**
   * 
   * @return similar clip's row key
   */
  public String getDestRowKey() {
    return destRowKey;
  }
  
  /**
   * 
   * @param destRowKey similar clip's row key
   */
  public void setDestRowKey(String destRowKey) {
    this.destRowKey = destRowKey;
  }
  
  
  
}
