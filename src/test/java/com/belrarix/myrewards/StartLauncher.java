package com.belrarix.myrewards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: starts the backend replacement, launches StartActivity as the launcher would, starts each activity the app asks for,
 * lets it settle, then prints the screen it ends on and writes target/start-screen.png.
 * Kept out of the normal test run; the README's start command runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartLauncher extends AppTestBase {

	@Test
	public void start() throws Exception {
		startBackend();
		System.out.println("Backend replacement at " + backend.url());
		Activity current = Robolectric.buildActivity(StartActivity.class).setup().get();
		long lastChange = System.currentTimeMillis();
		// Settled: two seconds without a new screen.
		while (System.currentTimeMillis() - lastChange < 2000) {
			stepMainLooper();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				lastChange = System.currentTimeMillis();
			} else if (next != null) {
				System.out.println("The app asked for " + next);
			}
		}
		System.out.println("SCREEN: " + current.getClass().getSimpleName());
		for (String text : texts(current)) System.out.println("  " + text);

		View decor = current.getWindow().getDecorView();
		int width = 360, height = 640;
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("PNG: " + png.getAbsolutePath());
	}
}
