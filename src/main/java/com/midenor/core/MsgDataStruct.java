/*
 * Holds string key/value pairs and converts them to and from a table literal of the form local
 * data = {k="v",} followed by return data. setTable parses text in that shape back into the map
 * through setValue.
 */
package com.midenor.core;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class MsgDataStruct {	
	protected HashMap<String,String> hashData;	
	public MsgDataStruct()  {
		hashData = new HashMap<String,String>();
	}

	public void clear() {
		hashData.clear();
	}

	public String getValue(String key, String defaultVal)
	{
		if ( hashData.containsKey(key) ) {
				return hashData.get(key);
		}
		return defaultVal;
	}

	public String serialize() {
		String sx= "local data = {";
		for( Map.Entry<String, String> ex : this.hashData.entrySet() )
		{
			String k = ex.getKey();
			String v = ex.getValue();
			sx += k + "=\"" + v + "\"," ;
		}	

        sx += "}\n";
        sx += "return data";
		return sx;
	}	
	

	public final void setTable(String keyval) {
		if( keyval == null || keyval.isEmpty() ) {
			Logger.Warn("MsgDataStruct.setTable param is Empty");	
			return;	
		}	
		try 
		{		
			int f1 = keyval.indexOf('{');
			int f2 = keyval.indexOf('}');
			// Only the text between the first '{' and the first '}' is kept; without both braces
			// the whole input is used.
			String linex = ( f1 > -1 && f2 > -1 ) ? keyval.substring(f1, f2) :	keyval;
			linex = linex.replaceAll("[{]","").replaceAll("[}]","").trim();

			// Commas become line breaks so each pair is read as a line; a comma inside a value
			// splits it.
			linex = linex.replaceAll(",", "\n");
			byte[] b = linex.getBytes();			
			ByteArrayInputStream is = new ByteArrayInputStream( b );
			
			BufferedReader bf = new BufferedReader(new InputStreamReader(is));		
			String lines = "";
			while( (lines=bf.readLine()) != null ) {
				f1 = lines.indexOf("=");
				if(f1 > -1) {
					String ky = lines.substring(0,f1).replaceAll("\"", "").trim();
					// Strips double and single quotes, so {a="1",b='2'} yields a=1 and b=2.
					String vx = lines.substring(f1+1).replaceAll("\"", "").trim().replace("'", "");
					setValue(ky, vx);
				}
			}
			
			bf.close();
		}	
		catch (Exception e) {
			Logger.Exception(e);
		}
	}
	
	
	
	public void setValue(String key, String val)
	{
		if( key != null && !key.isEmpty() ) { 
			hashData.put(key, val);
		}
	}	
}
