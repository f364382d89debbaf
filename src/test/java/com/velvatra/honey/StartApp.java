/*
 * Runs the app from its launcher under Robolectric and walks from screen to screen, saving a
 * numbered PNG of each one. The backend replacement is started first, on the port of the app's
 * server address, so that the app's requests reach it. Each loop step settles the main looper,
 * draws the current window and gives delayed work time to start the next activity. The next
 * activity is then built from the intent that was recorded. The walk stops when a screen starts
 * nothing or after ten screens.
 */
package com.velvatra.honey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see README): runs the app from its launcher under Robolectric, against the
 * backend replacement, follows each activity that a screen starts and saves a picture of each
 * screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		// The port is read from the app's configured server URI, so the backend listens where the
		// app will connect.
		backend.Server.start(java.net.URI.create(com.velvatra.honey.common.MainParameter.SERVER_ADDRESS).getPort(), new File("target/backend"));
		File dir = new File("target/screens");
		dir.mkdirs();
		Activity current = Robolectric.buildActivity(Activity_Start.class).setup().get();
		for (int step = 1; current != null && step <= 10; step++) {
			// Advancing the looper 500 ms lets posted layout and loading work run before the
			// picture is taken.
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			// Names sort in visit order, e.g. step 3 on Activity_Home gives 03_Activity_Home.png.
			save(current, new File(dir, String.format("%02d_%s.png", step, current.getClass().getSimpleName())));
			// The longer wait lets screens that start their successor after a delay do so before
			// the check below.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			if (current instanceof Activity_WhatsNew) {
				// As a user goes: swipe to the last page and tap its start button.
				android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) current.findViewById(R.id.whatsnew_pager);
				// The last page's index is count minus one, e.g. 3 pages gives item 2, where the
				// start button is tapped.
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
				current.findViewById(R.id.whatsnew_start).performClick();
				ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			}
			Intent next = shadowOf(current).getNextStartedActivity();
			// Activities started through the application context are recorded on the application's
			// shadow rather than the activity's, so both are checked.
			if (next == null)
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			System.out.println("screen " + step + ": " + current.getClass().getName());
			// The class is looked up from the intent's component and built with that intent, so
			// its extras reach the new screen.
			current = next == null ? null : (Activity) Robolectric
					.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
	}

	private static void save(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Bitmap.createBitmap rejects zero sizes, so an unlaid-out window still gets a 1x1
		// picture.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
