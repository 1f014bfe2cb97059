/*
 * One service reading as the server sends it: the current and next mileage and a date, all kept as
 * raw strings with no parsing or checks.
 */
package com.ixvivik.entities;

public class MileageRecord {
	private String current;
	private String next;
	private String date;

	public String getCurrent() {
		return current;
	}

	public void setCurrent(String current) {
		this.current = current;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
