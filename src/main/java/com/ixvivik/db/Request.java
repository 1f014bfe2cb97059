package com.ixvivik.db;

/**
 * A row of the request table. The id stays 0 when a lookup finds no row.
 */
public class Request {
	private long id = 0;
	private long start_on;
	private long end_on;
	private String status;
	private String key;
	private String ref;
	private byte[] body;

	public Request() {
	}

	public Request(long id, long start_on, long end_on, String status, String key, String ref, byte[] body) {
		this.id = id;
		this.start_on = start_on;
		this.end_on = end_on;
		this.status = status;
		this.key = key;
		this.ref = ref;
		this.body = body;
	}

	public long getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public byte[] getBody() {
		return body;
	}
}
