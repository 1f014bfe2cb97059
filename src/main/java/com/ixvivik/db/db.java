/*
 * Wraps one private SQLite file holding four tables (cached responses, photo responses with a
 * date, locations, and outgoing requests with a status) and offers insert, lookup, update and
 * delete calls on them. The constructor opens the file and creates any missing table; each
 * database method then checks that the connection is open, runs one statement or query, and closes
 * the connection. Because of that close, a db instance serves a single operation: later calls on
 * it find the connection closed and do nothing, returning 0, an empty object or an empty list.
 * Stored times are Unix seconds taken from the system clock. Lookups that find nothing return an
 * empty Response or Request rather than null.
 */
package com.ixvivik.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class db {

	private static final String DATABASE = "ffa.sqlite";
	private static final String RESPONSE = "response";
	private static final String FAS_RESPONSE = "fas_response";
	private static final String REQUEST = "request";
	private static final String LOCATIONS = "locations";
	/**
	 * The connection opened by the constructor; methods close it after use, so it stays usable for
	 * one call only.
	 */
	private SQLiteDatabase db;

	/**
	 * Column order here is what the getters read by index: in response the blob is column 3, while
	 * fas_response puts date at 3 and the blob at 4.
	 */
	private String create_statement_response = "CREATE TABLE IF NOT EXISTS "
			+ RESPONSE
			+ "( id INTEGER primary key AUTOINCREMENT, create_on INTEGER, key TEXT not null, object BLOB not null);";
	private String create_statement_fas_response = "CREATE TABLE IF NOT EXISTS "
			+ FAS_RESPONSE
			+ "( id INTEGER primary key AUTOINCREMENT, create_on INTEGER, key TEXT not null, date TEXT not null, object BLOB not null);";
	private String create_statement_request = "CREATE TABLE IF NOT EXISTS "
			+ REQUEST
			+ "( id INTEGER primary key AUTOINCREMENT, start_on INTEGER, end_on INTEGER, status TEXT, key TEXT not null, ref TEXT not null, body BLOB not null);";
	private String create_statement_location = "CREATE TABLE IF NOT EXISTS "
			+ LOCATIONS
			+ "( id INTEGER primary key AUTOINCREMENT, create_on INTEGER, key TEXT not null, object BLOB not null);";

	/**
	 * openOrCreateDatabase creates ffa.sqlite in app-private storage if absent; IF NOT EXISTS lets
	 * repeated construction leave existing tables and rows intact.
	 */
	public db(Context ContextDb) {
		SQLiteDatabase db = ContextDb.openOrCreateDatabase(DATABASE, Context.MODE_PRIVATE, null);
		db.execSQL(create_statement_response);
		db.execSQL(create_statement_fas_response);
		db.execSQL(create_statement_request);
		db.execSQL(create_statement_location);
		this.db = db;

		

	}

	public void setResponse(String key, byte[] object) {
		// Integer division turns milliseconds into whole seconds, e.g. 5,999 ms becomes 5.
		long unixTime = System.currentTimeMillis() / 1000L;
		long row;
		if (db != null && db.isOpen()) {
			String sql = "INSERT INTO " + RESPONSE
					+ " (create_on,key,object) VALUES(?,?,?)";

			SQLiteStatement insertStmt = db.compileStatement(sql);
			insertStmt.clearBindings();
			insertStmt.bindLong(1, unixTime);
			insertStmt.bindString(2, key);
			insertStmt.bindBlob(3, object);
			// executeInsert returns the new rowid, or -1 if the insert fails; the value is only
			// logged.
			row = insertStmt.executeInsert();
			db.close();
			Log.d("db", "call set response function 4 " + key + " row:" + row);
		}

	}

	/**
	 * ORDER BY id DESC LIMIT 1 picks the most recently inserted row for the key, since
	 * AUTOINCREMENT ids only grow; with no match the Response keeps id 0 and null key and object.
	 */
	public Response getResponse(String key) {
		Response record = new Response();
		if (db != null && db.isOpen()) {

			String sql = "SELECT * FROM " + RESPONSE
					+ " WHERE key=? ORDER BY id DESC LIMIT 1;";

			Cursor cursor = db.rawQuery(sql, new String[] { key });

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
			    // Indexes follow the table's column order: id, create_on, key, object.
			    record.setId(cursor.getInt(0));
			    record.setCreate_on(cursor.getLong(1));
			    record.setKey(cursor.getString(2));
			    record.setObject(cursor.getBlob(3));
			}
			cursor.close();
			db.close();
		}
		return record;
	}

	/**
	 * photoDate goes into the date column, which getPhoto does not copy into the Response.
	 */
	public void setPhoto(String key, String photoDate, byte[] object) {
		long unixTime = System.currentTimeMillis() / 1000L;
		long row;
		if (db != null && db.isOpen()) {
			String sql = "INSERT INTO " + FAS_RESPONSE
					+ " (create_on,key,date,object) VALUES(?,?,?,?)";

			SQLiteStatement insertStmt = db.compileStatement(sql);
			insertStmt.clearBindings();
			insertStmt.bindLong(1, unixTime);
			insertStmt.bindString(2, key);
			insertStmt.bindString(3, photoDate);
			insertStmt.bindBlob(4, object);
			row = insertStmt.executeInsert();
			db.close();
			Log.d("db", "call set response function 4 " + key + " row:" + row);
		}

	}

	/**
	 * Location rows all share an empty key, so they are told apart only by id and create_on.
	 */
	public void setLocation(byte[] object) {
		long unixTime = System.currentTimeMillis() / 1000;
		long row;
		String key = "";
		if (db != null && db.isOpen()) {
			String sql = "INSERT INTO " + LOCATIONS
					+ " (create_on,key,object) VALUES(?,?,?)";

			SQLiteStatement insertStmt = db.compileStatement(sql);
			insertStmt.clearBindings();
			insertStmt.bindLong(1, unixTime);
			insertStmt.bindString(2, key);
			insertStmt.bindBlob(3, object);
			row = insertStmt.executeInsert();
			db.close();
			Log.d("db", "call set response function 4 " + object + " row:" + row);
		}
	}
	/**
	 * With no ORDER BY, moveToLast takes whichever row SQLite returns last; the query itself does
	 * not tie that row to id or time.
	 */
	public Response getLocation() {
		Response record = new Response();
		if (db != null && db.isOpen()) {

			String sql = "SELECT * FROM " + LOCATIONS
					+ ";";

			Cursor cursor = db.rawQuery(sql, null);

			if (cursor.getCount() > 0) {
				cursor.moveToLast();
				record.setId(cursor.getInt(0));
				record.setCreate_on(cursor.getLong(1));
				record.setKey(cursor.getString(2));
				record.setObject(cursor.getBlob(3));
			}
			cursor.close();
			db.close();
		}
		return record;
	}
	/**
	 * isLast drops whichever row the cursor yields last, so with one location stored the list is
	 * empty.
	 */
	public List<Response> getAllLocations() {
		List<Response> records = new ArrayList<Response>();
		if (db != null && db.isOpen()) {

			String sql = "SELECT * FROM " + LOCATIONS + ";";

			Cursor cursor = db.rawQuery(sql, null);

			if (cursor.getCount() > 0) {
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					Response record = new Response();
					record.setId(cursor.getInt(0));
					record.setCreate_on(cursor.getLong(1));
					record.setKey(cursor.getString(2));
					record.setObject(cursor.getBlob(3));
					// the most recent location is left out
					if(!cursor.isLast()){records.add(record);}
				}
			}
			cursor.close();
			db.close();
		}
		return records;
	}
	/**
	 * Deletes every location whose id differs from lastid, e.g. "7" leaves only row 7, or nothing
	 * if no row has id 7.
	 */
	public void removeAllLocations(String lastid){
		if (db != null && db.isOpen()) {
			db.delete(LOCATIONS,"id !=?",new String[]{lastid});
			db.close();
		}
	}
	/**
	 * LIMIT 1 leaves one row, so moveToLast lands where moveToFirst would; the blob is read from
	 * column 4 because date sits at 3.
	 */
	public Response getPhoto(String key) {
		Response record = new Response();
		if (db != null && db.isOpen()) {

			String sql = "SELECT * FROM " + FAS_RESPONSE
					+ " WHERE key=?  ORDER BY id DESC LIMIT 1;";

			Cursor cursor = db.rawQuery(sql, new String[] { key });

			if (cursor.getCount() > 0) {
				cursor.moveToLast();
				record.setId(cursor.getInt(0));
			    record.setCreate_on(cursor.getLong(1));
			    record.setKey(cursor.getString(2));
			    record.setObject(cursor.getBlob(4));
			}
			cursor.close();
			db.close();
		}
		return record;
	}

	/**
	 * All rows for the key, newest create_on first; rows inserted within the same second have no
	 * set order among themselves.
	 */
	public List<Response> getResponseList(String key) {
		List<Response> records = new ArrayList<Response>();
		if (db != null && db.isOpen()) {

			String sql = "SELECT * FROM " + RESPONSE
					+ " WHERE key=? ORDER BY create_on DESC;";
			Cursor cursor = db.rawQuery(sql, new String[] { key });

			if (cursor.getCount() > 0) {
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					Response record = new Response();
					record.setId(cursor.getInt(0));
					record.setCreate_on(cursor.getLong(1));
					record.setKey(cursor.getString(2));
					record.setObject(cursor.getBlob(3));
					records.add(record);
				}
			}
			cursor.close();
			db.close();
		}
		return records;
	}

	/**
	 * Deletes every response row with this key, however many there are.
	 */
	public void RemoveResponse(String key) {
		if (db != null && db.isOpen()) {
			db.delete(RESPONSE, "key=?", new String[] { key });
			db.close();
		}
	}

	/**
	 * Empties the response table; the AUTOINCREMENT counter is kept, so new ids continue past the
	 * old ones.
	 */
	public void RemoveResponseAll() {
		if (db != null && db.isOpen()) {
			db.execSQL("delete from " + RESPONSE);
			db.close();
		}
	}

	/**
	 * Defaults to deleting only the row whose id matches exactly.
	 */
	public void RemoveResponse(int id, String key) {
		RemoveResponse(id, key, true);
	}

	/**
	 * type true deletes the row with this id and key; false deletes all rows with this key and a
	 * smaller id, e.g. id 10 removes ids 1 to 9 but keeps 10 and later.
	 */
	public void RemoveResponse(int id, String key, Boolean type) {

		String rowfilter = "id<?";
		if (type)
			rowfilter = "id=?";

		if (db != null && db.isOpen()) {
			db.delete(RESPONSE, rowfilter + " AND key=?", new String[] {
					Integer.toString(id), key });
			db.close();
		}

	}

	/**
	 * Stores a new request as pending with start_on now and end_on null; returns the new row id,
	 * -1 from a failed insert, or 0 when the connection is already closed.
	 */
	public long setRequest(String key, String ref, byte[] object) {
		long unixTime = System.currentTimeMillis() / 1000L;
		long row = 0;
		if (db != null && db.isOpen()) {
			String sql = "INSERT INTO " + REQUEST
					+ " (start_on,key,ref,body,status) VALUES(?,?,?,?,?)";

			SQLiteStatement insertStmt = db.compileStatement(sql);
			insertStmt.clearBindings();
			insertStmt.bindLong(1, unixTime);
			insertStmt.bindString(2, key);
			insertStmt.bindString(3, ref);
			insertStmt.bindBlob(4, object);
			insertStmt.bindString(5, "pending");

			row = insertStmt.executeInsert();
			db.close();
		}
		return row;
	}

	/**
	 * Records completion: end_on becomes the current second and status the given text; no row
	 * changes if the id is unknown.
	 */
	public void UpdateRequest(long id, String status) {
		long unixTime = System.currentTimeMillis() / 1000L;
		if (db != null && db.isOpen()) {

			String sql = "UPDATE " + REQUEST
					+ " SET end_on=?, status=? WHERE id=?";
			db.execSQL(sql, new Object[] { unixTime, status, id });
			db.close();
		}

	}

	/**
	 * The object column is NOT NULL, so a null payload is written as an empty byte array instead.
	 */
	public void UpdateResponse(long id, byte[] object) {
		if (db != null && db.isOpen()) {
			String sql = "UPDATE " + RESPONSE + " SET object=? WHERE id=?";
			db.execSQL(sql, new Object[] {
					object != null ? object : new byte[0], id });
			db.close();
		}
	}

	/**
	 * Lists every request whose status is not "success", newest start_on first, across all keys.
	 */
	public List<Request> getRequestList() {
		return getRequestList(null, "success", false);
	}

	/**
	 * equal picks = or != against status, and a null key drops the key filter; a row whose status
	 * is NULL matches neither form in SQL.
	 */
	public List<Request> getRequestList(String key, String status, Boolean equal) {
		List<Request> records = new ArrayList<Request>();

		String sql, status_comparison = "!=?";
		String[] value;
		if (equal)
			status_comparison = "=?";

		if (key != null) {
			sql = "SELECT * FROM " + REQUEST + " WHERE " + " key=? "

			+ " AND status " + status_comparison + " "
					+ "ORDER BY start_on DESC;";
			// The values must follow the order of the ? placeholders: key first, then status.
			value = new String[] { key, status };
		} else {
			sql = "SELECT * FROM " + REQUEST + " WHERE status "
					+ status_comparison + " ORDER BY start_on DESC;";
			value = new String[] { status };
		}

		if (db != null && db.isOpen()) {
			Cursor cursor = db.rawQuery(sql, value);

			if (cursor.getCount() > 0) {
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					// Columns go to Request in table order: id, start_on, end_on, status, key,
					// ref, body.
					Request r = new Request(cursor.getLong(0),
							cursor.getLong(1), cursor.getLong(2),
							cursor.getString(3), cursor.getString(4),
							cursor.getString(5), cursor.getBlob(6));
					records.add(r);
				}
			}
			cursor.close();
			db.close();
		}
		return records;
	}

	/**
	 * When several rows share key and ref, the first one the query yields is used; with none, the
	 * default Request is returned.
	 */
	public Request getRequest(String key, String ref) {
		Request record = new Request();
		if (db != null && db.isOpen()) {

			String sql = "SELECT * FROM " + REQUEST + " WHERE key=?"
					+ " AND ref=?;";

			Cursor c = db.rawQuery(sql, new String[] { key, ref });
			if (c.getCount() > 0) {
				c.moveToFirst();
				record = new Request(c.getLong(0), c.getLong(1), c.getLong(2),
						c.getString(3), c.getString(4), c.getString(5),
						c.getBlob(6));
			}
			c.close();
			db.close();
		}
		return record;
	}

	/**
	 * Takes the row the query yields last for the key, with no ORDER BY fixing which one that is.
	 */
	public Request getRequest(String key) {
		Request record = new Request();
		if (db != null && db.isOpen()) {

			String sql = "SELECT * FROM " + REQUEST + " WHERE key=?" + ";";

			Cursor c = db.rawQuery(sql, new String[] { key });
			if (c.getCount() > 0) {
				c.moveToLast();
				record = new Request(c.getLong(0), c.getLong(1), c.getLong(2),
						c.getString(3), c.getString(4), c.getString(5),
						c.getBlob(6));
			}
			c.close();
			db.close();
		}
		return record;
	}

	/**
	 * id is the primary key, so at most one row matches.
	 */
	public Request getRequest(int id) {
		Request record = new Request();
		if (db != null && db.isOpen()) {

			String sql = "SELECT * FROM " + REQUEST + " WHERE id=?" + ";";

			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(id) });
			if (c.getCount() > 0) {
				c.moveToFirst();
				record = new Request(c.getLong(0), c.getLong(1), c.getLong(2),
						c.getString(3), c.getString(4), c.getString(5),
						c.getBlob(6));
			}
			c.close();
			db.close();
		}
		return record;
	}

	/**
	 * Removes every request regardless of status.
	 */
	public void RemoveRequestAll() {
		if (db != null && db.isOpen()) {
			db.execSQL("delete from " + REQUEST);
			db.close();
		}
	}

	public void DeleteRequest(long id) {
		if (db != null && db.isOpen()) {
			db.delete(REQUEST, "id=?", new String[] { String.valueOf(id) });
			db.close();
		}
	}

	/**
	 * Removes all requests with this key, whatever their status.
	 */
	public void DeleteRequest(String key) {
		if (db != null && db.isOpen()) {
			db.delete(REQUEST, "key=?", new String[] { key });
			db.close();
		}
	}

}
