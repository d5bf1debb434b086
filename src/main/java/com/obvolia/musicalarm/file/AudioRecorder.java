/*
 * Builds a microphone AudioRecord for mono 16-bit PCM at SAMPLE_RATE and declares native encoder
 * entry points whose parameters mirror the NUM_CHANNELS, SAMPLE_RATE, MODE, QUALITY and BITRATE
 * constants; the static block loads the native library when the class is first initialized.
 */
package com.obvolia.musicalarm.file;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

public class AudioRecorder {
	
	private final static String TAG = AudioRecorder.class.getSimpleName();
	
	private AudioRecord mRecorder;
	
	public final static int NUM_CHANNELS = 1;
	public final static int SAMPLE_RATE = 16000;
	public final static int MODE = 1;
	public final static int QUALITY = 2;
	public final static int BITRATE = 128;
	private short[] mBuffer;
	private String mFilePath = "";
	private boolean mIsRecording = false;
	private File mRawFile;
	private File mEncodedFile;
	
	public AudioRecorder() {
		initRecorder();
		Log.d(TAG, "initEncoder");
	}
	
	private void initRecorder() {
		Log.d(TAG, "initRecorder");
		// getMinBufferSize reports a size in bytes, and the short array takes that count as its
		// length; a negative error code from the platform would make the allocation throw
		// NegativeArraySizeException.
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		mBuffer = new short[bufferSize];
		mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, 
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
	}
	
	public int start() {
		
		return 0;
	}
	
	private native void initEncoder(int numChannels, int sampleRate, int mode, int quality, int bitRate);
	private native int encodeFile(String rawFile, String encodeFile);
	private native void destroyEncoder();	
	static {
		System.loadLibrary("mp3lame");
		Log.e(TAG, "System.loadLibrary done");
	}
}
