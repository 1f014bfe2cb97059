/*
 * Builds the monthly inspection screen: a six-item checklist backed by MonthlyListAdapter, plus
 * six photo tiles that each open CaptureImage with their view name as heading. Photos come back
 * through the local cache under those same names, and getSavedPhotos copies each one's Base64 text
 * into a field and marks its tile. The checklist starts all checked and is overwritten by the
 * current user's monthly data, then by the body of a cached "sync/monthly" request. Either of
 * these also hides submit. Submit passes two GPS checks and a confirmation, needs all six photos,
 * and then posts the checklist and six image uploads.
 */
package com.ixvivik.monthly;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixvivik.caredrive.GlobalInstance;
import com.ixvivik.caredrive.R;
import com.ixvivik.db.Request;
import com.ixvivik.db.Response;
import com.ixvivik.db.db;
import com.ixvivik.entities.MonthlyData;
import com.ixvivik.helper.VertexDilog;
import com.ixvivik.http.PostRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyInspectionData extends Fragment {
	private ListView list;
	private MonthlyListAdapter adapter;
	/**
	 * The order of the row labels fixes the index used for each JSON key in updateCheckList and in
	 * submit, from 0 for spare tyre to 5 for jack.
	 */
	private String[] catagery;
	private String currentMonth;
	/**
	 * One flag per row, all true by default, so new rows start checked. Only indexes 0 to 5 are
	 * read.
	 */
	private boolean[] count;
	private int image;
	private ImageView rearInterior;
	private ImageView rearView;
	private ImageView leftView;
	private ImageView rightView;
	private ImageView frontView;
	private ImageView dashboardView;
	ArrayList<MonthlyInspection> arraylist = new ArrayList<MonthlyInspection>();
	/**
	 * Each of these six strings is both the heading CaptureImage shows and the cache key its Save
	 * writes, so getSavedPhotos finds a photo only under identical text.
	 */
	private String rear = "Rear View";
	private String interior = "Interior View";
	private String dashboard = "Dashboard View";
	private String front = "Front View";
	private String right = "Right View";
	private String left = "Left View";
	/**
	 * Kept in a field so that the confirm listener can close the dialog it belongs to.
	 */
	private VertexDilog dialog;
	private Button submit;
	/**
	 * Each image field holds a photo's Base64 text, or "" while no photo is cached; submit treats
	 * "" as missing.
	 */
	private String frontImage;
	private String leftImage;
	private String rightImage;
	private String rearImage;
	private String dashboardImage;
	private String interiorImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.monthly_inspection_data, container, false);
		this.catagery = new String[] { "Spare Tyre", "Wheel & Hub Nuts", "Fluid Top Offs", "Wind Shield Wash & Fluid", "Wipper Blades", "Jack & Accessories" };
		// submit must be found before updateCheckList runs, because that method hides it.
		submit = (Button) v.findViewById(R.id.submit);
		db cache = GlobalInstance.getInstance().getCache();
		Request request = cache.getRequest("sync/monthly");
		interiorImage = dashboardImage = rightImage = leftImage = rearImage = frontImage = "";
		GlobalInstance.getInstance().setContext(getActivity());
		this.image = R.drawable.unselected;
		this.count = new boolean[] { true, true, true, true, true, true, true, true, true, true };
		this.list = (ListView) v.findViewById(R.id.listview);
		Calendar c = Calendar.getInstance();
		System.out.println("Current time => " + c.getTime());
		SimpleDateFormat df = new SimpleDateFormat("MM");
		currentMonth = df.format(c.getTime());
		// The user's stored data is applied first and the cached request parsed below after it, so
		// the request's values win.
		if (GlobalInstance.getInstance().getCurrentUser().isMonthly()) {
			MonthlyData monthlyData = GlobalInstance.getInstance().getCurrentUser().getMdata();
			updateCheckList(monthlyData);
		}
		// The request body is JSON whose "data" member Gson parses into MonthlyData. A body
		// without "data", or one Gson cannot parse, is only logged and leaves count unchanged.
		if (request.getId() > 0) {
			byte[] s = request.getBody();
			String body = new String(s);
			JSONObject object = null;
			try {
				object = new JSONObject(body);
				body = object.get("data").toString();
				Log.d("", body);
				MonthlyData mdata = new MonthlyData();
				try {
					Gson gson = new Gson();
					mdata = gson.fromJson(body, mdata.getClass());
					Log.d("", "");
					updateCheckList(mdata);
				} catch (JsonParseException e) {
					Log.d("RenderObject", e.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The rows must be built after count is final, because each MonthlyInspection holds its
		// own boolean. A rebuilt view starts the list anew.
		arraylist.clear();
		for (int i = 0; i < catagery.length; i++) {
			MonthlyInspection wp = new MonthlyInspection(catagery[i], image, count[i]);
			arraylist.add(wp);
		}
		// The adapter holds this same list object, so row taps change the MonthlyInspection items
		// that submit later reads.
		adapter = new MonthlyListAdapter(getActivity().getBaseContext(), arraylist);
		list.setAdapter(adapter);
		this.leftView = (ImageView) v.findViewById(R.id.leftView);
		this.rightView = (ImageView) v.findViewById(R.id.rightView);
		this.frontView = (ImageView) v.findViewById(R.id.frontView);
		this.rearView = (ImageView) v.findViewById(R.id.rearView);
		this.dashboardView = (ImageView) v.findViewById(R.id.dashboardView);
		this.rearInterior = (ImageView) v.findViewById(R.id.rearInterior);
		// Called only after all six tiles are found, since it sets their images.
		getSavedPhotos();
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("", "");
				// Each tile passes its own name, which CaptureImage uses as both heading and cache
				// key.
				gotoCapturePhotoScreen(left);
			}
		});
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("", "");
				gotoCapturePhotoScreen(right);
			}
		});
		frontView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoCapturePhotoScreen(front);
				Log.d("", "");
			}
		});
		rearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("", "");
				gotoCapturePhotoScreen(rear);
			}
		});
		dashboardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("", "");
				gotoCapturePhotoScreen(dashboard);
			}
		});
		rearInterior.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("", "");
				gotoCapturePhotoScreen(interior);
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When GPS() returns false the button does nothing. The check is repeated on
				// confirm because the dialog can stay open meanwhile.
				if (GlobalInstance.getInstance().GPS()) {
					dialog = new VertexDilog(getActivity());
					dialog.setNegativeCaption("Cancel");
					dialog.show();
					dialog.set("Submit", "Are you sure to submit this data ?");
					dialog.set(true, "Submit", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (GlobalInstance.getInstance().GPS()) {
								// If any photo is still "", the confirmation closes and an info
								// dialog with only an Ok button appears, and nothing is sent.
								if (frontImage.equals("") || rearImage.equals("") || leftImage.equals("") || rightImage.equals("") || interiorImage.equals("") || dashboardImage.equals("")) {
									dialog.cancel();
									VertexDilog imagesDialog = new VertexDilog(getActivity());
									imagesDialog.set("Images", "Attach all images first");
									imagesDialog.show();
									imagesDialog.setPositiveShow(false);
									imagesDialog.setNegativeCaption("Ok");
								} else {
									Log.d("", "");
									// Index i here matches catagery[i] and the order used in
									// updateCheckList.
									List<MonthlyInspection> list = adapter.getMonthlyDataList();
									JSONObject jsonObject = new JSONObject();
									try {
										jsonObject.put("sparetire", list.get(0).isCount());
										jsonObject.put("hub", list.get(1).isCount());
										jsonObject.put("fluid", list.get(2).isCount());
										jsonObject.put("windscreen", list.get(3).isCount());
										jsonObject.put("viper", list.get(4).isCount());
										jsonObject.put("jack", list.get(5).isCount());
										PostRequest request = new PostRequest();
										// The checklist goes to "sync/monthly", the key that
										// onCreateView and MonthlyListAdapter look up to treat the
										// month as pending. Each photo then goes to its own upload
										// endpoint with a type label.
										request.Request("sync/monthly", jsonObject.toString());
										PostRequest frontRequest = new PostRequest();
										JSONObject frontJson = new JSONObject();
										frontJson.put("type", "front");
										frontJson.put("picture", frontImage);
										frontRequest.Request("sync/upload-front", frontJson.toString());
										PostRequest rearRequest = new PostRequest();
										JSONObject rearJson = new JSONObject();
										rearJson.put("type", "rear");
										rearJson.put("picture", rearImage);
										rearRequest.Request("sync/upload-rear", rearJson.toString());
										PostRequest leftReaquest = new PostRequest();
										JSONObject leftJson = new JSONObject();
										leftJson.put("type", "left");
										leftJson.put("picture", leftImage);
										leftReaquest.Request("sync/upload-left", leftJson.toString());
										PostRequest rightRequest = new PostRequest();
										JSONObject rightJson = new JSONObject();
										rightJson.put("type", "right");
										rightJson.put("picture", rightImage);
										rightRequest.Request("sync/upload-right", rightJson.toString());
										PostRequest dashReuest = new PostRequest();
										JSONObject dashboardJson = new JSONObject();
										dashboardJson.put("type", "dashboard");
										dashboardJson.put("picture", dashboardImage);
										dashReuest.Request("sync/upload-dashboard", dashboardJson.toString());
										PostRequest interiorRequest = new PostRequest();
										JSONObject interiorJson = new JSONObject();
										interiorJson.put("type", "interior");
										interiorJson.put("picture", interiorImage);
										interiorRequest.Request("sync/upload-interior", interiorJson.toString());
										// Submit is hidden only after all seven requests are made.
										// If any JSON step throws, the empty catch leaves the
										// button shown and the dialog open.
										submit.setVisibility(View.GONE);
										dialog.cancel();
									} catch (Exception e) {
									}
								}
							}
						}
					});
				}
			}
		});
		// A pending request or a done month disables the view.
		cache = GlobalInstance.getInstance().getCache();
		if (cache.getRequest("sync/monthly").getId() > 0) {
			v.setEnabled(false);
		} else if (GlobalInstance.getInstance().getCurrentUser().isMonthly()) {
			v.setEnabled(false);
		} else {
			v.setEnabled(true);
		}
		// This second call matters for the front tile: setOnClickListener above makes a view
		// clickable again, which undoes the setClickable(false) from the first call.
		getSavedPhotos();
		return v;
	}

	@Override
	public void onResume() {
		// Reloads photos when the user comes back from CaptureImage, whose Save writes to the
		// cache before closing.
		getSavedPhotos();
		super.onResume();
	}

	public void gotoCapturePhotoScreen(String imageType) {
		// Only the "image" extra is sent, so CaptureImage gets a null tfCheck and saves to the
		// cache.
		Context context = getActivity();
		Intent intent = new Intent(context, CaptureImage.class);
		intent.putExtra("image", imageType);
		startActivity(intent);
	}

	/**
	 * A Response id above zero marks a cached photo. Its data string becomes the image field and
	 * the tile switches to its selected drawable, and only the front tile is also made
	 * unclickable. The fields of missing photos keep their earlier values.
	 */
	public void getSavedPhotos() {
		db cache = GlobalInstance.getInstance().getCache();
		Response dbPhoto = cache.getPhoto(front);
		if (dbPhoto.getId() > 0) {
			frontView.setImageResource(R.drawable.selected_front);
			frontImage = dbPhoto.getObjectDataToString();
			frontView.setClickable(false);
		}
		cache = GlobalInstance.getInstance().getCache();
		dbPhoto = cache.getPhoto(rear);
		if (dbPhoto.getId() > 0) {
			rearView.setImageResource(R.drawable.selected_rear);
			rearImage = dbPhoto.getObjectDataToString();
		}
		cache = GlobalInstance.getInstance().getCache();
		dbPhoto = cache.getPhoto(left);
		if (dbPhoto.getId() > 0) {
			leftView.setImageResource(R.drawable.selected_left);
			leftImage = dbPhoto.getObjectDataToString();
		}
		cache = GlobalInstance.getInstance().getCache();
		dbPhoto = cache.getPhoto(right);
		if (dbPhoto.getId() > 0) {
			rightView.setImageResource(R.drawable.selected_right);
			rightImage = dbPhoto.getObjectDataToString();
		}
		cache = GlobalInstance.getInstance().getCache();
		dbPhoto = cache.getPhoto(dashboard);
		if (dbPhoto.getId() > 0) {
			dashboardView.setImageResource(R.drawable.selected_dashboard);
			dashboardImage = dbPhoto.getObjectDataToString();
		}
		cache = GlobalInstance.getInstance().getCache();
		dbPhoto = cache.getPhoto(interior);
		if (dbPhoto.getId() > 0) {
			rearInterior.setImageResource(R.drawable.selected_interior);
			interiorImage = dbPhoto.getObjectDataToString();
		}
	}

	/**
	 * Copies the six flags, in catagery order, into count, from which the rows are built
	 * afterwards. It then hides submit, so submit must already be found.
	 */
	private void updateCheckList(MonthlyData monthlyData) {
		this.count[0] = monthlyData.isSparetire();
		this.count[1] = monthlyData.isHub();
		this.count[2] = monthlyData.isFluid();
		this.count[3] = monthlyData.isWindscreen();
		this.count[4] = monthlyData.isViper();
		this.count[5] = monthlyData.isJack();
		submit.setVisibility(View.GONE);
	}
}
