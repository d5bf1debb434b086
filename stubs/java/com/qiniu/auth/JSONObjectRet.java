// Stand-in for the Qiniu upload SDK's result callback, used by the working IO.putFile replacement.
package com.qiniu.auth;

import org.json.JSONObject;

public abstract class JSONObjectRet {
	public abstract void onSuccess(JSONObject obj);

	public abstract void onFailure(Exception ex);

	public void onProcess(long current, long total) {
	}
}
