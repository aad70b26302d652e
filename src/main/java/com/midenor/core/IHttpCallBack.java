package com.midenor.core;

/**
 * Receives the result of a queued HTTP request on the HTTP thread: the status code (-1 when no
 * response arrived) and the body of the last successful read.
 */
public interface IHttpCallBack {
	public void onResponse(int statusCode, String body);
}
