package com.ixvivik.helper;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.caredrive.R;

/**
 * The app's dialog: an icon, a title, a body, a positive button and a negative one that closes
 * it. The setters change the views at once, so they work before and after show().
 */
public class VertexDilog extends Dialog {
	private ImageView icon;
	private TextView title;
	private TextView body;
	private Button positive;
	private Button negative;

	public VertexDilog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vertex_dilog);
		icon = (ImageView) findViewById(R.id.dialog_icon);
		title = (TextView) findViewById(R.id.dialog_title);
		body = (TextView) findViewById(R.id.dialog_body);
		positive = (Button) findViewById(R.id.dialog_positive);
		negative = (Button) findViewById(R.id.dialog_negative);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		};
		positive.setOnClickListener(close);
		negative.setOnClickListener(close);
	}

	public void set(String title, CharSequence body) {
		this.title.setText(title);
		this.body.setText(body);
	}

	/**
	 * Shows or hides the positive button and gives it its caption and click handler.
	 */
	public void set(boolean show, String caption, View.OnClickListener listener) {
		setPositiveShow(show);
		positive.setText(caption);
		positive.setOnClickListener(listener);
	}

	public void setIcon(int resId) {
		icon.setImageResource(resId);
		icon.setVisibility(View.VISIBLE);
	}

	public void setPositiveShow(boolean show) {
		positive.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setNegativeShow(boolean show) {
		negative.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setNegativeCaption(String caption) {
		negative.setText(caption);
	}

	/**
	 * Shows the dialog; false keeps it open on the back key and on a touch outside it.
	 */
	public void show(boolean cancelable) {
		setCancelable(cancelable);
		show();
	}
}
