// Stand-in for the WeChat SDK com.tencent.mm.sdk.openapi.IWXAPI (called members only).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	int getWXAppSupportAPI();

	boolean sendReq(SendMessageToWX.Req req);
}
