/*
 * Builds a daily vehicle inspection checklist of ten items, each starting as checked. It then
 * overlays saved answers: first the current user's stored daily record, then any still-queued
 * sync/daily request, so a queued submission wins. The rows are shown through DailyListAdapter,
 * which shares the same DailyData list and flips each item's flag on tap. Submitting needs GPS()
 * to return true and a confirm dialog; it reads the flags back in list order into a JSON object,
 * stores today's date under the daily preference and posts it to sync/daily. The submit area stays
 * hidden once today's date is stored or the user already has a daily record.
 */
package com.ixvivik.daily;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixvivik.caredrive.GlobalInstance;
import com.ixvivik.caredrive.R;
import com.ixvivik.db.Request;
import com.ixvivik.db.db;
import com.ixvivik.entities.DailyDataRecord;
import com.ixvivik.helper.VertexDilog;
import com.ixvivik.http.PostRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyInspectionData extends Fragment {
	/**
	 * Labels for the ten checklist rows; index i here matches count[i] and the JSON key written at
	 * that position on submit.
	 */
	private String[] catagery;
	private ListView list;
	private EditText editsearch;
	private Button submit;
	private DailyListAdapter adapter;
	private int image;
	private VertexDilog dialog;
	private String todaysDate;
	/**
	 * Per-item checked flags, all true by default and overwritten by updateCheckList; its length
	 * sets how many rows are built.
	 */
	private boolean[] count;
	/**
	 * Backing list handed to the adapter; on submit it is reassigned to the adapter's list, which
	 * is this same object.
	 */
	ArrayList<DailyData> arraylist = new ArrayList<DailyData>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.daily_data, container, false);
		db cache = GlobalInstance.getInstance().getCache();
		GlobalInstance.getInstance().setContext(getActivity());
		// When the user's app code differs from the application code, a one-button dialog forces
		// the old-application logout.
		if (!GlobalInstance.getInstance().getCurrentUser().getApp().equals(GlobalInstance.getInstance().getApplicationCode())) {
			final VertexDilog vd = new VertexDilog (getActivity());
			vd.setNegativeShow(false);
			vd.set("Old Application","Please update your application form Google Play Store to continue.");
			vd.set(true,"OK", new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					GlobalInstance.getInstance().logoutOldApplication(getActivity(), true);
					vd.cancel();
				}});
			vd.show();
		}
		Calendar c = Calendar.getInstance();
		System.out.println("Current time => " + c.getTime());
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		// Day-month-year string with two-digit day and month, compared for equality with the
		// stored daily preference to tell whether today's inspection was already sent.
		todaysDate = df.format(c.getTime());
		// An id above zero means a daily submission is still queued; its body overrides the flags,
		// and because it runs after the user's record it takes precedence.
		Request request = cache.getRequest("sync/daily");
		catagery = new String[] { "Guages (Warning Lights)", "Tyre (Pressure,Wear & Damage)", "Coolant/Radiator/Hoses",
				"Battery Water Level", "Engine oil & Fluid Level", "Mirror (Back/Side View)", "Horn & Lights (Indicator)",
				"Seat Belt", "Brake Pedal Stroke", "Steering Performance" };
		submit = (Button) v.findViewById(R.id.submit);
		image = R.drawable.unselected;
		count = new boolean[] { true, true, true, true, true, true, true, true, true, true };
		if (GlobalInstance.getInstance().getCurrentUser().isDaily()) {
			DailyDataRecord dailyData = GlobalInstance.getInstance().getCurrentUser().getDdata();
			updateCheckList(dailyData);
		}
		if (request.getId() > 0) {
			byte[] s = request.getBody();
			String body = new String(s);
			JSONObject object;
			try {
				object = new JSONObject(body);
				// The queued body wraps the record under "data"; only that inner object is parsed
				// into a DailyDataRecord.
				body = object.get("data").toString();
				Log.d("", body);
				DailyDataRecord ddata = new DailyDataRecord();
				Gson gson;
				try {
					gson = new Gson();
					// If either parse fails, the error is only logged and count keeps the values
					// it already had.
					ddata = gson.fromJson(body, ddata.getClass());
					Log.d("", "");
					updateCheckList(ddata);
					} catch (JsonParseException e) {
						Log.d("RenderObject", e.toString());
				}

				} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		list = (ListView) v.findViewById(R.id.listview);
		// The loop runs over count.length, so catagery needs at least as many entries. A rebuilt
		// view starts the list anew.
		arraylist.clear();
		for (int i = 0; i < count.length; i++) {
			DailyData wp = new DailyData(catagery[i], image, count[i]);
			arraylist.add(wp);
		}
		// The adapter keeps this list by reference, so taps change the DailyData objects that are
		// read back on submit.
		adapter = new DailyListAdapter(getActivity().getBaseContext(), arraylist);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm dialog is built only when GPS() returns true; otherwise the tap does
				// nothing.
				if (GlobalInstance.getInstance().GPS()) {
					dialog = new VertexDilog(getActivity());
					dialog.set("Submit", "Are you sure to submit the data ?");
					dialog.setNegativeCaption("Cancel");
					dialog.set(true, "Submit", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							arraylist = adapter.getDailyDataList();
							JSONObject jsonObject = new JSONObject();
							try {
								// Keys follow the catagery order; for example, index 1 "Tyre
								// (Pressure,Wear & Damage)" becomes "tire" and index 9 "Steering
								// Performance" becomes "steering".
								jsonObject.put("guages", arraylist.get(0).isCount());
								jsonObject.put("tire", arraylist.get(1).isCount());
								jsonObject.put("coolant", arraylist.get(2).isCount());
								jsonObject.put("battery", arraylist.get(3).isCount());
								jsonObject.put("engineoil", arraylist.get(4).isCount());
								jsonObject.put("mirror", arraylist.get(5).isCount());
								jsonObject.put("horn", arraylist.get(6).isCount());
								jsonObject.put("seatbelt", arraylist.get(7).isCount());
								jsonObject.put("brake", arraylist.get(8).isCount());
								jsonObject.put("steering", arraylist.get(9).isCount());
								// Today's date is stored before posting, so the submit area stays
								// hidden on the next visit even while the request is still queued.
								GlobalInstance.getInstance().setPreferences("daily", todaysDate);
								PostRequest request = new PostRequest();
								request.Request("sync/daily", jsonObject.toString());
								submit.setVisibility(View.GONE);
							} catch (Exception e) {
							}
							dialog.cancel();
						}
					});
					dialog.show();
				}
			}
		});
		String savedDate = GlobalInstance.getInstance().getPreferences("daily");
		// Either condition hides both the container and the button; a stored string from another
		// day with isDaily() false shows them.
		if (todaysDate.equals(savedDate) || GlobalInstance.getInstance().getCurrentUser().isDaily()) {
			RelativeLayout submitContainer = (RelativeLayout) v.findViewById(R.id.bottombacground);
			submitContainer.setVisibility(View.GONE);
			submit.setVisibility(View.GONE);
		} else {
			RelativeLayout submitContainer = (RelativeLayout) v.findViewById(R.id.bottombacground);
			submitContainer.setVisibility(View.VISIBLE);
			submit.setVisibility(View.VISIBLE);
		}
		
		return v;
	}


	/**
	 * Copies a record's ten booleans into count in the catagery order; it must run before the rows
	 * are built because each DailyData takes its flag when constructed.
	 */
	private void updateCheckList(DailyDataRecord dailyData) {
		count[0] = dailyData.isGuages();
		count[1] = dailyData.isTire();
		count[2] = dailyData.isCoolant();
		count[3] = dailyData.isBattery();
		count[4] = dailyData.isEngineoil();
		count[5] = dailyData.isMirror();
		count[6] = dailyData.isHorn();
		count[7] = dailyData.isSeatbelt();
		count[8] = dailyData.isBrake();
		count[9] = dailyData.isSteering();
	}
}
