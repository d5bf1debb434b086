/*
 * Runs a persistent download queue one item at a time on a DownloadTask thread and relays
 * progress, completion, failure and deletion to registered listeners. downloadFile queues an item
 * and starts a task when none is running; the task's callback then removes or rotates its item and
 * runNextDownloadTask starts the following one. The instance monitor guards the queue,
 * mDownloadTask and mDownloadEnabled, while mObserverLock separately guards the listener list.
 */
package com.obvolia.musicalarm.file;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManager implements FileDownloader.DownloadProgressObserver {

	private static final String TAG = FileManager.class.getSimpleName();
	
	private static FileManager INSTANCE;
	
	private DownloadTask mDownloadTask = null;
	private List<FileManagerListener> mObservers;
	private DownloadItemManager mQueueDownloadItem;
	
	private boolean mDownloadEnabled = true;
	private Object mObserverLock = new Object();
	
	private FileManager() {
		mObservers = new ArrayList<FileManagerListener>();
		mQueueDownloadItem = DownloadItemManager.getInstance();
	}
	
	/**
	 * Starts a task for the first queued item without removing it from the queue; on an empty
	 * queue it interrupts and drops any task reference. While downloading is disabled it does
	 * nothing.
	 */
	private synchronized void runNextDownloadTask() {
		if(!mDownloadEnabled) {
			return;
		}
		
		Log.d(TAG, "runNextDownloadTask");
		DownloadItem item = mQueueDownloadItem.poll();
		if(item == null) {
			if(mDownloadTask != null) {
				mDownloadTask.interrupt();
			}
			mDownloadTask = null;
		}
		else {
			mDownloadTask = new DownloadTask();
			mDownloadTask.url = item.url;
			mDownloadTask.path = item.path;
			mDownloadTask.start();
		}
	}
	
	private void onDownloadDone(String url, String path) {
		Log.d(TAG, "onDownloadDone");
		synchronized(mObserverLock) {
			for(FileManagerListener item : mObservers) {
				item.onFileDownloadDone(url, path);
			}
		}
		// The finished item must leave the queue before runNextDownloadTask polls, or the same
		// item would be downloaded again.
		synchronized(this) {
			mQueueDownloadItem.remove(url, path);
		}
		runNextDownloadTask();
	}
	
	/**
	 * Listeners receive only the url. With a single queued item, that item waits for the next
	 * enableDownload or downloadFile.
	 */
	private void onDownloadFailed(String url, String path) {
		Log.d(TAG, "onDownloadFailed");
		synchronized(mObserverLock) {
			for(FileManagerListener item : mObservers) {
				item.onFileDownloadFailed(url);
			}
		}
		
		// move the failed item to the end of the queue, unless it was cancelled meanwhile
		synchronized(this) {
			if(mQueueDownloadItem.remove(url, path) != null) {
				DownloadItem item = new DownloadItem();
				item.url = url;
				item.path = path;
				mQueueDownloadItem.offer(item);
			}
			// With the queue [A, B] and A failing, A is moved behind B and poll returns B, so the
			// code falls through and B starts; only when the failed item still leads is the task
			// slot cleared without a restart.
			DownloadItem next = mQueueDownloadItem.poll();
			if(next != null && next.url.equals(url) && next.path.equals(path)) {
				mDownloadTask = null;
				return;
			}
		}
		runNextDownloadTask();
	}
	
	/**
	 * cancelDownloading has already removed the item and cleared mDownloadTask, so this only tells
	 * listeners, through the failure callback, and moves on to the next item.
	 */
	private void onDownloadCanceled(String url) {
		Log.d(TAG, "onDownloadCanceled");
		synchronized(mObserverLock) {
			for(FileManagerListener item : mObservers) {
				item.onFileDownloadFailed(url);
			}
		}
		
		runNextDownloadTask();
	}
	
	@Override
	public void onUpdateProgress(String url, String path, int total, int progress) {
		synchronized(mObserverLock) {
			for(FileManagerListener item : mObservers) {
				item.onFileDownloadProgress(url, path, total, progress);
			}
		}
	}
	
	public static FileManager getInstance() {
		if(INSTANCE == null) {
			synchronized(FileManager.class) {
				if(INSTANCE == null) {
					INSTANCE = new FileManager();
				}
			}
		}
		
		return INSTANCE;
	}
	
	public void insertObserver(FileManagerListener listener) {
		if(listener != null) {
			synchronized(mObserverLock) {
				mObservers.add(listener);
			}
		}
	}
	
	public void removeObserver(FileManagerListener listener) {
		synchronized(mObserverLock) {
			mObservers.remove(listener);
		}
	}
	
	public static boolean isFileExsits(String path) {
		File file = new File(path);
		return file.exists();
	}
	
	/**
	 * A path that already exists is skipped without queuing anything or notifying listeners.
	 */
	public synchronized void downloadFile(String url, String path) {
		Log.d(TAG, "downloadFile - url = " + url);
		if(isFileExsits(path)) {
			Log.d(TAG, "downloadFile - already exsits: path = " + url);
		}
		else {
			DownloadItem item = new DownloadItem();
			item.url = url;
			item.path = path;
			mQueueDownloadItem.offer(item);
			if(mDownloadTask == null && mDownloadEnabled) {
				runNextDownloadTask();
			}
		}
	}

	public synchronized void deleteFile(String path) {
		Log.d(TAG, "deleteFile - path = " + path);
		File file = new File(path);
		if(file.exists()) {
			file.delete();
		}
		
		List<FileManagerListener> observers;
		// Listeners are called on a copy, so a listener may add or remove observers during
		// onFileDeleted without disturbing the loop.
		synchronized(mObserverLock) {
			observers = new ArrayList<FileManagerListener>(mObservers);
		}
		for(FileManagerListener item : observers) { 
			item.onFileDeleted(path);
		}
	}
	
	public synchronized void cancelDownloading(String url, String path) {
		Log.d(TAG, "cancelDownloading - url = " + url);
		DownloadItem item = new DownloadItem();
		item.url = url;
		item.path = path;
		// The running item is also the queue's head, so the running task is checked first.
		if(mDownloadTask != null && url.equals(mDownloadTask.url) && path.equals(mDownloadTask.path)) {
			mQueueDownloadItem.remove(item);
			// canceled is set before the interrupt so that run, seeing download return -1, reports
			// a cancellation instead of a failure.
			mDownloadTask.canceled = true;
			mDownloadTask.interrupt();
			mDownloadTask = null;
			Log.d(TAG, "mDownloadTask.interrupt");
		}
		else if(mQueueDownloadItem.contains(item)) {
			mQueueDownloadItem.remove(item);
		}
	}
	
	public synchronized void enableDownload() {
		mDownloadEnabled = true;
		if(mDownloadTask == null) {
			runNextDownloadTask();
		}
	}
	
	/**
	 * The interrupted task still runs its callback, typically onDownloadFailed, which rotates its
	 * item; runNextDownloadTask then returns at once until enableDownload is called.
	 */
	public synchronized void disableDownload() {
		mDownloadEnabled = false;
		if(mDownloadTask != null) {
			mDownloadTask.interrupt();
		}
		mDownloadTask = null;
	}
	
	/**
	 * Any exception from the download is reported as a failure, or as a cancellation after
	 * cancelDownloading.
	 */
	private class DownloadTask extends Thread {
		
		public String url;
		public String path;
		/**
		 * volatile because it is written by the thread calling cancelDownloading and read on this
		 * task's thread.
		 */
		public volatile boolean canceled = false;
		
		@Override
		public void run() {
			try {
				FileDownloader downloader = new FileDownloader(url, path, FileManager.this);
				int ret = downloader.download();
				if(ret == 0) {
					onDownloadDone(url, path);
				}
				else if(canceled) {
					onDownloadCanceled(url);
				}
				else {
					onDownloadFailed(url, path);
				}
			}
			catch(Exception e) {
				onDownloadFailed(url, path);
			}
		}	
	}
	
	/**
	 * onFileDownloadFailed also receives cancellations; the total in progress callbacks can be 0
	 * or -1 when the server gives no usable length.
	 */
	public static interface FileManagerListener {
		public void onFileDownloadProgress(String url, String path, int total, int progress);
		public void onFileDownloadDone(String url, String path);
		public void onFileDeleted(String path);
		public void onFileDownloadFailed(String url);
	}
}
