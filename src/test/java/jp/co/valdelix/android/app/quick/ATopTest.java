/*
 * Robolectric tests for ATop. startTop builds the activity from a given intent, the app's launch
 * intent by default, and drains the main looper so posted layout work has run. The tests check the
 * stored sizes, the paged scroller and its indicators, and the intents the buttons start,
 * including passing a gallery-shared photo to AEdit.
 */
package jp.co.valdelix.android.app.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ATopTest {

	static ATop startTop(Intent intent) {
		ATop top = Robolectric.buildActivity(ATop.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return top;
	}

	static ATop startTop() {
		Context context = RuntimeEnvironment.getApplication();
		// Uses the same launch intent a home screen icon would send.
		return startTop(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	static int color(Activity a, int id) {
		return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void t1_startStoresSizesAndShowsARandomPage() {
		ATop top = startTop();
		SharedPreferences pref = top.getSharedPreferences(top.getString(R.string.setting_file), Context.MODE_PRIVATE);
		// With the test display 720 wide, the stored sizes are a view height of 1000, paddings of
		// 160 and 96, and a note width of 272, which the third page's note view also has.
		assertEquals(720, pref.getInt(top.getString(R.string.set_disp_width), 0));
		assertEquals(1000, pref.getInt(top.getString(R.string.set_view_height), 0));
		assertEquals(160, pref.getInt(top.getString(R.string.set_add_padding_left), 0));
		assertEquals(96, pref.getInt(top.getString(R.string.set_add_padding_right), 0));
		assertEquals(272, pref.getInt(top.getString(R.string.set_add_txt_width), 0));
		assertEquals(272, top.findViewById(R.id.addapp_txt_note03).getWidth());
		int[] pages = { R.id.addapp_layout01, R.id.addapp_layout02, R.id.addapp_layout03, R.id.addapp_layout04, R.id.addapp_layout05 };
		for (int page = 0; page < 5; page++) {
			assertEquals(720, top.findViewById(pages[page]).getWidth());
			int expected = top.getResources().getColor(page == top.pageIndex ? R.color.white : R.color.white55);
			assertEquals(expected, color(top, top.viewIdAt(page)));
		}
		// The scroller starts on the randomly chosen page, one 720 px width per page.
		assertEquals(720 * top.pageIndex, top.scrollView.getScrollX());
		assertTrue(((FrameLayout) top.findViewById(R.id.top_affili_layout)).getChildAt(0) instanceof AdView);
	}

	private static void release(ATop top, int scrollX) {
		// The scroll is set directly and then a finger-up is sent, so ATop sees a drag that ended
		// scrollX away from its target.
		top.scrollView.scrollTo(scrollX, 0);
		long now = SystemClock.uptimeMillis();
		top.scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void t2_swipeMovesOnePageWithinBounds() {
		ATop top = startTop();
		// Page 3 is set by hand: its indicator, pageIndex and scrollTarget all have to agree
		// before the release.
		top.selectPage(top.viewIdAt(3));
		top.pageIndex = 3;
		top.scrollTarget = 3 * 720;
		// Ending 100 px past page 3's start moves to page 4 and moves the white indicator with it.
		release(top, 3 * 720 + 100);
		assertEquals(4, top.pageIndex);
		assertEquals(top.getResources().getColor(R.color.white), color(top, R.id.view05));
		assertEquals(top.getResources().getColor(R.color.white55), color(top, R.id.view04));
		// Page 4 is the last, so going further right stays there; 100 px left of its start goes
		// back to page 3 and snaps to 2160.
		release(top, 4 * 720 + 100);
		assertEquals(4, top.pageIndex);
		release(top, 4 * 720 - 100);
		assertEquals(3, top.pageIndex);
		assertEquals(3 * 720, top.scrollView.getScrollX());
		top.pageIndex = 0;
		top.scrollTarget = 0;
		release(top, 0);
		assertEquals(0, top.pageIndex);
	}

	@Test
	public void t3_shareSendsTextOrToastsWhenNoAppTakesIt() {
		ATop top = startTop();
		top.findViewById(R.id.top_toshaer).performClick();
		Intent sent = shadowOf(top).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		assertEquals("Quick (Android App)\nhttps://play.google.com/store/apps/details?id=jp.co.valdelix.android.app.quick",
				sent.getStringExtra(Intent.EXTRA_TEXT));
		// With checkActivities on, a SEND that no activity takes throws, and ATop answers with the
		// sendError toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		top.findViewById(R.id.top_toshaer).performClick();
		assertEquals(top.getString(R.string.sendError), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void t4_moreOpensTheLink() {
		ATop top = startTop();
		top.findViewById(R.id.top_tomore).performClick();
		Intent sent = shadowOf(top).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertEquals(Uri.parse(top.getString(R.string.addquick_url)), sent.getData());
	}

	@Test
	public void t5_editOpensTheEditorAndFinishes() {
		ATop top = startTop();
		top.findViewById(R.id.top_txt_edit).performClick();
		Intent sent = shadowOf(top).getNextStartedActivity();
		assertEquals(AEdit.class.getName(), sent.getComponent().getClassName());
		// Flag_Full is set and no FromGallery extra is added when the editor is opened without a
		// shared photo.
		assertTrue(sent.getBooleanExtra("Flag_Full", false));
		assertNull(sent.getExtras().get("FromGallery"));
		assertTrue(top.isFinishing());
	}

	@Test
	public void t6_photoSharedFromAGalleryOpensInTheEditor() throws Exception {
		Uri photo = AEditTest.photo(400, 300);
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, photo);
		// Limiting the query to this package shows that ATop itself is the app's handler for an
		// image SEND.
		share.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(ATop.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(share, 0).get(0).activityInfo.name);
		ATop top = startTop(share);
		top.findViewById(R.id.top_toedit).performClick();
		Intent toEditor = shadowOf(top).getNextStartedActivity();
		assertEquals(photo, toEditor.getExtras().get("FromGallery"));
		AEdit editor = Robolectric.buildActivity(AEdit.class, toEditor).setup().get();
		// Draining every started intent shows the editor never opened the document picker, because
		// it already had a photo.
		for (Intent started = shadowOf(editor).getNextStartedActivity(); started != null; started = shadowOf(editor).getNextStartedActivity()) {
			assertNotEquals(Intent.ACTION_OPEN_DOCUMENT, started.getAction());
		}
		// The 400x300 photo is fitted to 720x540, and the canvas view is the first child of
		// layout_edit.
		assertEquals(540, editor.findViewById(R.id.layout_edit).getLayoutParams().height);
		assertEquals(editor.canvasView, ((ViewGroup) editor.findViewById(R.id.layout_edit)).getChildAt(0));
	}
}
