/*
 * Process-wide singleton that holds the session state every screen shares: the logged-in user, the
 * Activity currently in front, the App connection settings, and a cookie manager installed as the
 * JVM default. onCreate must run first, because getInstance returns the static set there and the
 * status thread it starts reads the context field every ten seconds. Screens call setContext so
 * that dialogs, the title-bar spinner and the server-status icon attach to the visible Activity.
 * It also wraps connectivity and GPS checks, repeating alarms, string preferences, Gson
 * conversions, and a logout sequence that stops background work and empties the local cache.
 */
package com.ixvivik.caredrive;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixvivik.background.LocationReceiver;
import com.ixvivik.background.PullReceiver;
import com.ixvivik.background.PullService;
import com.ixvivik.daily.DailyData;
import com.ixvivik.db.Request;
import com.ixvivik.db.db;
import com.ixvivik.entities.LocationData;
import com.ixvivik.entities.MileageRecordGPS;
import com.ixvivik.entities.User;
import com.ixvivik.entities.objClient;
import com.ixvivik.helper.MyTimeUtils;
import com.ixvivik.helper.VertexDilog;
import com.ixvivik.http.App;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.Socket;
import java.util.List;

public class GlobalInstance extends Application
{
	private App app;
	private static GlobalInstance instance;

