/*
 * Runs HTTP requests on one background worker thread: getRequest and postRequest wrap the call in
 * an HttpMessage and queue it, run() drains the queue in batches, and each result goes to the
 * message's callback on the worker thread. start() must be called before queued requests are
 * processed, and stop() lets the loop end after its current batch.
 */
package com.midenor.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

public class HttpWebSystem implements Runnable {
	
	private HttpWebRequest 	m_Request = new HttpWebRequest();
	/**
	 * Created with the instance, so start() works only once; a stopped system cannot be restarted.
	 */
	private Thread 			m_Thread = new Thread(this);
	private List<HttpMessage> m_Msgs     = new ArrayList<HttpMessage>();
	private boolean			m_Run	= false;


	protected static final int RTYPE_GET = 1;
	protected static final int RTYPE_POST = 2;
	protected static final int HTTP_REQUEST = 1;


	private void sendRequest(HttpMessage msg) {	
		try {
			if( m_Request != null ) {
				// Any URL containing "https" anywhere counts as HTTPS.
				boolean isHttps = msg.Url.indexOf("https") > -1;
				if(  msg.RType == RTYPE_GET) 
				{
					m_Request.get(msg.Url, isHttps);
				}
				else
				{
					m_Request.post(msg.Url, msg.Params, isHttps);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The callback runs even when the request failed, receiving -1 or the error status and
		// whatever body the shared request object holds.
		if( msg.CallBackFunc != null )
			msg.CallBackFunc.onResponse(m_Request.getStatusCode(),
				m_Request.getBody());		
	}
	
	public void getRequest(String url, IHttpCallBack callbackfunc) {
		HttpMessage m = new HttpMessage();
		m.what = HTTP_REQUEST;
		m.Url = url;
		m.Params = null;
		m.RType = RTYPE_GET;
		m.CallBackFunc = callbackfunc;
		
		sendMessage(m);		
	}
	
	
	public void postRequest(String url, HashMap<String, String> params, IHttpCallBack callbackfunc) {
		HttpMessage m = new HttpMessage();
		m.what = HTTP_REQUEST;
		m.Url = url;
		m.Params = params;
		m.RType = RTYPE_POST;
		m.CallBackFunc = callbackfunc;
		
		sendMessage(m);				
	}
	
	@Override
	public void run() {
		while( m_Run ) {
			List<HttpMessage> msx = null;
			// Takes a copy of the whole queue and empties it, so requests run without holding the
			// lock and sendMessage can keep queuing on the same list it locks.
			synchronized (m_Msgs) {
				if( m_Msgs.size() == 0 ) { 
					 // After a wake from sendMessage or stop, the loop re-checks m_Run before
					 // taking the queue.
					 try { 
						 m_Msgs.wait(); 
					 } 
					 catch (Exception ex) {}
				}
				else {
					msx = new ArrayList<HttpMessage>(m_Msgs);
					m_Msgs.clear();
				}
			}

			if( msx == null ) continue;
			
	        ListIterator<HttpMessage> itr = msx.listIterator();  
	        while(itr.hasNext()){  

	        	HttpMessage msg = itr.next();
				switch (msg.what) {
					case HTTP_REQUEST:{
						sendRequest(msg);
						}
						break;
				}
	        }
		}
	}
	
	protected void sendMessage(HttpMessage msg) {
		synchronized (m_Msgs) {
			m_Msgs.add(msg);
			m_Msgs.notifyAll(); 
		}
	}

	
	public void start() {
		m_Run = true;
		m_Thread.start();
	}
	
	
	public void stop() {
		m_Run = false;
		synchronized (m_Msgs) {
			m_Msgs.notifyAll(); 
		}
	}
	


}
