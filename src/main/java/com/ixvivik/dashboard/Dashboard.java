/*
 * Hosts the main screen: one frame whose content is swapped between Profile, daily, monthly,
 * mileage and TF inspection fragments by five tab labels. Each switch replaces the fragment in
 * R.id.frame and gives the matching container (a to e) the borderafter_select background, while
 * the other four get borderbefore_select. On creation it checks the app code against the user's
 * and opens Profile. It then jumps to mileage when the launching intent carries an action, and
 * starts PostService and the location alarm.
 */
package com.ixvivik.dashboard;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.background.PostService;
import com.ixvivik.caredrive.GlobalInstance;
import com.ixvivik.caredrive.Profile;
import com.ixvivik.caredrive.R;
import com.ixvivik.daily.DailyInspectionData;
import com.ixvivik.helper.VertexDilog;
import com.ixvivik.mileage.MileageData;
import com.ixvivik.monthly.MonthlyInspectionData;
import com.ixvivik.tfinspection.TFInspectionFragment;

public class Dashboard extends Activity {
	/**
	 * Tab labels; profile is bound to the R.id.dashboard view and opens the Profile fragment.
	 */
	private TextView daily, monthly, Milage, profile, tf_inspection;
	/**
	 * Scratch reference reassigned to each tab container in turn while their backgrounds are set.
	 */
	private RelativeLayout relativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);
		GlobalInstance.getInstance().setContext(this);
		// The same outdated-app check as the daily screen: a mismatch shows a dialog whose only
		// button logs out through logoutOldApplication.
		if (!GlobalInstance.getInstance().getCurrentUser().getApp().equals(GlobalInstance.getInstance().getApplicationCode())) {
			final VertexDilog vd = new VertexDilog (this);
			vd.setNegativeShow(false);
			vd.set("Old Application","Please update your application form Google Play Store to continue.");
			vd.set(true,"OK", new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					GlobalInstance.getInstance().logoutOldApplication(Dashboard.this, true);
					vd.cancel();
				}});
			vd.show();
		}
		// Profile is committed first so the frame always has content; the mileage switch below
		// replaces it when it applies.
		gotoDashboard();
		Intent intent = getIntent();
		try{
			String action = intent.getAction();
			// Any non-null action, whatever its value, selects mileage; the surrounding try
			// ignores any exception from reading it.
			if (action != null) {
				gotoMileage();
			}
		} catch (Exception e) {
		}
		// Started on every creation; repeated startService calls reach the running service instead
		// of making a second one. The GPS tracking alarm replaces its earlier one.
		Intent postCacheData = new Intent(this, PostService.class);
		startService(postCacheData);
		GlobalInstance.getInstance().LocationServiceAlarm();

		// Tab-to-container mapping used by every switch: profile is a, daily b, monthly c, mileage
		// d and TF inspection e.
		daily = (TextView) findViewById(R.id.DailyInspection);
		daily.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each tap creates a new fragment instance, so the daily screen re-reads the cache
				// and preferences every time it is opened.
				Fragment fragment = new DailyInspectionData();
				FragmentTransaction fragmentTransaction = Dashboard.this.getFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.frame, fragment);
				fragmentTransaction.commit();
				// Only b gets the after background here; the other four are reset, so exactly one
				// tab looks selected.
				relativeLayout = (RelativeLayout) findViewById(R.id.b);
				relativeLayout.setBackgroundResource(R.drawable.borderafter_select);
				relativeLayout = (RelativeLayout) findViewById(R.id.c);
				relativeLayout.setBackgroundResource(R.drawable.borderbefore_select);
				relativeLayout = (RelativeLayout) findViewById(R.id.d);
				relativeLayout.setBackgroundResource(R.drawable.borderbefore_select);
				relativeLayout = (RelativeLayout) findViewById(R.id.a);
				relativeLayout.setBackgroundResource(R.drawable.borderbefore_select);
				relativeLayout = (RelativeLayout) findViewById(R.id.e);
				relativeLayout.setBackgroundResource(R.drawable.borderbefore_select);
			}
		});
		monthly = (TextView) findViewById(R.id.MonthlyInspection);
		monthly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new monthly fragment per tap; container c is the one highlighted below.
				Fragment fragment = new MonthlyInspectionData();
				FragmentTransaction fragmentTransaction = Dashboard.this.getFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.frame, fragment);
				fragmentTransaction.commit();
				relativeLayout = (RelativeLayout) findViewById(R.id.b);
				relativeLayout.setBackgroundResource(R.drawable.borderbefore_select);
				relativeLayout = (RelativeLayout) findViewById(R.id.c);
				relativeLayout.setBackgroundResource(R.drawable.borderafter_select);
				relativeLayout = (RelativeLayout) findViewById(R.id.d);
				relativeLayout.setBackgroundResource(R.drawable.borderbefore_select);
				relativeLayout = (RelativeLayout) findViewById(R.id.a);
				relativeLayout.setBackgroundResource(R.drawable.borderbefore_select);
				relativeLayout = (RelativeLayout) findViewById(R.id.e);
				relativeLayout.setBackgroundResource(R.drawable.borderbefore_select);
			}
		});
		Milage = (TextView) findViewById(R.id.MilageDriveInspection);
		Milage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares the intent path's method, so both routes give the same fragment and
				// highlight.
				gotoMileage();
            }
        });

		profile = (TextView) findViewById(R.id.dashboard);
		profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoDashboard();
			}
		});

		tf_inspection = (TextView) findViewById(R.id.tf_inspection);
		tf_inspection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoTfInspectionTab();
			}
		});


	}

	/**
	 * Inflates menu_main into the options menu; returning true lets the menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// No items are handled here; every selection falls through to the default Activity
		// handling.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the Profile fragment, the default view, and highlights container a, which is reset
	 * last here.
	 */
	private void gotoDashboard() {
		Fragment fragment = new Profile();
		FragmentTransaction fragmentTransaction = Dashboard.this.getFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.frame, fragment);
		fragmentTransaction.commit();
		relativeLayout = (RelativeLayout) findViewById(R.id.b);
		relativeLayout.setBackgroundResource(R.drawable.borderbefore_select);
		relativeLayout = (RelativeLayout) findViewById(R.id.c);
		relativeLayout.setBackgroundResource(R.drawable.borderbefore_select);
		relativeLayout = (RelativeLayout) findViewById(R.id.d);
		relativeLayout.setBackgroundResource(R.drawable.borderbefore_select);
		relativeLayout = (RelativeLayout) findViewById(R.id.e);
		relativeLayout.setBackgroundResource(R.drawable.borderbefore_select);
		relativeLayout = (RelativeLayout) findViewById(R.id.a);
		relativeLayout.setBackgroundResource(R.drawable.borderafter_select);
	}

	/**
	 * Shows MileageData and highlights container d; reached from the tab and from an intent that
	 * carries an action.
	 */
	private void gotoMileage() {
		Fragment fragment = new MileageData();
		FragmentTransaction fragmentTransaction = Dashboard.this.getFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.frame, fragment);
		fragmentTransaction.commit();
		relativeLayout = (RelativeLayout) findViewById(R.id.b);
		relativeLayout.setBackgroundResource(R.drawable.borderbefore_select);
		relativeLayout = (RelativeLayout) findViewById(R.id.c);
		relativeLayout.setBackgroundResource(R.drawable.borderbefore_select);
		relativeLayout = (RelativeLayout) findViewById(R.id.d);
		relativeLayout.setBackgroundResource(R.drawable.borderafter_select);
		relativeLayout = (RelativeLayout) findViewById(R.id.a);
		relativeLayout.setBackgroundResource(R.drawable.borderbefore_select);
		relativeLayout = (RelativeLayout) findViewById(R.id.e);
		relativeLayout.setBackgroundResource(R.drawable.borderbefore_select);
	}

    /**
     * Shows TFInspectionFragment and highlights container e, resetting a to d first.
     */
    private void gotoTfInspectionTab() {
        Fragment fragment = new TFInspectionFragment();
        FragmentTransaction fragmentTransaction = Dashboard.this.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.commit();
        relativeLayout = (RelativeLayout) findViewById(R.id.b);
        relativeLayout.setBackgroundResource(R.drawable.borderbefore_select);
        relativeLayout = (RelativeLayout) findViewById(R.id.c);
        relativeLayout.setBackgroundResource(R.drawable.borderbefore_select);
        relativeLayout = (RelativeLayout) findViewById(R.id.d);
        relativeLayout.setBackgroundResource(R.drawable.borderbefore_select);
        relativeLayout = (RelativeLayout) findViewById(R.id.a);
        relativeLayout.setBackgroundResource(R.drawable.borderbefore_select);
        relativeLayout = (RelativeLayout) findViewById(R.id.e);
        relativeLayout.setBackgroundResource(R.drawable.borderafter_select);
    }

}
