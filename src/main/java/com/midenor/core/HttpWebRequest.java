/*
 * Performs one blocking HTTP GET or POST at a time with HttpURLConnection and keeps the last
 * response's body and status code in fields for getBody and getStatusCode. Each call overwrites
 * the status, while a failed call leaves the body from the previous successful one.
 */
package com.midenor.core;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

class HttpWebRequest {
	
	private String m_Body;
	private int m_StatusCode;

	public boolean get(String url, boolean isHttps) {
		// -1 remains if no response code could be read, such as when the host cannot be reached.
		m_StatusCode = -1;
		HttpURLConnection connection = null;
		try {			
			URL postUrl = new URL(url);
			connection = (HttpURLConnection) postUrl.openConnection();
			connection.setDoInput(true);
			connection.setRequestMethod("GET");
			connection.setUseCaches(false);
			connection.connect();
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream sx = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int c = 0;
			while( (c=is.read(b)) > 0 ) {
				sx.write(b,0,c);
			}			
			// Decodes the bytes with the platform default charset.
			m_Body   = sx.toString();
			is.close();
			m_StatusCode =  connection.getResponseCode(); 
			connection.disconnect();
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			// An HTTP error such as 404 makes getInputStream throw, so the code is read here to
			// still report it.
			try {
				if( connection != null )
					m_StatusCode =  connection.getResponseCode();
			} catch (Exception e2) {}
			if( connection != null )
				connection.disconnect();
			return false;
		}
	}

	public String getBody() {
		return m_Body;
	}

	public int getStatusCode() {
		return m_StatusCode;
	}

	public boolean post(String url, HashMap<String, String> params, boolean isHttps) {
		m_StatusCode = -1;
		HttpURLConnection connection = null;
		try {
			URL postUrl = new URL(url);
			connection = (HttpURLConnection) postUrl.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.connect();

			if( params != null && params.size() > 0 ) {
				OutputStream os = connection.getOutputStream();
				DataOutputStream dos = new DataOutputStream(os);
				// Builds a form body with values URL-encoded as UTF-8 and keys written raw, each
				// pair followed by '&'; {a: "x y"} sends "a=x+y&".
				for (Map.Entry<String, String> p : params.entrySet()) {
					String k = p.getKey();
					String v = p.getValue();
				    dos.writeBytes(k + "=" + URLEncoder.encode(v, "UTF-8") + "&");
				}
				dos.close();
				os.close();
			}

			InputStream is = connection.getInputStream();
			ByteArrayOutputStream sx = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int c = 0;
			while( (c=is.read(b)) > 0 ) {
				sx.write(b,0,c);
			}
			m_Body   = sx.toString();
			is.close();
			m_StatusCode =  connection.getResponseCode(); 
			connection.disconnect();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if( connection != null )
				m_StatusCode =  connection.getResponseCode();
			} catch (Exception e2) {}			
			if( connection != null )
				connection.disconnect();
			return false;
		}
	}
}