	private static CookieManager http_client_cookie_manager;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Assigned before anything else, so code started later in onCreate, such as the status
		// thread's posted checks, can reach the singleton through getInstance.
		instance = this;
		app = new App(this);
		try
		{
			// The version lookup builds a code such as "2.3.17" from versionName "2.3" and
			// versionCode 17. If the lookup fails, the code stays the empty string, and that is
			// what MainActivity sends at login and later compares with the user's app value.
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			ApplicationCode = pInfo.versionName + "." + pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}
		// Lifts StrictMode's thread checks, so blocking work such as network calls raises no
		// violation on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		this.PicUploadListener = new UploadListener(this);
		this.NetworkStatistics = new objClient();
		// One shared CookieManager that accepts every cookie becomes the process default, so
		// connections made through java.net's URL classes store and resend cookies through it.
		GlobalInstance.http_client_cookie_manager = new java.net.CookieManager();
		GlobalInstance.http_client_cookie_manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(GlobalInstance.http_client_cookie_manager);
		// Starts the endless status poll, which lasts for the life of the process.
		this.serverstatusupdate();
	}

	private DailyData dailydData;

	public boolean isNotified()
	{
		return notified;
	}

	public void setNotified(boolean notified)
	{
		this.notified = notified;
	}

	/**
	 * The synchronized keyword only guards this read; the instance stays null until onCreate has
	 * run.
	 */
	public static synchronized GlobalInstance getInstance()
	{
		return instance;
	}

	public DailyData getDailydData()
	{
		return dailydData;
	}

	public void setDailydData(DailyData dailydData)
	{
		this.dailydData = dailydData;
	}

	/**
	 * Starts as an empty User rather than null, so getCurrentUser returns null only after
	 * setUser(null).
	 */
	private User user = new User();

	public User getCurrentUser()
	{
		return this.user;
	}

	public void setUser(User user)
	{
		this.user = user;
	}

	/**
	 * No setter exists, so getDebug returns true on every call.
	 */
	private boolean debug_mode = true;
	private objClient NetworkStatistics = new objClient();
	/**
	 * Created during Application construction on the main thread, so runnables posted to it from
	 * the polling thread run on the main looper, where views may be touched.
	 */
	private Handler server_status_handler = new Handler();
	/**
	 * Holds the last socket-probe result, written by ServerUpAsynch.onPostExecute on the main
	 * thread.
	 */
	private boolean remote_server_status = false;

	public Boolean getDebug()
	{
		return this.debug_mode;
	}

	/**
	 * Each call builds a new db helper bound to this application; logout, for example, gets two
	 * separate instances in a row.
	 */
	public db getCache()
	{
		return new db(this);
	}

	public App getApp()
	{
		return this.app;
	}

	/**
	 * Returns the Activity most recently registered through setContext. Dialogs, the spinner, the
	 * status poll and the preference helpers all use it, so the preference helpers throw if no
	 * screen has registered yet.
	 */
	public Context getContext()
	{
		return context;
	}

	public void setContext(Context c)
	{
		this.context = c;
	}

	public CookieManager getHttp_client_cookie_manager()
	{
		return http_client_cookie_manager;
	}

	private Context context;
	private VertexDilog vd;
	private PowerManager.WakeLock wl;

	/**
	 * Does nothing unless the registered context is an Activity. The visibility change runs on
	 * that Activity's UI thread, and layouts without a titlebarprogress view are skipped.
	 * INVISIBLE keeps the bar's space in the layout.
	 */
	public void setUploadScrollBarView(Boolean visible)
	{
		if (this.context instanceof Activity)
		{
			final Activity activity = (Activity) this.context;
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					ProgressBar pb = (ProgressBar) activity.findViewById(R.id.titlebarprogress);

					if (pb != null)
					{
						if (visible)
						{
							pb.setVisibility(View.VISIBLE);
						} else
						{
							pb.setVisibility(View.INVISIBLE);
						}
					}
				}
			});
		}
	}

	/**
	 * Starts a thread that, every 10 seconds, posts a status check to the main thread through
	 * server_status_handler; the check runs only while the registered context is an Activity.
	 * Interrupts are swallowed and the loop has no exit, so each call adds another thread.
	 */
	public void serverstatusupdate()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while (true)
				{
					try
					{
						server_status_handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if (context instanceof Activity)
								{
									// findViewById returns null when the current screen has no
									// status icon. The probe still runs and records its result.
									ImageView img_server_up_down = (ImageView) ((Activity) context).findViewById(R.id.img_server_up_down);
									GlobalInstance.getInstance().CheckServerStatus(img_server_up_down);
								}
							}
						});
						Thread.sleep(10000);
					} catch (InterruptedException e)
					{
					}
				}
			}
		}).start();
	}

	/**
	 * AsyncTask.execute must be called from the main thread. That holds on the polling path,
	 * because the check arrives through the main-thread handler.
	 */
	public void CheckServerStatus(ImageView iv)
	{
		ServerUpAsynch task = new ServerUpAsynch();
		task.setImageView(iv);
		task.execute();
	}

	/**
	 * The probe counts as up only when a TCP connection to the configured host and port opens. No
	 * request is sent.
	 */
	class ServerUpAsynch extends AsyncTask<Void, Integer, Boolean>
	{

		ImageView iv;

		@Override
		protected void onPreExecute()
		{

		}

		public void setImageView(ImageView iv)
		{
			this.iv = iv;
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			Socket socket = null;
			try
			{
				// The port string goes through Integer.valueOf, so a non-numeric port throws
				// NumberFormatException, which the IOException catch does not cover.
				socket = new Socket(GlobalInstance.getInstance().getApp().getHost(), Integer.valueOf(GlobalInstance.getInstance().getApp().getPort()));
			} catch (IOException e)
			{
				return false;
			}

			// A failed close is ignored: the connection already succeeded, so the probe still
			// reports true.
			try
			{
				socket.close();
			} catch (IOException e)
			{
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			remote_server_status = result;
			if (remote_server_status)
			{
			}
		}
	}

	/**
	 * Returns true only when the GPS provider is enabled, the client latitude is non-null and
	 * non-empty, and the location accuracy is non-empty. A null or empty latitude shows a dialog.
	 * A present latitude with a missing accuracy returns false without one. With GPS off, the
	 * dialog's button opens the system location settings.
	 */
	public Boolean GPS()
	{
		Boolean status = false;
		LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (service.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			if (GlobalInstance.getInstance().getApp().getClient().getDeviceLatitude() != null)
			{
				if (!GlobalInstance.getInstance().getApp().getClient().getDeviceLatitude().isEmpty())
				{
					status = true;
				} else
				{
					this.ShowMessage("Alert !", "GPS satellite Connection Problem Please Try Again", (Activity) context);
				}

				// The null-safe "".equals test comes first; if accuracy is null it yields false,
				// and the == null test then catches it.
				if ("".equals(GlobalInstance.getInstance().getApp().getClient().getLocationAccuracy()) || GlobalInstance.getInstance().getApp().getClient().getLocationAccuracy() == null)
				{
					status = false;
				}

			} else
			{
				GlobalInstance.getInstance().ShowMessage("Alert !", "GPS satellite Connection Problem Please Try Again", (Activity) context);
			}
		} else
		{

			String msg = "GPS is disabled in your device\nor Your Device not Connected with GPS satellite. Would you like to check it?";
			vd = new VertexDilog((Activity) context);
			vd.set("Alert Dialog", msg);
			vd.set(true, "Setting", new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					vd.cancel();
					Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the
					// Application rather than on an Activity; the same applies to the other
					// launches in this class.
					callGPSSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(callGPSSettingIntent);
				}
			});
			vd.show();
		}
		return status;
	}

	/**
	 * The body is parsed as HTML, so callers can pass tags such as <br>. Only a Close button is
	 * offered.
	 */
	public void ShowMessage(String title, String body, Activity activity)
	{
		VertexDilog vd = new VertexDilog(activity);
		vd.set(title, Html.fromHtml(body));
		vd.setNegativeCaption("Close");
		vd.setPositiveShow(false);
		vd.show();
	}

	/**
	 * Unlike ShowMessage, it hides both buttons and passes true to show.
	 */
	public void ShowGPSMessage(String title, String body, Activity activity)
	{
		VertexDilog vd = new VertexDilog(activity);
		vd.set(title, Html.fromHtml(body));
		vd.setNegativeCaption("Close");
		vd.setPositiveShow(false);
		vd.setNegativeShow(false);
		vd.show(true);
	}

	/**
	 * Shows how long ago unixtimestemp, in seconds, was. With now at 1000 and a stamp of 940, 60 s
	 * becomes 60000 ms for millisToLongDHMS, followed by " ago". A stamp of zero or less leaves
	 * the text blank. A false view hides the field, and nothing here makes it visible again.
	 */
	public void setLastUpdateTimeStemp(Activity activity, long unixtimestemp, boolean view)
	{
		TextView last_update_date_string = (TextView) activity.findViewById(R.id.last_update_date_string);
		last_update_date_string.setText("");
		long unixTime = System.currentTimeMillis() / 1000L;

		if (view)
		{
			if (unixtimestemp > 0)
			{
				last_update_date_string.setText(MyTimeUtils.millisToLongDHMS((unixTime - (unixtimestemp)) * 1000) + " ago");
			}
		} else
		{
			last_update_date_string.setVisibility(View.INVISIBLE);
		}

	}

	private String ApplicationCode = "";

	public String getApplicationCode()
	{
		return this.ApplicationCode;
	}

	private boolean notified = false;

	/**
	 * Each name gets its own preferences file holding one string under name + "_String"; for
	 * example, "loged-user" is stored under "loged-user_String". commit writes synchronously
	 * before returning.
	 */
	public void setPreferences(String PREFS_NAME, String text)
	{
		String PREFS_KEY = PREFS_NAME.concat("_String");
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_KEY, text);
		editor.commit();
	}

	public String getPreferences(String PREFS_NAME)
	{
		String PREFS_KEY = PREFS_NAME.concat("_String");
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Returns null when nothing has been stored under that name.
		return settings.getString(PREFS_KEY, null);
	}

	/**
	 * Clears every key in the named file, not only the _String key.
	 */
	public void clearPreference(String PREFS_NAME)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}

	private UploadListener PicUploadListener;

	/**
	 * Both callbacks ignore their result; one instance is created in onCreate.
	 */
	class UploadListener implements AsyncTaskListener
	{
		private GlobalInstance global;

		UploadListener(GlobalInstance global)
		{
			this.global = global;
		}

		@Override
		public void onTaskComplete(String result)
		{

		}

		@Override
		public void onTaskComplete(Bitmap result)
		{

		}
	}

	/**
	 * Checks the active network. When none is connected, it shows a dialog offering the system
	 * settings and returns false at once, without waiting for the user's choice.
	 */
	public Boolean INTERNET()
	{
		Boolean status = false;
		ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isConnected())
		{
			status = true;
		}
		if (!status)
		{
			vd = new VertexDilog((Activity) context);
			vd.set("Alert Dialog", "INTERNET is disabled in your device. Would you like to enable it?");
			vd.set(true, "Setting", new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					vd.cancel();
					Intent callSettingIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
					callSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(callSettingIntent);
				}
			});
			vd.show();

		}
		return status;
	}

	/**
	 * Returns true on every call, so MainActivity always takes its remote-server branch.
	 */
	public boolean isRemoteServer()
	{
		boolean status = true;
		return status;
	}


	/**
	 * Non-null exactly while a spinner is showing. This lets a second show call leave the existing
	 * dialog alone, and lets a hide call know there is something to dismiss.
	 */
	public ProgressDialog RequestSendingProgressDialog;

	public void setRequestSendingProgressDilog(Boolean show)
	{
		this.setRequestSendingProgressDilog(show, null);
	}

	/**
	 * Passing text "login" gives "Sending login Request...", and no text gives "Request
	 * Sending...". A show call while one is already up is ignored, so the first message stays. A
	 * hide call with none up does nothing. The dialog is built on the registered context, which
	 * must be an Activity for it to display.
	 */
	public void setRequestSendingProgressDilog(Boolean show, String text)
	{
		String message = "Request Sending...";

		if (show)
		{
			if (this.RequestSendingProgressDialog == null)
			{
				if (text != null)
				{
					message = "Sending " + text + " Request...";
				}
				this.RequestSendingProgressDialog = new ProgressDialog(this.context);
				this.RequestSendingProgressDialog.setMessage(message);
				this.RequestSendingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				this.RequestSendingProgressDialog.setIndeterminate(false);
				this.RequestSendingProgressDialog.setCancelable(false);
				this.RequestSendingProgressDialog.setCanceledOnTouchOutside(false);
				this.RequestSendingProgressDialog.show();
			}

		} else
		{
			if (this.RequestSendingProgressDialog != null)
			{
				this.RequestSendingProgressDialog.dismiss();
				this.RequestSendingProgressDialog = null;
			}
		}
	}

	/**
	 * Schedules PullReceiver broadcasts every 10 seconds from one second from now, waking the
	 * device. Request code 1 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call,
	 * so AlarmManager replaces the existing alarm instead of adding another.
	 */
	public void PullServiceAlarm()
	{

		long INTERVAL = 10000;
		Intent downloader = new Intent(this, PullReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, downloader, PendingIntent.FLAG_UPDATE_CURRENT);
		boolean alarmRunning = (PendingIntent.getBroadcast(this, 1, downloader, PendingIntent.FLAG_NO_CREATE) != null);
		if (alarmRunning)
		{

		}
		AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, INTERVAL, pendingIntent);
	}

	/**
	 * Uses the same schedule for LocationReceiver. It shares request code 1 with the pull alarm,
	 * but the Intents name different components, so each keeps its own PendingIntent and alarm.
	 */
	public void LocationServiceAlarm()
	{

		long INTERVAL = 10000;
		Intent downloader = new Intent(this, LocationReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, downloader, PendingIntent.FLAG_UPDATE_CURRENT);
		boolean alarmRunning = (PendingIntent.getBroadcast(this, 1, downloader, PendingIntent.FLAG_NO_CREATE) != null);
		if (alarmRunning)
		{

		}
		AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, INTERVAL, pendingIntent);
	}

	/**
	 * Gson serializes using the runtime class. Any exception, including the NullPointerException
	 * from a null argument, yields the empty string.
	 */
	public String getMileageDataJson(MileageRecordGPS data)
	{
		String json = "";
		try
		{
			Gson gson = new Gson();
			json = gson.toJson(data, data.getClass());
		} catch (Exception e)
		{

		}
		return json;
	}

	/**
	 * Malformed JSON is logged, and the fresh empty record is returned, because the failed
	 * assignment never replaced it. For empty input Gson returns null, and that null is passed
	 * through. A null source throws before parsing and is not caught.
	 */
	public MileageRecordGPS getMileageData(String source)
	{
		MileageRecordGPS mileageRecord = new MileageRecordGPS();
		try
		{
			Gson gson = new Gson();
			mileageRecord = gson.fromJson(source.toString(), mileageRecord.getClass());
			return mileageRecord;
		} catch (JsonParseException e)
		{
			Log.d("RenderObject", e.toString());
			return mileageRecord;
		}
	}

	/**
	 * Follows the same contract as getMileageData, for LocationData.
	 */
	public LocationData getLocationData(String source)
	{
		LocationData locationData = new LocationData();
		try
		{
			Gson gson = new Gson();
			locationData = gson.fromJson(source.toString(), locationData.getClass());
			return locationData;
		} catch (JsonParseException e)
		{
			Log.d("RenderObject", e.toString());
			return locationData;
		}
	}

	/**
	 * Follows the same contract as getMileageDataJson, for LocationData.
	 */
	public String getLocationDataJson(LocationData data)
	{
		String json = "";
		try
		{
			Gson gson = new Gson();
			json = gson.toJson(data, data.getClass());
		} catch (Exception e)
		{

		}
		return json;
	}

	/**
	 * Logs out without confirmation. It clears the login flag, stops PullService, and cancels the
	 * pull alarm by rebuilding an equal PendingIntent (same receiver, request code 1). It then
	 * empties the cached responses and queued requests, opens MainActivity and finishes the
	 * caller.
	 */
	public void logoutOldApplication(final Activity activity, boolean main)
	{
		GlobalInstance.getInstance().clearPreference("loged-user");
		Intent dailyUpdater = new Intent(this.context, PullService.class);
		this.context.stopService(dailyUpdater);
		Intent downloader = new Intent(this, PullReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, downloader, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);

		// Clearing responses stops MainActivity.AlreadyLogin from restoring the session out of the
		// cached user/login response.
		GlobalInstance.getInstance().getCache().RemoveResponseAll();
		GlobalInstance.getInstance().getCache().RemoveRequestAll();

		Intent intent = new Intent(activity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GlobalInstance.this.startActivity(intent);
		activity.finish();
	}

	/**
	 * Asks for confirmation first, prefixing a queue warning when requests are pending; with 3
	 * queued, the text starts "3 Request in queue...". Only the confirm button runs the same
	 * teardown as logoutOldApplication, then closes the dialog.
	 */
	public void logout(final Activity activity, Boolean force)
	{
		final VertexDilog vd = new VertexDilog(activity);

		List<Request> rl = GlobalInstance.getInstance().getCache().getRequestList();

		String msg = "";
		if (rl.size() > 0)
		{
			msg = rl.size() + " Request in queue. When you Logout all queue requests destroy.<br>";
		}

		String logoutString = this.getResources().getString(R.string.logout);
		String sureString = this.getResources().getString(R.string.sure);
		String logoutMessage = this.getResources().getString(R.string.logoutMessage);

		vd.set(logoutString, Html.fromHtml(msg + logoutMessage));

		vd.set(true, sureString, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GlobalInstance.getInstance().clearPreference("loged-user");
				Intent dailyUpdater = new Intent(GlobalInstance.this.context, PullService.class);
				GlobalInstance.this.context.stopService(dailyUpdater);
				Intent downloader = new Intent(GlobalInstance.this, PullReceiver.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(GlobalInstance.this, 1, downloader, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager) GlobalInstance.this.getSystemService(ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);

				GlobalInstance.getInstance().getCache().RemoveResponseAll();
				GlobalInstance.getInstance().getCache().RemoveRequestAll();
				vd.cancel();
				Intent intent = new Intent(activity, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				GlobalInstance.this.startActivity(intent);
				activity.finish();
			}
		});
		vd.show();
	}
}
