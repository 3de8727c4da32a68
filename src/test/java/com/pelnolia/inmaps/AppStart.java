package com.pelnolia.inmaps;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.norlavik.library.LibraryHost;
import com.norlavik.server.rest.RestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start in its host, Robolectric (the README's command; the test run's default names skip
 * this class). Android's part is done as for the library's tests (LibraryHost: the Worker handed to
 * bindService), with the REST server's stand-in serving the app's map. SplashActivity is launched, its
 * 3 s pass, and the screen it reaches is drawn to target/app-start.png (the beta notice over it, as
 * Android shows a dialog) and its texts are printed; after OK on the notice, the screen alone is drawn
 * to target/app-start-ok.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		LibraryHost host = new LibraryHost();
		// The REST server serves this folder, so the app's map is copied into it first.
		File mapFolder = new File(host.app.getFilesDir(), "server");
		mapFolder.mkdirs();
		InputStream map = host.app.getAssets().open("maps/padiglione8.idm");
		// Files.copy throws if the file is already there.
		Files.copy(map, new File(mapFolder, "padiglione8.idm").toPath());
		map.close();
		RestServer server = new RestServer(mapFolder);
		host.pointRestAt(server.getUri());
		try {
			// Returns after the splash's own 3 s timer, once the splash is finishing.
			Intent next = AppScreens.nextStartedActivity(Robolectric.buildActivity(SplashActivity.class).setup().get());
			assertNotNull("the splash opens no screen", next);
			FragmentChangeActivity screen = Robolectric.buildActivity(FragmentChangeActivity.class, next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();

			View window = screen.getWindow().getDecorView();
			Bitmap bitmap = draw(window);
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			printTexts(window);

			AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
			if (notice != null && notice.isShowing()) {
				View dialog = notice.getWindow().getDecorView();
				Canvas canvas = new Canvas(bitmap);
				// Dims the screen (alpha 150 of 255), as Android does behind a dialog.
				canvas.drawColor(Color.argb(150, 0, 0, 0));
				// The dialog's window is drawn centred over the screen.
				canvas.translate((bitmap.getWidth() - dialog.getWidth()) / 2f, (bitmap.getHeight() - dialog.getHeight()) / 2f);
				dialog.draw(canvas);
				System.out.println("Dialog:");
				printTexts(dialog);
				write(bitmap, "target/app-start.png");

				// The positive button is the notice's OK.
				notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("OK pressed on the dialog");
				bitmap = draw(window);
				write(bitmap, "target/app-start-ok.png");
			} else {
				write(bitmap, "target/app-start.png");
			}
		} finally {
			server.stop();
			host.destroy();
		}
	}

	private static Bitmap draw(View window) {
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void write(Bitmap bitmap, String path) throws IOException {
		File png = new File(path);
		OutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		for (String text : AppScreens.texts(view)) {
			System.out.println("  " + text);
		}
	}
}
