// Stand-in for the WeChat SDK com.tencent.mm.sdk.openapi.WXWebpageObject (called members only).
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;
}
