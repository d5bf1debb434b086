/*
 * Turns the Qiniu SDK's asynchronous IO.putFile into a blocking call. A helper thread starts the
 * upload, the success or failure callback sets done and notifies obj, and upload waits on obj
 * until done is set, returning 0 on success or -1 on failure.
 */
package com.obvolia.musicalarm.file;

import android.util.Log;

import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;

import java.io.File;

import org.json.JSONObject;

public class QiniuUploader {
	
	private final static String TAG = QiniuUploader.class.getSimpleName();
	
	private String mToken = "";
	private String mUrl = "";
	private String mPath = "";
	
	public QiniuUploader(String token, String url, String path) {
		mToken = token;
		mUrl = url;
		mPath = path;
	}
	
	public int upload() {
		Log.d(TAG, "upload");
        final PutExtra extra = new PutExtra();
        
        class result {
        	public int ret = 0;
        	public boolean done = false;
        }
        final result ret = new result();
        final Object obj = new Object();
	    new Thread() {
			@Override
			public void run() {
				try {
					// The pause gives the caller time to reach obj.wait(); a result reported before
					// the wait begins is still seen through ret.done.
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				IO.putFile(mToken, mUrl, new File(mPath), extra, new JSONObjectRet() {
					@Override
					public void onFailure(Exception ex) {
						Log.d(TAG, "onFailure");
						// ret.ret is written before the lock is taken, so the waiter sees -1 once
						// it reacquires obj.
						ret.ret = -1;
						synchronized(obj) {
							ret.done = true;
							obj.notify();
						}
					}

					@Override
					public void onProcess(long current, long total) {

					}

					@Override
					public void onSuccess(JSONObject jsonObject) {
						Log.d(TAG, "onSuccess");
						synchronized(obj) {
							ret.done = true;
							obj.notify();
						}
					}
				});
				
			};
		}.start();
		
		synchronized(obj) {
			// If the waiting thread is interrupted, the loop ends early and the current ret.ret is
			// returned, which is 0 unless onFailure already ran.
			try {
				while (!ret.done) {
					obj.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, "upload returned: " + ret);
		return ret.ret;
	}
}
