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
	 * Callbacks receive the caller's class name and HTTP verb along with the status, the parsed
	 * model and the request data.
	 */
	public static interface HttpJsonTaskHandler {
		public void httpTaskComplete(String classSimpleName, String httpMethod,
				int statusCode, Object jsonModel, Object requestModel, Object requestState);
		public void httpTaskFailure(String classSimpleName, String httpMethod,
				int statusCode, Object jsonModel, Object requestModel, Object requestState);
	}
}
