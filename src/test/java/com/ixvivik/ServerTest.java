package com.ixvivik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.caredrive.GlobalInstance;
import com.ixvivik.caredrive.MainActivity;
import com.ixvivik.caredrive.R;
import com.ixvivik.dashboard.Dashboard;
import com.ixvivik.db.db;
import com.ixvivik.helper.VertexDilog;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.CompanyServer;

/**
 * Runs the app against the server stand-in on the port of the app's setting.
 */
public abstract class ServerTest {
	protected CompanyServer server;

	@Before
	public void startServer() throws Exception {
		server = startServer("stubs/drivers.json");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Restarts the server on a copy of its data file with each pair of texts replaced.
	 */
	protected void restartServer(String... replacements) throws Exception {
		String data = new String(Files.readAllBytes(Paths.get("stubs/drivers.json")));
		for (int i = 0; i < replacements.length; i += 2) {
			data = data.replace(replacements[i], replacements[i + 1]);
		}
		Path copy = Files.createTempFile("drivers", ".json");
		Files.write(copy, data.getBytes());
		server.stop();
		server = startServer(copy.toString());
	}

	protected static CompanyServer startServer(String dataFile) throws Exception {
		CompanyServer server = new CompanyServer(Integer.parseInt(GlobalInstance.getInstance().getApp().getPort()), dataFile);
		server.start();
		return server;
	}

	/**
	 * Runs the main looper until the condition holds, for up to 10 s of real time.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			SystemClock.sleep(0);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Logs in from a new login screen; a driver logged in before has logged out first, so that
	 * the screen does not go on by itself.
	 */
	protected static MainActivity typeLogin(String user, String password, boolean remember) {
		RuntimeEnvironment.getApplication().getSharedPreferences("loged-user", 0).edit().clear().commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.username)).setText(user);
		((EditText) main.findViewById(R.id.password)).setText(password);
		((CheckBox) main.findViewById(R.id.remember_me)).setChecked(remember);
		main.findViewById(R.id.btn_login).performClick();
		return main;
	}

	protected static Intent started(Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * The VertexDilog shown last, once there is one.
	 */
	protected static VertexDilog dialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof VertexDilog);
		return (VertexDilog) ShadowDialog.getLatestDialog();
	}

	/**
	 * A fix from the GPS provider, delivered to the listeners the app registered.
	 */
	protected static void fix(double latitude, double longitude, float speed, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setSpeed(speed);
		location.setAccuracy(5);
		location.setTime(time);
		shadowOf((LocationManager) GlobalInstance.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static db cache() {
		return GlobalInstance.getInstance().getCache();
	}

	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Logs the known driver in from the login screen and opens the Dashboard it starts.
	 */
	protected static Dashboard login() {
		Intent intent = started(typeLogin("driver1", "secret1", true));
		return Robolectric.buildActivity(Dashboard.class, intent).setup().get();
	}
}
