/*
 * Pairs a download url with its target path; equality and the stored ContentValues use only these
 * two fields, so id is neither compared nor written.
 */
package com.obvolia.musicalarm.file;

import android.content.ContentValues;

public class DownloadItem {
	public String url;
	public String path;
	
	public int id;
	
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("path", path);
		return values;
	}
	
	@Override
	public boolean equals(Object o) {
		DownloadItem item = null;
		if(o instanceof DownloadItem) {
			item = (DownloadItem) o;
		}
		return (item != null && url.equals(item.url) && path.equals(item.path));
	}
}
