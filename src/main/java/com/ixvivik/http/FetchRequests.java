package com.ixvivik.http;

import okhttp3.RequestBody;

/**
 * A sync request made by the background services: posted at once, on the calling thread, and not
 * queued.
 */
public class FetchRequests {
	private String worker;
	private boolean lastRequest;

	public FetchRequests(String worker) {
		this.worker = worker;
	}

	public void setLastRequest(boolean lastRequest) {
		this.lastRequest = lastRequest;
	}

	public void StartMethod(boolean post, String json) {
		RequestBody body = RequestBody.create(PostRequest.JSON, PostRequest.body(json));
		new RequestLogic(worker, PostRequest.post(worker, body), null, 0, lastRequest);
	}
}
