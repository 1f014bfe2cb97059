/*
 * Drives the login screen and the Dashboard under Robolectric against the HTTP server that
 * ServerTest starts before each test on the shared data file. Every test goes through the
 * ServerTest helpers, which type into the real widgets and then spin the main looper until a
 * dialog or a started activity appears. The tests cover what a login stores and shows, the dialogs
 * for each kind of failure, remember-me restarts, the About dialog, the tabs and logout.
 */
package com.ixvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.caredrive.GlobalInstance;
import com.ixvivik.caredrive.MainActivity;
import com.ixvivik.caredrive.Profile;
import com.ixvivik.caredrive.R;
import com.ixvivik.daily.DailyInspectionData;
import com.ixvivik.dashboard.Dashboard;
import com.ixvivik.helper.VertexDilog;
import com.ixvivik.mileage.MileageData;
import com.ixvivik.monthly.MonthlyInspectionData;
import com.ixvivik.tfinspection.TFInspectionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

	@Test
	public void loginOpensDashboardOnProfile() {
		// login() leaves remember-me on, so the stored login is kept for as long as this test
		// runs.
		Dashboard dashboard = login();
		assertEquals("DL-01-AB-1234", ((TextView) dashboard.findViewById(R.id.vehicle_no)).getText().toString());
		assertTrue(GlobalInstance.getInstance().getCache().getResponse("user/login").getObjectDataToString().contains("DL-01-AB-1234"));
		// The match is on exact text, so the counter in the mileageRecord preference must be
		// written as 1200.0; storing 1200 would fail this check.
		assertTrue(GlobalInstance.getInstance().getPreferences("mileageRecord").contains("\"eoil\":\"1200.0\""));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		MainActivity main = typeLogin("driver1", "wrong-password", true);
		// The server answers bad credentials with status 401 and this text as the body, so the
		// dialog shows the server's body; trim allows whitespace around it.
		assertEquals("Wrong user name or password", text(dialog(), R.id.dialog_body).trim());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void unreachableServerShowsTheConnectionError() {
		// Stopping the server first makes the connection fail, and the dialog is expected to carry
		// the exception's class name.
		server.stop();
		typeLogin("driver1", "secret1", true);
		assertTrue(text(dialog(), R.id.dialog_body).contains("ConnectException"));
	}

	@Test
	public void noNetworkShowsTheInternetDialogAndSendsNothing() {
		// A null active network makes the connectivity check report no connection before any
		// request is made.
		shadowOf(GlobalInstance.getInstance().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		typeLogin("driver1", "secret1", true);
		assertTrue(text(dialog(), R.id.dialog_body).startsWith("INTERNET is disabled"));
		// Every dialog shown during the test is searched, and having no ProgressDialog among them
		// is taken as proof that no request started.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown instanceof ProgressDialog));
	}

	@Test
	public void fieldsOfTwoCharactersSendNothing() {
		typeLogin("dr", "secret1", true);
		typeLogin("driver1", "se", true);
		// No dialog of any kind appears, so inputs of two characters are turned down without a
		// message.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void rememberMeRefillsAndLogsInWithoutTheServer() {
		login();
		server.stop();
		// This activity is built directly rather than through typeLogin, so the saved loged-user
		// preference survives and the screen fills itself in and moves on.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("driver1", ((EditText) next.findViewById(R.id.username)).getText().toString());
		Intent dashboard = started(next);
		assertEquals(Dashboard.class.getName(), dashboard.getComponent().getClassName());
		Robolectric.buildActivity(Dashboard.class, dashboard).setup();
		// The current user can only come from the cached login here, because the server is already
		// stopped.
		assertEquals("DL-01-AB-1234", GlobalInstance.getInstance().getCurrentUser().getVehicle_no());
	}

	@Test
	public void withoutRememberMeTheNextStartAsksAgain() {
		// started() drains the intent from the first login so that it cannot be mistaken for a
		// start by the next activity.
		started(typeLogin("driver1", "secret1", false));
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("", ((EditText) next.findViewById(R.id.username)).getText().toString());
		assertNull(shadowOf(next).getNextStartedActivity());
	}

	@Test
	public void anotherRequiredVersionForcesLogout() throws Exception {
		// A copy of the data file has the first quoted text replaced by the second, and the server
		// is restarted on that copy.
		restartServer("\"1.0.1\"", "\"2.0.7\"");
		MainActivity main = typeLogin("driver1", "secret1", true);
		VertexDilog dialog = dialog();
		assertEquals("Old Application", text(dialog, R.id.dialog_title));
		dialog.findViewById(R.id.dialog_positive).performClick();
		assertNull(GlobalInstance.getInstance().getPreferences("loged-user"));
		// Confirming the dialog clears the stored login and returns to a new login screen.
		assertEquals(MainActivity.class.getName(), started(main).getComponent().getClassName());
	}

	@Test
	public void menuKeyOpensAboutAndCloseClosesIt() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// onKeyDown is called directly, with no dispatch through the window.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		VertexDilog about = dialog();
		assertEquals("BRIGHTWAVE LABS", text(about, R.id.dialog_title));
		// The About dialog hides its positive button, which leaves only the negative button to
		// close it.
		assertEquals(View.GONE, about.findViewById(R.id.dialog_positive).getVisibility());
		about.findViewById(R.id.dialog_negative).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void eachTabShowsItsFragmentAndMovesTheHighlight() {
		Dashboard dashboard = login();
		int[] labels = { R.id.DailyInspection, R.id.MonthlyInspection, R.id.MilageDriveInspection, R.id.tf_inspection, R.id.dashboard };
		int[] tabs = { R.id.b, R.id.c, R.id.d, R.id.e, R.id.a };
		// The three arrays run in parallel by index: clicking labels[i] should show fragments[i]
		// in R.id.frame and highlight tabs[i]. The last label, R.id.dashboard, pairs with tab a
		// and Profile.
		Class<?>[] fragments = { DailyInspectionData.class, MonthlyInspectionData.class, MileageData.class, TFInspectionFragment.class, Profile.class };
		// Drawables loaded from the same resource share one ConstantState, so comparing identity
		// tells whether a tab's background is the selected border.
		Object selected = dashboard.getDrawable(R.drawable.borderafter_select).getConstantState();
		for (int i = 0; i < labels.length; i++) {
			dashboard.findViewById(labels[i]).performClick();
			// A condition that is always true idles the main looper exactly once, which is enough
			// for the fragment transaction to commit.
			waitFor(() -> true);
			Fragment shown = dashboard.getFragmentManager().findFragmentById(R.id.frame);
			assertEquals(fragments[i], shown.getClass());
			for (int tab : tabs) {
				// Checking every tab makes sure that exactly one tab, the clicked one, is
				// highlighted.
				assertEquals(tab == tabs[i], dashboard.findViewById(tab).getBackground().getConstantState() == selected);
			}
		}
	}

	@Test
	public void logoutNamesTheQueueAndClearsEverything() {
		Dashboard dashboard = login();
		// One request is queued straight into the cache so that the logout confirmation has a
		// count to report.
		GlobalInstance.getInstance().getCache().setRequest("sync/daily", "", "{}".getBytes());
		dashboard.findViewById(R.id.logout_button).performClick();
		VertexDilog confirm = dialog();
		assertTrue(text(confirm, R.id.dialog_body).startsWith("1 Request in queue."));
		confirm.findViewById(R.id.dialog_positive).performClick();
		assertNull(GlobalInstance.getInstance().getPreferences("loged-user"));
		// The test treats an id of 0 as meaning no cached login response is left.
		assertEquals(0, GlobalInstance.getInstance().getCache().getResponse("user/login").getId());
		assertTrue(GlobalInstance.getInstance().getCache().getRequestList().isEmpty());
		assertEquals(MainActivity.class.getName(), started(dashboard).getComponent().getClassName());
	}
}
