/*
 * Callbacks reporting the outcome of authentication, of fetching user info, and of reporting login
 * and user info locally, plus one for common errors.
 */
package com.obvolia.musicalarm;

public interface LoginStatusListener {

	void onAuthenticationCancelled();

	void onAuthenticationDone(String snsType, String openId, long expireTime);

	void onAuthenticationFailed(int errorCode);

	void onCommonErrors();

	void onGetUserInfoDone();

	void onGetUserInfoFailed();

	void onLocalReportLoginDone(String snsType);

	void onLocalReportLoginFailed(int errorCode);

	void onLocalReportUserInfoDone();

	void onLocalReportUserInfoFailed();

}
