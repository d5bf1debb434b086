/*
 * Describes one alarm sound (local download, remote stream, radio, live stream or recording) and
 * converts it to and from database values, value maps and server JSON. The string constants double
 * as column names and map keys, and the TYPE_ constants decide how a sound is played.
 * getMusicPlaylist turns an entry into playable sources and falls back to
 * Configuration.DEFAULT_MUSIC when a file is missing or the network is off. fromJson builds
 * entries from a server array, reuses integer ids already held by MusicManager, and gives each
 * entry a download path.
 */
package com.obvolia.musicalarm;

import android.content.ContentValues;
import android.util.Log;

import com.obvolia.musicalarm.file.FileManager;
import com.obvolia.musicalarm.rest.RESTClient;
import com.obvolia.musicalarm.utils.Configuration;
import com.obvolia.musicalarm.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Music
{
    private static final String TAG = Music.class.getSimpleName();

    // For both remote and local
    public static final String ID = "_id";
    public static final String IMAGE = "singerImage";
    public static final String IMAGE_PATH = "image_path";
    public static final String PATH = "path";

    public static final String NAME = "name";

    // Only for remote music
    public static final String MUSIC_ID = "id";

    public static final String URL = "source";
    public static final String SINGER = "singerName";

    public static final String TYPE = "type";
    public static final String ID_AND_TYPE = "id_and_type";

    /**
     * TYPE_LOCAL is also the default for a new Music and for any unrecognised type in fromJson.
     */
    public static final int TYPE_LOCAL  = 1;
    public static final int TYPE_REMOTE = 2;
    public static final int TYPE_RADIO  = 3;
    public static final int TYPE_RECORD = 4;
    public static final int TYPE_LIVE   = 5;

    /**
     * Integer id used for database and list lookups; it is 0 until set.
     */
    private int mId;

    private String mImage = "";
    private String mImagePath = "";

    private String mPath = "";
    private String mUrl = "";

    private String mSinger = "";
    private String mName = "";

    /**
     * Server id kept as a string; combined with the type it gives mMusicIdAndType, e.g. "42" with
     * TYPE_LOCAL gives "42_1".
     */
    private String mMusicId = "";
    private String mMusicIdAndType = "";

    private int mType = TYPE_LOCAL;

    /**
     * Defaults are image path "No image", path "default" and the default_ring_name resource;
     * fromJson overwrites the name and path of every entry it parses.
     */
    public Music()
    {
        mImagePath = "No image";
        mPath = "default";
        mName = Utils.getResourceString(R.string.default_ring_name);
    }

    public String getImage()
    {
        return mImage;
    }

    public Music setImage(String image)
    {
        mImage = image;
        return this;
    }

    public String getImagePath()
    {
        return mImagePath;
    }

    public Music setImagePath(String imagePath)
    {
        mImagePath = imagePath;
        return this;
    }

    public String getPath()
    {
        return mPath;
    }

    public Music setPath(String path)
    {
        mPath = path;
        return this;
    }

    public String getName()
    {
        return mName;
    }

    public Music setName(String name)
    {
        mName = name;
        return this;
    }

    public int getId()
    {
        return mId;
    }

    public Music setId(int id)
    {
        mId = id;
        return this;
    }

    public String getUrl()
    {
        return mUrl;
    }

    public Music setUrl(String url)
    {
        mUrl = url;
        return this;
    }

    public String getSinger()
    {
        return mSinger;
    }

    public Music setSinger(String singer)
    {
        mSinger = singer;
        return this;
    }

    public String getMusicId()
    {
        return mMusicId;
    }

    public Music setMusicId(String id)
    {
        mMusicId = id;
        return this;
    }

    public String getMusicIdAndType()
    {
        return mMusicIdAndType;
    }

    public Music setMusicIdAndType(String idAndType)
    {
        mMusicIdAndType = idAndType;
        return this;
    }

    public int getType()
    {
        return mType;
    }

    public Music setType(int type)
    {
        mType = type;
        return this;
    }

    /**
     * LOCAL and RECORD give the file path and REMOTE gives the URL; RADIO, LIVE and any other type
     * give an empty string.
     */
    public static String getFirstMusicPath(Music music)
    {
        String url = "";
        if (music.getType() == Music.TYPE_LOCAL)
        {
            url = music.getPath();
        }
        else if (music.getType() == Music.TYPE_RECORD)
        {
            url = music.getPath();            
        }
        else if (music.getType() == Music.TYPE_REMOTE)
        {
            url = music.getUrl();
        }
        return url;
    }

    /**
     * Builds the sources to play, in order. Each branch falls back to the single entry
     * Configuration.DEFAULT_MUSIC when the file is missing or there is no network, and an unknown
     * type yields an empty list.
     */
    public static List<String> getMusicPlaylist(Music music)
    {
        List<String> playlist = new ArrayList<String>();
        if (music.getType() == Music.TYPE_RECORD)
        {
            String path = music.getPath();
            if (FileManager.isFileExsits(path))
            {
                playlist.add(path);
            }
            else
            {
                playlist.add(Configuration.DEFAULT_MUSIC);
            }
        }
        else if (music.getType() == Music.TYPE_LOCAL)
        {
            // A LOCAL entry that MusicManager does not hold (compared with equals) is streamed
            // from its URL instead of read from its path.
            if (MusicManager.getInstance().isMusicExsits(music))
            {
                String path = music.getPath();
                if (FileManager.isFileExsits(path))
                {
                    playlist.add(path);
                }
                else
                {
                    playlist.add(Configuration.DEFAULT_MUSIC);
                }
            }
            else
            {
                String url = music.getUrl();
                if (Utils.isNetworkEnabled())
                {
                    playlist.add(url);
                }
                else
                {
                    playlist.add(Configuration.DEFAULT_MUSIC);
                }
            }
        }
        else if (music.getType() == Music.TYPE_LIVE || music.getType() == Music.TYPE_REMOTE)
        {
            String url = music.getUrl();
            if (Utils.isNetworkEnabled())
            {
                playlist.add(url);
            }
            else
            {
                playlist.add(Configuration.DEFAULT_MUSIC);
            }
        }
        else if (music.getType() == Music.TYPE_RADIO)
        {
            if (Utils.isNetworkEnabled())
            {
                // Radio is the only type that can yield several entries; RESTClient supplies the
                // list for the station URL, and that list replaces the one created above.
                playlist = RESTClient.getRadioPlaylist(music.getUrl());
            }
            else
            {
                playlist.add(Configuration.DEFAULT_MUSIC);
            }
        }
        return playlist;
    }

    public static String[] getItemNames()
    {
        // Returns all ten keys, ID first.
        return new String[] { ID, MUSIC_ID, IMAGE, IMAGE_PATH, PATH, NAME, URL, SINGER, TYPE, ID_AND_TYPE };
    }

    /**
     * Leaves out ID, so only the other nine fields are written and no id is taken from this
     * object.
     */
    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        values.put(Music.IMAGE, getImage());
        values.put(Music.IMAGE_PATH, getImagePath());
        values.put(Music.PATH, getPath());
        values.put(Music.NAME, getName());
        values.put(Music.URL, getUrl());
        values.put(Music.SINGER, getSinger());
        values.put(Music.TYPE, getType());
        values.put(Music.MUSIC_ID, getMusicId());
        values.put(Music.ID_AND_TYPE, getMusicIdAndType());
        return values;
    }

    public HashMap<String, Object> getValueMap()
    {
        // Unlike getContentValues, this includes the integer ID, so it covers all ten keys.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(Music.IMAGE_PATH, getImagePath());
        map.put(Music.PATH, getPath());
        map.put(Music.NAME, getName());
        map.put(Music.ID, getId());
        map.put(Music.TYPE, getType());
        map.put(Music.MUSIC_ID, getMusicId());
        map.put(Music.SINGER, getSinger());
        map.put(Music.URL, getUrl());
        map.put(Music.IMAGE, getImage());
        map.put(Music.ID_AND_TYPE, getMusicIdAndType());
        return map;
    }

    /**
     * Parses a JSON array of server entries and skips any element without an id or source. A
     * JSONException, such as a missing type field, ends parsing and returns the entries collected
     * so far. The id must be numeric for Integer.parseInt.
     */
    public static List<Music> fromJson(String json)
    {
        Log.d(TAG, "fromJson: " + json);
        List<Music> musicList = new ArrayList<Music>();
        try
        {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                Music music = new Music();

                String value = Utils.getJsonStringValue(jsonObject, Music.MUSIC_ID);
                if (value.equals(""))
                {
                    continue;
                }
                music.setMusicId(value);
                // The numeric server id serves as a provisional integer id and is replaced below
                // when the database already holds the entry.
                music.setId(Integer.parseInt(value));

                value = Utils.getJsonStringValue(jsonObject, Music.URL);
                if (value.equals(""))
                {
                    continue;
                }
                music.setUrl(value);

                value = Utils.getJsonStringValue(jsonObject, Music.NAME);
                music.setName(value);

                value = Utils.getJsonStringValue(jsonObject, Music.SINGER);
                music.setSinger(value);

                value = Utils.getJsonStringValue(jsonObject, Music.IMAGE);
                music.setImage(value);

                // "song" maps to LOCAL, "radio" to RADIO, "live" to LIVE and "2005" to RECORD; any
                // other value leaves the default LOCAL.
                String type = jsonObject.getString(Music.TYPE);
                if (type.equals("song"))
                {
                    music.setType(Music.TYPE_LOCAL);
                }
                else if (type.equals("radio"))
                {
                    music.setType(Music.TYPE_RADIO);
                }
                else if (type.equals("live"))
                {
                    music.setType(Music.TYPE_LIVE);
                }
                else if (type.equals("2005")) // Record music
                {
                    music.setType(Music.TYPE_RECORD);
                }
                // Set after the type, so lookups are keyed by both, e.g. "42_5" for a live entry
                // with id 42.
                music.setMusicIdAndType(music.getMusicId() + "_" + music.getType());

                // Get id from database if it already exists.
                Music stored = MusicManager.getInstance().getMusicByIdAndType(music.getMusicIdAndType());
                if (stored != null)
                {
                    music.setId(stored.getId());
                }

                // Singer, name and id are joined by underscores and appended to the music root
                // dir, e.g. singer "A/B", name "Song" and id "42" give "A_B_Song_42.mp3".
                String musicPath = Configuration.getMusicRootDir() + toFileNamePart(music.getSinger()) + "_"
                        + toFileNamePart(music.getName()) + "_" + toFileNamePart(music.getMusicId()) + ".mp3";
                music.setPath(musicPath);

                musicList.add(music);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return musicList;
    }

    private static String toFileNamePart(String value)
    {
        // Replaces both kinds of slash so that a field cannot add directory levels to the path.
        return value.replace('/', '_').replace('\\', '_');
    }

    @Override
    public String toString()
    {
        return "ID: " + mId + " - Music ID: " + mMusicId + " - Image: " + mImage + " - ImagePath: " + mImagePath
                + " - URL: " + mUrl + " - Path: " + mPath + " - Name: " + mName + " - Type: " + mType + " - Singer: "
                + mSinger;
    }

    /**
     * Two musics are equal when image, URL, singer, name, music id, path and type are all equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Id, image path and id-and-type are not compared, so an entry still equals a freshly
        // parsed copy after MusicManager.addMusic has set its image path.
        if (obj instanceof Music)
        {
            Music other = (Music) obj;
            if (mImage.equals(other.mImage) && mUrl.equals(other.mUrl) && mSinger.equals(other.mSinger)
                    && mName.equals(other.mName) && mMusicId.equals(other.mMusicId) && mPath.equals(other.mPath)
                    && mType == other.mType)
            {
                return true;
            }
        }
        return false;
    }
}
