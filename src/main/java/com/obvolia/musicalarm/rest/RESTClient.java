/*
 * Wraps the app's blocking HTTP calls to its alarm backend, a radio playlist source and the Weibo
 * user API as static methods. Most calls build a GET URL by string concatenation and pass it to
 * getHttpResponse. That method runs the request on a new thread and waits on a lock until the
 * thread signals completion, after which the caller parses the body with org.json. Backend replies
 * carry an integer state where 0 means success, with the payload under content.data. On failure
 * the methods return null, -1, an empty string or a partial list rather than throwing, and several
 * fill fields of the passed User in place.
 */
package com.obvolia.musicalarm.rest;

import android.util.Log;

import com.obvolia.musicalarm.Alarm;
import com.obvolia.musicalarm.Music;
import com.obvolia.musicalarm.user.User;
import com.obvolia.musicalarm.user.UserManager;
import com.obvolia.musicalarm.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.AllClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RESTClient {
	private final static String TAG = RESTClient.class.getSimpleName();

	/**
	 * Performs a GET on url and returns the body with line breaks removed, or an empty string if
	 * the request fails. The request runs on its own thread while the calling thread blocks on a
	 * private lock, so the caller still waits for the full round trip.
	 */
	public static String getHttpResponse(final String url) {
        // Holder shared between the caller and the worker thread; the anonymous thread can only
        // capture final locals, so it mutates these fields instead of reassigning variables.
        class Result {
			/**
			 * Stays empty unless the whole body is read, and callers parse that empty string as a
			 * failed response.
			 */
			String result = "";
			/**
			 * Written only while holding object and read by the caller under the same lock, which
			 * also makes the earlier write to result visible to the caller.
			 */
			boolean done = false;
		}
		final Result result = new Result();

		// Monitor for the wait/notify hand-off between the caller and the worker.
		final Object object = new Object();    
    	
    	Thread thread = new Thread(){
    		@Override
    		public void run() {
    			// A new client is built per call, and its connection manager is shut down in the
    			// finally block so no connection outlives the request.
    			HttpClient httpClient = new DefaultHttpClient();
    			HttpGet httpGet;
    			HttpResponse httpResponse;
    			// These set the charset for request content and headers; the response is read
    			// through an InputStreamReader without a charset, so the platform default decides
    			// how the body is decoded.
    			httpClient.getParams().setParameter(AllClientPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
    			httpClient.getParams().setParameter(AllClientPNames.HTTP_ELEMENT_CHARSET, HTTP.UTF_8);
    	    	try {
    	    		httpGet = new HttpGet(url);
    				// The HTTP status code is not checked, so the body of an error reply is
    				// returned like any other.
    				httpResponse = httpClient.execute(httpGet);

    	            InputStream ins = httpResponse.getEntity().getContent();
    	            StringBuilder sb = new StringBuilder();
    	            BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
    	            String line;
    	            // readLine strips line terminators, so a multi-line body is joined with no
    	            // separator; for JSON this only drops whitespace between tokens.
    	            line = reader.readLine(); 
    	            while (line != null) {
    	            	sb.append(line);
    	                line = reader.readLine();            
    	            }
    	            // Set only after the full read; an exception midway leaves the empty string in
    	            // place.
    	            result.result = sb.toString();
    			} catch (ClientProtocolException e) {
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    			} catch (RuntimeException e) {
    				// a bad URL or an answer without a body must still release the caller
    				e.printStackTrace();
    			} finally {
    				httpClient.getConnectionManager().shutdown();
    			}
    	    	// Reached after every caught failure as well as after success, so the waiting
    	    	// caller is woken in all those cases.
    	    	synchronized (object) {
    	    		result.done = true;
    				object.notify();
    			}
    		}
    	};
		thread.start();
		synchronized (object) {
			try {
				// the request may finish before we start waiting
				while (!result.done) {
					// wait releases the lock, letting the worker enter its synchronized block and
					// call notify.
					object.wait();
				}
			} catch (InterruptedException e) {
				// If interrupted, the caller stops waiting and returns whatever result holds,
				// usually the empty string, while the worker thread carries on.
				e.printStackTrace();
			}
		}
		return result.result;
	}

	/**
	 * Fetches radioUrl and collects the source string of each element of data.playlist, in order.
	 * Any JSON error, including an empty response, stops parsing and returns the entries gathered
	 * so far, which may be none.
	 */
	public static List<String> getRadioPlaylist(String radioUrl) {
		List<String> radioPlaylist = new ArrayList<String>();
		String result = getHttpResponse(radioUrl);
		Log.d(TAG, "result = " + result);
        JSONObject playlistJSON;
        JSONArray playlistJSONArray;
        try {
            playlistJSON = new JSONObject(result);
			playlistJSONArray = playlistJSON.getJSONObject("data").getJSONArray("playlist");
            for (int i = 0; i < playlistJSONArray.length(); i++) {
            	String radioSong = ((JSONObject)playlistJSONArray.get(i)).getString("source");
            	Log.d(TAG, "getRadioPlaylist add: " + radioSong);
            	radioPlaylist.add(radioSong);
            }
        } catch (JSONException e) {
			e.printStackTrace();
		}
		return radioPlaylist;
	}
	
    /**
     * Fills the passed user from the Weibo users/show reply for its token and uid and returns the
     * same object, or null if the reply cannot be parsed or lacks any of the six fields. All six
     * values are read before the first setter, so on failure the passed object is left unchanged.
     */
    public static User getWeiboUserInfo(User user) {
        // Token and uid are appended to the query without encoding.
        String gsonString = RESTClient.getHttpResponse("https://api.weibo.com/2/users/show.json?access_token=" + user.getToken() + "&uid=" + user.getUid());
        try {
            JSONTokener jsonParser = new JSONTokener(gsonString);
            // nextValue returns whatever JSON value starts the body; the cast assumes it is an
            // object.
            JSONObject userJSON = (JSONObject) jsonParser.nextValue();
            String name = userJSON.getString("name");
            String screenName = userJSON.getString("screen_name");
            String image = userJSON.getString("avatar_hd");
            String profileImageUrl = userJSON.getString("profile_image_url");
            String avatarLarge = userJSON.getString("avatar_large");
            String gender = userJSON.getString("gender");
            Log.d(TAG, "name = " + name);
            Log.d(TAG, "screen_name = " + screenName);
            user.setName(name);
            user.setNickName(screenName);
            user.setImage(image);
            user.setProfileImageUrl(profileImageUrl);
            user.setAvatarLarge(avatarLarge);
            user.setGender(gender);
        } catch (JSONException e) {
            user = null;
            e.printStackTrace();
        }
        return user;
	}
	
    /**
     * Reports the login to the backend and, on state 0, stores the returned local token, the
     * current time as last local login and the local user id in user. Returns null for a non-zero
     * state or a parse error. The token and time are set before user.id is read, so a reply
     * without the user object still leaves them on the passed object although null is returned.
     */
    public static User reportWeiboLoginInfo(User user) {
    	Log.d(TAG, "reportWeiboLoginInfo");
        String cmd = "http://api.alarmservice.example:48080/1/thirdparty/weibo/reportlogin.do?seq=11122233&version=1.0&accessToken=" + user.getToken() + "&id=" + user.getUid() + "&idstr="+ Utils.String2UTF8(user.getName()) + "&screenName=" + Utils.String2UTF8(user.getNickName()) + "&expiresIn=" + Long.toString(user.getExpiredTime()) + "&deviceId=" + Utils.String2UTF8(user.getDevice());
        String gsonString = RESTClient.getHttpResponse(cmd);
        try {
            int status = (new JSONObject(gsonString)).getInt("state");
            // A state of 0 is the success test used by every backend call in this class; an empty
            // or non-JSON body throws in the line above and ends in the catch.
            if (status != 0) {
            	Log.e(TAG, "status = " + status);
            	user = null;
            } else {
            	// The body is parsed a second time here rather than reusing the first JSONObject.
            	JSONObject dataJSON = (new JSONObject(gsonString)).getJSONObject("content").getJSONObject("data");
            	String localToken = dataJSON.getString("token");
            	user.setLocalToken(localToken);
            	user.setLastLocalLoginTime(System.currentTimeMillis());
            	JSONObject userJSON = dataJSON.getJSONObject("user");
            	int localId = userJSON.getInt("id");
            	user.setLocalId(localId);
                Log.d(TAG, "reportWeiboLoginInfo - localId = " + localId);
            }
        } catch (JSONException e) {
            user = null;
            e.printStackTrace();
        }
        return user;
    }
    
    /**
     * Sends the user's profile fields with the local token obtained by reportWeiboLoginInfo;
     * returns 0 on state 0 and -1 on any other state or parse failure, leaving user unchanged.
     */
    public static int reportUserInfo(User user) {
    	int result = -1;
    	Log.d(TAG, "reportUserInfo");
        String cmd = "http://api.alarmservice.example:48080/1/thirdparty/weibo/reportinfo.do?seq=11122233&version=1.0&token=" + user.getLocalToken() + "&name=" + Utils.String2UTF8(user.getName()) + "&screenName=" + Utils.String2UTF8(user.getNickName()) + "&profileImageUrl=" + Utils.String2UTF8(user.getProfileImageUrl()) + "&avatarLarge=" + Utils.String2UTF8(user.getAvatarLarge()) + "&gender=" + Utils.String2UTF8(user.getGender()) + "&deviceId=" + Utils.String2UTF8(user.getDevice());
        String gsonString = RESTClient.getHttpResponse(cmd);
        Log.d(TAG, "reportUserInfo - result = " + gsonString);
        try {
            int status = (new JSONObject(gsonString)).getInt("state");
            if (status != 0) {
            	Log.e(TAG, "status = " + status);
            } else {
            	result = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Asks the backend which account is bound to this user and copies its id, name, phone,
     * nickname and image URL into user. The id arrives as a string and goes through
     * Integer.parseInt, whose NumberFormatException is not a JSONException and is not caught here.
     * Setters run field by field, so a missing later field returns null after earlier fields are
     * already set.
     */
    public static User getBindedUserInfo(User user) {
    	Log.d(TAG, "getBindedUserInfo");
        String cmd = "http://api.alarmservice.example:48080/1/user/relateuser.do?seq=11122233&version=1.0&token=" + user.getLocalToken() + "&deviceId=" + Utils.String2UTF8(user.getDevice());
        String gsonString = RESTClient.getHttpResponse(cmd);
        Log.d(TAG, "getBindedUserInfo - result = " + gsonString);
        try {
            int status = (new JSONObject(gsonString)).getInt("state");
            if (status != 0) {
            	Log.e(TAG, "status = " + status);
            	user = null;
            } else {
            	JSONObject userJSON = (new JSONObject(gsonString)).getJSONObject("content").getJSONObject("data").getJSONObject("user");
            	user.setBindUserId(Integer.parseInt(userJSON.getString("id")));
            	user.setBindUserName(userJSON.getString("name"));
            	user.setBindUserPhone(userJSON.getString("phone"));
            	user.setBindUserNickName(userJSON.getString("nickName"));
            	user.setBindUserProfileImageUrl(userJSON.getString("profileImageUrl"));
            }
        } catch (JSONException e) {
            user = null;
            e.printStackTrace();
        }
        return user;
    }
    
    /**
     * Requests a bind code for the given local token and device and returns
     * content.data.bindCode.code, or an empty string for a non-zero state or parse failure.
     */
    public static String getBindCode(String localToken, String device) {
    	String result = "";
    	Log.d(TAG, "getBindCode");
        String cmd = "http://api.alarmservice.example:48080/1/user/getbindcode.do?seq=11122233&version=1.0&token=" + localToken + "&deviceId=" + Utils.String2UTF8(device);
        String gsonString = RESTClient.getHttpResponse(cmd);
        Log.d(TAG, "getBindCode - result = " + gsonString);
        try {
            int status = (new JSONObject(gsonString)).getInt("state");
            if (status != 0) {
            	Log.e(TAG, "status = " + status);
            } else {
            	JSONObject bindCodeJSON = (new JSONObject(gsonString)).getJSONObject("content").getJSONObject("data").getJSONObject("bindCode");
            	result = bindCodeJSON.getString("code");
            	Log.d(TAG, "getBindCode - bindCode = " + result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Submits bindCode and on success copies the bound account's details into user. All five
     * values are read before any setter, so a failed parse returns null with user unchanged. The
     * code is appended to the URL without encoding.
     */
    public static User bindUser(User user, String bindCode) {
    	Log.d(TAG, "bindUser");
        String cmd = "http://api.alarmservice.example:48080/1/user/bindapply.do?seq=11122233&version=1.0&token=" + user.getLocalToken() + "&code=" + bindCode + "&deviceId=" + Utils.String2UTF8(user.getDevice());
        String gsonString = RESTClient.getHttpResponse(cmd);
        Log.d(TAG, "bindUser - result = " + gsonString);
        try {
            int status = (new JSONObject(gsonString)).getInt("state");
            if (status != 0) {
            	Log.e(TAG, "status = " + status);
            	user = null;
            } else {
            	JSONObject userJSON = (new JSONObject(gsonString)).getJSONObject("content").getJSONObject("data").getJSONObject("user");
            	int bindUserId = userJSON.getInt("id");
            	String bindUserName = userJSON.getString("name");
            	String bindUserPhone = userJSON.getString("phone");
            	String bindUserNickName = userJSON.getString("nickName");
            	String bindUserProfileImageUrl = userJSON.getString("profileImageUrl");
            	user.setBindUserId(bindUserId);
            	user.setBindUserName(bindUserName);
            	user.setBindUserNickName(bindUserNickName);
            	user.setBindUserPhone(bindUserPhone);
            	user.setBindUserProfileImageUrl(bindUserProfileImageUrl);
            	
            	Log.d(TAG, "getBindCode - bindUserId = " + bindUserId);
            	Log.d(TAG, "getBindCode - bindUserName = " + bindUserName);
            }
        } catch (JSONException e) {
            user = null;
            e.printStackTrace();
        }
        return user;
    }
    
    /**
     * Asks the backend to remove the binding; on success only the bound id and name are reset, to
     * 0 and an empty string, while phone, nickname and image URL keep their values. Returns null
     * on a non-zero state or parse error.
     */
    public static User unbindUser(User user) {
    	Log.d(TAG, "unbindUser");
        String cmd = "http://api.alarmservice.example:48080/1/user/unbind.do?seq=11122233&version=1.0&token=" + user.getLocalToken() + "&deviceId=" + Utils.String2UTF8(user.getDevice());
        String gsonString = RESTClient.getHttpResponse(cmd);
        Log.d(TAG, "unbindUser - result = " + gsonString);
        try {
            int status = (new JSONObject(gsonString)).getInt("state");
            if (status != 0) {
            	Log.e(TAG, "status = " + status);
            	user = null;
            } else {
            	user.setBindUserId(0);
            	user.setBindUserName("");
            }
        } catch (JSONException e) {
            user = null;
            e.printStackTrace();
        }
        return user;
    }
    
    /**
     * Registers a recording by its source URL, name and description and returns the new record's
     * id as a string, or an empty string on failure.
     */
    public static String getRecordMusicId(String token, String deviceId, String musicUrl, String musicName, String musicDescription) {
    	String result = "";
		String cmd = "http://api.alarmservice.example:48080/1/record/add.do?seq=11122233&version=1.0&token=" + token + "&deviceId=" + Utils.String2UTF8(deviceId) + "&source=" + Utils.String2UTF8(musicUrl) + "&name=" + Utils.String2UTF8(musicName) + "&description=" + Utils.String2UTF8(musicDescription);
		String gsonString = RESTClient.getHttpResponse(cmd);
		Log.d(TAG, "getRecordMusicId - result = " + gsonString);
        try {
            int status = (new JSONObject(gsonString)).getInt("state");
            if (status != 0) {
            	Log.e(TAG, "status = " + status);
            } else {
            	JSONObject recordJSON = (new JSONObject(gsonString)).getJSONObject("content").getJSONObject("data").getJSONObject("record");
            	result = recordJSON.getString("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Fetches an upload token from content.data.token and returns an empty string on failure;
     * unlike the other backend calls it does not log the raw reply.
     */
    public static String getUploadToken(String token, String deviceId) {
    	String result = "";
		String cmd = "http://api.alarmservice.example:48080/1/cloud/uploadtoken/pub.do?seq=11122233&version=1.0&token=" + token + "&deviceId=" + Utils.String2UTF8(deviceId);
		String gsonString = RESTClient.getHttpResponse(cmd);
        try {
            int status = (new JSONObject(gsonString)).getInt("state");
            if (status != 0) {
            	Log.e(TAG, "status = " + status);
            } else {
            	JSONObject dataJSONObject = (new JSONObject(gsonString)).getJSONObject("content").getJSONObject("data");
            	result = dataJSONObject.getString("token");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

	/**
	 * Sends one alarm for the bound user and returns 0 on state 0, otherwise -1. No request is
	 * made when alarm is null, no user is bound, or the encoded rings list comes back empty.
	 */
	public static int sendAlarm(Alarm alarm) {
		int result = -1;
		Log.d(TAG, "sendAlarm");
		
		if (alarm == null) {
        	Log.d(TAG, "sendAlarm failed since alarm is invalid");
    		return result;
		}
        
		if (!UserManager.getInstance().isBinded()) {
        	Log.d(TAG, "sendAlarm failed since user is not binded");
    		return result;
		}
		// Taken as non-null once isBinded is true; its local token and device go into the query.
		User user = UserManager.getInstance().getUser();
         
		final StringBuilder cmdBuilder = new StringBuilder();
		cmdBuilder.append("http://api.alarmservice.example:48080");
		cmdBuilder.append("/1/alarm/setalarm.do?");
		cmdBuilder.append("version="); cmdBuilder.append("1.0");
		cmdBuilder.append("&token="); cmdBuilder.append(user.getLocalToken());
		cmdBuilder.append("&deviceId="); cmdBuilder.append(Utils.String2UTF8(user.getDevice()));
		cmdBuilder.append("&summary="); cmdBuilder.append(Utils.String2UTF8(alarm.getDescription()));
		// clock is the four-digit year, then month, day, hour and minute padded to two digits,
		// then three zeros; Calendar months start at 0, hence the +1. For month 3, day 9 and an
		// alarm at 7:05 the text after the year is 03090705000.
		cmdBuilder.append("&clock="); 
			// The date part always comes from the device's current time; only hour and minute come
			// from the alarm.
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = alarm.getHour();
			int minute = alarm.getMinute();
				cmdBuilder.append(year);
				if (month < 10) {
					cmdBuilder.append("0");
				}
				cmdBuilder.append(month);
				if (day < 10) {
					cmdBuilder.append("0");
				}
				cmdBuilder.append(day);
				if (hour < 10) {
					cmdBuilder.append("0");
				}
				cmdBuilder.append(hour);
				if (minute < 10) {
					cmdBuilder.append("0");
				}
				cmdBuilder.append(minute);
				cmdBuilder.append("000");
		// one bit per repeat day, day 1 in the lowest bit
		int period = 0;
		{
			// contains looks for the digit anywhere in the string, so separators are ignored:
			// "1,3,5" sets bits 0, 2 and 4, giving period 1 + 4 + 16 = 21.
			String daysOfWeekStr = alarm.getRepeatDaysOfWeek();
			if (daysOfWeekStr.contains("1"))
				period |= 1 << 0;
			if (daysOfWeekStr.contains("2"))
				period |= 1 << 1;
			if (daysOfWeekStr.contains("3"))
				period |= 1 << 2;
			if (daysOfWeekStr.contains("4"))
				period |= 1 << 3;
			if (daysOfWeekStr.contains("5"))
				period |= 1 << 4;
			if (daysOfWeekStr.contains("6"))
				period |= 1 << 5;
			if (daysOfWeekStr.contains("7"))
				period |= 1 << 6;
		}
		cmdBuilder.append("&period="); cmdBuilder.append(Integer.toString(period));
		{
			// Builds a bracketed list such as [{resourceId:42,type:song}], with keys and values
			// written without quotes.
			List<String> ringIdAndTypes = alarm.getMusicsWithIdAndType();
			StringBuilder ringIdAndTypeBuilder = new StringBuilder();
			ringIdAndTypeBuilder.append("[");
			boolean isFirst = true;
			for (String idAndType : ringIdAndTypes) {
				Log.d(TAG, "idAndType = " + idAndType);
				// entries look like "<id>_<musicType>"
				String[] parts = idAndType.split("_");
				// Each entry must hold an underscore followed by an integer; otherwise the array
				// index or parseInt throws, and nothing in this method catches it.
				String id = parts[0];
				int musicType = Integer.parseInt(parts[1]);
				// A music type matching none of the four constants leaves type empty, producing
				// "type:" with no value.
				String type = "";
				if (musicType == Music.TYPE_LOCAL) {
					type = "song";
				} else if (musicType == Music.TYPE_RECORD) {
					type = "2005";
				} else if (musicType == Music.TYPE_RADIO) {
					type = "radio";
				} else if (musicType == Music.TYPE_LIVE) {
					type = "live";
				}
				// isFirst puts a comma between entries but not before the first; an empty list
				// yields [].
				if (!isFirst) {
					ringIdAndTypeBuilder.append(",");
				}
				isFirst = false;
				ringIdAndTypeBuilder.append("{");
				ringIdAndTypeBuilder.append("resourceId:"); ringIdAndTypeBuilder.append(id);
				ringIdAndTypeBuilder.append(",");
				ringIdAndTypeBuilder.append("type:"); ringIdAndTypeBuilder.append(type);
				ringIdAndTypeBuilder.append("}");
			}
			ringIdAndTypeBuilder.append("]");
			// An empty result from String2UTF8 is taken as a failed encoding, and the alarm is not
			// sent.
			String rings = Utils.String2UTF8(ringIdAndTypeBuilder.toString());
			if (rings.equals("")) {
				Log.d(TAG, "URLEncoder.encode rings failed");
				return result;
			}
			cmdBuilder.append("&rings="); cmdBuilder.append(rings);
		}
		String cmd = cmdBuilder.toString();
		String gsonString = RESTClient.getHttpResponse(cmd);
		Log.d(TAG, "sendAlarm - result = " + gsonString);
        try {
        	JSONObject resultJSON = new JSONObject(gsonString);
            int status = resultJSON.getInt("state");
            if (status != 0) {
            	Log.e(TAG, "status = " + status);
            } else {
            	result = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
	}

}
