package com.ixsavio.chronocomp.light;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of a start: Robolectric starts the application of the manifest and its Launcher
 * as Android would, lets the start-up tasks finish, prints the texts on the screen and writes a
 * screenshot of the window to target/. Not in the default test run:
 * mvn test -Dtest=StartApp -Dscreen=tablet (FULL mode) or -Dscreen=phone (COMPACT mode).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String screen = System.getProperty("screen", "tablet");
		Activity launcher = App.launch("phone".equals(screen) ? App.PHONE : App.TABLET);
		App.idle(2000);
		View window = launcher.getWindow().getDecorView();
		printTexts(window);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			printTexts(dialog.getWindow().getDecorView());
		}
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File file = new File("target/screen-" + screen + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file);
	}

	static void printTexts(View view) {
		for (String text : App.texts(view)) {
			if (text.length() > 0) {
				System.out.println(text);
			}
		}
	}
}
