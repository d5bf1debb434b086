/*
 * Holds fixed settings for the alarm app: bundled asset page addresses, server endpoints built
 * from one base address, external storage paths for images and music, and music type tags. Most
 * members are constants, and the getters only concatenate onto them. The exception is the
 * recommendation address, which queries the package manager on each call. Loading the class also
 * tries to create the music directory, so the first use of any member triggers that side effect.
 */
package com.obvolia.musicalarm.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.obvolia.musicalarm.application.AlarmApplication;

import java.io.File;

public final class Configuration {
	private Configuration() {
	}
	
	// about url
	public static final String ABOUT_URL = "file:///android_asset/html/about/about.html";
	
	// help url
	public static final String HELP_URL = "file:///android_asset/html/help/help.html";
	// version
	public static final String APP_VERSION = "1.0";
	
	// server url
	public static final String SERVER_URL = "http://api.wakeup.example/";
	public static final String REST_SERVER_URL = "http://api.wakeup.example:48080";
	public static final String QINIU_TOKEN = "YOUR_QINIU_UPLOAD_TOKEN";
	/**
	 * Built once from SERVER_URL at class load, and getRecommendationUrl appends query parameters
	 * to it.
	 */
	public static final String RECOMMENDATION_URL = SERVER_URL + "system/recommand.do";
	
	// album url
	public static String getAlbumUrl() {
		// Each list getter returns a prefix ending in token=, so the caller must append the token
		// value. For example, the album address is SERVER_URL followed by
		// subject/page/list.do?token=.
		return SERVER_URL + "subject/page/list.do?token=";
	}
	
	// radio url
	public static String getRadioUrl() {
		return SERVER_URL + "live/page/list.do?token=";
	}
		
	// favorite song url
	public static String getFavoriteSongUrl() {
		return SERVER_URL + "love/page/song.do?token=";
	}
	
	// favorite album url
	public static String getFavoriteSubjectUrl() {
		return SERVER_URL + "love/page/subject.do?token=";
	}
	
	// favorite radio url
	public static String getFavoriteRadioUrl() {
		return SERVER_URL + "love/page/live.do?token=";
	}
		
	// local image root dir
	public static final String IMAGE_ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static String getImageRootDir() {
		return IMAGE_ROOT_DIR;
	}
	
	// local image path
	public static final String PROFILE_IMAGE_PATH = IMAGE_ROOT_DIR + "/profile_image.jpg";
	public static final String AVATAR_IMAGE_PATH = IMAGE_ROOT_DIR + "/avatar_image.jpg";
	public static final String BINDED_USER_PROFILE_IMAGE_PATH = IMAGE_ROOT_DIR + "/binded_user_profile_image.jpg";
	
	// local music root dir
	public static String MUSIC_ROOT_DIR = "";
	static {
		// Runs when the class is first loaded, so it finishes before any getter here returns.
		// mkdirs creates missing parent directories too, and its false result on failure is not
		// checked.
		MUSIC_ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qct_alarm/music/";
		
		File musicRootDir = new File(MUSIC_ROOT_DIR);
		musicRootDir.mkdirs();
	}
	public static String getMusicRootDir() {
		return MUSIC_ROOT_DIR;
	}
	
	// default music
	public static String DEFAULT_MUSIC = "default";
	/**
	 * Returns a fixed file name inside the music directory without checking that the file exists.
	 */
	public static String getDefaultMusicPath() {
		return MUSIC_ROOT_DIR + "test.mp3";
	}
	
	// service time of alarm
	public static final int ALARM_LEAST_PLAYING_TIME = 30 * 60 * 1000;		// 30 minutes
	
	// get recommendation url
	public static String getRecommendationUrl() {
		String url = RECOMMENDATION_URL;
		String versionName = "";
		String cnlName = "";
		AlarmApplication application = AlarmApplication.getInstance();
		PackageManager packageManager = application.getPackageManager();
		String packageName = application.getPackageName();
		try {
			// Meta-data must be requested to read the channel name from the manifest. If the
			// package lookup fails, both values stay as empty strings.
			ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			cnlName = appInfo.metaData.getString("UMENG_CHANNEL");
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Example: version 1.0 and channel abc give SERVER_URL +
		// system/recommand.do?version=1.0&qd=abc. Both values are appended without URL encoding.
		url = url + "?version=" + versionName + "&qd=" + cnlName;
		
		return url;
	}
	
	// share music text
	public static final String SHARE_MUSIC_TEXT = "";
	
	// share text
	public static final String SHARE_TEXT = "我正在使用晨曲闹钟，最健康的起床方式，与我的朋友共分享！下载地址：http://www.wakeup.example";
	
	// music types
	public static final String MUSIC_TYPE_REMOTE = "2001";
	public static final String MUSIC_TYPE_LIVE = "live";
	public static final String MUSIC_TYPE_LOCAL = "song";
	public static final String MUSIC_TYPE_RECORD = "2005";
	public static final String MUSIC_TYPE_RADIO = "radio";
}
