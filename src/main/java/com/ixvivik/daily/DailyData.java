package com.ixvivik.daily;

import com.ixvivik.monthly.MonthlyInspection;

/**
 * A daily checklist row: the same row as the monthly one.
 */
public class DailyData extends MonthlyInspection {
	public DailyData(String category, int image, boolean count) {
		super(category, image, count);
	}
}
