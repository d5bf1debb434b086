/*
 * Records microphone audio to a temporary raw file on a background thread and, on a completed
 * stop, converts it to MP3 through native encoder calls. Each step is reported to an optional
 * listener. start sets up the recorder and native encoder and launches the writer thread, while
 * pause and resume only toggle whether read samples are kept. stop ends the loop and waits for the
 * writer, then either deletes the raw file or encodes it and deletes it afterwards. The recording
 * and pausing flags are the only state shared between the calling thread and the writer thread.
 */
package com.samsung.sample.lame4android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.format.Time;
import android.util.Log;

import com.obvolia.musicalarm.utils.Configuration;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LameActivity { 
	
	/**
	 * Mono 16-bit samples at 16000 per second make the raw file grow by 32000 bytes for each
	 * second of unpaused recording.
	 */
	public static final int SAMPLE_RATE = 16000;
	public static final int MODE = 1;
	public static final int NUM_CHANNELS = 1;
	public static final int QUALITY = 2; // 0=best, 9=worst 
	public static final int BITRATE = 128; // in kbit 
	
	private static final String TAG = LameActivity.class.getSimpleName();
	static { 
		// Runs on first use of the class, so the native methods at the bottom are bound before any
		// instance exists. If the library is missing, class loading fails.
		System.loadLibrary( "mp3lame" ); 
	} 
    
	/**
	 * Volatile because the writer thread polls these flags while the calling thread sets them.
	 */
	private volatile boolean mIsRecording = false;
	private volatile boolean mIsPausing = false;
	private AudioRecord mRecorder;
	private short[] mBuffer;
	private File mRawFile;
	private File mEncodedFile;
	private RecordingStatusListener mListener;
	private Thread mWriter;
	
	public static interface RecordingStatusListener {
		void onRecordStarted();
		void onRecordFailed();
		void onRecordStopped(String filePath);
		void onRecordCanceled();
		void onRecordPaused();
		void onRecordResumed();
	}
	
	public LameActivity(RecordingStatusListener listener) {
		mListener = listener;
	}
	
	public File getEncodedFile() {
		return mEncodedFile;
	}
	
	private void initRecorder() {
		// getMinBufferSize returns a byte count, and the same number is used as the array length
		// in samples. Each read therefore asks for up to that many 16-bit samples.
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		
		mBuffer = new short[bufferSize];
		mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
	}

	private void startBufferedWrite(final File file) {
		mWriter = new Thread(new Runnable() {
			@Override
			public void run() {
				DataOutputStream output = null;
				try {
					if (mListener != null) {
						// Called on the writer thread, not on the thread that called start.
						mListener.onRecordStarted();
					}
					
					output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
					// Reading continues while paused so the recorder keeps being drained. Those
					// samples are dropped, which leaves paused spans out of the file.
					while (mIsRecording) {
						// A negative error result makes the inner loop skip, so nothing is written
						// for that read.
						int readSize = mRecorder.read(mBuffer, 0, mBuffer.length);
						if (!mIsPausing) {
							for (int i = 0; i < readSize; i++) {
								// writeShort stores each sample as two bytes, high byte first.
								output.writeShort(mBuffer[i]);
							}
						}
					}
				} catch (Exception e) {
					// On any read or write failure, this thread stops and releases the recorder
					// itself and deletes the partial file.
					mIsRecording = false;
					mRecorder.stop();
					mRecorder.release();
					file.delete();
					if (mListener != null) {
						mListener.onRecordFailed();
					}
				} finally {
					// Flush and close run on both normal exit and failure, so the raw file is
					// complete once the thread ends.
					if (output != null) {
						try {
							output.flush();
						} catch (IOException e) {
							// ignored, the stream is closed below
						} finally {
							try {
								output.close();
							} catch (IOException e) {
								// ignored
							}
						}
					}
				}
			}
		});
		mWriter.start();
	}
	
	private File getFile(final String suffix) {
		Time time = new Time();
		time.setToNow();
		// The name is Record, then a 14-digit local timestamp down to the second, then the suffix.
		// Two calls within the same second with the same suffix give the same path.
		return new File(Configuration.getMusicRootDir(), "Record" + time.format("%Y%m%d%H%M%S") + "." + suffix);
	}
	
	public int start() {
		Log.d(TAG, "start");
		
		// Returns -1 with no side effects while a recording is running, and 0 after starting a new
		// one.
		if (mIsRecording) {
			return -1;
		} else {
			initRecorder();
			initEncoder(NUM_CHANNELS, SAMPLE_RATE, BITRATE, MODE, LameActivity.QUALITY);

			// Set before the thread starts so its loop condition is already true on the first
			// check.
			mIsRecording = true;
			mIsPausing = false;
			mRecorder.startRecording();
			
			mRawFile = getFile("raw");
			startBufferedWrite(mRawFile);
		}
		return 0;
	}
	
	public int stop(boolean isComplete) {
		Log.d(TAG, "stop");

		if (!mIsRecording) {
			return -1;
		} else {
			mIsRecording = false;
			// The writer thread writes its last read and closes the raw file before it is used.
			try {
				mWriter.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The recorder is released here, so each start builds a fresh one through
			// initRecorder.
			mRecorder.stop();
			mRecorder.release();
			
			if (!isComplete) {
				mRawFile.delete();
				destroyEncoder();
				if (mListener != null) {
					mListener.onRecordCanceled();
				}
			} else {
				mEncodedFile = getFile("mp3");
				Log.d(TAG, "encodeFile");
				// Runs synchronously on the caller's thread, and only a result of 0 counts as
				// success.
				int result = encodeFile(mRawFile.getAbsolutePath(), mEncodedFile.getAbsolutePath());
				Log.d(TAG, "encodeFile returned: " + result);
				if (result == 0) {
					if (mListener != null) {
						mListener.onRecordStopped(mEncodedFile.getAbsolutePath());
					}
				} else {
					if (mListener != null) {
						mListener.onRecordFailed();
					}
					// The partial MP3 is removed, but getEncodedFile still returns this path.
					mEncodedFile.delete();
				}
				destroyEncoder();
				mRawFile.delete();
			}
		}
		return 0;
	}
	
	public void pause() {
		// Neither method checks whether recording is active. Each only flips the flag the writer
		// reads and notifies the listener.
		mIsPausing = true;
		if (mListener != null) {
			mListener.onRecordPaused();
		}
	}
	
	public void resume() {
		mIsPausing = false;
		if (mListener != null) {
			mListener.onRecordResumed();
		}
	}
	
	/**
	 * initEncoder must run before encodeFile, and destroyEncoder releases that setup on both stop
	 * paths.
	 */
	private native void initEncoder(int numChannels, int sampleRate, int bitRate, int mode, int quality); 
	private native int encodeFile(String source, String target); 
	private native void destroyEncoder(); 
}
