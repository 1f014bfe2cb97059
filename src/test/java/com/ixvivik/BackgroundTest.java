/*
 * Runs the background services of a logged-in dashboard against the test server and checks their
 * effects: PostService resending a request that failed while the server was down, LocationService
 * adding up the distance between fixes and sending them in batches, and the GPS-off and
 * counter-limit notifications. Each test starts from the Dashboard that login() returns, whose
 * shadow holds the alarm and the started services. Device totals are read from the mileageRecord
 * preference and server totals from the cached sync/location reply, so a test can compare the two.
 */
package com.ixvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.ixvivik.background.LocationService;
import com.ixvivik.background.PostService;
import com.ixvivik.caredrive.GlobalInstance;
import com.ixvivik.caredrive.R;
import com.ixvivik.dashboard.Dashboard;
import com.ixvivik.entities.MileageRecordGPS;
import com.ixvivik.entities.User;
import com.ixvivik.http.PostRequest;
import com.ixvivik.mileage.MileageData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends ServerTest {
	/**
	 * Its shadow records the alarms scheduled and the services started, which the tests read back.
	 */
	private Dashboard dashboard;

	@Before
	public void openDashboard() {
		dashboard = login();
	}

	/**
	 * Fires the alarm Dashboard scheduled and returns the service its receiver started.
	 */
	private Intent locationServiceFromTheAlarm() throws Exception {
		// Sending the alarm's PendingIntent delivers the broadcast to LocationReceiver, which
		// starts LocationService.
		shadowOf(dashboard.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation.send();
		// The condition holds at once, so only the wait matters: the receiver has to run before
		// the started services are read.
		waitFor(() -> true);
		Intent service = shadowOf(dashboard).getNextStartedService();
		// Services started earlier, such as PostService at login, come first in the list and are
		// skipped; if LocationService never turns up, getNextStartedService returns null and the
		// loop throws.
		while (!service.getComponent().getClassName().equals(LocationService.class.getName())) {
			service = shadowOf(dashboard).getNextStartedService();
		}
		return service;
	}

	/**
	 * Each call is one run of the service on one fix at longitude 75.2 replaced by 77.2
	 * throughout, so only latitude changes the distance.
	 */
	private static void track(Intent service, double latitude, float speed, long time) {
		fix(latitude, 77.2, speed, time);
		Robolectric.buildIntentService(LocationService.class, service).create().handleIntent();
	}

	/**
	 * The distance between two fixes as LocationService stores it.
	 */
	private static double meters(double from, double to) {
		float[] result = new float[1];
		Location.distanceBetween(from, 77.2, to, 77.2, result);
		// Rounded with Locale.US so the decimal point is a dot that Double.valueOf can parse; the
		// service's stored value is rounded the same way, to two decimals.
		return Double.valueOf(String.format(Locale.US, "%.2f", result[0]));
	}

	private static double savedEngineOil() {
		// Parses the mileageRecord preference and reads its engine-oil counter, the running total
		// kept on the device.
		return Double.valueOf(GlobalInstance.getInstance().getMileageData(GlobalInstance.getInstance().getPreferences("mileageRecord")).getEoil());
	}

	private static MileageRecordGPS serverMileage() {
		// Parses the last cached sync/location reply as a User and takes its mileage counters.
		return new Gson().fromJson(cache().getResponse("sync/location").getObjectDataToString(), User.class).getMileage();
	}

	private static List<Notification> notifications() {
		return shadowOf(GlobalInstance.getInstance().getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	public void requestMadeWhileTheServerIsDownIsPostedByPostService() throws Exception {
		// The first service the dashboard started must be PostService; its intent is kept so the
		// service can be run again by hand.
		Intent postService = shadowOf(dashboard).getNextStartedService();
		assertEquals(PostService.class.getName(), postService.getComponent().getClassName());
		server.stop();
		new PostRequest().Request("sync/daily", "{\"guages\":false}");
		// With the server stopped the post fails, and the row stays in the request table as
		// pending.
		waitFor(() -> cache().getRequestList("sync/daily", "pending", false).size() == 1);
		assertTrue(cache().getRequestList("sync/daily", "success", true).isEmpty());

		server = startServer("stubs/drivers.json");
		// One manual run of PostService against the restarted server must turn the pending row
		// into a success.
		Robolectric.buildIntentService(PostService.class, postService).create().handleIntent();
		waitFor(() -> cache().getRequestList("sync/daily", "success", true).size() == 1);
		// Logging in again shows that the server now records the day's checklist as done.
		started(typeLogin("driver1", "secret1", true));
		assertTrue(GlobalInstance.getInstance().getCurrentUser().isDaily());
	}

	@Test
	public void movingFixesAreCountedAndSentSixteenAtATime() throws Exception {
		Intent service = locationServiceFromTheAlarm();
		double saved = savedEngineOil();
		double sent = 0;
		for (int i = 0; i < 17; i++) {
			// Each fix is 0.001 degrees further north, roughly 111 meters, and moving at speed 5.
			track(service, 28.6 + i * 0.001, 5, System.currentTimeMillis());
			if (i > 0) {
				saved += meters(28.6 + (i - 1) * 0.001, 28.6 + i * 0.001);
				// The device counter takes every hop, while the server total takes only the hops
				// among the first sixteen fixes, i = 1 to 15; the hop to the seventeenth fix is
				// left out.
				sent += i < 16 ? meters(28.6 + (i - 1) * 0.001, 28.6 + i * 0.001) : 0;
			}
			assertEquals(saved, savedEngineOil(), 0.001);
			// A sync/location reply must exist only after the seventeenth fix, i == 16, and not
			// before.
			assertEquals(i == 16, cache().getResponse("sync/location").getId() > 0);
		}
		// 1200 is each counter's value in the server's replies, as the "1200.0" strings replaced
		// in the last test show.
		assertEquals(1200 + sent, Double.valueOf(serverMileage().getTrep()), 0.001);
		assertTrue(cache().getAllLocations().isEmpty());
	}

	@Test
	public void fixesSouthAndWestOfZeroAreCountedToo() throws Exception {
		Intent service = locationServiceFromTheAlarm();
		double saved = savedEngineOil();
		for (double latitude : new double[] { -22.9, -22.901 }) {
			// Negative latitude and longitude; the hop must add to the counter the same way a hop
			// north and east does.
			fix(latitude, -43.2, 5, System.currentTimeMillis());
			Robolectric.buildIntentService(LocationService.class, service).create().handleIntent();
		}
		float[] meters = new float[1];
		Location.distanceBetween(-22.9, -43.2, -22.901, -43.2, meters);
		// The tolerance is 0.01 because the stored value is rounded to two decimals.
		assertEquals(saved + meters[0], savedEngineOil(), 0.01);
	}

	@Test
	public void standingStillOverFiveMinutesSendsTheStoredFixes() throws Exception {
		Intent service = locationServiceFromTheAlarm();
		long now = System.currentTimeMillis();
		for (int i = 0; i < 3; i++) {
			// Three moving fixes dated four minutes ago.
			track(service, 28.6 + i * 0.001, 5, now - 4 * 60000);
		}
		track(service, 28.602, 0, now);
		// A standing fix only four minutes after the moving ones must send nothing yet.
		assertEquals(0, cache().getResponse("sync/location").getId());
		track(service, 28.603, 5, now - 6 * 60000);
		// Here the standing fix comes six minutes after the last moving one, which is enough to
		// send the stored fixes.
		track(service, 28.603, 0, now);
		// The server total gets the two hops among the first three fixes; the hop to 28.603 is not
		// part of it.
		assertEquals(1200 + meters(28.6, 28.601) + meters(28.601, 28.602), Double.valueOf(serverMileage().getEoil()), 0.001);
		// After the send, the device counter must equal the server's.
		assertEquals(Double.valueOf(serverMileage().getEoil()), savedEngineOil(), 0.001);
	}

	@Test
	public void gpsOffPostsTheGpsDisabledNotification() throws Exception {
		Intent service = locationServiceFromTheAlarm();
		shadowOf(dashboard.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Robolectric.buildIntentService(LocationService.class, service).create().handleIntent();
		Notification notification = notifications().get(0);
		assertEquals(R.layout.notification_layout, notification.contentView.getLayoutId());
		// Tapping the notification must open the system's location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(notification.contentIntent).getSavedIntent().getAction());
	}

	@Test
	public void countersOverTheirLimitsPostTheResetNotificationOnce() throws Exception {
		// The test server's replies are edited to raise eoil, goil and trot to these values, which
		// must post no notification.
		restartServer("\"eoil\": \"1200.0\"", "\"eoil\": \"5000000\"", "\"goil\": \"1200.0\"", "\"goil\": \"40000000\"", "\"trot\": \"1200.0\"",
				"\"trot\": \"20000000\"");
		login();
		assertTrue(notifications().isEmpty());
		// Raising trep to 20000001 must post one reset notification, and the second login must not
		// add another.
		restartServer("\"trep\": \"1200.0\"", "\"trep\": \"20000001\"");
		login();
		login();
		assertEquals(1, notifications().size());
		Notification reset = notifications().get(0);
		assertEquals(R.layout.reset_notification, reset.contentView.getLayoutId());
		Intent open = shadowOf(reset.contentIntent).getSavedIntent();
		// Tapping it opens Dashboard, which must show the MileageData fragment in its frame.
		Dashboard mileage = Robolectric.buildActivity(Dashboard.class, open).setup().get();
		waitFor(() -> true);
		Fragment shown = mileage.getFragmentManager().findFragmentById(R.id.frame);
		assertEquals(MileageData.class, shown.getClass());
	}
}
