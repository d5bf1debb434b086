// Working replacement for the Qiniu upload SDK's IO.putFile: POSTs the raw file bytes to the upload
// server stand-in and reports the result to the callback. Runs synchronously on the calling thread.
package com.qiniu.io;

import com.qiniu.auth.JSONObjectRet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class IO {
	private static final String UPLOAD_URL = "http://api.alarmservice.example:48080/upload";

	/**
	 * The extra argument is ignored here, and the file goes as a raw octet-stream body, where the
	 * Qiniu SDK sends a multipart form with the token and key as fields.
	 */
	public static void putFile(String token, String key, File file, PutExtra extra, JSONObjectRet ret) {
		JSONObject result;
		try {
			URL url = new URL(UPLOAD_URL + "?token=" + URLEncoder.encode(token, "UTF-8")
					+ "&key=" + URLEncoder.encode(key, "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			long total = file.length();
			conn.setFixedLengthStreamingMode(total);

			byte[] buffer = new byte[8192];
			int n;
			InputStream in = new FileInputStream(file);
			try {
				OutputStream out = conn.getOutputStream();
				long sent = 0;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					sent += n;
					ret.onProcess(sent, total);
				}
				out.close();
			} finally {
				in.close();
			}

			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("upload failed: HTTP " + code);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream response = conn.getInputStream();
			while ((n = response.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			response.close();
			result = new JSONObject(new String(body.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			ret.onFailure(e);
			return;
		}
		ret.onSuccess(result);
	}
}
