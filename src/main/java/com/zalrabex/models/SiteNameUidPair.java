/*
 * Holds one user's account on an outside site: the site name, the user's name there, a token flag
 * kept as a string, and two int settings. The public fields and the getter/setter pairs read and
 * write the same state.
 */
package com.zalrabex.models;

public class SiteNameUidPair {

  public String site_name;
  public String site_user_name;
  public String has_token;
  public int publish_to;
  public int login_with;

  /**
   * These three strings are static and not final, so every instance shares them and any code may
   * reassign them. toString does not print them.
   */
  public static String sina = "t.sina";
  public static String qq = "t.qq";
  public static String renren = "renren";
  
  public String getSite_name() {
    return site_name;
  }
  public void setSite_name(String site_name) {
    this.site_name = site_name;
  }
  public String getSite_user_name() {
    return site_user_name;
  }
  public void setSite_user_name(String site_user_name) {
    this.site_user_name = site_user_name;
  }
  public String getHas_token() {
    return has_token;
  }
  public void setHas_token(String has_token) {
    this.has_token = has_token;
  }
  public int getPublish_to() {
    return publish_to;
  }
  public void setPublish_to(int publish_to) {
    this.publish_to = publish_to;
  }
  public int getLogin_with() {
    return login_with;
  }
  public void setLogin_with(int login_with) {
    this.login_with = login_with;
  }
  @Override
  public String toString() {
    return "SiteNameUidPair [site_name=" + site_name + ", site_user_name="
        + site_user_name + ", has_token=" + has_token + ", publish_to="
        + publish_to + ", login_with=" + login_with + "]";
  }
  
  
}
