/*
 * Sends DELETE requests with a body, reusing the POST request type but reporting DELETE as its
 * method.
 */
package com.norberio.common.http;

import org.apache.http.client.methods.HttpPost;

public class HttpDeleteWithBody extends HttpPost {
		 
	 public HttpDeleteWithBody(String url) {
	   super(url);
	 }
	 
	 public String getMethod() { return "DELETE"; }
	}
