/*
 * Builds the GPS mileage screen from seven maintenance categories held in parallel arrays of
 * label, property code and distance. The distances are overwritten from the record stored under
 * the "mileageRecord" preference. One MilageDriveGPS per index is then handed to
 * MilageListGPSAdapter for the ListView. The array order is a contract, since the adapter maps row
 * positions 0 to 6 to specific record fields and reset thresholds.
 */
package com.ixvivik.milagegps;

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
import com.ixvivik.entities.MileageRecordGPS;

import java.util.ArrayList;

public class MilageDataGPS extends Fragment {
	String[] catagery;
	String[] propertyCode;
	Double[] distance;
	EditText editsearch;
	int image;
	ListView list;
	MilageListGPSAdapter adapter;
	ArrayList<MilageDriveGPS> arraylist = new ArrayList<MilageDriveGPS>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.milage_data, container, false);

		GlobalInstance.getInstance().setContext(getActivity());
		catagery = new String[] { "Engine oil", "Oil Filter", "Air Filter",
				"Gear Oil", "Break Oil", "Tire Rotation", "Tire Replacement" };
		
		propertyCode = new String[]{ "eoil", "ofil", "afil",
				"goil", "boil", "trot", "trep" };

		// Defaults shown when the stored record cannot be read.
		distance = new Double[]{ 5000.0, 5000.0, 5000.0, 40000.0, 40000.0, 2000.0,
				2000.0 };
		
		MileageRecordGPS m = GlobalInstance.getInstance().getMileageData(GlobalInstance.getInstance().getPreferences("mileageRecord"));

		// Each stored value is divided by 1000 before display, e.g. "7500000" becomes 7500.0. If
		// the record is null or a value fails to parse, the catch keeps the defaults for that
		// entry and every later one, while earlier entries stay overwritten.
		try{
			distance[0]  = Double.valueOf(m.getEoil()) / 1000.0;
			distance[1]  = Double.valueOf(m.getOfil()) / 1000.0;
			distance[2]  = Double.valueOf(m.getAfil()) / 1000.0;
			distance[3]  = Double.valueOf(m.getGoil()) / 1000.0;
			distance[4]  = Double.valueOf(m.getBoil()) / 1000.0;
			distance[5]  = Double.valueOf(m.getTrot()) / 1000.0;
			distance[6]  = Double.valueOf(m.getTrep()) / 1000.0;
		} catch(Exception ex){
			Log.d("","");
		}

		image = R.drawable.mileage_bullet;
		list = (ListView) v.findViewById(R.id.listview);

		// Build one list item per maintenance category, anew when the view is rebuilt
		arraylist.clear();
		// Bounded by distance.length, so catagery and propertyCode need at least as many entries.
		for (int i = 0; i < distance.length; i++) {
			MilageDriveGPS wp = new MilageDriveGPS(image, catagery[i],
					distance[i], propertyCode[i]);
			arraylist.add(wp);
		}
		// Pass results to ListViewAdapter Class
		adapter = new MilageListGPSAdapter(getActivity(), arraylist);
		list.setAdapter(adapter);
		
		return v;
	}
}
