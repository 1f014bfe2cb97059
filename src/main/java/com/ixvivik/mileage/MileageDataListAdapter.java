/*
 * Binds MileageDrive rows showing icon, category, and current and next readings; tapping a row
 * opens an entry dialog for new readings. After both readings parse and the user confirms in a
 * VertexDilog, the new MileageRecord is stored on the current user's change record and posted to
 * "sync/mchange". It is also copied into the row, and the whole user is re-serialized with Gson
 * into the cached "user/login" response. The dialog widgets and the view holder are fields, so
 * they describe the most recently opened dialog and the most recently bound row.
 */
package com.ixvivik.mileage;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixvivik.caredrive.GlobalInstance;
import com.ixvivik.caredrive.R;
import com.ixvivik.db.Response;
import com.ixvivik.entities.MileageRecord;
import com.ixvivik.helper.VertexDilog;
import com.ixvivik.http.PostRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class MileageDataListAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Replaced on every showMileageEntryDialog call, together with the buttons and edit texts
	 * below.
	 */
	private Dialog mileageEntryDialog;
	private VertexDilog dialog;
	private Button mileageEntryButton;
	private Button cancelButton;
	private ArrayList<MileageDrive> mileageDriveList;
	private EditText currentMileageEditText;
	private EditText nextMileageEditText;
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call rather than held per row.
	 */
	private ViewHolder holder;

	public MileageDataListAdapter(Activity activity, ArrayList<MileageDrive> mileageDriveList) {
		this.activity = activity;
		this.mileageDriveList = mileageDriveList;
		inflater = LayoutInflater.from(activity);
	}

	public class ViewHolder {
		
		private ImageView image;
		private TextView category;
		private TextView lastMileage;
		private TextView nextMileage;
	}

	@Override
	public int getCount() {
		return mileageDriveList.size();
	}

	@Override
	public Object getItem(int position) {
		return mileageDriveList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// MileageData sets each id to its row index.
		return mileageDriveList.get(position).getId();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.milage_list_item, null);
			holder.image = (ImageView) view.findViewById(R.id.category_image);
			holder.category = (TextView) view.findViewById(R.id.catagory);
			holder.lastMileage = (TextView) view.findViewById(R.id.current_mileage);
			holder.nextMileage = (TextView) view.findViewById(R.id.next_mileage);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		MileageDrive mileageDrive = mileageDriveList.get(position);
		holder.image.setImageResource(mileageDrive.getImageID());
		holder.category.setText(mileageDrive.getCategory());
		holder.lastMileage.setText(mileageDrive.getCurrentMileage());
		holder.nextMileage.setText(mileageDrive.getNextMileage());

		// Reattached on each bind so the captured position follows recycled views.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMileageEntryDialog(position);
			}
		});

		return view;
	}

	private void showMileageEntryDialog(int position) {
		mileageEntryDialog = new Dialog(activity);
		// Window features must be requested before setContentView adds content.
		mileageEntryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mileageEntryDialog.setContentView(R.layout._dialog_mileage_entry);
		mileageEntryDialog.setTitle("Set New Password");
		mileageEntryDialog.setCancelable(true);

		mileageEntryButton = (Button) mileageEntryDialog
				.findViewById(R.id.change_mileage);
		cancelButton = (Button) mileageEntryDialog
				.findViewById(R.id.cancel_mileage);
		currentMileageEditText = (EditText) mileageEntryDialog
				.findViewById(R.id.current_mileage);
		nextMileageEditText = (EditText) mileageEntryDialog
				.findViewById(R.id.next_mileage);

		// The tag carries the row position into the nested confirm handler, which reads it back
		// with a cast to Integer.
		mileageEntryButton.setTag(position);
		mileageEntryButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							// Integer.valueOf throws on empty or non-numeric text, and the outer
							// catch swallows it, so the tap does nothing.
							int currentReading = Integer.valueOf(currentMileageEditText.getText().toString());
							int nextReading = Integer.valueOf(nextMileageEditText.getText().toString());
							// E.g. current 12000 and next 10000 shows the error dialog; equal
							// readings pass through.
							if(currentReading > nextReading){
								dialog = new VertexDilog(activity);
								dialog.set("Error !!!", "Current reading cannnot be less than the last reading.");
								dialog.setPositiveShow(false);
								dialog.show();
								dialog.setNegativeCaption("OK");
							}else if (!currentMileageEditText.getText().toString().isEmpty() || !nextMileageEditText.getText().toString().isEmpty()) {
								dialog = new VertexDilog(activity);
								int pos = (Integer) mileageEntryButton.getTag();
								dialog.set("Change Mileage!!!", "Are you sure to change the mileage of "
														+ mileageDriveList.get(pos).getCategory());
								dialog.show();
			
								// The Yes action builds the record from the edit texts' text as
								// entered, not from the parsed ints.
								dialog.set(true, "Yes", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												PostRequest request = new PostRequest();
												JSONObject jsonObject = new JSONObject();
												int pos = (Integer) mileageEntryButton.getTag();

												String currentDateandTime = "";
												// Date is formatted as year-month-day with dashes in
												// the device's default time zone.
												SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
												currentDateandTime = sdf.format(new Date());
												try {
													MileageRecord mileageRecord = new MileageRecord();
													mileageRecord.setCurrent(currentMileageEditText.getText().toString());
													mileageRecord.setNext(nextMileageEditText.getText().toString());
													mileageRecord.setDate(currentDateandTime);
													jsonObject.put("type",mileageDriveList.get(pos).getPropertyCode());
													jsonObject.put("date",mileageRecord.getDate());
													jsonObject.put("current",mileageRecord.getCurrent());
													jsonObject.put("next",mileageRecord.getNext());
				
													// Positions 0 to 3 map to eoil, ofil, afil and trep
													// in the same order as MileageData's arrays.
													if (pos == 0)
														GlobalInstance.getInstance().getCurrentUser().getChange().setEoil(mileageRecord);
													else if (pos == 1)
														GlobalInstance.getInstance().getCurrentUser().getChange().setOfil(mileageRecord);
													else if (pos == 2)
														GlobalInstance.getInstance().getCurrentUser().getChange().setAfil(mileageRecord);
													else if (pos == 3)
														GlobalInstance.getInstance().getCurrentUser().getChange().setTrep(mileageRecord);
				
													request.Request("sync/mchange",jsonObject.toString());
				
													holder.lastMileage.setText(mileageRecord.getCurrent());
													holder.nextMileage.setText(mileageRecord.getNext());
													
													// Serialized after the change record was updated, so
													// the cached JSON includes the new reading.
													String json = getUserJSON();
													
													mileageDriveList.get(pos).setCurrentMileage(mileageRecord.getCurrent());
													mileageDriveList.get(pos).setNextMileage(mileageRecord.getNext());
													
													// Redraws rows from mileageDriveList, which now
													// holds the new readings.
													notifyDataSetChanged();
													
													// Store the updated user in the cached login response
													Response loginResponse = GlobalInstance.getInstance().getCache().getResponse("user/login");
													// If getResponse returns null, getId throws and the
													// catch only logs it.
													GlobalInstance.getInstance().getCache().UpdateResponse(loginResponse.getId(), json.getBytes());
												} catch (Exception ex) {
													Log.d("", ex.toString());
												}
			
												// Both dialogs close whether or not the update above
												// threw.
												dialog.cancel();
												mileageEntryDialog.cancel();
											}
										});
			
							}
						}catch(Exception ex){}
						
					}
				});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mileageEntryDialog.dismiss();
			}
		});

		mileageEntryDialog.show();
		// Existing window attributes are copied first, then width is set to match the parent and
		// height to wrap the content.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = mileageEntryDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	/**
	 * Returns the current user as Gson JSON, or an empty string if Gson throws JsonParseException.
	 */
	public String getUserJSON() {
		String userJson = "";
		try {
			Gson gson = new Gson();
			userJson = gson.toJson(GlobalInstance.getInstance().getCurrentUser());
		} catch (JsonParseException ex) {
			Log.d("RenderObject", ex.toString());
		}

		return userJson;
	}

}
