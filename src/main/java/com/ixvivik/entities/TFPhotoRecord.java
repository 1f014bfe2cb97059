package com.ixvivik.entities;

import java.util.List;

/**
 * The part of the sync/upload-tf reply that is read: the user's TF items.
 */
public class TFPhotoRecord {
	private List<TFDetail> bsa;

	public List<TFDetail> getBsa() {
		return bsa;
	}
}
