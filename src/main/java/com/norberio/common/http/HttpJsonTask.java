package com.norberio.common.http;

import android.os.AsyncTask;

/**
 * Base class for HTTP tasks. doInBackground returns null here, so a subclass must supply the
 * request and the result string.
 */
public class HttpJsonTask extends AsyncTask<Object, Void, String> {

	protected HttpJsonTaskHandler taskHandler;
    protected int statusCode;
    
	@Override
	protected String doInBackground(Object... params) {
		return null;
	}

	/**
	 * Callbacks receive the requested URL and the reply text along with the status, the caller's
	 * tag and context, and the task.
	 */
	public static interface HttpJsonTaskHandler {
		public void httpTaskComplete(String url, String result,
				int statusCode, Object tag, Object context, Object task);
		public void httpTaskFailure(String url, String result,
				int statusCode, Object tag, Object context, Object task);
	}
}
