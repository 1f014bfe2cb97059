/*
 * Turns a JSON string into objects with Gson: either a VollyHttpRespons parsed at once in the
 * constructor, or a User parsed on demand from the trimmed source. The outcome of the User parse
 * is kept in is and error for later reads.
 */
package com.ixvivik.http;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixvivik.entities.User;
import com.ixvivik.helper.VollyHttpRespons;

public class ObjectRender {
	private String source;
	private Boolean is;
	private String title;
	private VollyHttpRespons response;
	private String error;
	/**
	 * The string is trimmed here, before getUser parses it.
	 */
	public ObjectRender(String json){
		this.title = "Gson Error";
		this.response = new VollyHttpRespons();
		this.source = json.trim();
	}
	
	/**
	 * Parses into the response right away; source stays unset, so getUser only works after the
	 * one-argument constructor.
	 */
	public ObjectRender(String json,Boolean Object){
		this.title = "Gson Error";
		this.response = new VollyHttpRespons();
		try{
			Gson gse = new Gson ();
			response = gse.fromJson(json.toString(), response.getClass());
		}catch(JsonParseException ex)
		{
			Log.d("core", "abcd::::: "+ json);
			Log.d("core", "abcd::::: "+ ex.toString());
			error = ex.toString();
		}
	}
	public String getSource() {
		return source;
	}
	public VollyHttpRespons getResponseObject(){
		return response;
		
	}
	public Boolean is() {
		return is;
	}
	
	public String Title() {
		return title;
	}
	public String Error() {
		return error;
	}
	/**
	 * Sets is to false first and to true only when parsing succeeds; on failure it returns the
	 * empty User and records the error text.
	 */
	public User getUser()
	{
		is = false;
		User response = new User();
		try{
			Gson gse = new Gson ();
			response = gse.fromJson(source.toString(), response.getClass());
			is = true;
		}catch(JsonParseException ex)
		{
			Log.d("core", ex.toString());
			error = ex.toString();
		}
		
		return response;
		
	}
	
}
