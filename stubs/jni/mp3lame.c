/*
 * JNI part of the "mp3lame" native library that com.samsung.sample.lame4android.LameActivity
 * loads: its three natives hand on to the system's LAME (libmp3lame) for the encoding.
 * The raw file is 16-bit big-endian mono PCM (written by DataOutputStream).
 */
#include <jni.h>
#include <stdio.h>
#include <lame/lame.h>

static lame_global_flags *lame;

JNIEXPORT void JNICALL Java_com_samsung_sample_lame4android_LameActivity_initEncoder(JNIEnv *env, jobject self,
		jint numChannels, jint sampleRate, jint bitRate, jint mode, jint quality)
{
	lame = lame_init();
	lame_set_num_channels(lame, numChannels);
	lame_set_in_samplerate(lame, sampleRate);
	lame_set_brate(lame, bitRate);
	lame_set_mode(lame, mode);
	lame_set_quality(lame, quality);
	lame_init_params(lame);
}

JNIEXPORT jint JNICALL Java_com_samsung_sample_lame4android_LameActivity_encodeFile(JNIEnv *env, jobject self,
		jstring source, jstring target)
{
	const char *sourcePath = (*env)->GetStringUTFChars(env, source, NULL);
	const char *targetPath = (*env)->GetStringUTFChars(env, target, NULL);
	FILE *in = fopen(sourcePath, "rb");
	FILE *out = fopen(targetPath, "w+b");
	(*env)->ReleaseStringUTFChars(env, source, sourcePath);
	(*env)->ReleaseStringUTFChars(env, target, targetPath);
	if (in == NULL || out == NULL) {
		if (in != NULL)
			fclose(in);
		if (out != NULL)
			fclose(out);
		return -1;
	}

	unsigned char raw[8192];
	short pcm[4096];
	unsigned char mp3[4096 * 5 / 4 + 7200];
	size_t n;
	int size;
	while ((n = fread(raw, 2, 4096, in)) > 0) {
		/* big-endian samples to host order */
		for (size_t i = 0; i < n; i++)
			pcm[i] = (short) (raw[2 * i] << 8 | raw[2 * i + 1]);
		size = lame_encode_buffer(lame, pcm, pcm, (int) n, mp3, sizeof(mp3));
		fwrite(mp3, 1, size, out);
	}
	size = lame_encode_flush(lame, mp3, sizeof(mp3));
	fwrite(mp3, 1, size, out);
	lame_mp3_tags_fid(lame, out);
	fclose(in);
	fclose(out);
	return 0;
}

JNIEXPORT void JNICALL Java_com_samsung_sample_lame4android_LameActivity_destroyEncoder(JNIEnv *env, jobject self)
{
	lame_close(lame);
	lame = NULL;
}
