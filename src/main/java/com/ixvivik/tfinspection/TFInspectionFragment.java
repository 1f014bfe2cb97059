/*
 * Shows the current user's TF entries in a list and opens CaptureImage for the entry the user
 * taps. The list comes from getBsa() on the global user when the view is created. The same
 * reference is handed to TerritoryListAdapter and read by the click listener, so a tapped position
 * indexes the very row that was drawn.
 */
package com.ixvivik.tfinspection;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvivik.caredrive.GlobalInstance;
import com.ixvivik.caredrive.R;
import com.ixvivik.entities.TFDetail;
import com.ixvivik.monthly.CaptureImage;

import java.util.List;

public class TFInspectionFragment extends Fragment{

	private ListView territoryListView;
	private List<TFDetail> tflist ;
	
	public TFInspectionFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final View view = inflater.inflate(R.layout.tf_inspection, container, false);
		territoryListView= (ListView)view.findViewById(R.id.tf_list_view);
		// Read once per view creation, so later changes to the user's list appear only if they
		// mutate this same list object.
		tflist= GlobalInstance.getInstance().getCurrentUser().getBsa();
		TerritoryListAdapter adapter= new TerritoryListAdapter(getActivity(), tflist);
		territoryListView.setAdapter(adapter);
		territoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Log.d("Selected : ",String.valueOf(position));
				Context context= getActivity();
				// The caption, the "tf" marker and the entry id travel as extras, and all are read
				// from tflist at the tapped position.
				Intent i = new Intent(context, CaptureImage.class);
				i.putExtra("image", tflist.get(position).getCaption());
				i.putExtra("tf", "tf");
				i.putExtra("tfId", tflist.get(position).getId());
				getActivity().startActivity(i);
			}
		});
		return view;
	
	}


}
