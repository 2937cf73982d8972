/*
 * Checks, under Robolectric with native drawing, rules that the editor's jobs depend on: image
 * loading limits and failures, erasing after a turn, saving after a move, and the locale-dependent
 * save name. AEditTest helpers build photos, press buttons and replay strokes, so each test is a
 * sequence of actions followed by pixel or string checks.
 */
package jp.co.valdelix.android.app.quick;

import static jp.co.valdelix.android.app.quick.AEditTest.alphaAt;
import static jp.co.valdelix.android.app.quick.AEditTest.click;
import static jp.co.valdelix.android.app.quick.AEditTest.editorWithPhoto;
import static jp.co.valdelix.android.app.quick.AEditTest.photo;
import static jp.co.valdelix.android.app.quick.AEditTest.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

	@Test
	public void imageLoaderCapsTheLongerSideAndRefusesWhatItCannotRead() throws Exception {
		// The expected 250 x 125 is each side divided by 8, keeping 2:1; dividing by 4 gives 500,
		// which would still exceed 450.3. A 400 x 300 photo already fits and stays whole.
		Bitmap capped = ImageLoader.loadBitmap(RuntimeEnvironment.getApplication(), photo(2000, 1000), 450.3f);
		assertEquals(250, capped.getWidth());
		assertEquals(125, capped.getHeight());
		Bitmap whole = ImageLoader.loadBitmap(RuntimeEnvironment.getApplication(), photo(400, 300), 450.3f);
		assertEquals(400, whole.getWidth());
		// Both a missing file and a file that is not an image must give null rather than throw.
		assertNull(ImageLoader.loadBitmap(RuntimeEnvironment.getApplication(), Uri.fromFile(new File("/nonexistent.png")), 450));
		File text = File.createTempFile("note", ".txt");
		FileOutputStream out = new FileOutputStream(text);
		out.write("not an image".getBytes());
		out.close();
		assertNull(ImageLoader.loadBitmap(RuntimeEnvironment.getApplication(), Uri.fromFile(text), 450));
	}

	@Test
	public void strokeOnATurnedPhotoErasesUnderTheFinger() throws Exception {
		AEdit editor = AEditTest.openEditor().get();
		// The editor asks for a photo when it opens, so the picking request is taken from the next
		// activity started for result and answered with a 400 x 300 photo.
		AEditTest.pick(editor, shadowOf(editor).getNextStartedActivityForResult().intent, photo(400, 300));
		click(editor, R.id.edit_move);
		click(editor, R.id.move_btn_angle);
		click(editor, R.id.edit_move);
		stroke(editor.canvasView, 100, 200, 200, 200, 300, 200);
		Bitmap shown = Bitmap.createBitmap(720, 960, Bitmap.Config.ARGB_8888);
		editor.canvasView.draw(new Canvas(shown));
		// The stroke ran along y 200, so the pixel at x 200 is cleared, while points off its path
		// at y 600 and at x 500 keep full alpha.
		assertEquals(0, Color.alpha(shown.getPixel(200, 200)));
		assertEquals(255, Color.alpha(shown.getPixel(200, 600)));
		assertEquals(255, Color.alpha(shown.getPixel(500, 200)));
	}

	@Test
	public void saveAsItStandsKeepsTheMove() throws Exception {
		// Running AsyncTask work on the calling thread makes the save finish before its file is
		// read below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AEdit editor = editorWithPhoto();
		click(editor, R.id.edit_move);
		stroke(editor.canvasView, 100, 100, 150, 100, 200, 100);
		click(editor, R.id.edit_move);
		click(editor, R.id.img_save);
		click(editor, R.id.t_save_type01_d);
		// The file is found through the media scanner's record, so the save must have passed its
		// path to the scanner.
		Bitmap png = BitmapFactory.decodeStream(new FileInputStream(ShadowMediaScannerConnection.getSavedPaths().iterator().next()));
		assertEquals(720, png.getWidth());
		// After the 100-pixel drag to the right, x 50 is empty and x 150 shows the photo's colour
		// in the saved file. The editor's own canvas is still opaque at x 150.
		assertEquals(0, Color.alpha(png.getPixel(50, 300)));
		assertEquals(AEditTest.PHOTO, png.getPixel(150, 300));
		assertEquals(255, alphaAt(editor, 150, 300));
	}

	@Test
	public void saveFileNameFollowsTheLocale() throws Exception {
		AEdit editor = editorWithPhoto();
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.JAPAN);
			assertTrue(editor.createSaveFilePath().matches(".*/Quick/Quick_\\d{8}_\\d{6}\\.png"));
			Locale.setDefault(Locale.US);
			assertTrue(editor.createSaveFilePath().matches(".*/Quick/Quick_[A-Z][a-z]{2}\\d{6}_\\d{6}\\.png"));
		} finally {
			// The default locale is shared by the whole JVM, so it is restored even when an
			// assertion fails.
			Locale.setDefault(locale);
		}
	}
}
