package com.ixvivik.http;

/**
 * A server reply: status is true for a 2xx code. The message is the reason phrase on success,
 * and the server's error text or the connection error otherwise.
 */
public class HttpRespons {
	private boolean status;
	private String source;
	private String message;

	public HttpRespons(boolean status, String source, String message) {
		this.status = status;
		this.source = source;
		this.message = message;
	}

	public boolean isStatus() {
		return status;
	}

	public String getSource() {
		return source;
	}

	public String getMessage() {
		return message;
	}
}
