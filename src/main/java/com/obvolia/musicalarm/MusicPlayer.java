/*
 * Plays a list of Music through one shared MediaPlayer and reports status to registered listeners.
 * playMusic stops any current play, builds a Playlist and calls next until one track's data source
 * is set up; preparation is asynchronous, and the prepared callback starts playback. On success a
 * Timer sends progress while the player is playing. On completion the player moves through the
 * rest of the playlist, and when the list is used up it stops and reports completion. Methods that
 * change state lock the instance, and listeners are called while that lock is held.
 */
package com.obvolia.musicalarm;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.utils.Configuration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayer implements MusicManager.MusicManagerListener{
	
	public interface MusicPlayerListener{
		public void onMusicPlayerStart();
		public void onMusicPlayerStop();
		public void onMusicPlayerStartFailed();
		public void onMusicPlayerPlaying(int id,String musicPath);
		public void onMusicPlayerUpdateProgress(int id,int duration,int currentPos);
		public void onMusicPlayerCompletion();
	}
	
	private static final String TAG = MusicPlayer.class.getSimpleName();
	/**
	 * Created lazily by getInstance with double-checked locking.
	 */
	private static MusicPlayer INSTANCE = null;
	/**
	 * Null whenever nothing is queued; stop sets it back to null, and the other methods check it
	 * before use.
	 */
	private Playlist mPlaylist;
	private MediaPlayer mMediaPlayer;
	private Timer mTimer;
	private List<MusicPlayerListener> mListenerList = null;

	private MusicPlayer(){
		mListenerList = new ArrayList<MusicPlayer.MusicPlayerListener>();	
		mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer player) {
				// Starts only here, because play uses prepareAsync.
				mMediaPlayer.start();
			}
		});
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer player) {
            	synchronized (MusicPlayer.this) {
                    int ret = -1;
                   	Log.d(TAG, "onCompletion");
                	// Tries each remaining track until one returns 0; tracks that fail to load are
                	// skipped. If none loads, ret stays nonzero, so playback stops and
                	// onMusicPlayerCompletion is sent.
                	while (mPlaylist != null && mPlaylist.hasNext()) {
                        if (0 == (ret = next())) {
                            break;
                        }
                    }

                    if(0 != ret){
                    	stop();
                    	for(MusicPlayerListener observer : mListenerList){
        					observer.onMusicPlayerCompletion();
        				}
                    }
				}
               
            }
        });
        
        // Registers with MusicManager so that onMusicDeleted receives deletions.
        MusicManager.getInstance().insertObserver(this);
	}
	
	public synchronized void addObserver(MusicPlayerListener listener){
		mListenerList.add(listener);
	}
	
	public synchronized void removeObserver(MusicPlayerListener listener) {
		mListenerList.remove(listener);
	}
	
	public static MusicPlayer getInstance(){
		if(INSTANCE == null){
			synchronized (MusicPlayer.class) {
				if(INSTANCE == null){
					INSTANCE = new MusicPlayer();
				}
			}
		}
		
		return INSTANCE;
	}
	
	/**
	 * Returns 0 once the data source is set and asynchronous preparation has begun, or -1 on any
	 * caught exception. A 0 does not mean audio has started.
	 */
	private synchronized int play(String musicPath){
		int ret = 0;
		
		if(mMediaPlayer.isPlaying()){
			mMediaPlayer.stop();
		}

		try {
			mMediaPlayer.reset();
			
			// The default music is read from the bundled asset default.mp3 by offset and length;
			// any other path is passed through directly.
			if(musicPath.equals(Configuration.DEFAULT_MUSIC)){
				AlarmApplication alarmApplication = AlarmApplication.getInstance();
				AssetFileDescriptor fd = alarmApplication.getAssets().openFd("default.mp3");	
				mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			}else{
				mMediaPlayer.setDataSource(musicPath);
			}
			
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setLooping(false);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			ret = -1;
		} catch (SecurityException e) {
			e.printStackTrace();
			ret = -1;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			ret = -1;
		} catch (IOException e) {
			e.printStackTrace();
			ret = -1;
		}
		
		return ret;
	}
	
	public synchronized int playMusic(List<Music> musics){
		Log.d(TAG, "playMusic");
		// Stops first, so the previous timer and playlist are cleared and listeners get
		// onMusicPlayerStop.
		stop();
		
		mPlaylist = new Playlist (musics);
		
		int ret = 0;
		int musicSuccess = 0;
		while(mPlaylist.hasNext()){
			if(musicSuccess == (ret = next())){
				break;
			}
		}
			
		if(ret!= musicSuccess){
			for(MusicPlayerListener listener : mListenerList){
				listener.onMusicPlayerStartFailed();
			}
			
			Log.d(TAG, "playMusic failed, return = " + ret);
		}else{
			mTimer = new Timer();
			// First tick at 200 ms, then every 500 ms. While the player is paused or not yet
			// prepared, the loop breaks and no progress is sent.
			mTimer.schedule(new TimerTask(){

				@Override
				public void run() {
					synchronized (MusicPlayer.this) {
						for(MusicPlayerListener observer : mListenerList){
							if(mPlaylist != null && mMediaPlayer.isPlaying()){
								observer.onMusicPlayerUpdateProgress(mPlaylist.getPlayingMusicId(),mMediaPlayer.getDuration(), mMediaPlayer.getCurrentPosition());	
							}else{
								break;
							}
						}	
					}
				}
			
			}, 200, 500);
			
			for(MusicPlayerListener observer : mListenerList){
				observer.onMusicPlayerStart();
			}
		}
		
		return ret;
	}
	
    /**
     * Returns -1 after stopping when the playlist has no further track; otherwise it returns
     * play's result and, on 0, reports the new track's id.
     */
    public synchronized int next() {
        String musicPath;
        int ret = 0;
        Log.d(TAG, "next");
        if (!mPlaylist.hasNext()) {
            this.stop();
            ret = -1;
            Log.d(TAG, "next stopped, and return -1 since no pending song");
        } else {
            musicPath = mPlaylist.getNext();
            ret = this.play(musicPath);
            Log.d(TAG, "next: play \"" + musicPath + "\" returned = " + ret);
            if (0 == ret) {
            	final int musicId = mPlaylist.getPlayingMusicId();
            	for(MusicPlayerListener observer : mListenerList){
					observer.onMusicPlayerPlaying(musicId,musicPath);
				}
            }
        }
        return ret;
    }
    
	/**
	 * Does nothing without a playlist, so each play session sends onMusicPlayerStop at most once.
	 */
	public synchronized void stop(){
		if(mPlaylist != null) {
			Log.d(TAG, "stop");
			
			if(mTimer != null){
				mTimer.cancel();
			}
			mTimer = null;
		    if (mMediaPlayer.isPlaying()) {
		        mMediaPlayer.stop();
		    }
		    mMediaPlayer.reset();
			
			mPlaylist = null;
			
			for(MusicPlayerListener listener : mListenerList){
				listener.onMusicPlayerStop();
			}
		}
	}
	
	public synchronized void pause(){
		Log.d(TAG, "pause");
		if(mPlaylist != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public synchronized void resume(){
		Log.d(TAG, "resume");
		// Acts only while a playlist exists.
		if(mPlaylist != null){
			mMediaPlayer.start();
		}
	}
	
	public synchronized boolean isMusicPlaying(Music music){
		return mPlaylist == null ? false : mPlaylist.isPlaying(music);
	}

	@Override
	public synchronized void onMusicAdded(Music music) {

	}

	@Override
	public synchronized void onMusicDeleted(Music music) {
		Log.d(TAG, "onMusicDeleted - " + music);
		if(mPlaylist != null){
			boolean isCurrent = mPlaylist.isPlaying(music);
			
			mPlaylist.removeSongsOfMusic(music);
			
			if(isCurrent){
				next();
			}
		}
	}

	@Override
	public synchronized void onMusicDownloadingProgress(Music music, int total,
			int current) {

	}

	@Override
	public synchronized void onMusicDeleteFailed(Music music) {

	}

	@Override
	public synchronized void onMusicAddFailed(Music music) {
		
	}

}
