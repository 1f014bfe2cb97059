package com.ixvivik.http;

import android.os.Handler;
import android.os.Looper;

import com.ixvivik.caredrive.AsyncTaskListener;
import com.ixvivik.caredrive.GlobalInstance;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a JSON body to the server, off the main thread, and hands the reply to RequestLogic with
 * the listener set by then.
 */
public class PostRequest {
	static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private static final OkHttpClient client = new OkHttpClient();
	private AsyncTaskListener listener;

	public void setListener(AsyncTaskListener listener) {
		this.listener = listener;
	}

	public void Request(String key, String json) {
		Request(key, "", json);
	}

	/**
	 * Queues the body in the request table under key and ref, then posts it; RequestLogic marks the
	 * row with the outcome.
	 */
	public void Request(String key, String ref, String json) {
		String body = body(json);
		long id = GlobalInstance.getInstance().getCache().setRequest(key, ref, body.getBytes());
		Request(key, id, RequestBody.create(JSON, body));
	}

	/**
	 * The call starts on its own thread once the main thread has finished its current work, so a
	 * listener set right after this call is there when the reply comes.
	 */
	public void Request(final String key, final long id, final RequestBody body) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						new RequestLogic(key, post(key, body), listener, id);
					}
				}).start();
			}
		});
	}

	/**
	 * Posts the JSON as it is, without queueing it.
	 */
	public void RequestNotCache(String key, String json) {
		Request(key, 0, RequestBody.create(JSON, json));
	}

	/**
	 * The screen's JSON under "data", beside the credentials, so that a queued request still
	 * authenticates when it is sent later.
	 */
	static String body(String json) {
		try {
			JSONObject body = new JSONObject();
			body.put("user", GlobalInstance.getInstance().getApp().getUser());
			body.put("pass", GlobalInstance.getInstance().getApp().getPassword());
			body.put("data", new JSONObject(json));
			return body.toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static HttpRespons post(String key, RequestBody body) {
		okhttp3.Request request = new okhttp3.Request.Builder().url(GlobalInstance.getInstance().getApp().getUrl() + key).post(body).build();
		try (Response response = client.newCall(request).execute()) {
			String source = response.body().string();
			String message = response.isSuccessful() || source.isEmpty() ? response.message() : source;
			return new HttpRespons(response.isSuccessful(), source, message);
		} catch (IOException e) {
			return new HttpRespons(false, null, e.toString());
		}
	}
}
