package com.midenor.core;

import java.util.HashMap;

/**
 * One queued request of HttpWebSystem.
 */
class HttpMessage {
	public int what;
	public String Url;
	public HashMap<String, String> Params;
	public int RType;
	public IHttpCallBack CallBackFunc;
}
