/*
 * Parses INI-style text into sections of string keys and values, held in mSections, and writes
 * them back out. open and openString merge parsed entries into what is already stored, because
 * only clear() empties the map. Getters look up the section, then the key, and fall back to a
 * default or throw; setters create sections on demand. save() reuses the file name recorded by
 * open(String).
 */
package com.midenor.core;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ConfigFile {

	private HashMap<String, HashMap<String, String>>	mSections = new HashMap<String, HashMap<String, String>>();
	private String mFileName;


	
	/**
	 * Reads line by line: trims, cuts at the first '#', then treats a line starting with '[' as a
	 * section header and any other line as key=value. Example: "[size]" followed by "count = 3 #
	 * n" stores size/count = "3". Pairs before any header, lines with no '=' and lines with an
	 * empty key are dropped, and a repeated key keeps the last value.
	 */
	private void readBufferStream(BufferedReader reader) throws IOException {
		String line = "";
        String curSectionName = null;
		while ((line = reader.readLine()) != null) {

            line = line.trim();
            // strip "#" comments
            int f1 = line.indexOf("#");
        	if( f1 >=0 ) line = line.substring(0, f1);          	
        	if( line.startsWith("[") ) {
        		int f2 = line.indexOf("]");     
        		// A header needs at least one character between the brackets; "[]" or a header
        		// with no ']' is ignored and the previous section stays current.
        		if( f2 > 1 ) {
        			curSectionName = line.substring(1,f2).trim(); 
        		}        		
        	}
        	else if( curSectionName != null ) {
        		int p = line.indexOf("=");
		        if(p > 0 ) {
		            String ky = line.substring(0,p).trim();
		            String val = line.substring(p+1).trim();        	
		            setString(curSectionName,ky,val);     
        		}
        	}
        }
        reader.close();

	}
	
	public void clear() {
        if(mSections != null) {
        	mSections.clear();
        }
	}
	
	/**
	 * Returns the default both when the entry is missing and when its text is not a valid int,
	 * since the NumberFormatException from the four-argument form is caught here.
	 */
	public int getInt(String sectionName, String valueName, int defaultValue) {
		try {
			return getInt(sectionName, valueName, defaultValue, false);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	
	/**
	 * With requaredExistence true, a missing section or key throws instead of returning the
	 * default; a malformed number throws in either case.
	 */
	public int getInt(String sectionName, String valueName, int defaultValue,
			boolean requaredExistence) throws Exception {
		String s = getString(sectionName, valueName, null, requaredExistence);
		if (s == null)
			return defaultValue;
		return Integer.parseInt(s);

	}
	
	public Long getLong(String sectionName, String valueName, Long defaultValue) {
		try {
			return getLong(sectionName, valueName, defaultValue, false);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	
	public Long getLong(String sectionName, String valueName, Long defaultValue,
			boolean requaredExistence) throws Exception {
		String s = getString(sectionName, valueName, null, requaredExistence);
		if (s == null)
			return defaultValue;
		return Long.parseLong(s);
	}

	
	public String getString(String sectionName, String valueName,
			String defaultValue) {
		try {
			return getString(sectionName, valueName, defaultValue, false);
		} catch (Exception e) {
			return defaultValue;
		}

	}

	
	public String getString(String sectionName, String valueName,
			String defaultValue, boolean requaredExistence) throws Exception {		
		if( mSections.containsKey(sectionName) == false ) 
		{
			if( requaredExistence ) {
	            throw new Exception("not contain section--" + sectionName );
			}
			return defaultValue;
		}

		HashMap<String,String> section = mSections.get(sectionName);
		if( section.containsKey(valueName) == false ) {
			if( requaredExistence )
	            throw new Exception("not contain key--" + valueName); 
			return defaultValue;
		}
		
		return section.get(valueName);
	}


	public void open(InputStream istream) throws IOException {
		BufferedReader sr = new BufferedReader(new InputStreamReader(istream));
		readBufferStream(sr);
	}

	
	/**
	 * Records the name even when the file does not exist, so a later save() creates it; a missing
	 * file leaves the stored sections unchanged.
	 */
	public void open(String fileName) throws IOException {
		mFileName = fileName;
		File ft = new File( mFileName );
		if( ft.exists() == false ) return;
		
		FileInputStream fs = new FileInputStream(fileName);
		open(fs);
	}

	
	public void openString(String strValue) throws IOException {
		if(strValue == "") return;
		byte[] b = strValue.getBytes();
		ByteArrayInputStream bi = new ByteArrayInputStream(b);
		BufferedReader sr = new BufferedReader(new InputStreamReader(bi));
		readBufferStream(sr);
	}


	public void save() throws IOException {
		if( !mFileName.isEmpty() )
			save(mFileName);
	}

	
	/**
	 * Writes each section as a header, its key=value lines and a blank line, all with CRLF
	 * endings; sections and keys come out in HashMap order, and '#' comments from the input are
	 * not kept.
	 */
	public void save(String fileName) throws IOException {
		FileOutputStream oStream = new FileOutputStream(fileName);
		Iterator<Map.Entry<String,HashMap<String, String>>> it = mSections
				.entrySet().iterator();
		while (it.hasNext()) {
			StringBuffer sb = new StringBuffer();
			Map.Entry<String,HashMap<String, String>> section = it.next();

			String sectionName = section.getKey();
			HashMap<String, String> sx = section.getValue();
			sb.append("[" + sectionName + "]\r\n");
			for (Map.Entry<String, String> mc : sx.entrySet()) {
				String ky = mc.getKey();
				String vk = mc.getValue();
				sb.append(ky + "=" + vk + "\r\n");
			}
			sb.append("\r\n");

			oStream.write(sb.toString().getBytes());
		}

		oStream.close();
	}

	
	public void setInt(String sectionName, String valueName, int value) {
		setString(sectionName, valueName, String.valueOf(value));
	}

	
	public void setLong(String sectionName, String valueName, Long value) {
		setString(sectionName, valueName, String.valueOf(value));
	}

	
	public void setString(String sectionName, String valueName, String value) {
		if( mSections == null) {
			mSections = new HashMap<String, HashMap<String, String>>();
		}
		if ( mSections.containsKey(sectionName) == false ) {
			HashMap<String, String> sx =  new HashMap<String, String>();	
			mSections.put(sectionName, sx);
		}
		
		HashMap<String, String> sa = mSections.get(sectionName);
		sa.put(valueName, value );
	}

}
