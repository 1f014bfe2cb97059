/*
 * Builds the manual mileage screen from four categories: engine oil, oil filter, air filter and
 * tire replacement. Each becomes a MileageDrive row carrying the current and next readings from
 * the current user's change record, shown through MileageDataListAdapter. Every array is indexed
 * the same way, and the adapter relies on that order when it maps a row position back to a
 * change-record setter.
 */
package com.ixvivik.mileage;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivik.caredrive.GlobalInstance;
import com.ixvivik.caredrive.R;
import com.ixvivik.entities.MileageChange;
import com.ixvivik.entities.MileageRecordGPS;

import java.util.ArrayList;

public class MileageData extends Fragment {
	String[] catagery;
	Double[] distance;
	String[] propertyCode;
	String[] currentMileage;
	String[] nextMileage;

	EditText editsearch;
	int image;
	ListView list;
	MileageDataListAdapter adapter;
	ArrayList<MileageDrive> mileageDriveList = new ArrayList<MileageDrive>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.milage_data, container, false);

		GlobalInstance.getInstance().setContext(getActivity());
		catagery = new String[] { "Engine oil", "Oil Filter", "Air Filter",
				"Tire Replacement" };

		propertyCode = new String[] { "eoil", "ofil", "afil", "trep" };

		distance = new Double[] { 5000.0, 5000.0, 5000.0, 40000.0 };
		// The stored record is read only for the distance array, whose length then bounds the row
		// loop; its values are not passed to the rows.
		MileageRecordGPS m = GlobalInstance.getInstance().getMileageData(GlobalInstance.getInstance().getPreferences("mileageRecord"));

		// A null record or an unparsable value leaves the remaining defaults in place.
		try {
			distance[0] = Double.valueOf(m.getEoil()) / 1000.0;
			distance[1] = Double.valueOf(m.getOfil()) / 1000.0;
			distance[2] = Double.valueOf(m.getAfil()) / 1000.0;
			distance[3] = Double.valueOf(m.getGoil()) / 1000.0;
		} catch (Exception ex) {
			Log.d("", "");
		}

		image = R.drawable.mileage_bullet;
		list = (ListView) v.findViewById(R.id.listview);

		// The change record and its four entries must be non-null, or the reads below throw out of
		// onCreateView.
		MileageChange mil = GlobalInstance.getInstance().getCurrentUser().getChange();

		
		currentMileage = new String[]{ 
				mil.getEoil().getCurrent(), 
				mil.getOfil().getCurrent(),
				mil.getAfil().getCurrent(), 
				mil.getTrep().getCurrent() };
		
		nextMileage = new String[] {
				mil.getEoil().getNext(), 
				mil.getOfil().getNext(),
				mil.getAfil().getNext(), 
				mil.getTrep().getNext() };
		
		// Build one list item per maintenance category, anew when the view is rebuilt
		mileageDriveList.clear();
		for (int i = 0; i < distance.length; i++) {
			// The index becomes the row id that the adapter's getItemId returns.
			MileageDrive wp = new MileageDrive(i, image, catagery[i],
					propertyCode[i], currentMileage[i], nextMileage[i]);
			mileageDriveList.add(wp);
		}
		// Pass results to ListViewAdapter Class
		adapter = new MileageDataListAdapter(getActivity(), mileageDriveList);
		list.setAdapter(adapter);
		// Forces the list to redraw its rows from the fresh adapter.
		adapter.notifyDataSetInvalidated();
		list.invalidateViews();
		return v;
	}
}
