/*
 * Login screen that sends the entered credentials to "user/login" and, on the reply, opens the
 * dashboard, asks for an update, or shows the error. It registers itself as GlobalInstance's
 * context in onCreate, so shared dialogs and the spinner attach to it. On each resume it tries to
 * skip the form by rebuilding the user from the cached login response when the stored login flag
 * and remember-me are both set. A reply containing "@@@" marks a failure whose title and body sit
 * on either side of the marker.
 */
package com.ixvivik.caredrive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.dashboard.Dashboard;
import com.ixvivik.db.Response;
import com.ixvivik.entities.MileageRecordGPS;
import com.ixvivik.entities.User;
import com.ixvivik.helper.VertexDilog;
import com.ixvivik.http.ObjectRender;
import com.ixvivik.http.PostRequest;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class MainActivity extends Activity implements AsyncTaskListener
{
	private Button loginButton;
	private EditText username;
	private EditText password;
	private CheckBox rememberMe;
	private TextView appVersion;
	private ImageView serverStatus;
	private VertexDilog vd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Must happen before INTERNET, ShowMessage or the progress dialog are used, since each
		// draws on that registered context.
		GlobalInstance.getInstance().setContext(MainActivity.this);

		loginButton = (Button) findViewById(R.id.btn_login);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		rememberMe = (CheckBox) findViewById(R.id.remember_me);
		appVersion = (TextView) findViewById(R.id.app_version);

		// Remember-me starts ticked on every launch, whether or not a saved login exists.
		this.rememberMe.setChecked(true);

		loginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				LoginLogic();
			}
		});

		appVersion.setText("Application Version: " + GlobalInstance.getInstance().getApplicationCode());

		GlobalInstance.getInstance().setPreferences("auto_back_functionality", "TRUE");

		// Saved credentials are prefilled only when App reports remember-me as set.
		if (GlobalInstance.getInstance().getApp().getRemembere())
		{
			this.username.setText(GlobalInstance.getInstance().getApp().getUser());
			this.password.setText(GlobalInstance.getInstance().getApp().getPassword());
			this.rememberMe.setChecked(true);
		}

		// Enter on the password field submits. Testing for ACTION_DOWN keeps the matching key-up
		// event from sending a second login.
		this.password.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
				{
					LoginLogic();
					handled = true;
				}
				return handled;

			}
		});
	}

	/**
	 * No request is sent unless the network check passes and both fields are at least 3 characters
	 * long; "ab", for example, is dropped without any message. The spinner shown here is hidden
	 * again in onTaskComplete.
	 */
	private void LoginLogic()
	{
		TextView username = (TextView) findViewById(R.id.username);
		TextView password = (TextView) findViewById(R.id.password);
		CheckBox rm_check = (CheckBox) findViewById(R.id.remember_me);

		if ( GlobalInstance.getInstance().INTERNET() )
		{
			if ( GlobalInstance.getInstance().isRemoteServer() )
			{
				if (username.getText().toString().length() > 2 && password.getText().toString().length() > 2)
				{
					// The credentials are stored in App first, and the JSON body below reads them
					// back from App, so the request carries exactly what App holds.
					GlobalInstance.getInstance().getApp().setApplication(username.getText().toString(), password.getText().toString(), rm_check.isChecked(), GlobalInstance.getInstance().getApp().getUrl());
					GlobalInstance.getInstance().setRequestSendingProgressDilog(true);
					PostRequest request = new PostRequest();
					// values are quoted and escaped so that quotes in credentials cannot break the JSON
					String json = "{" + "\"user\":" + JSONObject.quote(GlobalInstance.getInstance().getApp().getUser()) + "," + "\"pass\":" + JSONObject.quote(GlobalInstance.getInstance().getApp().getPassword()) + ","
							+ "\"code\":" + JSONObject.quote(GlobalInstance.getInstance().getApplicationCode())
							+ "}";
					// Registering this activity as listener routes the reply to
					// onTaskComplete(String).
					request.RequestNotCache("user/login", json);
					request.setListener(this);
				}
			} else
			{
				GlobalInstance.getInstance().ShowMessage("Alert Dialog", "Unable to connect to the remote server", this);
			}
		}
	}

	/**
	 * Four checks must all pass: the flag exists, is non-empty, equals "TRUE" ignoring case, and
	 * remember-me is on. The cached user/login body is then rendered into a User, stored globally,
	 * and the dashboard replaces this screen. With no cached body, the form stays.
	 */
	private void AlreadyLogin()
	{
		String login_user = GlobalInstance.getInstance().getPreferences("loged-user");
		if (login_user != null)
			if (!login_user.isEmpty())
				if (login_user.equalsIgnoreCase("TRUE"))
					if (GlobalInstance.getInstance().getApp().getRemembere())
					{
						Response row = GlobalInstance.getInstance().getCache().getResponse("user/login");
						Log.d("db", row.toString());
						if ( row.getObjectDataToString() != null )
						{
							ObjectRender render = new ObjectRender(row.getObjectDataToString());
							
							User user = render.getUser();
							
							GlobalInstance.getInstance().setUser(user);
							
							Intent intent = new Intent(MainActivity.this, Dashboard.class);
							startActivity(intent);
							finish();
						}
					}
	}

	/**
	 * The Menu key opens an about dialog built from HTML and consumes the event; every other key
	 * falls through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_MENU:
			String msg = "<font color=#871717><b>solid solutions for<br/>market EVOLUTION</b></font><br/><br/>";
			String msg1 = "We make Applications, Websites &<br/>";
			String msg2 = "Web applications that give SMEs an edge.<br/><br/>";
			String msg3 = "Our professional software development team, certified processes, Quality Assurance and "
					+ "testing, cutting-edge technologies such as Java, PHP and others allow our"
					+ " clients to timely return their investments into all their custom software development initiatives.<br/>";
			String msg4 = "<br/>Visit Us:<br/> <font color=#004EBC><b>http://www.brightwave-labs.example</b></font><br/><br/>";
			vd = new VertexDilog(this);
			vd.set("BRIGHTWAVE LABS", Html.fromHtml(msg + msg1 + msg2 + msg3 + msg4));
			vd.setIcon(R.drawable.tesla);
			vd.setNegativeCaption("Close");
			vd.setPositiveShow(false);
			vd.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTaskComplete(Bitmap result)
	{
	}

	/**
	 * Runs on every return to this screen, including the first display after onCreate, so a
	 * remembered session skips the form immediately.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		this.AlreadyLogin();
	}

	/**
	 * Any reply without "@@@" counts as success. The comparison uses whichever user GlobalInstance
	 * holds when this callback runs.
	 */
	@Override
	public void onTaskComplete(String result)
	{
		GlobalInstance.getInstance().setRequestSendingProgressDilog(false);
		User user = GlobalInstance.getInstance().getCurrentUser();
		if (!result.contains("@@@"))
		{

			// The flag is set before the version check, so a failed check leaves it set until
			// logoutOldApplication clears it.
			GlobalInstance.getInstance().setPreferences("loged-user", "TRUE");
			// The code "2.3.17" matches only a user app value of exactly "2.3.17"; a null app
			// value fails because equals returns false. On a match, the user's mileage record is
			// saved as JSON under the "mileageRecord" preference before the dashboard opens.
			if ( GlobalInstance.getInstance().getApplicationCode().equals(user.getApp()) )
			{	
				MileageRecordGPS mileageRecord =  GlobalInstance.getInstance().getCurrentUser().getMileage();
				String milageJson = GlobalInstance.getInstance().getMileageDataJson(mileageRecord);
				GlobalInstance.getInstance().setPreferences("mileageRecord", milageJson);				
				
				Intent intent = new Intent(MainActivity.this, Dashboard.class);
				startActivity(intent);
				finish();
			} else
			{
				// Posting to the UI thread keeps the dialog on the main thread even if this
				// callback arrives on another thread.
				MainActivity.this.runOnUiThread(new Runnable()
				{
					public void run()
					{
						final VertexDilog vd = new VertexDilog(MainActivity.this);
						vd.setNegativeShow(false);
						vd.set("Old Application", "Please update your application form Google Play Store to login.");
						vd.set(true, "OK", new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								GlobalInstance.getInstance().logoutOldApplication(MainActivity.this, true);
								vd.cancel();
							}
						});
						vd.show();
					}
				});
			}
		} else
		{
			String title = "Login";
			String body = this.getResources().getString(R.string.server_not_response_message);
			// For example, "Login@@@Wrong password" splits into title "Login" and body "Wrong
			// password", and any text after a second marker is dropped.
			if (result.contains("@@@"))
			{
				String[] parts = result.split("@@@");
				title = parts[0];
				body = parts[1];
			} else 
				if (!result.equals("user/login"))
				{
				body = result;
			}
			final String b = body;
			final String t = title;
			// The title and body are copied into final locals so the Runnable can capture them,
			// and the message is shown on the UI thread.
			this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					GlobalInstance.getInstance().ShowMessage(t, b, MainActivity.this);
				}
			});
		}
	}
}
