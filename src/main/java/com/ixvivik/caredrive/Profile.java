/*
 * Shows the current user's vehicle number on the profile screen and logs the user out when the
 * logout button is tapped.
 */
package com.ixvivik.caredrive;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class Profile extends Fragment {
	private Button logoutButton;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.profile, container, false);
		TextView vehicleNo = (TextView) v.findViewById(R.id.vehicle_no);
		Button logoutButton = (Button) v.findViewById(R.id.logout_button);
		// Reads the user held by GlobalInstance, so a current user is expected to exist when this
		// view is built.
		vehicleNo.setText(GlobalInstance.getInstance().getCurrentUser().getVehicle_no());
		logoutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the hosting activity so the shared instance can end the session from it.
				GlobalInstance.getInstance().logout(getActivity(), true);
			}
		});
		return v;
	}
}
