/*
 * Logs in, opens the mileage tab and works its list through the entry dialog of the first row. A
 * valid pair of readings has to pass a confirmation and then reach the server, the list and both
 * cached replies. It must also still be shown after an offline restart. A current reading above
 * the next one, or a reading that is not a number, must leave the request queue empty.
 */
package com.ixvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.caredrive.GlobalInstance;
import com.ixvivik.caredrive.MainActivity;
import com.ixvivik.caredrive.R;
import com.ixvivik.dashboard.Dashboard;
import com.ixvivik.helper.VertexDilog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MileageTest extends ServerTest {
	/**
	 * Set again before each test by openMileageTab, so every test starts from a fresh login.
	 */
	private ListView rows;

	@Before
	public void openMileageTab() {
		rows = mileageTab(login());
	}

	private static ListView mileageTab(Dashboard dashboard) {
		dashboard.findViewById(R.id.MilageDriveInspection).performClick();
		// Idles the looper once so the fragment that holds R.id.listview is attached before it is
		// looked up.
		waitFor(() -> true);
		return dashboard.findViewById(R.id.listview);
	}

	private static String reading(ListView rows, int row, int id) {
		// getChildAt counts only the row views that are laid out, so a row index works only for a
		// row that is on screen.
		return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
	}

	/**
	 * Taps the Engine oil row and enters the two readings.
	 */
	private Dialog enter(String current, String next) {
		// Row 0 is the Engine oil row, as the first test asserts.
		rows.getChildAt(0).performClick();
		Dialog entry = ShadowDialog.getLatestDialog();
		((EditText) entry.findViewById(R.id.current_mileage)).setText(current);
		((EditText) entry.findViewById(R.id.next_mileage)).setText(next);
		// Submitting leads to a confirmation, an error dialog or nothing at all, depending on the
		// readings; each test checks which one.
		entry.findViewById(R.id.change_mileage).performClick();
		return entry;
	}

	@Test
	public void newReadingsArePostedShownAndCached() {
		assertEquals(4, rows.getCount());
		assertEquals("Engine oil", reading(rows, 0, R.id.catagory));
		assertEquals("12000", reading(rows, 0, R.id.current_mileage));
		assertEquals("44000", reading(rows, 3, R.id.next_mileage));
		enter("18000", "23000");
		VertexDilog confirm = dialog();
		assertEquals("Change Mileage!!!", text(confirm, R.id.dialog_title));
		confirm.findViewById(R.id.dialog_positive).performClick();
		// The wait lasts until both the row shows the new reading and the queue is empty, so the
		// request has been sent and answered.
		waitFor(() -> reading(rows, 0, R.id.current_mileage).equals("18000") && cache().getRequestList().isEmpty());
		assertEquals("23000", reading(rows, 0, R.id.next_mileage));
		assertEquals("4000", reading(rows, 3, R.id.current_mileage));
		// Exactly one sync/mchange entry matches this filter, so the change was sent once.
		assertEquals(1, cache().getRequestList("sync/mchange", "success", true).size());
		assertTrue(cache().getResponse("sync/mchange").getObjectDataToString().contains("\"current\":\"18000\""));
		// The cached login reply is updated as well, which is what the offline restart below
		// reads.
		assertTrue(cache().getResponse("user/login").getObjectDataToString().contains("\"current\":\"18000\""));

		server.stop();
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The stored login from @Before lets the new login screen start the Dashboard by itself
		// while the server is stopped.
		ListView again = mileageTab(Robolectric.buildActivity(Dashboard.class, started(next)).setup().get());
		assertEquals("18000", reading(again, 0, R.id.current_mileage));
	}

	@Test
	public void currentAboveNextShowsTheErrorAndSendsNothing() {
		enter("20000", "15000");
		assertEquals("Error !!!", text(dialog(), R.id.dialog_title));
		// A request id of 0 means no sync/mchange request was queued.
		assertEquals(0, cache().getRequest("sync/mchange").getId());
	}

	@Test
	public void nonNumericReadingsSendNothing() {
		Dialog entry = enter("abc", "23000");
		// The entry dialog is still the latest one shown and stays open, so no confirmation or
		// error dialog followed.
		assertSame(entry, ShadowDialog.getLatestDialog());
		assertTrue(entry.isShowing());
		assertEquals(0, cache().getRequest("sync/mchange").getId());
	}
}
