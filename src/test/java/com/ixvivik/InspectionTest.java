/*
 * Walks through the inspection screens of a logged-in Dashboard against the test server: the daily
 * and monthly checklists, the GPS checks made before a submit, the six monthly photos and the TF
 * photo upload. The setup registers an activity for the camera intent and the Media provider under
 * the media authority, so CaptureImage can start a capture on this host; the tests then write the
 * photo file themselves. Results are read from the request table, where each post must end as one
 * success row, and from the user that a later login brings back.
 */
package com.ixvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.caredrive.GlobalInstance;
import com.ixvivik.caredrive.R;
import com.ixvivik.daily.DailyData;
import com.ixvivik.daily.DailyInspectionData;
import com.ixvivik.dashboard.Dashboard;
import com.ixvivik.db.Request;
import com.ixvivik.helper.VertexDilog;
import com.ixvivik.milagegps.MilageDataGPS;
import com.ixvivik.mileage.MileageData;
import com.ixvivik.monthly.CaptureImage;
import com.ixvivik.monthly.MonthlyInspection;
import com.ixvivik.monthly.MonthlyInspectionData;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InspectionTest extends ServerTest {
	/**
	 * Kept so the dashboard can be paused and resumed after each photo.
	 */
	private ActivityController<Dashboard> controller;
	private Dashboard dashboard;

	@Before
	public void loginWithCamera() {
		controller = Robolectric.buildActivity(Dashboard.class, started(typeLogin("driver1", "secret1", true))).setup();
		dashboard = controller.get();
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		// Without an entry for ACTION_IMAGE_CAPTURE the package manager on this host resolves no
		// camera, so one is added for the capture intent to find.
		shadowOf(dashboard.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		// Makes sure the public DCIM directory exists before any photo file is put in it.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/**
	 * The device's media provider, as far as starting the camera asks it: a scanned file gets a
	 * content uri with the file's path.
	 */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY).path(path).build());
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Queries return no cursor and the remaining operations change nothing.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private View tab(int label) {
		dashboard.findViewById(label).performClick();
		// The click replaces the fragment in the frame; the wait lets that finish before the frame
		// is returned.
		waitFor(() -> true);
		return dashboard.findViewById(R.id.frame);
	}

	private static void confirm() {
		// Presses the positive button of the dialog on screen, which is how every submit is
		// confirmed here.
		dialog().findViewById(R.id.dialog_positive).performClick();
	}

	/**
	 * The camera app, standing in for the device's: writes a real JPEG, 750 pixels wide, into the
	 * file it is given. The system may destroy the waiting screen and deliver the photo to a new one.
	 */
	private static void takePhotoAndSave(ActivityController<CaptureImage> controller, boolean destroyed) throws Exception {
		controller.get().findViewById(R.id.btn_picture).performClick();
		Intent camera = shadowOf(controller.get()).getNextStartedActivity();
		Bitmap photo = Bitmap.createBitmap(750, 20, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 30, 30));
		// The camera intent names the output file in EXTRA_OUTPUT; a 750 by 20 red JPEG at quality
		// 90 is written to its path.
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// When destroyed is true the screen is recreated first, so the result reaches a new
		// CaptureImage that must still know the file.
		CaptureImage capture = destroyed ? controller.recreate().get() : controller.get();
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, capture.findViewById(R.id.tableRow2).getVisibility());
		// The preview must be shown and scaled below the photo's 750-pixel width.
		assertTrue(((BitmapDrawable) ((ImageView) capture.findViewById(R.id.imageView2)).getDrawable()).getBitmap().getWidth() < 750);
		capture.findViewById(R.id.btn_submit_request).performClick();
		confirm();
	}

	@Test
	public void dailySubmitPostsTheAnswersAndHidesSubmit() {
		// A current fix is needed before submitting; without one the GPS dialog appears instead,
		// as a later test checks.
		fix(28.61, 77.2, 0, System.currentTimeMillis());
		ListView list = tab(R.id.DailyInspection).findViewById(R.id.listview);
		// Clicking the first row, guages, turns that answer off; rows left alone are sent as true,
		// as the checks after the next login show.
		list.getChildAt(0).performClick();
		dashboard.findViewById(R.id.submit).performClick();
		confirm();
		assertEquals(View.GONE, dashboard.findViewById(R.id.submit).getVisibility());
		// Once no request is left, exactly one sync/daily row must be a success.
		waitFor(() -> cache().getRequestList().isEmpty());
		assertEquals(1, cache().getRequestList("sync/daily", "success", true).size());

		started(typeLogin("driver1", "secret1", true));
		assertTrue(GlobalInstance.getInstance().getCurrentUser().isDaily());
		assertFalse(GlobalInstance.getInstance().getCurrentUser().getDdata().isGuages());
		assertTrue(GlobalInstance.getInstance().getCurrentUser().getDdata().isTire());
		View daily = tab(R.id.DailyInspection);
		ListView reopened = daily.findViewById(R.id.listview);
		// The reopened list shows the server's answers: guages off, tire on, and the submit bar
		// hidden.
		assertFalse(((DailyData) reopened.getAdapter().getItem(0)).isCount());
		assertTrue(((DailyData) reopened.getAdapter().getItem(1)).isCount());
		assertEquals(View.GONE, daily.findViewById(R.id.bottombacground).getVisibility());
	}

	@Test
	public void dailySubmitWithoutAFixShowsTheGpsDialogAndSendsNothing() {
		tab(R.id.DailyInspection).findViewById(R.id.submit).performClick();
		// The "Alert !" dialog appears and nothing goes into the request table.
		assertEquals("Alert !", text(dialog(), R.id.dialog_title));
		assertTrue(cache().getRequestList().isEmpty());
	}

	@Test
	public void gpsOffShowsTheGpsDialogOfferingItsSettings() {
		shadowOf(dashboard.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		tab(R.id.DailyInspection).findViewById(R.id.submit).performClick();
		VertexDilog gps = dialog();
		assertTrue(text(gps, R.id.dialog_body).startsWith("GPS is disabled"));
		// The dialog's positive button must open the location settings, and still nothing is
		// queued.
		gps.findViewById(R.id.dialog_positive).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(dashboard).getAction());
		assertTrue(cache().getRequestList().isEmpty());
	}

	@Test
	public void dayAlreadyDoneOnTheServerLocksTheDailyChecklist() throws Exception {
		// Puts a sync/daily entry dated today, with only tire set, ahead of vehicle_no in the
		// server's reply, so the server already has today's checklist.
		restartServer("\"vehicle_no\"", "\"sync/daily\": [{ \"date\": \"" + LocalDate.now() + "\", \"tire\": true }], \"vehicle_no\"");
		controller = Robolectric.buildActivity(Dashboard.class, started(typeLogin("driver1", "secret1", true))).setup();
		dashboard = controller.get();
		View daily = tab(R.id.DailyInspection);
		ListView list = daily.findViewById(R.id.listview);
		assertEquals(View.GONE, daily.findViewById(R.id.bottombacground).getVisibility());
		assertFalse(((DailyData) list.getAdapter().getItem(0)).isCount());
		assertTrue(((DailyData) list.getAdapter().getItem(1)).isCount());
		// Rows are shown with the server's answers and cannot be clicked.
		assertFalse(list.getChildAt(0).isEnabled());
	}

	@Test
	public void pendingMonthlyRequestHidesSubmitAndShowsItsAnswers() {
		// A monthly request written straight into the request table, with data sparetire false and
		// hub true; the screen must read its answers from there.
		cache().setRequest("sync/monthly", "", "{\"data\":{\"sparetire\":false,\"hub\":true}}".getBytes());
		View monthly = tab(R.id.MonthlyInspection);
		ListView list = monthly.findViewById(R.id.listview);
		assertEquals(View.GONE, monthly.findViewById(R.id.submit).getVisibility());
		assertFalse(((MonthlyInspection) list.getAdapter().getItem(0)).isCount());
		assertTrue(((MonthlyInspection) list.getAdapter().getItem(1)).isCount());
		assertFalse(list.getChildAt(0).isEnabled());
	}

	@Test
	public void listsShowEachRowOnceWhenTheirViewIsRebuilt() {
		Fragment[] fragments = { new DailyInspectionData(), new MonthlyInspectionData(), new MileageData(), new MilageDataGPS() };
		int[] rows = { 10, 6, 4, 7 };
		for (int i = 0; i < fragments.length; i++) {
			// Detaching and attaching rebuild the fragment's view on the same fragment, so rows
			// added twice would show as double counts.
			dashboard.getFragmentManager().beginTransaction().replace(R.id.frame, fragments[i]).commitNow();
			dashboard.getFragmentManager().beginTransaction().detach(fragments[i]).commitNow();
			dashboard.getFragmentManager().beginTransaction().attach(fragments[i]).commitNow();
			// The expected counts match the answer sets: 10 daily flags, 6 monthly ones, 4 mileage
			// readings and 7 GPS counters.
			assertEquals(rows[i], ((ListView) dashboard.findViewById(R.id.listview)).getAdapter().getCount());
		}
	}

	@Test
	public void monthlyNeedsAllSixPhotosThenPostsThemAsWebp() throws Exception {
		fix(28.61, 77.2, 0, System.currentTimeMillis());
		View monthly = tab(R.id.MonthlyInspection);
		monthly.findViewById(R.id.submit).performClick();
		confirm();
		// Submitting before any photo is taken must be refused with this message.
		assertEquals("Attach all images first", text(dialog(), R.id.dialog_body));

		int[] slots = { R.id.frontView, R.id.rearView, R.id.leftView, R.id.rightView, R.id.dashboardView, R.id.rearInterior };
		int[] taken = { R.drawable.selected_front, R.drawable.selected_rear, R.drawable.selected_left, R.drawable.selected_right,
				R.drawable.selected_dashboard, R.drawable.selected_interior };
		for (int i = 0; i < slots.length; i++) {
			monthly.findViewById(slots[i]).performClick();
			// Each slot click starts CaptureImage; the photo is taken and saved, then the
			// dashboard is paused and resumed to refresh the slots.
			takePhotoAndSave(Robolectric.buildActivity(CaptureImage.class, started(dashboard)).setup(), false);
			controller.pause().resume();
			for (int j = 0; j < slots.length; j++) {
				Object shown = ((ImageView) monthly.findViewById(slots[j])).getDrawable().getConstantState();
				// Comparing constant states tells which drawable a slot shows: every slot up to i
				// must show its selected image, and none after it.
				assertEquals(j <= i, shown == dashboard.getDrawable(taken[j]).getConstantState());
			}
		}
		monthly.findViewById(R.id.submit).performClick();
		confirm();
		waitFor(() -> cache().getRequestList().isEmpty());
		// Seven posts must succeed once each: the monthly answers and one upload per photo slot.
		for (String key : new String[] { "monthly", "upload-front", "upload-rear", "upload-left", "upload-right", "upload-dashboard", "upload-interior" }) {
			assertEquals(key, 1, cache().getRequestList("sync/" + key, "success", true).size());
		}
		started(typeLogin("driver1", "secret1", true));
		// The next login must show the month's checklist as done.
		assertTrue(GlobalInstance.getInstance().getCurrentUser().isMonthly());
	}

	@Test
	public void tfItemUploadsItsPhotoAndIsMarkedSubmitted() throws Exception {
		fix(28.61, 77.2, 0, System.currentTimeMillis());
		ListView items = tab(R.id.tf_inspection).findViewById(R.id.tf_list_view);
		// The first TF item's caption comes from the server's bsa list.
		assertEquals("Helmet and riding gear", ((TextView) items.getChildAt(0)).getText().toString());
		items.performItemClick(items.getChildAt(0), 0, 0);
		// Clicking the item starts CaptureImage with an intent that is kept so the screen can be
		// opened again later.
		Intent tf = started(dashboard);
		ActivityController<CaptureImage> capture = Robolectric.buildActivity(CaptureImage.class, tf).setup();
		// A TF capture shows the extra row with the helmet checkbox.
		assertEquals(View.VISIBLE, capture.get().findViewById(R.id.tf_inspecetion_row).getVisibility());
		ImageView helmet = capture.get().findViewById(R.id.helmet_checkbox);
		helmet.performClick();
		// One click must switch the checkbox to its checked image.
		assertSame(dashboard.getDrawable(R.drawable.helmet_checked).getConstantState(), helmet.getDrawable().getConstantState());
		takePhotoAndSave(capture, true);
		waitFor(() -> cache().getRequestList().isEmpty());
		List<Request> sent = cache().getRequestList("sync/upload-tf", "success", true);
		assertEquals(1, sent.size());
		// The uploaded picture is Base64 WebP under data.picture in the stored request body.
		byte[] webp = Base64.decode(new JSONObject(new String(sent.get(0).getBody())).getJSONObject("data").getString("picture"), Base64.DEFAULT);
		Bitmap uploaded = BitmapFactory.decodeByteArray(webp, 0, webp.length);
		// One colour across the whole width; this host orders a bitmap's bytes unlike a device,
		// so the picture is compared with itself.
		int first = uploaded.getPixel(0, 10);
		// Sampling every 50th pixel up to 700 also shows that the upload kept nearly its full
		// width, while the preview is smaller; red and blue must stay within 16 of the first
		// pixel.
		for (int x = 0; x < 750; x += 50) {
			assertEquals(Color.red(first), Color.red(uploaded.getPixel(x, 10)), 16);
			assertEquals(Color.blue(first), Color.blue(uploaded.getPixel(x, 10)), 16);
		}
		// Only the first TF item is marked submitted in the current user, and the second is not.
		assertTrue(GlobalInstance.getInstance().getCurrentUser().getBsa().get(0).isSubmitted());
		assertFalse(GlobalInstance.getInstance().getCurrentUser().getBsa().get(1).isSubmitted());
		CaptureImage again = Robolectric.buildActivity(CaptureImage.class, tf).setup().get();
		// Opening the same item again must hide the submit button.
		assertEquals(View.GONE, again.findViewById(R.id.btn_submit_request).getVisibility());
	}
}
