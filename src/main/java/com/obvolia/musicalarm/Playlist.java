/*
 * Holds a queue of song paths gathered from a list of Music entries, plus a map from each music ID
 * to its own paths, so a playing path can be traced back to its source. Callers check hasNext and
 * then take paths with getNext, which records the current path. When the last path is taken, radio
 * entries are fetched again and queued again. If nothing is gathered, the default track is queued;
 * it belongs to no music ID.
 */
package com.obvolia.musicalarm;

import android.annotation.SuppressLint;
import android.util.Log;

import com.obvolia.musicalarm.utils.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

class Playlist {
	private static final String TAG = Playlist.class.getSimpleName();
	private Queue<String> mPlaylist = null;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, List<String>> mMusicMap = null;
	private String mPlaying = "";
	
	public Playlist(List<Music> musics) {
		mPlaylist = new LinkedList<String>();
		mMusicMap = new HashMap<Integer, List<String>>();
		for (Music music : musics) {
			// Times each retrieval and logs the times at error level.
			long startTime = System.currentTimeMillis();
			Log.e(TAG, "retrieving start time: " + startTime);
			List<String> pathList= Music.getMusicPlaylist(music);
			long endTime = System.currentTimeMillis();
			Log.e(TAG, "retrieving end time: " + endTime);
			Log.e(TAG, "retrieving elapsed time: " + (endTime - startTime));
			mMusicMap.put(music.getId(), pathList);
			mPlaylist.addAll(pathList);
		}
		if (0 == mPlaylist.size()) {
			// use default music
			mPlaylist.add(Configuration.DEFAULT_MUSIC);
		}
	}
	
	public String getPlaying() {
		return mPlaying;
	}
	
	public int getPlayingMusicId() {
		if (null == mPlaying || "" == mPlaying) {
			return -1;
		}
		
		// Returns the first ID, in map iteration order, whose list holds the playing path, so a
		// path shared by two entries may resolve to either one.
		for (int musicId : mMusicMap.keySet()) {
			List<String> paths = mMusicMap.get(musicId);
			for (String path : paths) {
				if (path.equals(mPlaying)) {
					return musicId;
				}
			}
		}
		return -1;
	}

	public boolean hasNext() {
		if (mPlaylist.size() == 0) {
			return false;
		}
		return true;
	}

	@SuppressLint("UseSparseArrays")
	public String getNext() {
		// poll gives null on an empty queue, so mPlaying becomes null if getNext is called while
		// hasNext is false.
		mPlaying = mPlaylist.poll();
		// The refill runs as soon as the queue drains, before the last path is returned. With no
		// radio entries the queue stays empty and hasNext turns false.
		if (mPlaylist.size() == 0) {
			Map<Integer, List<String>> map = new HashMap<Integer, List<String>>();
			for (int musicId : mMusicMap.keySet()) {
				Music music = MusicManager.getInstance().getMusic(musicId);
				// type 3: radio, whose songs are fetched again
				if (music != null && music.getType() == Music.TYPE_RADIO) {
					Log.d(TAG, "trying to retrieve songs from radio");
					List<String> songs = Music.getMusicPlaylist(music);
					mPlaylist.addAll(songs);
					map.put(music.getId(), songs);
				}
			}
			
			// Each fetched list replaces the stored one, so getPlayingMusicId and isPlaying match
			// the newly queued paths.
			for (int musicId : map.keySet()) {
				mMusicMap.put(musicId, map.get(musicId));
			}
		}
		return mPlaying;
	}
	
	public void remove(String song) {
		if (mPlaylist.contains(song)) {
			// Queue.remove drops only the first matching occurrence.
			mPlaylist.remove(song);
		}
	}

	public void removeSongsOfMusic(Music music) {
		// Paths are read before the map entry is removed below. A path queued twice loses only one
		// copy.
		List<String> songs = getMusicPlaylist(music);
		for (String song: songs) {
			remove(song);
		}
		mMusicMap.remove(music.getId());
	}
	
	public List<String> getMusicPlaylist(Music music) {
		if (!mMusicMap.containsKey(music.getId())) {
			return new ArrayList<String>();
		}
		// Returns the stored list itself, not a copy.
		return mMusicMap.get(music.getId());
	}
	
	public boolean isPlaying(Music music) {
		boolean ret = false;
		Log.d("playlist", "mPlaying = " + mPlaying);
		if (null == mPlaying || mPlaying.equals("")) {
			return false;
		}
		
		List<String> songs = getMusicPlaylist(music);
		for (String song : songs) {
			if (mPlaying.equals(song)) {
				ret = true;
				break;
			}
		}
		if (!ret) {
			Log.d("playlist", "isPlaying return false");
		}
		return ret;
	}
}
