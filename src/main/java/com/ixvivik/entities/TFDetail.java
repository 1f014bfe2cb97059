/*
 * One TF item from the server: its id, the caption the list shows, and whether it was already
 * submitted.
 */
package com.ixvivik.entities;

/**
 * One TF (territory) inspection item.
 */
public class TFDetail {
	private String id;
	private String caption;
	private boolean submitted;

	public String getId() {
		return id;
	}

	public String getCaption() {
		return caption;
	}

	public boolean isSubmitted() {
		return submitted;
	}
}
