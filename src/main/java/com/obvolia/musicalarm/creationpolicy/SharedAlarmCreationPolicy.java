/*
 * Shares an alarm in stages. First every recorded music is uploaded to Qiniu, one file at a time,
 * each success callback starting the next upload. Then ShareAlarmTask registers each upload with
 * the REST server to get a music id, builds the music string and sends the alarm. The queue, the
 * upload token and the user credentials set in createAlarm are the state these stages share. The
 * real outcome reaches the caller only as Message.what on the Handler; createAlarm itself returns
 * -1 only when no user is logged in, and 0 otherwise.
 */
package com.obvolia.musicalarm.creationpolicy;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obvolia.musicalarm.Alarm;
import com.obvolia.musicalarm.Music;
import com.obvolia.musicalarm.rest.RESTClient;
import com.obvolia.musicalarm.user.User;
import com.obvolia.musicalarm.user.UserManager;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONObject;

public class SharedAlarmCreationPolicy implements AlarmCreationPolicy {
	private static final String TAG = SharedAlarmCreationPolicy.class.getSimpleName();
	
	private Handler mHandler;
	
	private Alarm mAlarm;
	private List<Music> mMusicList;
	
	private int mUserId;
	private String mUserDeviceId;
	private String mUserToken;
	
	/**
	 * Fetched once per createAlarm and reused for every file in the upload chain.
	 */
	private String mUploadToken = "";
	/**
	 * FIFO of recordings still to upload; createAlarm takes the head and each onSuccess takes the
	 * next.
	 */
	private Queue<Music> mUploadQueue = new LinkedList<Music>();
	
	/**
	 * A single AsyncTask instance can be executed only once, so a second share on the same policy
	 * object throws IllegalStateException.
	 */
	private ShareAlarmTask mShareAlarmTask = new ShareAlarmTask();
	
	private void getUploadRecords() {
		mUploadToken = RESTClient.getUploadToken(mUserToken, mUserDeviceId);
    	
		// recorded music (type 4) has to be uploaded before the alarm is shared
		for (Music music : mMusicList) {
			if (music.getType() == Music.TYPE_RECORD) {
				// Upload key pattern is "song/<userId>/<millis + n>.mp3" for the n-th recording (from
				// 0); user 15 at 1000 ms gives "song/15/1000.mp3", then "song/15/1001.mp3".
				String url = "song/" + mUserId + "/" + Long.toString(System.currentTimeMillis() + mUploadQueue.size()) + ".mp3";
				music.setUrl(url);
				mUploadQueue.offer(music);
			}
		}
	}

	@Override
	public int createAlarm(Alarm alarm, List<Music> musicList, Handler handler) {
		int ret = 0;
		
        mAlarm = alarm;
        mMusicList = musicList;
        mHandler = handler;
        
        User user = UserManager.getInstance().getUser();
        if (user == null) {
            ret = -1;
        } else {
        	mUserId = user.getLocalId();
            mUserToken = user.getLocalToken();
            mUserDeviceId = user.getDevice();
            
            getUploadRecords();
            
            // Only the first upload starts here; the rest are chained from mQiniuCallback. With no
            // recordings the task runs at once (its parameter is not read).
            if (mUploadQueue.size() != 0) {
            	Music music = mUploadQueue.poll();
            	
            	IO.putFile(mUploadToken, music.getUrl(), new File(music.getPath()), new PutExtra(), mQiniuCallback);
            } else {
            	mShareAlarmTask.execute(0);
            }
        }

		return ret;
	}
	
	private JSONObjectRet mQiniuCallback = new JSONObjectRet() {
		@Override
		public void onSuccess(JSONObject obj) {
			Log.d(TAG, "onSuccess");
			Music music = mUploadQueue.poll();
			// An empty queue means the last upload has finished, so the server registration can
			// start.
			if (music == null) {
				mShareAlarmTask.execute(1);
			} else {
				IO.putFile(mUploadToken, music.getUrl(), new File(music.getPath()), new PutExtra(), mQiniuCallback);
			}
		}

		@Override
		public void onFailure(Exception ex) {
			Log.d(TAG, "onFailure");
			Message message = new Message();
			message.what = -1;
			mHandler.sendMessage(message);
		}
	};
	
	private class ShareAlarmTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			StringBuilder sb = new StringBuilder();
			for (Music music : mMusicList) {
				if (music.getType() == Music.TYPE_RECORD) {
		    		String musicId = RESTClient.getRecordMusicId(mUserToken, mUserDeviceId, music.getUrl(), "", "");
		    		// An empty id aborts the whole share with -1, after earlier recordings in the
		    		// list have already lost their local files.
		    		if (musicId.equals("")) {
		    			Log.e(TAG, "getRecordMusicId failed");
		    			return -1;
		    		}
		    		
		    		music.setMusicId(musicId);
		    		music.setMusicIdAndType(music.getMusicId() + "_" + music.getType());
		    		
		    		// The local recording is deleted once the server has given it an id; only the
		    		// uploaded copy remains.
		    		File deletingFile = new File(music.getPath());
		    		deletingFile.delete();
		    	}
				
				sb.append(music.getMusicIdAndType()).append(";");
			}
			
			String music = sb.toString();
			if (!music.equals("")) {
				mAlarm.setMusic(music);
			}
			
			// Whatever sendAlarm returns becomes Message.what in onPostExecute.
			return RESTClient.sendAlarm(mAlarm);
		}
		
		@Override
        protected void onPostExecute(Integer result) {
			// Runs on the UI thread, so the Handler gets the status on the thread that started the
			// task.
			Message message = new Message();
			message.what = result;
			mHandler.sendMessage(message);
		}
	}
}
