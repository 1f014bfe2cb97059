/*
 * Holds one checklist row for MonthlyListAdapter: its label, a drawable id, and the checked flag
 * count, which row taps flip and the monthly submit reads.
 */
package com.ixvivik.monthly;

public class MonthlyInspection {
	private String category;
	private int image;
	private boolean count;

	public MonthlyInspection(String category, int image, boolean count) {
		this.category = category;
		this.image = image;
		this.count = count;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public boolean isCount() {
		return count;
	}

	public void setCount(boolean count) {
		this.count = count;
	}

	public String getCategory() {
		return category;
	}

	public int getImage() {
		return image;
	}
}
