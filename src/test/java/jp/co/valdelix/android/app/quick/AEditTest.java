/*
 * Robolectric tests that drive AEdit as a user would. The editor is reached through ATop's Edit
 * button, fed a PNG through the picker result, stroked with synthetic touches on canvasView, and
 * steered by clicking views by id and answering the latest AlertDialog. The checks read
 * erase-image alpha, layout sizes, started intents, toasts and media scanner paths. AsyncTasks run
 * inline and the main looper is drained after each action, so every effect is visible on the next
 * line.
 */
package jp.co.valdelix.android.app.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Native graphics mode makes Bitmap and Canvas really paint, which the pixel checks and PNG round
 * trips depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AEditTest {

	/**
	 * Its alpha byte is FF, so untouched photo pixels read alpha 255 and erased ones read 0.
	 */
	static final int PHOTO = 0xFF3366CC;

	/** A solid PNG photo in a file, as a gallery would hand it on. */
	static Uri photo(int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(PHOTO);
		File file = File.createTempFile("photo", ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The top screen's Edit button opens the editor, which asks the picker for a photo. */
	static ActivityController<AEdit> openEditor() {
		ATop top = ATopTest.startTop();
		top.findViewById(R.id.top_toedit).performClick();
		// The intent ATop started is replayed into a fresh AEdit. setup takes it through create,
		// start and resume, after which it has already asked for a photo.
		return Robolectric.buildActivity(AEdit.class, shadowOf(top).getNextStartedActivity()).setup();
	}

	static void pick(AEdit editor, Intent picker, Uri uri) {
		shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
	}

	/** An editor showing a 720x720 photo at scale 1, so view and image pixels agree. */
	static AEdit editorWithPhoto() throws Exception {
		AEdit editor = openEditor().get();
		// The picker intent is the one the editor started on resume; answering it is what loads
		// the photo.
		pick(editor, shadowOf(editor).getNextStartedActivityForResult().intent, photo(720, 720));
		return editor;
	}

	/** One finger down at the first point, moved through the others, up at the last. */
	static void stroke(View view, float... xy) {
		// last is the index of the final x. Six values give last 4, so DOWN goes to the first
		// point, MOVE goes to the second and third, and UP repeats the third.
		int last = xy.length - 2;
		for (int i = 0; i <= last; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, xy[i], xy[i + 1], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, last, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
	}

	static int alphaAt(AEdit editor, int x, int y) {
		return Color.alpha(editor.canvasView.getSaveImg().getPixel(x, y));
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	static float scaleOf(AEdit editor) {
		float[] values = new float[9];
		editor.canvasView.imageMatrix.getValues(values);
		// The hypotenuse of MSCALE_X and MSKEW_Y keeps the scale under rotation: a 90 degree turn
		// at 1.2 gives 0 and 1.2, which is still 1.2.
		return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
	}

	static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	static File save(AEdit editor) {
		click(editor, R.id.img_save);
		idle();
		// The save is found through the media scanner shadow, which records each path handed to
		// it; the first path it yields is taken.
		return new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
	}

	@Before
	public void runTasksInline() {
		// Running AsyncTask work on the calling thread makes SaveTask finish within the click and
		// idle that start it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void e1_pickedPhotoIsShownFitted() throws Exception {
		AEdit editor = openEditor().get();
		ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
		// The editor asks for a photo itself as soon as it is set up, with request code 111.
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
		assertEquals("image/*", picker.intent.getType());
		assertEquals(111, picker.requestCode);
		pick(editor, picker.intent, photo(400, 300));
		// The 400x300 photo is fitted to the 720 width: 300 * 720 / 400 = 540.
		assertEquals(720, editor.findViewById(R.id.layout_edit).getLayoutParams().width);
		assertEquals(540, editor.findViewById(R.id.layout_edit).getLayoutParams().height);
		SeekBar seekBar = editor.findViewById(R.id.amain_seekbar);
		seekBar.setProgress(10);
		PhotoDrawView first = editor.canvasView;
		// Picking again replaces the photo in the same canvas view and resets the pen slider from
		// 10 to 25.
		pick(editor, picker.intent, photo(300, 600));
		assertEquals(first, editor.canvasView);
		// Fitting 300x600 to the width would give 1440, so it is fitted to a height of 1000,
		// matching the view height ATop stores, within one pixel.
		assertEquals(1000, editor.findViewById(R.id.layout_edit).getLayoutParams().height, 1);
		assertEquals(25, seekBar.getProgress());
		// A photo that can't be decoded leaves an empty view that still draws, takes touches and turns.
		pick(editor, picker.intent, Uri.fromFile(new File("/missing.png")));
		editor.canvasView.draw(new Canvas(Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888)));
		stroke(editor.canvasView, 100, 100, 200, 100);
		click(editor, R.id.move_btn_angle);
	}

	@Test
	public void e1_cancelWithoutPhotoReturnsToTop() throws Exception {
		AEdit editor = openEditor().get();
		Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
		// Cancelling while no photo is shown sends the user back to ATop and finishes the editor.
		shadowOf(editor).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertEquals(ATop.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		assertTrue(editor.isFinishing());
	}

	@Test
	public void e2_strokeErasesThePhotoUnderIt() throws Exception {
		AEdit editor = editorWithPhoto();
		stroke(editor.canvasView, 100, 100, 200, 100, 300, 100);
		assertEquals(0, alphaAt(editor, 200, 100));
		// (200,120) is 20 px off the line yet erased, so the default pen reaches at least that
		// far; (400,100) lies 100 px past the stroke's end and stays.
		assertEquals(0, alphaAt(editor, 200, 120));
		assertEquals(255, alphaAt(editor, 200, 400));
		assertEquals(255, alphaAt(editor, 400, 100));
		// A lone DOWN leaves something drawn on screen near the touch: at (525,500) the shown
		// pixel differs from the photo, while 40 px to the right of the touch the photo shows.
		editor.canvasView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0));
		Bitmap shown = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
		editor.canvasView.draw(new Canvas(shown));
		assertNotEquals(PHOTO, shown.getPixel(525, 500));
		assertEquals(PHOTO, shown.getPixel(540, 500));
	}

	@Test
	public void e3_recoverModeBringsPixelsBack() throws Exception {
		AEdit editor = editorWithPhoto();
		stroke(editor.canvasView, 100, 100, 200, 100, 300, 100);
		// Clicking edit_type switches to recovering, which the btn_type_off icon shows.
		click(editor, R.id.edit_type);
		ImageView type = editor.findViewById(R.id.edit_type);
		assertEquals(R.drawable.btn_type_off, shadowOf(type.getDrawable()).getCreatedFromResId());
		stroke(editor.canvasView, 200, 50, 200, 100, 200, 150);
		// The vertical stroke through (200,100) restores the exact photo colour there, while
		// (120,100), 80 px to the side, stays erased.
		assertEquals(PHOTO, editor.canvasView.getSaveImg().getPixel(200, 100));
		assertEquals(0, alphaAt(editor, 120, 100));
		click(editor, R.id.edit_type);
		assertEquals(R.drawable.btn_type_on, shadowOf(type.getDrawable()).getCreatedFromResId());
	}

	private static void chooseLineType(AEdit editor, int item, int button) {
		// A long click on edit_type opens a list dialog; the item is selected first and the button
		// then decides whether it takes effect.
		editor.findViewById(R.id.edit_type).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, item, item);
		answer(button);
	}

	@Test
	public void e4_straightLineTypeDrawsFromStartToEnd() throws Exception {
		AEdit editor = editorWithPhoto();
		chooseLineType(editor, 1, AlertDialog.BUTTON_POSITIVE);
		TextView label = editor.findViewById(R.id.e_txt_edittype);
		assertEquals(editor.getString(R.string.line_straight), label.getText());
		// With the straight type only the first and last points count: the stroke from (100,100)
		// through (300,500) to (500,100) erases (300,100) on the direct line and leaves the middle
		// point (300,500) untouched.
		stroke(editor.canvasView, 100, 100, 300, 500, 500, 100);
		assertEquals(0, alphaAt(editor, 300, 100));
		assertEquals(255, alphaAt(editor, 300, 500));
		chooseLineType(editor, 0, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(editor.getString(R.string.line_straight), label.getText());
	}

	@Test
	public void e5_seekBarSetsThePenWidth() throws Exception {
		AEdit editor = editorWithPhoto();
		SeekBar seekBar = editor.findViewById(R.id.amain_seekbar);
		seekBar.setProgress(10);
		stroke(editor.canvasView, 100, 100, 200, 100, 300, 100);
		// At progress 10 the erased band reaches 8 px from the line but not 15.
		assertEquals(0, alphaAt(editor, 200, 108));
		assertEquals(255, alphaAt(editor, 200, 115));
		seekBar.setProgress(0);
		assertEquals(1, editor.pathSize);
	}

	@Test
	public void e6_undoAndRedoFollowTheirCodes() throws Exception {
		AEdit editor = editorWithPhoto();
		ImageView back = editor.findViewById(R.id.img_back);
		ImageView forward = editor.findViewById(R.id.img_forward);
		stroke(editor.canvasView, 100, 100, 300, 100);
		stroke(editor.canvasView, 100, 400, 300, 400);
		// A cleared colour filter marks an arrow as usable; a filter is set when there is nothing
		// to undo or redo.
		assertNull(back.getColorFilter());
		click(editor, R.id.img_back);
		assertEquals(255, alphaAt(editor, 200, 400));
		assertEquals(0, alphaAt(editor, 200, 100));
		assertNull(forward.getColorFilter());
		// e_txt_back undoes just like img_back, and once both strokes are undone the back arrow
		// gets a filter.
		click(editor, R.id.e_txt_back);
		assertEquals(255, alphaAt(editor, 200, 100));
		assertNotNull(back.getColorFilter());
		click(editor, R.id.img_forward);
		assertEquals(0, alphaAt(editor, 200, 100));
		assertNull(back.getColorFilter());
		// A new stroke after a redo drops what was left to redo: forward then changes nothing,
		// (200,400) stays 255 and the forward arrow has a filter.
		stroke(editor.canvasView, 100, 600, 300, 600);
		click(editor, R.id.e_txt_forward);
		assertEquals(255, alphaAt(editor, 200, 400));
		assertNotNull(forward.getColorFilter());
	}

	@Test
	public void e7_moveZoomRotateAndLeave() throws Exception {
		AEdit editor = openEditor().get();
		pick(editor, shadowOf(editor).getNextStartedActivityForResult().intent, photo(400, 300));
		click(editor, R.id.edit_move);
		assertEquals(View.VISIBLE, visibility(editor, R.id.edit_bottom_move));
		assertEquals(View.GONE, visibility(editor, R.id.edit_bottom_main_edit));
		// In move mode a drag from (100,100) to (200,140) translates the photo by (100,40) and
		// erases nothing.
		stroke(editor.canvasView, 100, 100, 150, 120, 200, 140);
		float[] values = new float[9];
		editor.canvasView.imageMatrix.getValues(values);
		assertEquals(100, values[Matrix.MTRANS_X], 0.01);
		assertEquals(40, values[Matrix.MTRANS_Y], 0.01);
		assertEquals(255, alphaAt(editor, 150, 120));
		// Zoom steps multiply the scale: 1 * 1.2 = 1.2, then 1.2 * 0.8 = 0.96.
		click(editor, R.id.move_btn_zoom_in);
		assertEquals(1.2f, scaleOf(editor), 0.001);
		click(editor, R.id.move_txt_zoom_out);
		assertEquals(0.96f, scaleOf(editor), 0.001);
		click(editor, R.id.move_btn_center_up);
		assertFalse(editor.canvasView.hasChanged());
		click(editor, R.id.move_btn_angle);
		// Turning makes the 400x300 photo 300x400, fitted to the 720 width: 400 * 720 / 300 = 960.
		assertEquals(960, editor.findViewById(R.id.layout_edit).getLayoutParams().height);
		assertEquals(720, editor.findViewById(R.id.layout_edit).getLayoutParams().width);
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		MotionEvent.PointerCoords[] near = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		MotionEvent.PointerCoords[] far = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		near[0].x = 200; near[0].y = 300; near[1].x = 300; near[1].y = 300;
		far[0].x = 150; far[0].y = 300; far[1].x = 350; far[1].y = 300;
		float scale = scaleOf(editor);
		// Pointer index 1 goes down with the fingers 100 px apart, then they move to 200 px apart,
		// which doubles the scale.
		editor.canvasView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, near, 0, 0, 1, 1, 0, 0, 0, 0));
		editor.canvasView.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 2, ids, far, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals(scale * 2, scaleOf(editor), 0.001);
		click(editor, R.id.move_txt_close);
		assertEquals(View.VISIBLE, visibility(editor, R.id.edit_bottom_main_edit));
		click(editor, R.id.edit_move);
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, visibility(editor, R.id.edit_bottom_move));
		click(editor, R.id.edit_move);
		click(editor, R.id.edit_type);
		assertEquals(View.GONE, visibility(editor, R.id.edit_bottom_move));
	}

	@Test
	public void e8_offsetShiftsTheStroke() throws Exception {
		AEdit editor = editorWithPhoto();
		click(editor, R.id.img_offset);
		assertEquals(View.VISIBLE, visibility(editor, R.id.edit_top_offset));
		assertEquals(View.GONE, visibility(editor, R.id.edit_top_main_edit));
		// Choosing a direction tints its icon pink and sets the offset slider to 50.
		click(editor, R.id.offset_img_01);
		int pink = editor.getResources().getColor(R.color.pink);
		assertEquals(new android.graphics.PorterDuffColorFilter(pink, android.graphics.PorterDuff.Mode.SRC_ATOP),
				((ImageView) editor.findViewById(R.id.offset_img_01)).getColorFilter());
		SeekBar seekBar = editor.findViewById(R.id.offset_seekbar);
		assertEquals(50, seekBar.getProgress());
		stroke(editor.canvasView, 300, 500, 350, 500, 400, 500);
		assertEquals(View.GONE, visibility(editor, R.id.edit_top_offset));
		assertEquals(View.VISIBLE, visibility(editor, R.id.edit_top_main_edit));
		// At 50 the erased line lands up and to the left of the finger: (250,400) is cleared while
		// the touched (350,500) stays, and the offset panel has closed.
		assertEquals(0, alphaAt(editor, 250, 400));
		assertEquals(255, alphaAt(editor, 350, 500));
		click(editor, R.id.img_offset);
		click(editor, R.id.offset_img_02);
		seekBar.setProgress(25);
		stroke(editor.canvasView, 300, 700, 350, 700, 400, 700);
		// Direction 02 at progress 25 erases 50 px above the y=700 stroke.
		assertEquals(0, alphaAt(editor, 400, 650));
		click(editor, R.id.img_offset);
		click(editor, R.id.offset_img_00);
		stroke(editor.canvasView, 600, 300, 650, 300, 700, 300);
		// Direction 00 also erases above the stroke, 50 px up with the slider unchanged, and not
		// under the finger.
		assertEquals(0, alphaAt(editor, 650, 250));
		assertEquals(255, alphaAt(editor, 650, 300));
	}

	@Test
	public void e9_clearAllReturnsToTheOriginal() throws Exception {
		AEdit editor = editorWithPhoto();
		stroke(editor.canvasView, 100, 100, 200, 100, 300, 100);
		click(editor, R.id.edit_move);
		stroke(editor.canvasView, 100, 100, 150, 150);
		click(editor, R.id.img_clear);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(editor.getString(R.string.really_clearall), shadowOf(dialog).getMessage());
		// Confirming undoes both the erasing and the move: hasChanged is false again and the
		// erased pixel holds the photo colour.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(editor.canvasView.hasChanged());
		assertEquals(PHOTO, editor.canvasView.getSaveImg().getPixel(200, 100));
	}

	@Test
	public void e10_saveWritesTheErasedPhotoAsPng() throws Exception {
		AEdit editor = openEditor().get();
		Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
		click(editor, R.id.img_save);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
		pick(editor, picker, photo(720, 720));
		stroke(editor.canvasView, 100, 100, 200, 100, 300, 100);
		File saved = save(editor);
		// Saves go to a Quick folder on external storage, with names that start with Quick_ and
		// end in .png.
		assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "Quick"), saved.getParentFile());
		assertTrue(saved.getName().matches("Quick_.*\\.png"));
		Bitmap png = BitmapFactory.decodeStream(new FileInputStream(saved));
		// PNG keeps the alpha, so erased pixels come back transparent and untouched ones come back
		// as the exact photo colour.
		assertEquals(0, Color.alpha(png.getPixel(200, 100)));
		assertEquals(PHOTO, png.getPixel(200, 400));
		assertEquals(View.VISIBLE, visibility(editor, R.id.edit_sns));
		assertEquals(View.GONE, visibility(editor, R.id.edit_select_save));
	}

	@Test
	public void e10_movedPhotoAsksHowToSave() throws Exception {
		AEdit editor = editorWithPhoto();
		click(editor, R.id.edit_move);
		stroke(editor.canvasView, 100, 100, 200, 100);
		click(editor, R.id.edit_move);
		// Once the photo has been moved, save first shows the save-type panel instead of writing.
		click(editor, R.id.img_save);
		assertEquals(View.VISIBLE, visibility(editor, R.id.edit_select_save));
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, visibility(editor, R.id.edit_select_save));
		click(editor, R.id.e_txt_save);
		click(editor, R.id.t_save_type_back);
		assertEquals(View.GONE, visibility(editor, R.id.edit_select_save));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
		click(editor, R.id.img_save);
		// save_type02 saves and leaves hasChanged false; the saved image has the photo colour at
		// (50,50).
		click(editor, R.id.save_type02);
		assertFalse(editor.canvasView.hasChanged());
		Bitmap png = BitmapFactory.decodeStream(new FileInputStream(ShadowMediaScannerConnection.getSavedPaths().iterator().next()));
		assertEquals(PHOTO, png.getPixel(50, 50));
		assertEquals(View.VISIBLE, visibility(editor, R.id.edit_sns));
	}

	@Test
	public void e11_shareTheSavedPhoto() throws Exception {
		AEdit editor = editorWithPhoto();
		File saved = save(editor);
		click(editor, R.id.save_more);
		Intent sent = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/*", sent.getType());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(editor.getPackageManager()).clearIntentFilterForActivity(new ComponentName(editor, ATop.class));
		click(editor, R.id.save_more);
		assertEquals(editor.getString(R.string.sendError), ShadowToast.getTextOfLatestToast());
		click(editor, R.id.save_twitter);
		assertEquals(editor.getString(R.string.instorllapp), ShadowToast.getTextOfLatestToast());
		ComponentName insta = new ComponentName("com.example.photos", "com.example.photos.instagramShare");
		shadowOf(editor.getPackageManager()).addActivityIfNotPresent(insta);
		shadowOf(editor.getPackageManager()).addIntentFilterForActivity(insta, new IntentFilter(Intent.ACTION_SEND, "image/*"));
		click(editor, R.id.save_insta);
		sent = shadowOf(editor).getNextStartedActivity();
		assertEquals(insta, sent.getComponent());
		assertEquals(Uri.parse("file://" + saved.getPath()), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void e12_leaveTheSharePanelThroughTheInterstitial() throws Exception {
		AEdit editor = editorWithPhoto();
		save(editor);
		// save_back hides the share panel and editing carries on: the next stroke erases as
		// before.
		click(editor, R.id.save_back);
		assertEquals(View.GONE, visibility(editor, R.id.edit_sns));
		stroke(editor.canvasView, 100, 100, 300, 100);
		assertEquals(0, alphaAt(editor, 200, 100));
		save(editor);
		click(editor, R.id.txt_saved_mess);
		assertEquals(View.GONE, visibility(editor, R.id.edit_sns));
		save(editor);
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, visibility(editor, R.id.edit_sns));
		save(editor);
		click(editor, R.id.save_to_top);
		assertEquals(ATop.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		assertTrue(editor.isFinishing());
	}

	@Test
	public void e13_appTileStartsTheAppOrItsStorePage() throws Exception {
		AEdit editor = editorWithPhoto();
		save(editor);
		String name = ((TextView) editor.findViewById(R.id.addapp_txt_name01)).getText().toString();
		// The tile's name, lowercased, completes the package name of the app it stands for.
		String pkg = "jp.co.valdelix.android.app." + name.toLowerCase();
		click(editor, R.id.addapp_icon01);
		answer(AlertDialog.BUTTON_POSITIVE);
		// With the app not installed, confirming the dialog opens its market details page.
		assertEquals(Uri.parse("market://details?id=" + pkg), shadowOf(editor).getNextStartedActivity().getData());
		PackageInfo installed = new PackageInfo();
		installed.packageName = pkg;
		shadowOf(editor.getPackageManager()).installPackage(installed);
		// Once the package is installed, tapping the note asks with start_app, and confirming
		// sends SEND to that package's ATop.
		click(editor, R.id.addapp_txt_note01);
		assertEquals(editor.getString(R.string.start_app, name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent sent = shadowOf(editor).getNextStartedActivity();
		assertEquals(new ComponentName(pkg, pkg + ".ATop"), sent.getComponent());
		assertEquals(Intent.ACTION_SEND, sent.getAction());
	}

	@Test
	public void e14_backAsksBeforeLeavingTheEditor() throws Exception {
		AEdit editor = editorWithPhoto();
		// onKeyDown returns true, so the back key is consumed while the question is shown.
		assertTrue(editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(editor.getString(R.string.really_tfinish), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(ATop.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		assertTrue(editor.isFinishing());
	}

	@Test
	public void e15_bannerLivesWithTheEditor() throws Exception {
		ActivityController<AEdit> controller = openEditor();
		// The editor puts an AdView into edit_affili_layout on creation, and the lifecycle run
		// below must not throw.
		assertTrue(((FrameLayout) controller.get().findViewById(R.id.edit_affili_layout)).getChildAt(0) instanceof AdView);
		controller.pause().resume().pause().stop().destroy();
	}
}
