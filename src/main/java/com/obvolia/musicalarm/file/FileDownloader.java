/*
 * Fetches one url with an HTTP GET into a sibling "<path>.tmp" file, reports progress to an
 * optional observer after each chunk, and renames the temporary file to the path only when the
 * read loop ends without interruption. download returns 0 on that success and -1 when an exception
 * is caught or the thread was interrupted. The finally block disconnects and closes whatever was
 * opened and deletes the .tmp file, which after a successful rename no longer exists.
 */
package com.obvolia.musicalarm.file;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class FileDownloader {

	private final static String TAG = FileDownloader.class.getSimpleName();
	
	private String mUrl;
	private String mPath;
	DownloadProgressObserver mObserver;
	
	public FileDownloader(String url, String path, DownloadProgressObserver observer) {
		mUrl = url;
		mPath = path;
		mObserver = observer;
	}

	public int download() {
		Log.d(TAG, "download");
		boolean gzipFlag = false;
		boolean downloadFlag = false;
		boolean interruptFlag = false;
		HttpURLConnection conn = null;
		OutputStream output = null;
		try {
			URL url = new URL(mUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(30000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setRequestProperty("Referer", "http://www.referer.example");
			Log.d(TAG, "connect to url: " + mUrl);
			conn.connect();
			Log.d(TAG, "connect to url done");
			
			// A Content-Encoding header that contains "gzip" turns on decompression, even though
			// identity encoding was requested.
			Map map = conn.getHeaderFields();
	        if( map!=null ) { 
	            Iterator keysIter = map.keySet().iterator();
	            while(keysIter.hasNext()) {
	            	Object key = keysIter.next();
	            	// Header values are lists, so the check runs on their string form, such as
	            	// "[gzip]"; the status-line entry has a null key, which equalsIgnoreCase
	            	// treats as no match.
	            	String headerValue = map.get(key).toString();
	            	if( "Content-Encoding".equalsIgnoreCase((String) key) && headerValue.indexOf("gzip") != -1 ) {
	            		gzipFlag = true;
	            		Log.d(TAG, "found gzip format");
	            		break;
	            	}
	            }
	        }
	        
			int toDownloadLen = 0;
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "getResponseCode = 200");
				toDownloadLen = conn.getContentLength();
				Log.d(TAG, "file length is: " + toDownloadLen);
			}
			else {
				Log.d(TAG, "getResponseCode failed");
			}
			
			Log.d(TAG, "start to download data");
        	InputStream input = conn.getInputStream();
        	if(gzipFlag) {
        		input = new GZIPInputStream(input);
        	}
        	// Writing to the path plus ".tmp" keeps a partial download from appearing at the final
        	// path; a leftover from an earlier attempt is deleted first.
        	File file = new File(mPath + ".tmp");
        	if(file.exists()) {
        		file.delete();
        	}
        	
        	file.createNewFile();
        	output = new FileOutputStream(file);
        	
        	int total = 0;
        	int bufLen = 4096;
			byte[] buffer = new byte[bufLen];
			int numread =0;
			
			while((numread = input.read(buffer, 0, bufLen)) != -1){
				// For a 10000-byte body read in full 4096-byte chunks, observers see totals of
				// 4096, 8192 and 10000.
				total += numread;
				output.write(buffer,0, numread);
				
				if(mObserver != null) {
					mObserver.onUpdateProgress(mUrl, mPath, toDownloadLen, total);
				}
				// Thread.interrupted also clears the flag, so the interruption is kept in
				// interruptFlag, the rename is skipped and the .tmp file is left to the finally
				// block.
				if(Thread.interrupted()) {
					interruptFlag = true;
					break;
				}
			}
			output.close();
			input.close();
			conn.disconnect();
			Log.d(TAG, "downloaded length is " + total);
			
			if(interruptFlag == false && output != null) {
				downloadFlag = true;
				file.renameTo(new File(mPath));
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    if(conn != null) {
		    	conn.disconnect();
		    }
		    if(output != null) {
		    	try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		    File file = new File(mPath + ".tmp");
		    file.delete();
	    }
		if(!downloadFlag) {
			return -1;
		}

		Log.d(TAG, "download done");
		return 0;
	}
	
	public static interface DownloadProgressObserver {
		public void onUpdateProgress(String url, String path, int total, int progress);
	}
}
