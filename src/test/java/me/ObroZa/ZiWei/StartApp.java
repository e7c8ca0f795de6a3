/*
 * Builds the manifest's launcher activity, lets it run through setup, then dumps its title, every
 * toast shown so far, and a PNG of the whole decor view.
 */
package me.ObroZa.ZiWei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): launches the manifest's launcher activity under Robolectric, prints
 * its title and toasts, and saves its screen as target/main.png. Surefire's patterns skip it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The activity class comes from the launch intent's component, so the test follows the
		// manifest rather than naming a class.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() carries the activity through create, start and resume, so the decor view is laid
		// out and has a size.
		Activity act = Robolectric.buildActivity(cls, launch).setup().get();
		System.out.println("title: " + act.getTitle());
		for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(t), "text"));
		View root = act.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// The relative path resolves against the working directory of the test run.
		File png = new File("target/main.png");
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + png.getAbsolutePath());
	}
}
