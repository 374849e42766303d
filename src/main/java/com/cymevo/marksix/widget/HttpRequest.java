/*
 * Wraps one HttpURLConnection GET. The static factories build the URL and can append query
 * parameters, the chained setters store timeouts, and ok, body or receive open the connection
 * lazily on first use. The connection is cached, so timeouts set after that first call have no
 * effect. copy disconnects after reading the stream. Checked I/O and encoding errors are rethrown
 * as RuntimeException.
 */
package com.cymevo.marksix.widget;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequest {

	private final String mUrl;
	private HttpURLConnection mConnection;
	private int mReadTimeout;
	private int mConnectTimeout;

	private HttpRequest(String url) {
		mUrl = url;
	}

	public static HttpRequest get(CharSequence url) {
		return new HttpRequest(url.toString());
	}

	public static HttpRequest get(CharSequence url, Map<?, ?> params, boolean encode) {
		StringBuilder builder = new StringBuilder(url);
		if (params != null && !params.isEmpty()) {
			// Uses '&' when the URL already has a query. For example, "a?x=1" with {y: 2} becomes
			// "a?x=1&y=2".
			builder.append(url.toString().indexOf('?') < 0 ? '?' : '&');
			boolean first = true;
			for (Map.Entry<?, ?> entry : params.entrySet()) {
				if (!first) builder.append('&');
				first = false;
				builder.append(encode ? encode(entry.getKey()) : String.valueOf(entry.getKey()));
				builder.append('=');
				// A null value still writes "key=" with nothing after it.
				if (entry.getValue() != null)
					builder.append(encode ? encode(entry.getValue()) : String.valueOf(entry.getValue()));
			}
		}
		return new HttpRequest(builder.toString());
	}

	private static String encode(Object value) {
		try {
			// Form encoding, so a space becomes '+'.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public HttpRequest readTimeout(int timeout) {
		mReadTimeout = timeout;
		return this;
	}

	public HttpRequest connectTimeout(int timeout) {
		mConnectTimeout = timeout;
		return this;
	}

	private HttpURLConnection connection() throws IOException {
		if (mConnection == null) {
			mConnection = (HttpURLConnection) new URL(mUrl).openConnection();
			// Timeouts are applied only here, when the connection is first created. A value of 0
			// means no timeout for HttpURLConnection.
			mConnection.setRequestMethod("GET");
			mConnection.setReadTimeout(mReadTimeout);
			mConnection.setConnectTimeout(mConnectTimeout);
		}
		return mConnection;
	}

	public boolean ok() {
		try {
			// Only 200 counts; any other success or redirect code returns false.
			return connection().getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public String body() {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		copy(output);
		try {
			return output.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public HttpRequest receive(File file) {
		try {
			OutputStream output = new FileOutputStream(file);
			try {
				copy(output);
			} finally {
				// Closed in finally, so the file is released even when copying fails.
				output.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return this;
	}

	private void copy(OutputStream output) {
		try {
			InputStream input = connection().getInputStream();
			try {
				// Streams the body in 8 KB chunks instead of holding it all; read returns -1 at
				// the end of the stream.
				byte[] buffer = new byte[8192];
				int read;
				while ((read = input.read(buffer)) != -1) {
					output.write(buffer, 0, read);
				}
			} finally {
				input.close();
				// mConnection was set by the connection() call above, so it is non-null here.
				mConnection.disconnect();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
