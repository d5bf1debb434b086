/*
 * Keeps the single in-memory list of Music entries, loaded once from the database, and keeps list
 * and database in step as entries are added or deleted. Adding a LOCAL entry queues its file
 * download through FileManager, and deleting one removes the file or cancels the download.
 * Download progress reported by FileManager is matched to an entry and forwarded to the registered
 * observers. Public methods synchronize on the instance, and add and delete results reach
 * observers while that lock is held.
 */
package com.obvolia.musicalarm;

import android.util.Log;

import com.obvolia.musicalarm.db.MusicDatabaseOperator;
import com.obvolia.musicalarm.file.FileManager;
import com.obvolia.musicalarm.utils.Configuration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MusicManager implements FileManager.FileManagerListener
{
    private static final String TAG = MusicManager.class.getSimpleName();

    /**
     * Observers are told about add and delete results from inside the manager's lock and about
     * progress from outside it.
     */
    public static interface MusicManagerListener
    {
        // Notify that new music has been added.
        public void onMusicAdded(Music music);

        // Downloading progress
        public void onMusicDownloadingProgress(Music music, int totalLength, int downloadingLength);

        // Notify that failed to add new music.
        public void onMusicAddFailed(Music music);

        // Notify that new music has been deleted.
        public void onMusicDeleted(Music music);

        // Notify that failed to delete new music.
        public void onMusicDeleteFailed(Music music);
    }

    // MusicManager instance
    private static MusicManager INSTANCE = null;

    // Internal database operator, since the MusicDatabaseOperator is a singleton, no need to release it.
    private MusicDatabaseOperator mDbOperator = MusicDatabaseOperator.getInstance();

    // All the musics are here
    private List<Music> mListMusic = new ArrayList<Music>();

    // Listeners
    private List<MusicManagerListener> mListenerList;

    private MusicManager()
    {
        // Read musics from database
        mListMusic = mDbOperator.getMusics();
        mDbOperator = MusicDatabaseOperator.getInstance();

        mListenerList = new ArrayList<MusicManagerListener>();

        // MusicManager is a observer of FileManager
        FileManager.getInstance().insertObserver(this);
    }

    public static MusicManager getInstance()
    {
        // Double-checked locking on the class creates the single instance on first use.
        if (INSTANCE == null)
        {
            synchronized (MusicManager.class)
            {
                if (INSTANCE == null)
                {
                    INSTANCE = new MusicManager();
                }
            }
        }
        return INSTANCE;
    }

    public synchronized void insertObserver(MusicManagerListener observer)
    {
        mListenerList.add(observer);
    }

    public synchronized void removeObserver(MusicManagerListener observer)
    {
        mListenerList.remove(observer);
    }

    public synchronized List<Music> getMusics()
    {
        // Returns the internal list itself, not a copy, so later adds and deletes show through it.
        return mListMusic;
    }

    public synchronized Music getMusic(int id)
    {
        Iterator<Music> iterator = mListMusic.iterator();
        while (iterator.hasNext())
        {
            Music music = iterator.next();
            if (music.getId() == id)
            {
                return music;
            }
        }
        return null;
    }

    public synchronized Music getMusicByIdAndType(String idAndType)
    {
        // Linear scan that returns the first match or null; fromJson uses it to reuse stored
        // integer ids.
        Iterator<Music> iterator = mListMusic.iterator();
        while (iterator.hasNext())
        {
            Music music = iterator.next();
            if (music.getMusicIdAndType().equals(idAndType))
            {
                return music;
            }
        }
        return null;
    }

    public synchronized void addMusic(Music music)
    {
        // Skips null and duplicate entries, sets the image path, queues a download for LOCAL, then
        // inserts into the database. A nonzero insert result counts as failure: the download is
        // withdrawn, observers get onMusicAddFailed and the list stays unchanged.
        Log.d(TAG, "addMusic - " + music);

        if (music == null)
        {
            return;
        }

        // 1. If the music is already exists in the memory, return.
        if (isMusicExsits(music))
        {
            Log.d(TAG, "Already exists - " + music);
            return;
        }
        Log.d(TAG, "new music");

        // 2. Get the image file Path if there is
        if (music.getType() != Music.TYPE_RECORD)
        {
            // E.g. music id "42" gives "<image root>/42.jpg"; recordings keep their own image
            // path.
            String imagePath = Configuration.getImageRootDir() + "/" + music.getMusicId() + ".jpg";
            music.setImagePath(imagePath);
        }

        // 3. Insert into downloading queue if it's a local music
        if (music.getType() == Music.TYPE_LOCAL)
        {
            Log.d(TAG, "insert into download task queue");
            // The download is queued before the database insert and is withdrawn if the insert
            // fails.
            FileManager.getInstance().downloadFile(music.getUrl(), music.getPath());
        }

        // 4. Insert into database
        Log.d(TAG, "insert music into db");
        int id = mDbOperator.insertMusic(music);
        if (id != 0)
        {
            if (music.getType() == Music.TYPE_LOCAL)
            {
                FileManager.getInstance().cancelDownloading(music.getUrl(), music.getPath());
            }
            for (MusicManagerListener observer : mListenerList)
            {
                observer.onMusicAddFailed(music);
            }
        }
        else
        {
            if (music.getType() == Music.TYPE_RECORD)
            {
                // Recordings have no server id, so their music id is derived from the integer id
                // the entry holds after the insert (7 gives "7" and "7_4"), and the row is then
                // updated.
                String musicId = Integer.toString(music.getId());
                music.setMusicId(musicId);
                music.setMusicIdAndType(musicId + "_" + music.getType());
                mDbOperator.updateMusic(music);
            }

            // 5. Add the music to list
            mListMusic.add(music);

            // 6. Notify all listeners
            for (MusicManagerListener observer : mListenerList)
            {
                observer.onMusicAdded(music);
            }
        }
    }

    public synchronized void deleteMusic(Music music)
    {
        // 1. delete the music from the database
        Log.d(TAG, "deleteMusic");
        int ret = mDbOperator.deleteMusic(music);
        if (ret == 0)
        {

            Log.d(TAG, "removed from database, mListMusic size = " + mListMusic.size());

            // 2. remove it from the list
            Iterator<Music> iterator = mListMusic.iterator();
            while (iterator.hasNext())
            {
                Music stored = iterator.next();
                if (stored.getId() == music.getId())
                {
                    music = stored;
                    mListMusic.remove(stored);
                    // The break is required, because after a removal through the list rather than
                    // the iterator the next call to next() would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
            Log.d(TAG, "removed from list, mListMusic size = " + mListMusic.size());

            // 3. Notify all listeners
            for (MusicManagerListener observer : mListenerList)
            {
                observer.onMusicDeleted(music);
            }

            // 4. delete the local file or remove the download task.
            if (music.getType() == Music.TYPE_RECORD)
            {
                FileManager.getInstance().deleteFile(music.getPath());
            }
            else if (music.getType() == Music.TYPE_LOCAL)
            {
                if (FileManager.isFileExsits(music.getPath()))
                {
                    FileManager.getInstance().deleteFile(music.getPath());
                }
                else
                {
                    FileManager.getInstance().cancelDownloading(music.getUrl(), music.getPath());
                }
            }
        }
        else
        {
            Log.d(TAG, "failed to remove from database");
            for (MusicManagerListener observer : mListenerList)
            {
                observer.onMusicDeleteFailed(music);
            }
        }
    }

    public synchronized boolean isMusicExsits(Music music)
    {
        // Uses Music.equals, so an entry with a different id can still count as present.
        if (mListMusic.contains(music))
        {
            return true;
        }
        return false;
    }

    /************************************************************************************
     * Implements FileManagerListener
     ***********************************************************************************/

    @Override
    public void onFileDownloadDone(String url, String path)
    {
        // Completion and failure are only logged; the list is not changed.
        Log.d(TAG, "onFileDownloaded - url = " + url);
    }

    @Override
    public void onFileDeleted(String path)
    {
    }

    @Override
    public void onFileDownloadFailed(String url)
    {
        Log.d(TAG, "onFileDownloadFailed - url = " + url);
    }

    @Override
    public void onFileDownloadProgress(String url, String path, int totalLength, int downloadingLength)
    {
        // The entry and a copy of the listeners are taken under the lock. Listeners are notified
        // after it is released.
        Music music = null;
        List<MusicManagerListener> listeners;
        synchronized (this)
        {
            Iterator<Music> iterator = mListMusic.iterator();
            while (iterator.hasNext())
            {
                Music stored = iterator.next();
                // Matches on both URL and path; progress for a file that no entry holds is dropped
                // below.
                if (stored.getUrl().equals(url) && stored.getPath().equals(path))
                {
                    music = stored;
                    break;
                }
            }
            if (music == null)
            {
                return;
            }
            listeners = new ArrayList<MusicManagerListener>(mListenerList);
        }

        // Notify all listeners
        for (MusicManagerListener observer : listeners)
        {
            // Iterating the copy lets an observer add or remove observers during this loop without
            // disturbing it.
            observer.onMusicDownloadingProgress(music, totalLength, downloadingLength);
        }
    }
}
