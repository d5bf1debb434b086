/*
 * Holds one user account's fields and turns them into key-value form for storage. The public
 * String constants are the keys used in both conversions, so a key's text, not its constant name,
 * is what is stored (EXPIRE_TIME is "expired_time" and USER_TYPE is "account_type"). Every setter
 * returns this, so fields can be set in one chain. getContentValues gives an android ContentValues
 * without ID, while getValueMap gives a HashMap that also holds ID. UserManager reads the expiry
 * time, local id, local token and bound user id to decide on login and binding.
 */
package com.obvolia.musicalarm.user;

import android.content.ContentValues;
import android.os.Build;

import java.util.HashMap;

public class User {
    /**
     * Keys shared by getContentValues and getValueMap; changing a value here changes the key
     * written by both, and ID is used only by getValueMap.
     */
    public static final String ID = "_id";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String UID = "uid";
    public static final String EXPIRE_TIME = "expired_time";
    public static final String USER_TYPE = "account_type";
    public static final String NAME = "name";
    public static final String NICK_NAME = "nick_name";
    public static final String IMAGE = "image";
    public static final String LOCAL_ID = "local_id";
    public static final String LOCAL_TOKEN = "local_token";
    public static final String LOCAL_TOKEN_EXPIRED_TIME = "local_token_expired_time";
    public static final String DEVICE = "device";
    public static final String LAST_LOGIN_TIME = "last_login";
    public static final String LAST_LOCAL_LOGIN_TIME = "last_local_login";
    public static final String GENDER = "gender";
    public static final String PROFILE_IMAGE_URL = "profile_image_url";
    public static final String AVATAR_LARGE = "avatar_large";

    /**
     * Keys for the bound account's details, written alongside the main account's fields.
     */
    public static final String BIND_USER_ID = "bind_user_id";
    public static final String BIND_USER_NAME = "bind_user_name";
    public static final String BIND_USER_NICK_NAME = "bind_user_nick_name";
    public static final String BIND_USER_PHONE = "bind_user_phone";
    public static final String BIND_USER_PROFILE_IMAGE_URL = "bind_user_profile_image_url";




    /**
     * The account types defined here; mType starts at ACCOUNT_TYPE_NONE (0), and setType stores
     * whatever int it is given.
     */
    public static final int ACCOUNT_TYPE_NONE = 0;
    public static final int ACCOUNT_TYPE_WEIBO = 1;
    public static final int ACCOUNT_TYPE_WEIXIN = 2;
    public static final int ACCOUNT_TYPE_QQ = 3;

    /**
     * Numbers default to 0 and strings to "", so a fresh User never holds null until a setter
     * passes one in.
     */
    private int mId = 0;
    private String mName = "";
    private String mNickName = "";
    private String mImage = "";
    private int mType = ACCOUNT_TYPE_NONE;
    private String mToken = "";
    private String mUid = "";
    /**
     * Expiry time that UserManager.isLoginNeeded compares with System.currentTimeMillis(); left at
     * 0, it is always in the past, so login stays needed.
     */
    private long mExpiredTime = 0;
    private int mLocalId = 0;
    private String mLocalToken = "";
    private long mLocalExpiredTime = 0;
    /**
     * Filled from android.os.Build.MODEL when the object is created, so a new User already carries
     * the running device's model.
     */
    private String mDevice = Build.MODEL;
    private long mLastLoginTime = 0;
    private long mLastLocalLoginTime = 0;
    private String mGender = "";
    private String mProfileImageUrl = "";
    private String mAvatarLarge = "";


    /**
     * A bind user id of 0 means not bound: UserManager.isBinded returns true only for a nonzero
     * value.
     */
    private int mBindUserId = 0;
    private String mBindUserName = "";
    private String mBindUserNickName = "";
    private String mBindUserPhone = "";
    private String mBindUserProfileImageUrl = "";



    public int getId() {
        return mId;
    }

    /**
     * Returns this so setters chain, for example new
     * User().setName("n").setType(ACCOUNT_TYPE_QQ).setUid("u").
     */
    public User setId(int id) {
        mId = id;
        return this;
    }

    public String getName() {
        return mName;
    }

    public User setName(String name) {
        mName = name;
        return this;
    }

    public String getNickName() {
        return mNickName;
    }

    public User setNickName(String nickName) {
        mNickName = nickName;
        return this;
    }

    public String getImage() {
        return mImage;
    }

    public User setImage(String image) {
        mImage = image;
        return this;
    }

    public int getType() {
        return mType;
    }

    public User setType(int type) {
        mType = type;
        return this;
    }

    public String getToken() {
        return mToken;
    }

    public User setToken(String token) {
        mToken = token;
        return this;
    }

    public String getUid() {
        return mUid;
    }

    public User setUid(String uid) {
        mUid = uid;
        return this;
    }

    public long getExpiredTime() {
        return mExpiredTime;
    }

    public User setExpiredTime(long expired) {
        mExpiredTime = expired;
        return this;
    }

    public int getLocalId() {
        return mLocalId;
    }

    public User setLocalId(int id) {
        mLocalId = id;
        return this;
    }

    /**
     * Checked together with getLocalId in UserManager.isLoginNeeded: an unexpired user still needs
     * login unless the local id is nonzero and this token is not "".
     */
    public String getLocalToken() {
        return mLocalToken;
    }

    public User setLocalToken(String localToken) {
        mLocalToken = localToken;
        return this;
    }

