/*
 * Keeps the single current User in memory, mirrored in the database through UserDatabaseOperator.
 * The lazily created singleton loads the first stored user, if any, when it is built. setUser
 * inserts when nothing is held and updates otherwise, and mUser is replaced only when the database
 * call returns 0. deleteUser clears it, and isLoginNeeded and isBinded read it.
 */
package com.obvolia.musicalarm.user;

import android.util.Log;

import com.obvolia.musicalarm.db.UserDatabaseOperator;

import java.util.List;

public class UserManager {
    /**
     * volatile so that the double-checked creation in getInstance makes the fully built manager
     * visible to other threads.
     */
    private static volatile UserManager INSTANCE = null;

    private static final String TAG = UserManager.class.getSimpleName();

    private User mUser = null;
    private UserDatabaseOperator mUserDbOperator = null;

    public static UserManager getInstance() {
        if (INSTANCE == null) {
            synchronized (UserManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UserManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Only the first row from getUsers becomes mUser; with no rows mUser stays null, so the first
     * setUser goes to insertUser.
     */
    private UserManager() {
        mUserDbOperator = UserDatabaseOperator.getInstance();
        List<User> users = mUserDbOperator.getUsers();
        if (users.size() != 0) {
            mUser = users.get(0);
        }
        Log.d(TAG, "mUser = " + mUser);
    }

    /*
    * 新建
    * Add a new user to database.
    */
    private int insertUser(User user) {
        Log.d(TAG, "insertUser");
        int ret = mUserDbOperator.insertUser(user);
        // A return of 0 counts as success, and only then does the given user become the held one.
        if (ret == 0) {
            mUser = user;
        }
        return ret;
    }

    /*
    * 删除
    * Del an existing user from database.
    */
    public int deleteUser(User user) {
        Log.d(TAG, "deleteUser");
        int ret;
        // With no user held, returns -1 and touches nothing; otherwise the held user is deleted,
        // mUser becomes null and 0 is returned.
        if (mUser == null) {
            return -1;
        }
        mUserDbOperator.deleteUser(mUser);
        ret = 0;
        mUser = null;
        return ret;
    }

    /*
    * 更新
    * Update an existing user in database.
    */
    private int updateUser(User user) {
        Log.d(TAG, "updateUser");
        int ret = mUserDbOperator.updateUser(user);
        if (ret == 0) {
            mUser = user;
        }
        return ret;
    }

    public User getUser() {
        return mUser;
    }

    public int setUser(User user) {
        return (mUser == null) ? insertUser(user) : updateUser(user);
    }

    public boolean isLoginNeeded() {
        boolean result = true;
        if (mUser != null) {
            // An expiry earlier than now means login is needed even when a local id and token are
            // present.
            if (mUser.getExpiredTime() < System.currentTimeMillis()) {
                Log.d(TAG, "getExpiredTime < currentTimeMillis");
            }
            else if (mUser.getLocalId()!= 0 && !mUser.getLocalToken().equals("")) {
                result = false;
            }
            else {
                Log.d(TAG, "getLocalId or getLocalToken = 0");
            }
        }
        return result;
    }

    public boolean isBinded() {
        boolean result = false;
        if (mUser != null) {
            if (mUser.getBindUserId() != 0) {
                result = true;
            }
        }
        return result;
    }
}
