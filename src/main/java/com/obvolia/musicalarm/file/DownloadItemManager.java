/*
 * Treats the download records in the database as a queue, shared through one lazily created
 * instance. Every call re-reads the full list from DownloadDatabaseOperator, and items are matched
 * by url and path, so matching never depends on the id field.
 */
package com.obvolia.musicalarm.file;

import com.obvolia.musicalarm.db.DownloadDatabaseOperator;

import java.util.List;

class DownloadItemManager {

	private static DownloadItemManager INSTANCE;
	private DownloadDatabaseOperator mDbOperator;
	
	private DownloadItemManager() {
		mDbOperator = DownloadDatabaseOperator.getInstance();
	}
	
	public static DownloadItemManager getInstance() {
		if(INSTANCE == null) {
			synchronized(DownloadItemManager.class) {
				if(INSTANCE == null) {
					INSTANCE = new DownloadItemManager();
				}
			}
		}
		
		return INSTANCE;
	}
	
	
	public void offer(DownloadItem item) {
		mDbOperator.insertDownloadItem(item);
	}
	
	/**
	 * Only peeks: the first listed item stays stored until remove is called, so repeated polls
	 * return the same item.
	 */
	public DownloadItem poll() {
		List<DownloadItem> list = mDbOperator.getAllDownloadItems();
		return (list.size() == 0 ? null : list.get(0));
	}

	/**
	 * Deletes just the first record whose url and path both match and returns it, or returns null
	 * when none matches.
	 */
	public DownloadItem remove(String url, String path) {
		List<DownloadItem> list = mDbOperator.getAllDownloadItems();
		for(DownloadItem item : list) {
			if(item.url.equals(url) && item.path.equals(path)) {
				mDbOperator.removeDownloadItem(item);
				return item;
			}
		}
		
		return null;
	}
	
	public DownloadItem remove(DownloadItem item) {
		return remove(item.url, item.path);
	}
	
	public boolean contains(DownloadItem item) {
		List<DownloadItem> list = mDbOperator.getAllDownloadItems();
		for(DownloadItem eachItem : list) {
			if(eachItem.url.equals(item.url) && eachItem.path.equals(item.path)) {
				return true;
			}
		}
		return false;
	}
}
