/*
 * Binds MilageDriveGPS rows into list items showing the label, the distance in KM and a reset
 * button whose visibility depends on a per-position threshold. Confirming a reset in a VertexDilog
 * posts the category's property code to "sync/milage-reset" and zeroes the matching field on the
 * current user's mileage record. The record is then written back to the "mileageRecord"
 * preference, which MilageDataGPS reads when it rebuilds its view.
 */
package com.ixvivik.milagegps;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.caredrive.GlobalInstance;
import com.ixvivik.caredrive.R;
import com.ixvivik.entities.MileageRecordGPS;
import com.ixvivik.helper.VertexDilog;
import com.ixvivik.http.PostRequest;

import java.util.List;

import org.json.JSONObject;

public class MilageListGPSAdapter extends BaseAdapter {
	/**
	 * Shared by all rows; each reset click replaces it, and the confirm handler cancels whichever
	 * dialog is stored here.
	 */
	private VertexDilog dialog;

	// Declare Variables
	Activity activity;
	LayoutInflater inflater;
	/**
	 * The fragment's list itself, not a copy.
	 */
	private List<MilageDriveGPS> milageList = null;

	public MilageListGPSAdapter(Activity context, List<MilageDriveGPS> mileageListData) {
		this.activity = context;
		this.milageList = mileageListData;
		inflater = LayoutInflater.from(activity);
	}

	public class ViewHolder {
		private TextView category;
		private TextView distance;
		private ImageView image;
		private Button resetButton;
	}

	@Override
	public int getCount() {
		return milageList.size();
	}

	@Override
	public MilageDriveGPS getItem(int position) {
		return milageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Final so the click handlers can capture it and hide this row's button after a reset.
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.milage_list_gps_item, null);
			// Locate the views in the list item layout
			holder.category = (TextView) view.findViewById(R.id.catagory);
			holder.distance = (TextView) view.findViewById(R.id.distance);
			holder.image = (ImageView) view.findViewById(R.id.image1);
			holder.resetButton = (Button) view.findViewById(R.id.reset_button);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Set the results into TextViews
		holder.category.setText(milageList.get(position).getCatagery());
		// Two decimals in the default locale, e.g. 7500.0 shows as "7500.00 KM".
		String distance = String.format("%.2f", milageList.get(position).getDistance());
		holder.distance.setText(distance + " KM");
		// Set the results into ImageView
		holder.image.setImageResource(milageList.get(position).getImage());

		// A new listener is set on every bind, so the captured position matches the row a recycled
		// view currently shows.
		holder.resetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reset dialog is only offered while GlobalInstance.GPS() reports true.
				if (GlobalInstance.getInstance().GPS()) {
					dialog = new VertexDilog(activity);
					dialog.set("Reset", "Are you sure to reset "
							+ milageList.get(position).getCatagery() + " ?");
					dialog.set(true, "Reset", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put(
										"milagereset",
										milageList.get(position)
												.getPropertyCode());

								PostRequest request = new PostRequest();
								request.Request("sync/milage-reset",
										jsonObject.toString());

								dialog.cancel();
								// Hides the button at once; the displayed distance is not changed
								// here and refreshes only when the fragment rebuilds the list from
								// preferences.
								holder.resetButton.setVisibility(View.GONE);
								// Positions map to record fields in the same order as the
								// fragment's arrays, so reordering either side changes which field
								// a reset zeroes.
								if (position == 0)
									GlobalInstance.getInstance().getCurrentUser().getMileage().setEoil("0");
								else if (position == 1)
									GlobalInstance.getInstance().getCurrentUser().getMileage().setOfil("0");
								else if (position == 2)
									GlobalInstance.getInstance().getCurrentUser().getMileage().setAfil("0");
								else if (position == 3)
									GlobalInstance.getInstance().getCurrentUser().getMileage().setGoil("0");
								else if (position == 4)
									GlobalInstance.getInstance().getCurrentUser().getMileage().setBoil("0");
								else if (position == 5)
									GlobalInstance.getInstance().getCurrentUser().getMileage().setTrot("0");
								else if (position == 6)
									GlobalInstance.getInstance().getCurrentUser().getMileage().setTrep("0");
							} catch (Exception ex) {
								
							}
							
							// Runs even if the try block threw, persisting whatever state the
							// record has so MilageDataGPS picks it up on its next onCreateView.
							MileageRecordGPS mileageRecord = GlobalInstance.getInstance().getCurrentUser().getMileage();
							GlobalInstance.getInstance().setPreferences("mileageRecord", GlobalInstance.getInstance().getMileageDataJson(mileageRecord));
						}
					});
					dialog.show();
				}
			}
		});

		// Visibility is set on every bind for positions 0 to 6, so a recycled view never keeps a
		// stale state from another row.
		if (position == 0
				|| position == 1
				|| position == 2) {
			// Engine oil, oil and air filters: e.g. 5000.5 shows the button, while exactly 5000.0
			// hides it.
			if (milageList.get(position).getDistance() > 5000) {
				holder.resetButton.setVisibility(View.VISIBLE);
			} else {
				holder.resetButton.setVisibility(View.GONE);
			}
		}

		if (position == 3
				|| position == 4) {
			// Gear Oil and Break Oil use the 40000 limit.
			if (milageList.get(position).getDistance() > 40000) {
				holder.resetButton.setVisibility(View.VISIBLE);
			} else {
				holder.resetButton.setVisibility(View.GONE);
			}
		}
		
		if (position == 5
				|| position == 6) {
			if (milageList.get(position).getDistance() > 20000) {
				holder.resetButton.setVisibility(View.VISIBLE);
			} else {
				holder.resetButton.setVisibility(View.GONE);
			}
		}

		return view;
	}
}
