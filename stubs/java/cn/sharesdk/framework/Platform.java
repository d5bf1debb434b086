// Stand-in for the ShareSDK platform: share() logs the platform and what is shared, and sends nothing.
package cn.sharesdk.framework;

import android.util.Log;

public class Platform {
	private static final String TAG = "ShareSDK";

	private String mName;

	Platform(String name) {
		mName = name;
	}

	/**
	 * Unlike ShareSDK, no PlatformActionListener is ever called back, so callers get no completion
	 * or error.
	 */
	public void share(ShareParams sp) {
		Log.i(TAG, "share " + mName + ": type=" + sp.mShareType + " title=" + sp.mTitle + " titleUrl=" + sp.mTitleUrl
				+ " text=" + sp.mText + " url=" + sp.mUrl + " imageUrl=" + sp.mImageUrl + " musicUrl=" + sp.mMusicUrl);
	}

	public static class ShareParams {
		private int mShareType;
		private String mTitle;
		private String mTitleUrl;
		private String mText;
		private String mUrl;
		private String mImageUrl;
		private String mMusicUrl;

		public void setShareType(int shareType) {
			mShareType = shareType;
		}

		public void setTitle(String title) {
			mTitle = title;
		}

		public void setTitleUrl(String titleUrl) {
			mTitleUrl = titleUrl;
		}

		public void setText(String text) {
			mText = text;
		}

		public void setUrl(String url) {
			mUrl = url;
		}

		public void setImageUrl(String imageUrl) {
			mImageUrl = imageUrl;
		}

		public void setMusicUrl(String musicUrl) {
			mMusicUrl = musicUrl;
		}
	}
}