    public long getLocalExpiredTime() {
        return mLocalExpiredTime;
    }

    public User setLocalExpiredTime(long expired) {
        mLocalExpiredTime = expired;
        return this;
    }

    public String getDevice() {
        return mDevice;
    }

    public User setDevice(String device) {
        mDevice = device;
        return this;
    }

    public long getLastLoginTime() {
        return mLastLoginTime;
    }

    public User setLastLoginTime(long time) {
        mLastLoginTime = time;
        return this;
    }

    /**
     * Getter for mLastLocalLoginTime; its setter is setLastLocalLoginTime.
     */
    public long getLocalLastLoginTime() {
        return mLastLocalLoginTime;
    }

    public User setLastLocalLoginTime(long time) {
        mLastLocalLoginTime = time;
        return this;
    }

    public String getGender() {
        return mGender;
    }

    public User setGender(String gender) {
        mGender = gender;
        return this;
    }

    public String getProfileImageUrl() {
        return mProfileImageUrl;
    }

    public User setProfileImageUrl(String profileImageUrl) {
        mProfileImageUrl = profileImageUrl;
        return this;
    }

    public String getAvatarLarge() {
        return mAvatarLarge;
    }

    public User setAvatarLarge(String avatarLarge) {
        mAvatarLarge = avatarLarge;
        return this;
    }







    public int getBindUserId() {
        return mBindUserId;
    }


    public User setBindUserId(int id) {
        mBindUserId = id;
        return this;
    }

    public String getBindUserName() {
        return mBindUserName;
    }

    public User setBindUserName(String name) {
        mBindUserName= name;
        return this;
    }

    public String getBindUserNickName() {
        return mBindUserNickName;
    }

    public User setBindUserNickName(String name) {
        mBindUserNickName= name;
        return this;
    }

    /**
     * Returns mBindUserPhone; the matching setter is setBindUserPhone.
     */
    public String getBindPhone() {
        return mBindUserPhone;
    }

    public User setBindUserPhone(String phone) {
        mBindUserPhone= phone;
        return this;
    }

    public String getBindProfileImageUrl() {
        return mBindUserProfileImageUrl;
    }

    public User setBindUserProfileImageUrl(String url) {
        mBindUserProfileImageUrl= url;
        return this;
    }






    /**
     * Writes every field except mId under its key constant; ints and longs keep their Java types
     * in the ContentValues, for example mExpiredTime goes in as a long under "expired_time".
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(User.ACCESS_TOKEN, mToken);
        cv.put(User.UID, mUid);
        cv.put(User.EXPIRE_TIME, mExpiredTime);
        cv.put(User.USER_TYPE, mType);
        cv.put(User.NAME, mName);
        cv.put(User.NICK_NAME, mNickName);
        cv.put(User.IMAGE, mImage);
        cv.put(User.LOCAL_ID, mLocalId);
        cv.put(User.LOCAL_TOKEN, mLocalToken);
        cv.put(User.LOCAL_TOKEN_EXPIRED_TIME, mLocalExpiredTime);
        cv.put(User.DEVICE, mDevice);
        cv.put(User.LAST_LOGIN_TIME, mLastLoginTime);
        cv.put(User.LAST_LOCAL_LOGIN_TIME, mLastLocalLoginTime);
        cv.put(User.GENDER, mGender);
        cv.put(User.PROFILE_IMAGE_URL, mProfileImageUrl);
        cv.put(User.AVATAR_LARGE, mAvatarLarge);

        cv.put(User.BIND_USER_ID, mBindUserId);
        cv.put(User.BIND_USER_NAME, mBindUserName);
        cv.put(User.BIND_USER_NICK_NAME, mBindUserNickName);
        cv.put(User.BIND_USER_PHONE, mBindUserPhone);
        cv.put(User.BIND_USER_PROFILE_IMAGE_URL, mBindUserProfileImageUrl);
        return cv;
    }

    /**
     * Same keys and values as getContentValues plus ID mapped to mId, with numbers boxed as
     * Integer or Long inside the Object map.
     */
    public HashMap<String, Object> getValueMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(ID, mId);
        map.put(ACCESS_TOKEN, mToken);
        map.put(UID, mUid);
        map.put(EXPIRE_TIME, mExpiredTime);
        map.put(USER_TYPE, mType);
        map.put(NAME, mName);
        map.put(NICK_NAME, mNickName);
        map.put(IMAGE, mImage);
        map.put(LOCAL_ID, mLocalId);
        map.put(LOCAL_TOKEN, mLocalToken);
        map.put(LOCAL_TOKEN_EXPIRED_TIME, mLocalExpiredTime);
        map.put(DEVICE, mDevice);
        map.put(LAST_LOGIN_TIME, mLastLoginTime);
        map.put(LAST_LOCAL_LOGIN_TIME, mLastLocalLoginTime);
        map.put(GENDER, mGender);
        map.put(PROFILE_IMAGE_URL, mProfileImageUrl);
        map.put(AVATAR_LARGE, mAvatarLarge);

        map.put(BIND_USER_ID, mBindUserId);
        map.put(BIND_USER_NAME, mBindUserName);
        map.put(BIND_USER_NICK_NAME, mBindUserNickName);
        map.put(BIND_USER_PHONE, mBindUserPhone);
        map.put(BIND_USER_PROFILE_IMAGE_URL, mBindUserProfileImageUrl);
        return map;
    }
}
