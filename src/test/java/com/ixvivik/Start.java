/*
 * Starts the server on the shared data file and launches the app's launcher activity under
 * Robolectric by running one test through JUnitCore. It then draws the window into
 * target/login-screen.png and prints each visible text, depth first. The process exits with 0 on
 * success and 1 on any failure, after printing each failure's trace.
 */
package com.ixvivik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import server.CompanyServer;

/**
 * Starts the program (README): the server stand-in, then the launcher activity of the manifest
 * under Robolectric, which hosts it. Leaves target/login-screen.png and prints the texts shown.
 */
public class Start {
	public static void main(String[] args) {
		// The test runner is what sets up Robolectric's Android environment, so the work is done
		// inside a test rather than in main.
		Result result = new JUnitCore().run(Host.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Native graphics mode makes drawing the view produce real pixels for the PNG.
	 */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Host {
		@Test
		public void run() throws Exception {
			CompanyServer server = ServerTest.startServer("stubs/drivers.json");
			Context app = RuntimeEnvironment.getApplication();
			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			@SuppressWarnings("unchecked")
			Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
			View screen = activity.getWindow().getDecorView();
			// The decor view has been measured by setup(); a width or height of 0 would make
			// createBitmap throw.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// The target directory has to exist already, because FileOutputStream does not create
			// it.
			try (FileOutputStream out = new FileOutputStream("target/login-screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println(main.getSimpleName() + " shows:");
			print(screen);
			server.stop();
		}

		private static void print(View view) {
			if (view instanceof TextView && view.isShown()) {
				TextView text = (TextView) view;
				// An empty field prints its hint in brackets, so the login fields still show up in
				// the output.
				System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
