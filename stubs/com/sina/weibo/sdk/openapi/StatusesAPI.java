/*
 * Stand-in for the Weibo SDK, which no registry serves in the form this project calls: the
 * statuses upload API, a multipart POST to <base>/statuses/upload.json, the base read from the
 * system property weibo.api.url. It runs and answers on the calling thread.
 */
package com.sina.weibo.sdk.openapi;

import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class StatusesAPI {
	private static final String BOUNDARY = "weibo-upload-boundary";

	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * This stub blocks until the server answers, and calls the listener before returning. In the
	 * SDK, requests run on a background thread, and the listener is called from there.
	 */
	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		int status;
		String body;
		try {
			String base = System.getProperty("weibo.api.url", "https://api.weibo.com/2");
			HttpURLConnection connection = (HttpURLConnection) new URL(base + "/statuses/upload.json").openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			try (OutputStream out = connection.getOutputStream()) {
				writeField(out, "access_token", accessToken.getToken());
				writeField(out, "status", content);
				if (lat != null && lon != null) {
					writeField(out, "lat", lat);
					writeField(out, "long", lon);
				}
				if (bitmap != null) {
					write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"pic.png\""
							+ "\r\nContent-Type: image/png\r\n\r\n");
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					write(out, "\r\n");
				}
				write(out, "--" + BOUNDARY + "--\r\n");
			}
			status = connection.getResponseCode();
			InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
			body = read(in);
		} catch (IOException e) {
			listener.onWeiboException(new WeiboException(e.toString()));
			return;
		}
		if (status == HttpURLConnection.HTTP_OK) {
			listener.onComplete(body);
		} else {
			listener.onWeiboException(new WeiboException(body));
		}
	}

	private static void writeField(OutputStream out, String name, String value) throws IOException {
		write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n");
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try (InputStream stream = in) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			stream.transferTo(bytes);
			return bytes.toString("UTF-8");
		}
	}
}
