/*
 * Backs a list of the alarm's music, wrapping each Music in a Data holder that carries its play,
 * progress, download and delete-mode state. setMusics must run first: it keeps the caller's list
 * and builds one Data per Music, and insertData, removeData and switchData then edit both lists at
 * the same index so they stay parallel. A row click hands playback to the MusicPlayer singleton on
 * a new thread. Player and file-manager callbacks arrive through the listener interfaces and are
 * posted to the activity's UI thread, where they change Data fields and call notifyDataSetChanged
 * so getView redraws the rows.
 */
package com.obvolia.musicalarm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.file.FileManager;
import com.obvolia.musicalarm.ui.CircleProgressBar;
import com.obvolia.musicalarm.ui.UiConfiguration;
import com.obvolia.musicalarm.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MusicOfAlarmListAdapter extends BaseAdapter implements MusicPlayer.MusicPlayerListener,FileManager.FileManagerListener{

	/**
	 * Callbacks to the owner: onDataChanged after an insert or a move, and
	 * onMusicRemovedFromDataSet with the Music taken out by removeData.
	 */
	public interface MusicListAdapterDataChangerListener{
		public void onDataChanged();
		public void onMusicRemovedFromDataSet(Music music);
	}
	
	/**
	 * View holder stored as the tag of each inflated row, so a recycled row skips the findViewById
	 * lookups.
	 */
	final class MusicOfAlarmItem{
		ImageView mImage;
		TextView mSongView;
		TextView mSingerView;
		
		ImageView mDragImage;
		TextView mDeleteView;

		CircleProgressBar mDownloadProgressBar;
		
		ProgressBar mProgressBar;
		
		LinearLayout mLinearLayout;
	}
	
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Needed for runOnUiThread, because player and download callbacks come from other threads.
	 */
	private Activity       mActivity = null;
	private MusicListAdapterDataChangerListener mListener = null;
	
	private int mWidth = 0;
	private int mHeight = 0;
	
	private int mImageWidth = 0;
	private int mImageHeight = 0;
	
	private int mSongWidth = 0;
	private int mSingerWidth = 0;
	
	private int mDragImageWidth = 0;
	private int mDeleteImageWidth = 0;
	
	private int mSeekBarWidth = 0;
	private int mSeekBarHeight = 0;
	
	private Bitmap mStartBitmap;
	private Bitmap mPauseBitmap;
	private Bitmap mDragBitmap;
	
	private List<Data> mDataList = new ArrayList<Data>();
	
	/**
	 * The caller's own list, edited in step with mDataList; it stays null until setMusics, so
	 * insertData, removeData and switchData need setMusics to have run.
	 */
	private List<Music> mMusicList = null;
	
	public MusicOfAlarmListAdapter(Context context,int width,int height,Activity activity,MusicListAdapterDataChangerListener listener){
		mLayoutInflater = LayoutInflater.from(context);
		mActivity = activity;
		mListener = listener;
		
		mWidth = width;
		mHeight = height;
		
		// Row width is split into slots. For width 480: image 40, singer 120, drag 60, delete 60,
		// song 480-40-120-60 = 260. The delete width is not subtracted because the delete view and
		// the drag handle are never visible together.
		mImageWidth = width/12;
		mSingerWidth = width/4;
		mDragImageWidth = width/8;
		mDeleteImageWidth = width/8;
		mSongWidth = width - mImageWidth - mSingerWidth - mDragImageWidth;
		
		// the remaining height is used by the play progress bar
		mImageHeight = height * 99/100;
		
		mSeekBarWidth = width;
		// The seek bar gets what the 99% image height leaves: height 150 gives image 148 (integer
		// division) and seek bar 2.
		mSeekBarHeight = height - mImageHeight;
		
		// Decoded once here and shared by every row.
		mStartBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.music_start);
		mPauseBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.music_pause);
		mDragBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.music_drag);
	}
	
	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList == null ? null : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Sizes and fixed styling are set only when a row is first inflated. The per-position
		// state below is applied on every call, because recycled rows keep the previous item's
		// values.
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.alarm_music_item, null);
			MusicOfAlarmItem item = new MusicOfAlarmItem();
			item.mImage = (ImageView) convertView.findViewById(R.id.id_music_of_alarm_image);
			item.mSongView = (TextView) convertView.findViewById(R.id.id_music_of_alarm_song);
			item.mSingerView = (TextView) convertView.findViewById(R.id.id_music_of_alarm_singer);
			
			item.mDragImage = (ImageView) convertView.findViewById(R.id.id_music_of_alarm_drag);
			item.mDeleteView = (TextView) convertView.findViewById(R.id.id_music_of_alarm_delete);
			item.mDownloadProgressBar = (CircleProgressBar) convertView.findViewById(R.id.id_music_of_alarm_download_progress);
			
			item.mProgressBar = (ProgressBar) convertView.findViewById(R.id.id_music_of_alarm_progressbar);
			
			item.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.id_music_of_alarm_layout);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mImageWidth, mImageHeight);
			item.mImage.setLayoutParams(lp);
			item.mImage.setFocusable(false);
			item.mImage.setScaleType(ImageView.ScaleType.CENTER);
			
			// Text size grows with screen width from 6 at 320 px, truncated by the int cast: width
			// 720 gives 6 * 2.25 = 13.5, then 13.
			float size = (int)(6 * (((float)UiConfiguration.SCREEN_WIDTH)/320f));
			lp = new LinearLayout.LayoutParams(mSongWidth, mImageHeight);
			item.mSongView.setLayoutParams(lp);
			item.mSongView.setTextSize(size);
			
			lp = new LinearLayout.LayoutParams(mSingerWidth, mImageHeight);
			item.mSingerView.setLayoutParams(lp);
			item.mSingerView.setTextSize(size);
			
			lp = new LinearLayout.LayoutParams(mDragImageWidth, mImageHeight);
			item.mDragImage.setLayoutParams(lp);
			item.mDragImage.setScaleType(ImageView.ScaleType.CENTER);
			item.mDragImage.setImageBitmap(mDragBitmap);
			
			lp = new LinearLayout.LayoutParams(mDeleteImageWidth, mImageHeight);
			item.mDeleteView.setLayoutParams(lp);
			item.mDeleteView.setBackgroundColor(UiConfiguration.MUSIC_LIST_DELETE_VIEW_COLOR);
			item.mDeleteView.setText(Utils.getResourceString(R.string.delete));
			
			// Square download ring, one delete width on a side, centred vertically: image height
			// 148 and side 60 give a top margin of 44.
			lp = new LinearLayout.LayoutParams(mDeleteImageWidth, mDeleteImageWidth);
			lp.topMargin = (mImageHeight - mDeleteImageWidth)/2 ;
			item.mDownloadProgressBar.setLayoutParams(lp);
			
			lp = new LinearLayout.LayoutParams(mSeekBarWidth, mSeekBarHeight);
			item.mProgressBar.setLayoutParams(lp);
			item.mProgressBar.setFocusable(false);
			item.mProgressBar.setMinimumHeight(1);
			item.mProgressBar.setBackgroundColor(Color.GRAY);
			
			convertView.setTag(item);
		}
		
		final MusicOfAlarmItem item = (MusicOfAlarmItem) convertView.getTag();
		
		Data data = mDataList.get(position);
		final View view = convertView;
		if(data == null){
			convertView = null;
		}else{
			// The playing row shows the pause icon and a highlighted background; the other rows
			// show the start icon.
			if(data.mIsPlaying){
				item.mSongView.setTextColor(UiConfiguration.MUSIC_LIST_SONG_PLAYING_COLOR);
				item.mImage.setImageBitmap(mPauseBitmap);
				item.mLinearLayout.setBackgroundColor(UiConfiguration.MUSIC_LIST_PLAYING_COLOR);
			}else{
				item.mSongView.setTextColor(UiConfiguration.MUSIC_LIST_SONG_COLOR);
				item.mImage.setImageBitmap(mStartBitmap);
				item.mLinearLayout.setBackgroundColor(UiConfiguration.MUSIC_LIST_COLOR);
			}
			item.mSongView.setText(data.mMusic.getName());
			item.mSingerView.setText(data.mMusic.getSinger());
			item.mSingerView.setTextColor(UiConfiguration.MUSIC_LIST_SINGER_COLOR);
			
			// Row captured when it is bound; its index is looked up only after the 300 ms
			// slide-out ends, as rows removed meanwhile shift it.
			final Data current = data;
			item.mDeleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Slides the row left by the full row width over 300 ms before it is removed.
					Animation translateAnimation = new TranslateAnimation(0, -1 * mWidth, 0, 0);  
					translateAnimation.setDuration(300);  
					translateAnimation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							int index = mDataList.indexOf(current);
							if(index >= 0){
								removeData(index);
								notifyDataSetChanged();
							}
						}
					}); 
					view.startAnimation(translateAnimation); 
						
				}
			});
			
			item.mProgressBar.setProgress(data.mCurrentPos);
			item.mProgressBar.setMax(data.mMaxPos);
			
			// The right-hand slot has three states. Delete mode shows the delete button. Otherwise
			// the drag handle shows when the type is neither TYPE_LOCAL nor TYPE_RECORD, or when
			// the file exists (&& binds tighter than ||). Otherwise the circular download progress
			// shows.
			if(data.mIsDeleteShow){
				item.mDragImage.setVisibility(View.GONE);
				item.mDeleteView.setVisibility(View.VISIBLE);
				item.mDownloadProgressBar.setVisibility(View.GONE);
			}else{
				item.mDeleteView.setVisibility(View.GONE);
				if(data.mMusic.getType() != Music.TYPE_LOCAL && data.mMusic.getType() != Music.TYPE_RECORD || FileManager.isFileExsits(data.mMusic.getPath())){
					item.mDragImage.setVisibility(View.VISIBLE);
					item.mDownloadProgressBar.setVisibility(View.GONE);
				}else{
					item.mDragImage.setVisibility(View.GONE);
					item.mDeleteView.setVisibility(View.GONE);
					item.mDownloadProgressBar.setVisibility(View.VISIBLE);
					item.mDownloadProgressBar.setMaxProgress(data.mTotalSize);
					item.mDownloadProgressBar.setProgress(data.mDownloadedSize);
					
					// Once the percentage reaches mTotalSize (100 by default), the drag handle
					// returns even though the file check failed.
					if(data.mDownloadedSize == data.mTotalSize){
						item.mDragImage.setVisibility(View.VISIBLE);
						item.mDownloadProgressBar.setVisibility(View.GONE);
					}
				}
			}
		}
		
		return convertView;
	}
	
	/**
	 * A position at or past the end returns null instead of throwing.
	 */
	public synchronized Music getMusic(int position){
		return position >= mDataList .size() ?  null : mDataList.get(position).mMusic;
	}
	
	/**
	 * The same index goes into both lists to keep them parallel. This method does not call
	 * notifyDataSetChanged.
	 */
	public synchronized void insertData(Data data,int index){
		mDataList.add(index,data);
		mMusicList.add(index,data.mMusic);
		
		if(mListener != null){
			mListener.onDataChanged();
		}
	}
	
	/**
	 * The listener receives the Music removed from the shared list, and a "ringdel" analytics
	 * event is recorded.
	 */
	public synchronized void removeData(int index){
		mDataList.remove(index);
		Music music = mMusicList.remove(index);
		
		if(mListener != null){
			mListener.onMusicRemovedFromDataSet(music);
		}
		
		MobclickAgent.onEvent(AlarmApplication.getInstance(), "ringdel");
	}
	
	/**
	 * dst is an index into the list after the removal: [A,B,C,D] with src 0 and dst 2 gives
	 * [B,C,A,D].
	 */
	public synchronized void switchData(int src,int dst){
		Data data = mDataList.remove(src);
		mMusicList.remove(src);
		
		mDataList.add(dst, data);
		mMusicList.add(dst, data.mMusic);
		
		
		if(mListener != null){
			mListener.onDataChanged();
		}
		
		MobclickAgent.onEvent(AlarmApplication.getInstance(), "ringsort");
	}
	
	/**
	 * Keeps the caller's list rather than a copy. Each new Data starts not playing, with 0 of 100
	 * downloaded and delete mode hidden.
	 */
	public synchronized void setMusics(List<Music> list){
		mMusicList = list;
		
		mDataList.clear();
		for(Music music : mMusicList){
			Data data = new Data();
			data.mMusic = music;
			mDataList.add(data);
		}
		notifyDataSetChanged();
	}
	
	public void onItemClicked(int position){
		final Music music;
		
		synchronized (this) {
			if(position >= mDataList.size()){
				return;
			}
			
			// Clicking the row that is already playing only stops the player. The lock is released
			// before the file and network checks below.
			if(mDataList.get(position).mIsPlaying){
				MusicPlayer.getInstance().stop();
				return;
			}else{
				music = mDataList.get(position).mMusic;
			}
		}
		
		final List<Music> musics = new ArrayList<Music>();
		musics.add(music);
		
		// Music known to MusicManager but of local type with no file on disk is still downloading.
		// Unknown local music needs the network. In either case a toast is shown and nothing
		// plays.
		if(MusicManager.getInstance().isMusicExsits(music)){
			if(music.getType() == Music.TYPE_LOCAL && !FileManager.isFileExsits(music.getPath())){
				Utils.makeToast("文件下载中，请稍后再试", false).show();
				return;
			}
		}else{
			if(music.getType() == Music.TYPE_LOCAL && !Utils.isNetworkEnabled()){
				Utils.makeToast("请连接网络后试听", false).show();
				return;
			}
		}
		
	
		// resetDatas posts a reset of every row's play and progress fields to the UI thread; this
		// row is then marked as playing.
		synchronized (this) {
			resetDatas();
			mDataList.get(position).mIsPlaying = true;
			notifyDataSetChanged();	
		}
		
		Log.e("MusicOfAlarmListAdapter", "onItemClicked");
		
		// playMusic runs on its own thread, and its status reaches registered listeners through
		// the callbacks below.
		Thread task = new Thread(){
			@Override
			public void run() {
				MusicPlayer.getInstance().playMusic(musics);	
			}
		};
		
		task.start();
		
		// Records the "ringtry" analytics event each time a trial play is started.
		MobclickAgent.onEvent(AlarmApplication.getInstance(), "ringtry");
	}
	
	/**
	 * Posted to the UI thread because it can be called from player threads; it clears the play
	 * flag and progress of every row.
	 */
	private void resetDatas(){
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				for(Data data : mDataList){
					data.mIsPlaying = false;
					data.mCurrentPos = 0;
					data.mMaxPos = 0;
				}
				
				MusicOfAlarmListAdapter.this.notifyDataSetChanged();
			}
		});
		
	}

	@Override
	public void onMusicPlayerStart() {
		Log.e("MusicOfAlarmListAdapter", "onMusicPlayerStart");
		
		// Begins the timed "ringtry" event, which onMusicPlayerStop or onMusicPlayerCompletion
		// ends.
		MobclickAgent.onEventBegin(AlarmApplication.getInstance(), "ringtry");
	}

	@Override
	public void onMusicPlayerStop() {
		Log.e("MusicOfAlarmListAdapter", "onMusicPlayerStop");
		
		resetDatas();
		
		MobclickAgent.onEventEnd(AlarmApplication.getInstance(), "ringtry");
	}

	@Override
	public void onMusicPlayerStartFailed() {
		resetDatas();
	}

	@Override
	public void onMusicPlayerPlaying(final int id, String musicPath) {
		Log.e("MusicOfAlarmListAdapter", "onMusicPlayerPlaying");
		
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				for(Data data : mDataList){
					if(data.mMusic.getId() == id){
						data.mIsPlaying = true;
						
					}else{
						data.mIsPlaying = false;
					}
				}
				
				MusicOfAlarmListAdapter.this.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Fired by the player's timer roughly every 500 ms. The duration becomes the bar maximum and
	 * the position its progress, and all other rows are zeroed.
	 */
	@Override
	public void onMusicPlayerUpdateProgress(final int id, final int duration,
			final int curPosition) {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				for(Data data : mDataList){
					if(data.mMusic.getId() == id){
						data.mIsPlaying = true;
						data.mCurrentPos = curPosition;
						data.mMaxPos = duration;
						
					}else{
						data.mIsPlaying = false;
						data.mCurrentPos = 0;
						data.mMaxPos = 0;
					}
				}
				
				MusicOfAlarmListAdapter.this.notifyDataSetChanged();
			}
		});
		
	}

	@Override
	public void onMusicPlayerCompletion() {
		resetDatas();
		
		MobclickAgent.onEventEnd(AlarmApplication.getInstance(), "ringtry");
	}
	
	/**
	 * Per-row state. mDownloadedSize is a percentage, and mTotalSize is the ring's maximum, 100 by
	 * default.
	 */
	public final class Data{
		public Music mMusic;
		public boolean mIsPlaying = false;
		public int mCurrentPos = 0;
		public int mMaxPos  = 0;
		
		public int mDownloadedSize  = 0;
		public int mTotalSize = 100;
		
		/**
		 * When true, the delete button replaces the drag handle and the download ring.
		 */
		public boolean mIsDeleteShow = false;
	}

	@Override
	public synchronized void onFileDeleted(String path) {
		
	}

	@Override
	public synchronized void onFileDownloadDone(String url, String path) {
		// Matched by URL. Setting 100 equals the default mTotalSize, so getView swaps the ring for
		// the drag handle.
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				for(Data data : mDataList){
					if(data.mMusic.getUrl().equals(url)){
						data.mDownloadedSize = 100;
					}
				}
				
				MusicOfAlarmListAdapter.this.notifyDataSetChanged();
			}
		});
		
	}

	@Override
	public synchronized void onFileDownloadFailed(String url) {
		// A failed download resets the matching rows' ring to 0.
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				for(Data data : mDataList){
					if(data.mMusic.getUrl().equals(url)){
						data.mDownloadedSize = 0;
					}
				}
				
				MusicOfAlarmListAdapter.this.notifyDataSetChanged();
			}
		});
		
	}

	@Override
	public synchronized void onFileDownloadProgress(String url, String path,
		final int total, final int current) {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				for(Data data : mDataList){
					if(data.mMusic.getUrl().equals(url)){
						// Converts bytes to a percentage: 3,000,000 of 12,000,000 gives 25. An
						// unknown total (0 or -1) shows 0.
						data.mDownloadedSize = total > 0 ? (int)(current * 100L / total) : 0;
					}
				}
				
				MusicOfAlarmListAdapter.this.notifyDataSetChanged();
			}
		});
		
	}
}
