/*
 * Takes one photo with the device camera, shows a preview, and on confirmation encodes it to
 * Base64 and either posts it as a "sync/upload-tf" request or stores it in the local cache under
 * the screen heading. The extras "image", "tf" and "tfId" choose the heading and the branch. When
 * "tf" is absent, as when MonthlyInspectionData opens this screen, tfCheck is null and the photo
 * goes to the cache, where that fragment reads it back by the same heading. The path of the file
 * handed to the camera is the one piece of state carried from capture through preview to save, so
 * it is kept across recreation.
 */
package com.ixvivik.monthly;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.caredrive.GlobalInstance;
import com.ixvivik.caredrive.R;
import com.ixvivik.db.Request;
import com.ixvivik.db.db;
import com.ixvivik.entities.TFDetail;
import com.ixvivik.helper.VertexDilog;
import com.ixvivik.http.PostRequest;
import com.ixvivik.imagehandler.ImageResize;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CaptureImage extends Activity {
	private ImageView helmetCheck;
	private TextView CaptureScreenHeading;
	private Button btn_picture;
	ImageView pic_view;
	/**
	 * Absolute path of the temp JPEG handed to the camera. It is set when the file is created and
	 * read by the preview and by Save, and while it is null the submit button does nothing.
	 */
	private String mCurrentPhotoPath;
	private String screenHeading;
	private Button btn_submit_request;
	Activity activity;
	private LinearLayout row_pic;
	/**
	 * Becomes null whenever the intent carries extras without "tf", which sends Save to the cache
	 * branch.
	 */
	String tfCheck = "";
	private String tfID = "";
	/**
	 * Toggled by the helmet image and sent as the "type" field of the tf upload.
	 */
	boolean helmetChecked = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_image);
		Bundle extras = getIntent().getExtras();
		activity = this;
		if (extras != null) {
			screenHeading = extras.getString("image");
			tfCheck = extras.getString("tf");
			tfID = extras.getString("tfId");
		}
		// The camera app may outlast this screen: a recreated one takes the path from saved state.
		if (savedInstanceState != null) {
			mCurrentPhotoPath = savedInstanceState.getString("photoPath");
		}
		pic_view = (ImageView) findViewById(R.id.imageView2);
		helmetCheck = (ImageView) findViewById(R.id.helmet_checkbox);
		row_pic = (LinearLayout) findViewById(R.id.tableRow2);
		CaptureScreenHeading = (TextView) findViewById(R.id.capture_screen_name);
		btn_submit_request = (Button) findViewById(R.id.btn_submit_request);
		btn_picture = (Button) findViewById(R.id.btn_picture);
		CaptureScreenHeading.setText(screenHeading);
		checkIfThisIsTfPhoto();
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btn_submit_request.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCurrentPhotoPath == null) {
					return;
				}
				// When GPS() returns false the tap is ignored and no dialog appears.
				if (GlobalInstance.getInstance().GPS()) {
					final VertexDilog vd = new VertexDilog(CaptureImage.this);
					vd.set(screenHeading, "Are you sure to attach this photo?");
					vd.set(true, "Save", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							vd.cancel();
							String encodedImage = "";
							// ImageResize is given the context GlobalInstance holds, which
							// onResume set to this activity.
							ImageResize img = new ImageResize(GlobalInstance.getInstance().getContext(), mCurrentPhotoPath);
							encodedImage = img.getBase64String();
							Time time = new Time();
							time.setToNow();
							// The tf request is keyed by tfID, the same key checkIfThisIsTfPhoto
							// looks up to hide submit once such a request is cached. Any failure
							// while building or posting it is only printed, and the screen still
							// closes.
							if (tfCheck != null) {
								try {
									PostRequest request = new PostRequest();
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("type", helmetChecked);
									jsonObject.put("picture", encodedImage);
									jsonObject.put("bsa", tfID);
									request.Request("sync/upload-tf", tfID, jsonObject.toString());

								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								db cache = GlobalInstance.getInstance().getCache();
								// Stored as the bytes of the Base64 text, with the Time string as
								// timestamp. The heading, for example "Front View", is the key
								// getSavedPhotos in MonthlyInspectionData reads, so the two
								// strings must match exactly.
								cache.setPhoto(screenHeading, time.toString(), encodedImage.getBytes());
							}
							// Closing returns to the caller, whose onResume then reloads the saved
							// photos.
							onBackPressed();
						}
					});
					vd.show();
				}
			}
		});
		btn_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Create an image file name
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
						.format(new Date());
				// createTempFile adds digits after this prefix, so two taps in the same second
				// still give distinct file names.
				String imageFileName = "JPEG_" + timeStamp + "_";
				File storageDir = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File image = null;
				Log.d("CameraDemo", imageFileName);
				try {
					image = File.createTempFile(imageFileName, /* prefix */
							".jpg", /* suffix */
							storageDir /* directory */
					);
				} catch (IOException e) {
				}
				// If the file cannot be created, the IOException is dropped, image stays null, the
				// path keeps its previous value and the camera is not launched.
				if (image != null) {
					mCurrentPhotoPath = image.getAbsolutePath();
				}
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera is started only when an app resolves the intent and a target file
				// exists. Request code 1 is the value onActivityResult checks for.
				if (cameraIntent.resolveActivity(getPackageManager()) != null
						&& image != null) {
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(image));
					startActivityForResult(cameraIntent, 1);
				}
			}
		});
		helmetCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag and the drawable are flipped together, so the image always shows what
				// will be sent.
				if (!helmetChecked) {
					helmetCheck.setImageResource(R.drawable.helmet_checked);
					helmetChecked = true;
				} else {
					helmetCheck.setImageResource(R.drawable.unselected);
					helmetChecked = false;
				}
			}
		});
		DrawView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate, so a screen recreated while the camera is open still
		// knows where the photo was written.
		outState.putString("photoPath", mCurrentPhotoPath);
	}

	public void DrawView() {
		GlobalInstance.getInstance().setLastUpdateTimeStemp(this, 0L, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful request 1 is handled. The scan broadcast makes the new file visible to
		// media apps before the file is decoded into the preview, sampled down to the screen's width.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File f = new File(mCurrentPhotoPath);
			Uri contentUri = Uri.fromFile(f);
			mediaScanIntent.setData(contentUri);
			this.sendBroadcast(mediaScanIntent);
			Log.d("CameraDemo", "Pic saved");
			Log.d("CameraDemo", mCurrentPhotoPath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass fills in only outWidth and outHeight, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mCurrentPhotoPath, options);
			// For a 4000-pixel-wide photo on a 1080-pixel screen, 4000 / 1080 gives 3 by integer
			// division, which the decoder rounds down to the power of two 2. A photo narrower than
			// the screen gives 0, which is raised to 1 so the photo decodes at full size.
			options.inSampleSize = Math.max(1, options.outWidth / getResources().getDisplayMetrics().widthPixels);
			options.inJustDecodeBounds = false;
			Bitmap myBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, options);
			row_pic.setVisibility(View.VISIBLE);
			pic_view.setImageBitmap(myBitmap);
		}
	}

	@Override
	protected void onResume() {
		// Set before super so that anything reading GlobalInstance's context, such as ImageResize
		// in Save, gets this activity.
		GlobalInstance.getInstance().setContext(this);
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after the back navigation so that the close plays these enter and leave
		// animations.
		overridePendingTransition(R.anim.activity_animation_enter,
				R.anim.activity_animation_leave);
	}

	/**
	 * For a "tf" photo, shows the inspection row, gives the picture row a zero height and weight
	 * 7.3 so the weight sets its size, and hides submit if the matching TFDetail is already
	 * submitted or a "sync/upload-tf" request for tfID is cached with an id above zero. Any
	 * exception, including the one a null tfCheck raises at equals, is swallowed. The rows and
	 * button then stay as the layout declared them.
	 */
	private void checkIfThisIsTfPhoto() {
		LinearLayout tableRow = (LinearLayout) findViewById(R.id.tf_inspecetion_row);
		try {
			if (tfCheck.equals("tf")) {
				tableRow.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 7.3f);
				row_pic.setLayoutParams(param);
				List<TFDetail> tfList = GlobalInstance.getInstance().getCurrentUser().getBsa();
				for (TFDetail tfDetail : tfList) {
					if (tfDetail.getId().equals(tfID)) {
						if (tfDetail.isSubmitted()) {
							btn_submit_request.setVisibility(View.GONE);
							break;
						}
					}
				}
				Request request = GlobalInstance.getInstance().getCache().getRequest("sync/upload-tf", tfID);
				if (request.getId() > 0) {
					btn_submit_request.setVisibility(View.GONE);
				}
			} else {
				tableRow.setVisibility(View.GONE);

			}
		} catch (Exception e) {
		}

	}
}
