package com.ixvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixvivik.caredrive.GlobalInstance;
import com.ixvivik.caredrive.R;
import com.ixvivik.dashboard.Dashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

	@Test
	public void loginOpensDashboardOnProfile() {
		Dashboard dashboard = login();
		assertEquals("DL-01-AB-1234", ((TextView) dashboard.findViewById(R.id.vehicle_no)).getText().toString());
		assertTrue(GlobalInstance.getInstance().getCache().getResponse("user/login").getObjectDataToString().contains("DL-01-AB-1234"));
		assertTrue(GlobalInstance.getInstance().getPreferences("mileageRecord").contains("\"eoil\":\"1200.0\""));
	}
}
