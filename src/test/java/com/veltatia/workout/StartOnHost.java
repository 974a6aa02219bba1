package com.veltatia.workout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app on its host from the launcher activity until the main menu shows, as a
 * phone and as a tablet, prints the screen's texts and saves a picture of it under target/.
 * Not part of the test run: `mvn test -Dtest=StartOnHost`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartOnHost extends HostShadows {

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void phone() throws Exception {
		show(startApp(com.veltatia.workout.activities.MainMenuActivity.class), "phone");
	}

	@Test
	@Config(qualifiers = "sw600dp-w960dp-h600dp")
	public void tablet() throws Exception {
		show(startApp(com.veltatia.workout.tablet.activities.MainMenuActivity.class), "tablet");
	}

	private void show(Activity screen, String name) throws Exception {
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + name + ": " + screen.getClass().getName());
		print(root);
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/start-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + file.getAbsolutePath());
	}

	private void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
