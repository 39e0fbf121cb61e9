package com.norberio.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the URL given as the first execute parameter. The handler gets the URL, the reply text,
 * the status code, then the second and third execute parameters and this task. A 2xx reply goes
 * to httpTaskComplete; any other status, or no reply at all (status 0), to httpTaskFailure.
 */
public class HttpJsonGetTask extends HttpJsonTask {

	private String url;
	private Object tag;
	private Object context;

	public HttpJsonGetTask(HttpJsonTaskHandler handler) {
		taskHandler = handler;
	}

	@Override
	protected String doInBackground(Object... params) {
		url = (String) params[0];
		tag = params.length > 1 ? params[1] : null;
		context = params.length > 2 ? params[2] : null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			statusCode = conn.getResponseCode();
			InputStream in = statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				body.write(buffer, 0, length);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			statusCode = 0;
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (statusCode >= 200 && statusCode < 300) {
			taskHandler.httpTaskComplete(url, result, statusCode, tag, context, this);
		} else {
			taskHandler.httpTaskFailure(url, result, statusCode, tag, context, this);
		}
	}
}
