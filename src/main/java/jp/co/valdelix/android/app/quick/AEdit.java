/*
 * Runs the photo editing screen. It takes an image Uri from the launching intent or from a picker
 * result and places it in a PhotoDrawView inside the edit layout. Taps on the top, bottom, offset,
 * move and save panels reach that view through onClick. The mode field splits onClick and the back
 * key into an editing branch and a save-and-share branch. startSaveTask hands saving to SaveTask,
 * and saveEditedImage and writeBitmapFile write a timestamped PNG whose path the share intents
 * then read. Panel widths are fractions of a display width stored in shared preferences, and
 * banner ads, interstitial ads and a randomly chosen app promotion fill the rest of the screen.
 */
package jp.co.valdelix.android.app.quick;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class AEdit extends Activity implements View.OnClickListener,
		View.OnLongClickListener {
	/**
	 * Id of the top panel currently shown; setOffsetMenuVisible hides it while the offset panel is
	 * open and shows it again afterwards.
	 */
	private int topMenuId;
	/**
	 * Id of the bottom panel currently visible. switchBottomPanel compares against it so that the
	 * same panel is never animated out and back in.
	 */
	private int bottomMenuId;
	/**
	 * Set from the boolean extra "Flag_Full", false when that extra is absent.
	 */
	private boolean fullscreenExtra;
	/**
	 * Display width loaded from preferences by applyLayoutWidths, 200 when unset. It is a float so
	 * that divisions such as /6 keep their fraction until the final cast; setupAddAppBanner reads
	 * it, so applyLayoutWidths must run first.
	 */
	private float screenWidth;
	/**
	 * String resource ids of the promoted app picked by setRandomAppAd; a tap on the banner passes
	 * them to showAppLaunchDialog.
	 */
	private int appPackageRes;
	private int appActivityRes;
	private int appNameRes;

	// UIと画像データ
	PhotoDrawView canvasView;
	private RelativeLayout editLayout;
	RelativeLayout selectSaveLayout;
	RelativeLayout snsLayout;
	/**
	 * Last bitmap taken from the canvas for saving. It is recycled before being replaced and again
	 * in onDestroy.
	 */
	private Bitmap savedBitmap;
	private Uri imageUri;
	/**
	 * Image Uri handed over by the launching intent; null means the picker is opened instead.
	 */
	private Uri galleryUri;

	private ImageView typeButton;
	private ImageView moveButton;

	int pathSize;
	private SeekBar mainSeekBar;
	private AdView adView;
	private InterstitialAd interstitialAd;
	/**
	 * Mode constants. Because they are final fields with constant initializers they are
	 * compile-time constants, which lets onKeyDown use them as case labels. modeEdit sends taps to
	 * the editing branch. Both modeSaved, the save-type choice, and modeSaving, the share panel
	 * after a save starts, send taps to the save branch.
	 */
	private final int modeEdit = 12;
	private final int modeSaving = 13;
	private final int modeSaved = 14;
	private int mode = modeEdit;
	/**
	 * Dialog kinds understood by showConfirmDialog.
	 */
	private final int dialogFinish = 22;
	private final int dialogClearAll = 23;
	private final int dialogSaveNotice = 24;
	/**
	 * Request code for the image picker, matched in onActivityResult.
	 */
	private final int requestPickImage = 111;

	/**
	 * Toggled by a tap on the type button, forwarded to the canvas, and used by setTypeIcon to
	 * pick the on or off icon.
	 */
	private boolean recoverMode = false;
	/**
	 * True while the canvas moves the image instead of drawing. The move panel is shown at the
	 * bottom in that state, and the back key leaves it before doing anything else.
	 */
	private boolean touchMoveEnabled = false;
	/**
	 * Gates creation of both ads and the banner's pause, resume and destroy calls.
	 */
	private boolean adsEnabled = true;
	/**
	 * Records which action showed the interstitial: true for the go-to-top button, false for the
	 * save-back button and the back key.
	 */
	boolean toTopAfterAd = false;
	/**
	 * Id of the offset button currently tinted pink. bindViews sets it to offset_img_00 before any
	 * tint is applied.
	 */
	private int offsetButtonId = 0;
	private boolean offsetMenuShown = false;
	/**
	 * Exclusive upper bound for Random.nextInt in setRandomAppAd, so with 5 the picks are 0 to 4.
	 */
	private int randomAppCount = 5;
	private boolean seekResetFlag = false;
	/**
	 * Cleared at the start of saveEditedImage and set when any step of taking, compressing or
	 * writing the image throws.
	 */
	boolean saveFailed = false;
	/**
	 * Index preselected in the line-type dialog: 1 for straight, 0 for freehand.
	 */
	boolean lineStraightChoice = false;
	boolean lineStraight = false;

	private Intent buildShareIntent(Intent aIntent) {
		aIntent.setType("text/plain");
		aIntent.putExtra("android.intent.extra.TEXT",
				getString(R.string.app_name_to_send));
		aIntent.setType("image/*");
		aIntent.putExtra("android.intent.extra.STREAM",
				Uri.parse("file://" + imageUri));
		aIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		aIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return aIntent;
	}

	/**
	 * Applies the status code returned by canvas undo or redo. 10 clears the forward tint, 20
	 * grays back, 30 clears the back tint and 40 grays forward. Any other value leaves both
	 * buttons as they are.
	 */
	private void setUndoRedoTint(int aId) {
		switch (aId) {
		case 10:
			((ImageView) findViewById(R.id.img_forward)).clearColorFilter();
			break;
		case 20:
			((ImageView) findViewById(R.id.img_back))
					.setColorFilter(getResources().getColor(R.color.black77));
			break;
		case 30:
			((ImageView) findViewById(R.id.img_back)).clearColorFilter();
			break;
		case 40:
			((ImageView) findViewById(R.id.img_forward))
					.setColorFilter(getResources().getColor(R.color.black77));
			break;
		}
	}

	/**
	 * Resolves the package, activity and name strings, then offers to open the app when it is
	 * installed (type 1) or to open its store page (type 2).
	 */
	private void showAppLaunchDialog(int aPkgResId, int aActivityResId,
			int aNameResId) {
		Resources res = getResources();
		String pkg = res.getString(aPkgResId);
		String activity = res.getString(aActivityResId);
		String name = res.getString(aNameResId);

		if (isPackageInstalled(pkg))
			buildAppDialog(1, pkg, activity, name);
		else
			buildAppDialog(2, pkg, activity, name);
	}

	/**
	 * Type 1 launches the app through ShareToAppClickListener and type 2 goes to the store through
	 * MarketClickListener. From API 14 the dialog uses the device default dialog theme.
	 */
	private void buildAppDialog(int aType, String aPkg, String aActivity,
			String aName) {
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
					android.R.style.Theme_DeviceDefault_Dialog));
		else
			builder = new AlertDialog.Builder(this);
		switch (aType) {
		case 1:
			builder.setMessage(getString(R.string.start_app, aName));
			builder.setPositiveButton(getString(R.string.yes),
					new ShareToAppClickListener(this, aPkg, aActivity));
			builder.setNegativeButton(getString(R.string.no), null);
			break;
		case 2:
			builder.setMessage(getString(R.string.start_google));
			builder.setPositiveButton(getString(R.string.yes),
					new MarketClickListener(this, aPkg));
			builder.setNegativeButton(getString(R.string.no), null);
			break;
		}
		builder.create();
		builder.show();
	}

	/**
	 * Skips null and already recycled bitmaps and swallows any exception, so that onDestroy always
	 * goes on to its later steps.
	 */
	private void recycleBitmap(Bitmap bitmap) {
		try {
			if ((bitmap != null) && (!bitmap.isRecycled()))
				bitmap.recycle();
		} catch (Exception e) {
		}
	}

	private void setImageUri(Uri aUri) {
		imageUri = aUri;
	}

	/**
	 * Sends the share intent to one explicit package and activity instead of letting the system
	 * resolve it.
	 */
	final void shareToComponent(String aPackage, String aActivity) {
		Intent intent = buildShareIntent(new Intent("android.intent.action.SEND"));
		intent.setClassName(aPackage, aActivity);
		startActivity(intent);
	}

	/**
	 * The list must hold ImageView ids in its first half and TextView ids in its second half. With
	 * 10 ids, entries 0 to 4 are cast to ImageView and entries 5 to 9 to TextView. With an odd
	 * count the middle entry falls into the TextView half, and an id of the other view type throws
	 * ClassCastException.
	 */
	private void setViewListWidth(ArrayList<Integer> list, int width) {
		int number = list.size();
		for (int i = 0; i < number / 2; i++) {
			ImageView view = (ImageView) findViewById(list.get(i));
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = width;
			((ImageView) findViewById(list.get(i))).setLayoutParams(params);
		}
		for (int i = number / 2; i < number; i++) {
			TextView view = (TextView) findViewById(list.get(i));
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = width;
			((TextView) findViewById(list.get(i))).setLayoutParams(params);
		}
	}

	/**
	 * AlertDialog.THEME_HOLO_LIGHT is available from API 11. An unknown aType shows a dialog with
	 * no buttons.
	 */
	@SuppressLint("NewApi")
	private void showConfirmDialog(int aType) {
		// A null negative listener in each case only dismisses the dialog.
		AlertDialog.Builder build;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			build = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		else
			build = new AlertDialog.Builder(this);

		switch (aType) {
		case dialogFinish:
			build.setMessage(getString(R.string.really_tfinish));
			build.setPositiveButton(getString(R.string.yes),
					new OpenTopClickListener(this));
			build.setNegativeButton(getString(R.string.no), null);
			break;

		// The notice body is a TextView inside a ScrollView. If building it throws, the dialog
		// still shows with its yes and no buttons.
		case dialogSaveNotice:
			try {
				ScrollView scrollView = new ScrollView(
						getApplicationContext());
				TextView noticeText = new TextView(getApplicationContext());
				noticeText.setTextColor(getResources().getColor(R.color.blackaa));
				noticeText.setPadding(30, 5, 30, 5);
				noticeText.setTextSize(14);
				scrollView.addView(noticeText);
				build.setView(scrollView);
			} catch (Exception e) {
			}

			build.setPositiveButton(getString(R.string.yes),
					new SaveNoticeListener(this));
			build.setNegativeButton(getString(R.string.no), null);
			break;

		case dialogClearAll:
			build.setMessage(getString(R.string.really_clearall));
			build.setPositiveButton(getString(R.string.yes),
					new ResetClickListener(this));
			build.setNegativeButton(getString(R.string.no), null);
			break;
		}
		build.create();
		build.show();
	}

	/**
	 * The animation runs only on an actual change, so repeated calls do nothing. Any visibility
	 * other than View.VISIBLE and View.GONE is ignored.
	 */
	private void setViewVisibleAnimated(int aViewId, int aVisibility) {
		View view = findViewById(aViewId);
		if (aVisibility == View.VISIBLE) {
			if (view.getVisibility() == View.GONE) {
				view.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.y_in_animation));
				view.setVisibility(View.VISIBLE);
			}
		} else if (aVisibility == View.GONE) {
			if (view.getVisibility() == View.VISIBLE) {
				view.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.y_out_animation));
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The bitmap is decoded only to confirm the Uri is readable and is recycled right after. The
	 * canvas view is given the Uri itself. The first image creates the canvas view and adds it to
	 * the layout. Later images replace the image in the existing view and reset the seek bar. A
	 * null Uri or a read error leaves the canvas unchanged; a read error before any canvas shows
	 * the pick-error dialog.
	 */
	private void loadSelectedImage(Uri uri) {
		if (uri != null) {
			try {
				Bitmap img = MediaStore.Images.Media.getBitmap(
						getContentResolver(), uri);
				if (img != null) {
					if (canvasView != null) {
						canvasView.replaceImage(uri);
						resetSeekBarState();
					} else {
						canvasView = new PhotoDrawView(this, uri);
						editLayout.addView(canvasView);
					}
					if (!img.isRecycled())
						img.recycle();
				}
				return;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				if (canvasView == null)
					showImagePickError();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				if (canvasView == null)
					showImagePickError();
			}
		}
	}

	/**
	 * Hides the current bottom panel, shows the requested one and records it. Asking for the panel
	 * already shown does nothing.
	 */
	private void switchBottomPanel(int aId) {
		if (bottomMenuId != aId) {
			setViewVisibleAnimated(bottomMenuId, View.GONE);
			setViewVisibleAnimated(aId, View.VISIBLE);
			bottomMenuId = aId;
		}
	}

	/**
	 * Width is set through the layout params, so the change applies on the next layout pass.
	 */
	private void setTextViewWidth(int aTextViewId, int aWidth) {
		ViewGroup.LayoutParams params = ((TextView) findViewById(aTextViewId))
				.getLayoutParams();
		params.width = aWidth;
		((TextView) findViewById(aTextViewId)).setLayoutParams(params);
	}

	/**
	 * Builds the same stream intent as buildShareIntent and lists the activities that can take it.
	 * It launches the first one whose class name contains aName, using a case-sensitive substring
	 * test: "share" does not match "a.b.ShareActivity". When nothing matches, a toast asks the
	 * user to install the app.
	 */
	private void shareToAppByName(String aName) {
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT",
				getString(R.string.app_name_to_send));
		intent.setType("image/*");
		intent.putExtra("android.intent.extra.STREAM",
				Uri.parse("file://" + imageUri));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PackageManager manager = getPackageManager();
		List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);

		int len = list.size();
		ResolveInfo info;
		ActivityInfo ai;
		for (int i = 0; i < len; i++) {
			info = list.get(i);
			if (info.activityInfo.name.contains(aName)) {
				ai = info.activityInfo;
				intent.setComponent(new ComponentName(ai.applicationInfo.packageName,
						ai.name));
				startActivity(intent);
				return;
			}
		}
		Toast.makeText(this, getString(R.string.instorllapp), Toast.LENGTH_SHORT).show();
	}

	/**
	 * A true recover flag shows the off icon and false shows the on icon.
	 */
	private void setTypeIcon(boolean recover) {
		if (recover)
			typeButton.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_type_off));
		else
			typeButton.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_type_on));
	}

	/**
	 * Walks the view tree depth first. It drops image drawables, backgrounds and click, long-click
	 * and key listeners so the views stop referring to bitmaps and to this activity. A null root
	 * throws, which onDestroy catches.
	 */
	public static final void cleanupView(View view) {
		if ((view instanceof ImageView)) {
			ImageView image = (ImageView) view;
			image.setImageDrawable(null);
			image.setContentDescription(null);
		}
		view.setBackgroundDrawable(null);
		if ((view instanceof ViewGroup)) {
			ViewGroup group = (ViewGroup) view;
			int count = group.getChildCount();
			for (int i = 0; i < count; i++)
				cleanupView(group.getChildAt(i));
		}
		view.setOnClickListener(null);
		view.setOnLongClickListener(null);
		view.setOnKeyListener(null);
	}

	/**
	 * Must run after setContentView because every lookup uses findViewById. Back and forward start
	 * grayed because there is nothing to undo or redo yet.
	 */
	private void bindViews() {
		editLayout = ((RelativeLayout) findViewById(R.id.layout_edit));
		selectSaveLayout = ((RelativeLayout) findViewById(R.id.edit_select_save));
		snsLayout = ((RelativeLayout) findViewById(R.id.edit_sns));
		snsLayout.setOnClickListener(this);

		((ImageView) findViewById(R.id.img_save)).setOnClickListener(this);
		((ImageView) findViewById(R.id.img_clear)).setOnClickListener(this);
		((ImageView) findViewById(R.id.img_back)).setOnClickListener(this);
		((ImageView) findViewById(R.id.img_back)).setColorFilter(getResources()
				.getColor(R.color.black77));
		((ImageView) findViewById(R.id.img_forward)).setOnClickListener(this);
		((ImageView) findViewById(R.id.img_forward)).setColorFilter(getResources()
				.getColor(R.color.black77));
		((ImageView) findViewById(R.id.edit_to_addquick)).setOnClickListener(this);

		((TextView) findViewById(R.id.e_txt_save)).setOnClickListener(this);
		((TextView) findViewById(R.id.e_txt_clear)).setOnClickListener(this);
		((TextView) findViewById(R.id.e_txt_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.e_txt_forward)).setOnClickListener(this);

		((ImageView) findViewById(R.id.img_offset)).setOnClickListener(this);
		((TextView) findViewById(R.id.e_txt_offset)).setOnClickListener(this);
		((ImageView) findViewById(R.id.save_twitter)).setOnClickListener(this);
		((ImageView) findViewById(R.id.save_insta)).setOnClickListener(this);
		((ImageView) findViewById(R.id.save_more)).setOnClickListener(this);
		((ImageView) findViewById(R.id.save_back)).setOnClickListener(this);
		((ImageView) findViewById(R.id.save_to_top)).setOnClickListener(this);
		((TextView) findViewById(R.id.txt_saved_mess)).setOnClickListener(this);

		((ImageView) findViewById(R.id.save_type01)).setOnClickListener(this);
		((ImageView) findViewById(R.id.save_type02)).setOnClickListener(this);
		((ImageView) findViewById(R.id.save_type_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.t_save_type01)).setOnClickListener(this);
		((TextView) findViewById(R.id.t_save_type02)).setOnClickListener(this);
		((TextView) findViewById(R.id.t_save_type01_d)).setOnClickListener(this);
		((TextView) findViewById(R.id.t_save_type02_d)).setOnClickListener(this);
		((TextView) findViewById(R.id.t_save_type_back)).setOnClickListener(this);

		// The field is set before its tint is applied so that selectOffsetButton later has a valid
		// previous button to reset to white.
		offsetButtonId = R.id.offset_img_00;
		((ImageView) findViewById(R.id.offset_img_00)).setOnClickListener(this);
		((ImageView) findViewById(R.id.offset_img_01)).setOnClickListener(this);
		((ImageView) findViewById(R.id.offset_img_02)).setOnClickListener(this);
		((ImageView) findViewById(offsetButtonId)).setColorFilter(getResources()
				.getColor(R.color.pink));

		((ImageView) findViewById(R.id.move_btn_zoom_in)).setOnClickListener(this);
		((ImageView) findViewById(R.id.move_btn_zoom_out)).setOnClickListener(this);
		((ImageView) findViewById(R.id.move_btn_center_up)).setOnClickListener(this);
		((ImageView) findViewById(R.id.move_btn_angle)).setOnClickListener(this);
		((ImageView) findViewById(R.id.move_btn_close)).setOnClickListener(this);
		((TextView) findViewById(R.id.move_txt_zoom_in)).setOnClickListener(this);
		((TextView) findViewById(R.id.move_txt_zoom_out)).setOnClickListener(this);
		((TextView) findViewById(R.id.move_txt_angle)).setOnClickListener(this);
		((TextView) findViewById(R.id.move_txt_center_up)).setOnClickListener(this);
		((TextView) findViewById(R.id.move_txt_close)).setOnClickListener(this);

		typeButton = ((ImageView) findViewById(R.id.edit_type));
		typeButton.setOnClickListener(this);
		typeButton.setOnLongClickListener(this);
		moveButton = ((ImageView) findViewById(R.id.edit_move));
		moveButton.setOnClickListener(this);

		mainSeekBar = (SeekBar) findViewById(R.id.amain_seekbar);
		mainSeekBar.setOnSeekBarChangeListener(new PathSizeListener(this));

		((SeekBar) findViewById(R.id.offset_seekbar))
				.setOnSeekBarChangeListener(new OffsetSeekListener(this));
	}

	/**
	 * Tells the canvas the offset type and moves a seek bar at 0 to its midpoint, 50 for a max of
	 * 100. The button id is found by resource name: type 2 becomes "offset_img_02" and 12 becomes
	 * "offset_img_12". The white and pink tints are swapped only when the selection changes. The
	 * local offsetButtonId shadows the field, hence the this qualifier.
	 */
	private void selectOffsetButton(int aOffsetType) {
		if (canvasView != null)
			canvasView.setOffsetType(aOffsetType);
		SeekBar seekBar = (SeekBar) findViewById(R.id.offset_seekbar);
		if (seekBar.getProgress() == 0)
			seekBar.setProgress(seekBar.getMax() / 2);
		String nameString = "offset_img_"
				+ (aOffsetType < 10 ? "0" + aOffsetType : Integer
						.valueOf(aOffsetType));
		int offsetButtonId = getResources().getIdentifier(nameString, "id",
				getPackageName());
		if (this.offsetButtonId != offsetButtonId) {
			((ImageView) findViewById(this.offsetButtonId)).setColorFilter(getResources()
					.getColor(R.color.white));
			((ImageView) findViewById(offsetButtonId)).setColorFilter(getResources()
					.getColor(R.color.pink));
			this.offsetButtonId = offsetButtonId;
		}
	}

	/**
	 * True grays the type button, tints move orange, shows the move panel and hides the canvas
	 * guide. False clears both tints, restores the type icon for the current recoverMode and
	 * brings back the edit panel and guide.
	 */
	private void setMoveModeUi(boolean aMode) {
		if (aMode) {
			typeButton.setColorFilter(getResources().getColor(R.color.black77));
			moveButton.setColorFilter(getResources().getColor(R.color.selected_orange));
			switchBottomPanel(R.id.edit_bottom_move);
			if (canvasView != null)
				canvasView.setFlagGuide(false);
		} else {
			moveButton.clearColorFilter();
			typeButton.clearColorFilter();
			setTypeIcon(recoverMode);
			switchBottomPanel(R.id.edit_bottom_main_edit);
			if (canvasView != null)
				canvasView.setFlagGuide(true);
		}
	}

	/**
	 * Only whether the lookup throws matters here.
	 */
	private boolean isPackageInstalled(String aPackageName) {
		PackageManager pm = getPackageManager();
		boolean installed = true;
		try {
			pm.getPackageInfo(aPackageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Switches to modeSaving before starting the task, so any further taps go to the save branch.
	 * canvasView must be non-null; every caller reaches here only with a canvas.
	 */
	final void startSaveTask() {
		mode = modeSaving;
		canvasView.setSaveTime(true);
		new SaveTask(this, this)
				.execute(new String[] { "start" });
	}

	final void setLineStraight(boolean value) {
		lineStraight = value;
	}

	/**
	 * Without a loaded photo there is nothing to clear, so no dialog is shown.
	 */
	private void confirmClearAll() {
		if (canvasView != null) {
			showConfirmDialog(dialogClearAll);
		}
	}

	final void setLineTypeLabel(boolean isStraight) {
		if (isStraight) {
			((TextView) findViewById(R.id.e_txt_edittype)).setText(getString(R.string.line_straight));
		} else {
			((TextView) findViewById(R.id.e_txt_edittype)).setText(getString(R.string.line_freehand));
		}
	}

	/**
	 * Lets the system resolve any image receiver. A failure to start it, such as no matching app,
	 * shows a toast instead of crashing.
	 */
	private void shareImageIntent() {
		Intent shareIntent = new Intent();
		shareIntent.setAction("android.intent.action.SEND");
		shareIntent.setType("image/*");
		shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse("file://" + imageUri));
		shareIntent.putExtra("android.intent.extra.TEXT", "by " + getString(R.string.app_name_to_send) + " (Android App)");
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(shareIntent);
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.sendError), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns to editing: the share panel hides, the canvas leaves save state and a new promoted
	 * app is drawn.
	 */
	final void finishSaveFlow() {
		mode = modeEdit;
		snsLayout.setVisibility(View.GONE);
		canvasView.setSaveTime(false);
		setRandomAppAd();
	}

	final void goToTopActivity() {
		startActivity(new Intent(this, ATop.class));
		finish();
	}

	/**
	 * Leaves the save-type choice without saving and restores edit mode.
	 */
	private void cancelSaveView() {
		mode = modeEdit;
		selectSaveLayout.setVisibility(View.GONE);
		canvasView.setSaveTime(false);
	}

	/**
	 * Releases the previous bitmap before taking a new one from the canvas, so two full-size
	 * bitmaps are not held at once. No exception escapes; failures are reported only through
	 * saveFailed.
	 */
	final void saveEditedImage() {
		saveFailed = false;
		try {
			if (savedBitmap != null) {
				if (!savedBitmap.isRecycled())
					savedBitmap.recycle();
				savedBitmap = null;
			}
			savedBitmap = canvasView.getSaveImg();
			writeBitmapFile();
		} catch (Exception e) {
			saveFailed = true;
		}
	}

	/**
	 * Compresses to PNG in memory first; the quality of 100 has no effect on lossless PNG.
	 * imageUri is set before the write, so after a failed write it still names the new path. The
	 * media scan runs only after the write and close succeed.
	 */
	private void writeBitmapFile() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		savedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		String filePath = createSaveFilePath();
		setImageUri(Uri.parse(filePath));
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			try {
				out.write(bytes.toByteArray());
			} finally {
				out.close();
			}
			scanSavedImage(filePath);
		} catch (Exception e) {
			saveFailed = true;
		}
	}

	/**
	 * Before API 19 the picker uses ACTION_PICK. From API 19 it uses ACTION_OPEN_DOCUMENT limited
	 * to openable items. Both report back under requestPickImage.
	 */
	final void pickImageFromGallery() {
		Intent intent;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent("android.intent.action.PICK");
			intent.setType("image/*");
			startActivityForResult(intent, requestPickImage);
		} else {
			intent = new Intent("android.intent.action.OPEN_DOCUMENT");
			intent.addCategory("android.intent.category.OPENABLE");
			intent.setType("image/*");
			startActivityForResult(intent, requestPickImage);
		}
	}

	/**
	 * Yes goes to RefreshClickListener and cancel to ExitClickListener. Dismissing with back or
	 * outside the dialog goes to CancelListener.
	 */
	private void showImagePickError() {
		AlertDialog.Builder build;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			build = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
		} else {
			build = new AlertDialog.Builder(this);
		}

		build.setMessage(getString(R.string.imgpick_error_mess));
		build.setPositiveButton(getString(R.string.yes),
				new RefreshClickListener(this));
		build.setNegativeButton(getString(R.string.cancel),
				new ExitClickListener(this));
		build.setOnCancelListener(new CancelListener(this));
		build.create();
		build.show();
	}

	/**
	 * Run when a new photo replaces the old one: the brush seek bar returns to 25, and move mode
	 * is left so drawing resumes on the new image.
	 */
	private void resetSeekBarState() {
		mainSeekBar.setProgress(25);
		if (seekResetFlag)
			seekResetFlag = false;
		if (touchMoveEnabled) {
			touchMoveEnabled = false;
			setMoveModeUi(touchMoveEnabled);
		}
	}

	final Context getActivityContext() {
		return this;
	}

	/**
	 * Picks one of randomAppCount entries with equal odds. Cases 0-4 cover the current count of 5,
	 * and any higher value keeps the photofluffy defaults set above. appNameRes, appPackageRes and
	 * appActivityRes are kept in fields because a later tap on the banner passes them to
	 * showAppLaunchDialog.
	 */
	private void setRandomAppAd() {
		// The first entry is assigned before the switch, so all five fields hold valid resources
		// whatever value appType takes.
		int iconResId = R.drawable.app_i_photofluffy;
		int descResId = R.string.app_photofluffy_txt;
		int appType = new Random().nextInt(randomAppCount);
		appNameRes = R.string.app_photofluffy;
		appPackageRes = R.string.app_p_photofluffy;
		appActivityRes = R.string.app_cn_photofluffy;

		switch (appType) {
		case 0:
			appNameRes = R.string.app_photofluffy;
			appPackageRes = R.string.app_p_photofluffy;
			appActivityRes = R.string.app_cn_photofluffy;
			iconResId = R.drawable.app_i_photofluffy;
			descResId = R.string.app_photofluffy_txt;
			break;
		case 1:
			appNameRes = R.string.app_roundphoto;
			appPackageRes = R.string.app_p_roundphoto;
			appActivityRes = R.string.app_cn_roundphoto;
			iconResId = R.drawable.app_i_roundphoto;
			descResId = R.string.app_roundphoto_txt;
			break;
		case 2:
			appNameRes = R.string.app_photomarker;
			appPackageRes = R.string.app_p_photomarker;
			appActivityRes = R.string.app_cn_photomarker;
			iconResId = R.drawable.app_i_photomarker;
			descResId = R.string.app_photomarker_txt;
			break;
		case 3:
			appNameRes = R.string.app_flashselfie;
			appPackageRes = R.string.app_p_flashselfie;
			appActivityRes = R.string.app_cn_flashselfie;
			iconResId = R.drawable.app_i_flash;
			descResId = R.string.app_flashselfie_txt;
			break;
		case 4:
			iconResId = R.drawable.app_i_yummy;
			appNameRes = R.string.app_yummy;
			descResId = R.string.app_yummy_txt;
			appPackageRes = R.string.app_p_yummy;
			appActivityRes = R.string.app_cn_yummy;
			break;
		}
		((ImageView) findViewById(R.id.addapp_icon01)).setImageDrawable(getResources().getDrawable(iconResId));
		((TextView) findViewById(R.id.addapp_txt_name01)).setText(getString(appNameRes));
		((TextView) findViewById(R.id.addapp_txt_note01)).setText(getString(descResId));
	}

	/**
	 * The banner goes into edit_affili_layout and starts loading at once. The interstitial is
	 * requested here too so it can be ready by the time a save finishes.
	 */
	private void initAds() {
		if (adsEnabled) {
			FrameLayout adLayout = (FrameLayout) findViewById(R.id.edit_affili_layout);
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.BANNER);
			adLayout.addView(adView);
			AdRequest request = new AdRequest.Builder().build();
			adView.loadAd(request);
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
			requestInterstitial();
			interstitialAd.setAdListener(new AdClosedListener(this));
		}
	}

	/**
	 * Needs interstitialAd to be created, which happens only when adsEnabled is true.
	 */
	final void requestInterstitial() {
		AdRequest request = new AdRequest.Builder().build();
		interstitialAd.loadAd(request);
	}

	/**
	 * Builds <external storage>/<app_name>/<app_name>_<timestamp>.png. The timestamp uses pattern
	 * yyyyMMdd_HHmmss under a Japanese default locale and MMMddyyyy_HHmmss with English month
	 * abbreviations otherwise. Two saves within the same second get the same name. mkdir creates
	 * only the last folder level, and the path is returned whether or not it succeeds.
	 */
	public String createSaveFilePath() {
		long timeMs = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMs);
		SimpleDateFormat dateFormat = Locale.getDefault().equals(
				Locale.JAPAN) ? new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.JAPAN) : new SimpleDateFormat("MMMddyyyy_HHmmss",
				Locale.US);
		String folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.app_name);
		String fileName = getString(R.string.app_name) + "_"
				+ dateFormat.format(calendar.getTime()) + ".png";
		String filePath = folderPath + "/" + fileName;
		File folder = new File(folderPath);
		if (!folder.exists())
			folder.mkdir();
		return filePath;
	}

	/**
	 * Resizes the edit container to the given width and height in pixels.
	 */
	public void resizeEditLayout(int w, int h) {
		ViewGroup.LayoutParams layoutParam = editLayout.getLayoutParams();
		layoutParam.width = w;
		layoutParam.height = h;
		editLayout.setLayoutParams(layoutParam);
	}

	/**
	 * Registers the file with the media store as image/png so gallery apps can see it. No
	 * completion callback is used.
	 */
	public void scanSavedImage(String aFilePath) {
		MediaScannerConnection.scanFile(this, new String[] { aFilePath },
				new String[] { "image/png" }, null);
	}

	/**
	 * Called by the canvas view after a stroke with false. true grays the back button; false
	 * clears it and grays forward.
	 */
	public void setBackButtonGrayed(boolean aGrayed) {
		if (aGrayed) {
			((ImageView) findViewById(R.id.img_back)).setColorFilter(getResources()
					.getColor(R.color.black77));
		} else {
			((ImageView) findViewById(R.id.img_back)).clearColorFilter();
			((ImageView) findViewById(R.id.img_forward)).setColorFilter(getResources()
					.getColor(R.color.black77));
		}
	}

	/**
	 * Sizes every panel from the stored width. With the default 200: move and save items get 200/5
	 * = 40, the four main edit items get 200/4 = 50, offset buttons get (int) 33.33 = 33, and the
	 * offset seek bar gets 200 - 33.33 * 3 = 100. setViewListWidth treats the first half of each
	 * list as images and the second half as texts.
	 */
	public void applyLayoutWidths() {
		Resources resources = getResources();
		SharedPreferences pref = getSharedPreferences(
				resources.getString(R.string.setting_file),
				MODE_PRIVATE);
		screenWidth = pref.getInt(
				resources.getString(R.string.set_disp_width), 200);

		float w1 = screenWidth / 4;
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.clear();
		ids.add(R.id.move_btn_zoom_in);
		ids.add(R.id.move_btn_zoom_out);
		ids.add(R.id.move_btn_angle);
		ids.add(R.id.move_btn_center_up);
		ids.add(R.id.move_btn_close);
		ids.add(R.id.move_txt_zoom_in);
		ids.add(R.id.move_txt_zoom_out);
		ids.add(R.id.move_txt_angle);
		ids.add(R.id.move_txt_center_up);
		ids.add(R.id.move_txt_close);
		setViewListWidth(ids, (int) (screenWidth / 5));

		ids.clear();
		ids.add(R.id.save_back);
		ids.add(R.id.save_insta);
		ids.add(R.id.save_twitter);
		ids.add(R.id.save_more);
		ids.add(R.id.save_to_top);
		ids.add(R.id.save_txt_back);
		ids.add(R.id.save_txt_insta);
		ids.add(R.id.save_txt_twitter);
		ids.add(R.id.save_txt_more);
		ids.add(R.id.save_txt_to_top);
		setViewListWidth(ids, (int) (screenWidth / 5));

		ids.clear();
		ids.add(R.id.img_offset);
		ids.add(R.id.img_clear);
		ids.add(R.id.edit_move);
		ids.add(R.id.img_save);
		ids.add(R.id.e_txt_offset);
		ids.add(R.id.e_txt_clear);
		ids.add(R.id.e_txt_move);
		ids.add(R.id.e_txt_save);
		setViewListWidth(ids, (int) (screenWidth / 4));

		ids.clear();
		ids.add(R.id.offset_img_00);
		ids.add(R.id.offset_img_01);
		ids.add(R.id.offset_img_02);
		ids.add(R.id.e_txt_back);
		ids.add(R.id.e_txt_back);
		ids.add(R.id.e_txt_back);
		w1 = screenWidth / 6;
		setViewListWidth(ids, (int) w1);

		SeekBar seekBar = (SeekBar) findViewById(R.id.offset_seekbar);
		ViewGroup.LayoutParams params = seekBar.getLayoutParams();
		params.width = (int) (screenWidth - w1 * 3);
		seekBar.setLayoutParams(params);

		ids.clear();
		ids.add(R.id.img_back);
		ids.add(R.id.img_forward);
		ids.add(R.id.e_txt_back);
		ids.add(R.id.e_txt_forward);
		// w3 is a fixed strip reserved for the brush button plus ten standard margins. The rest is
		// split into sixths: one each for back and forward and four for the main seek bar. For
		// example, with a width of 200 and w3 of 80, w2 is 20 and the seek bar is 80.
		float w3 = resources.getDimension(R.dimen.blurbtn_size)
				+ (resources.getDimension(R.dimen.standard) * 10.0F);
		float w2 = (screenWidth - w3) / 6;
		setViewListWidth(ids, (int) w2);

		seekBar = (SeekBar) findViewById(R.id.amain_seekbar);
		params = seekBar.getLayoutParams();
		params.width = (int) (w2 * 4.0F);
		seekBar.setLayoutParams(params);
	}

	public void openMarketPage(String packs) {
		Intent intent = new Intent("android.intent.action.VIEW",
				Uri.parse("market://details?id=" + packs));
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * true tells the canvas the offset menu is open and swaps the top panels; false swaps them
	 * back.
	 */
	public void setOffsetMenuVisible(boolean enabled) {
		offsetMenuShown = enabled;
		if (enabled) {
			canvasView.setOffsetMenuTime(true);
			setViewVisibleAnimated(R.id.edit_top_offset, View.VISIBLE);
			setViewVisibleAnimated(topMenuId, View.GONE);
		}else{
			setViewVisibleAnimated(R.id.edit_top_offset, View.GONE);
			setViewVisibleAnimated(topMenuId, View.VISIBLE);
		}
	}

	/**
	 * Padding and text width come from preferences and default to 0. If reading them throws, all
	 * five stay 0. The container width uses screenWidth, so applyLayoutWidths must have run first,
	 * as it does in onCreate.
	 */
	public void setupAddAppBanner() {
		int pLeft = 0;
		int lWidth = 0;
		int pRight = 0;
		int pBottom = 0;
		int pTop = 0;

		Resources res = getResources();
		((ImageView) findViewById(R.id.addapp_icon01)).setOnClickListener(this);
		((ImageView) findViewById(R.id.addapp_img_start01))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.addapp_txt_name01)).setOnClickListener(this);
		((TextView) findViewById(R.id.addapp_txt_note01)).setOnClickListener(this);
		try {
			SharedPreferences pref = getSharedPreferences(
					res.getString(R.string.setting_file), MODE_PRIVATE);
			pLeft = pref.getInt(
					res.getString(R.string.set_add_padding_left), 0);
			pTop = pref.getInt(
					res.getString(R.string.set_add_padding_top), 0);
			pRight = pref.getInt(
					res.getString(R.string.set_add_padding_right), 0);
			pBottom = pref.getInt(
					res.getString(R.string.set_add_padding_bottom), 0);
			lWidth = pref.getInt(
					res.getString(R.string.set_add_txt_width), 0);
		} catch (Exception e) {
		}
		Log.e("sidth", "width : " + screenWidth);
		RelativeLayout container = (RelativeLayout) findViewById(R.id.addapp_layout01);
		container.setPadding(pLeft, pTop, pRight, pBottom);
		ViewGroup.LayoutParams params = container.getLayoutParams();
		params.width = (int) screenWidth;
		setTextViewWidth(R.id.addapp_txt_name01, lWidth);
		setTextViewWidth(R.id.addapp_txt_note01, lWidth);
		setRandomAppAd();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without a data Uri falls back to the "pictureUri" entry in this activity's
		// preferences. A missing or empty Uri shows the pick error. A cancelled pick with no
		// canvas yet returns to the top screen, because there is nothing to edit.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case requestPickImage:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri imgUri = null;
				if (data != null && data.getData() != null)
					imgUri = data.getData();
				else
					imgUri = Uri.parse(getPreferences(MODE_PRIVATE).getString("pictureUri", ""));
				if (imgUri == null || Uri.EMPTY.equals(imgUri)) {
					showImagePickError();
					break;
				}
				loadSelectedImage(imgUri);
			} else if ((resultCode == Activity.RESULT_CANCELED)
					&& (canvasView == null))
				goToTopActivity();
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// Taps are split by mode: editing controls act only in modeEdit, and save-type, share and
		// banner controls act only in modeSaved or modeSaving.
		int id = view.getId();
		if ((mode != modeSaved) && (mode != modeSaving)) {
			switch (id) {
			// In move mode the first tap only leaves move mode; otherwise it toggles recover mode.
			case R.id.edit_type:
				if (canvasView != null) {
					if (touchMoveEnabled) {
						touchMoveEnabled = false;
						canvasView.setTouchMove(touchMoveEnabled);
						setMoveModeUi(touchMoveEnabled);
					} else {
						recoverMode = !recoverMode;
						canvasView.setRecoverMode(recoverMode);
						setTypeIcon(recoverMode);
					}
				}
				break;
			case R.id.edit_to_addquick:
				break;
			// undo and redo return a status code that setUndoRedoTint turns into button tints.
			case R.id.img_back:
			case R.id.e_txt_back:
				if (canvasView != null)
					setUndoRedoTint(canvasView.undo());
				break;
			case R.id.img_forward:
			case R.id.e_txt_forward:
				if (canvasView != null)
					setUndoRedoTint(canvasView.redo());
				break;
			// Each tap scales the image by 0.8 or 1.2, so two zoom-ins give 1.44.
			case R.id.move_btn_zoom_out:
			case R.id.move_txt_zoom_out:
				if (canvasView != null) {
					canvasView.setMoveZoom(0.8F);
				}
				break;
			case R.id.move_btn_zoom_in:
			case R.id.move_txt_zoom_in:
				if (canvasView != null) {
					canvasView.setMoveZoom(1.2F);
				}
				break;
			case R.id.move_btn_center_up:
			case R.id.move_txt_center_up:
				if (canvasView != null) {
					canvasView.restoreSavedZoom();
				}
				break;
			case R.id.move_btn_angle:
			case R.id.move_txt_angle:
				if (canvasView != null)
					canvasView.rotateImage();
				break;
			case R.id.move_btn_close:
			case R.id.move_txt_close:
				if (canvasView != null) {
					touchMoveEnabled = false;
					canvasView.setTouchMove(touchMoveEnabled);
					setMoveModeUi(touchMoveEnabled);
				}
				break;
			// Move mode is left before the offset menu opens, so the two never overlap.
			case R.id.img_offset:
			case R.id.e_txt_offset:
				if (canvasView != null) {
					if (touchMoveEnabled) {
						touchMoveEnabled = false;
						canvasView.setTouchMove(touchMoveEnabled);
						setMoveModeUi(touchMoveEnabled);
					}
					setOffsetMenuVisible(true);
					break;
				}
				break;
			case R.id.img_clear:
			case R.id.e_txt_clear:
				confirmClearAll();
				break;
			case R.id.edit_move:
				if (canvasView != null) {
					touchMoveEnabled = !touchMoveEnabled;
					canvasView.setTouchMove(touchMoveEnabled);
					setMoveModeUi(touchMoveEnabled);
				}
				break;
			case R.id.img_save:
			case R.id.e_txt_save:
				// An edited canvas first shows the save-type choice and sets modeSaved. An
				// unchanged canvas is saved at once. Without a photo there is nothing to save.
				if (canvasView == null)
					break;
				if (canvasView.hasChanged()) {
					mode = modeSaved;
					selectSaveLayout.setVisibility(View.VISIBLE);
					canvasView.setSaveTime(true);
				} else
					startSaveTask();
				break;
			case R.id.offset_img_01:
				selectOffsetButton(1);
				break;
			case R.id.offset_img_00:
				selectOffsetButton(0);
				break;
			case R.id.offset_img_02:
				selectOffsetButton(2);
				break;
			}
		} else {
			// Save type 02 first restores the canvas's saved transform and then saves; type 01
			// saves as is.
			switch (id) {
			case R.id.save_type01:
			case R.id.t_save_type01:
			case R.id.t_save_type01_d:
				startSaveTask();
				break;
			case R.id.save_type02:
			case R.id.t_save_type02:
			case R.id.t_save_type02_d:
				canvasView.restoreSavedTransform();
				startSaveTask();
				break;
			case R.id.save_type_back:
			case R.id.t_save_type_back:
				cancelSaveView();
				break;
			// Shows the interstitial when one is loaded; otherwise returns straight to editing.
			case R.id.save_back:
				toTopAfterAd = false;
				if ((interstitialAd != null) && (interstitialAd.isLoaded()))
					interstitialAd.show();
				else
					finishSaveFlow();
				break;
			case R.id.save_insta:
				shareToAppByName("instagram");
				break;
			case R.id.save_twitter:
				shareToAppByName("twitter");
				break;
			case R.id.save_more:
				shareImageIntent();
				break;
			case R.id.save_to_top:
				toTopAfterAd = true;
				if ((interstitialAd != null) && (interstitialAd.isLoaded()))
					interstitialAd.show();
				else
					goToTopActivity();
				break;
			case R.id.txt_saved_mess:
				finishSaveFlow();
				break;
			// The promotion banner reacts only in this branch, that is, while a save is shown.
			case R.id.addapp_icon01:
			case R.id.addapp_txt_name01:
			case R.id.addapp_img_start01:
			case R.id.addapp_txt_note01:
				showAppLaunchDialog(appPackageRes, appActivityRes, appNameRes);
				break;
			}
		}
	}

	/**
	 * The fullscreen window flag is added before the content view is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aedit);

		galleryUri = null;

		Intent intent = getIntent();
		fullscreenExtra = intent.getBooleanExtra("Flag_Full", false);
		// Takes the Uri from the "FromGallery" extra first.
		galleryUri = (Uri) getIntent().getExtras().get("FromGallery");

		// Views must be bound before ads and widths use them, and widths are set before the banner
		// reads screenWidth.
		bindViews();
		initAds();

		topMenuId = R.id.edit_top_main_edit;
		bottomMenuId = R.id.edit_bottom_main_edit;
		applyLayoutWidths();
		setupAddAppBanner();

		// A STREAM extra, as sent by a share from another app, overrides "FromGallery". When it is
		// absent, toString on null throws, the exception is caught and the earlier value stays.
		try {
			galleryUri = Uri.parse(getIntent().getExtras().get("android.intent.extra.STREAM").toString());
		} catch(Exception e) {
			e.printStackTrace();
		}

		// With a Uri the image loads at once; without one the picker opens.
		if (galleryUri != null) {
			loadSelectedImage(galleryUri);
		} else if (canvasView == null)
			pickImageFromGallery();
	}

	@Override
	protected void onDestroy() {
		// Bitmaps, the canvas and the banner are released before the view tree is stripped.
		recycleBitmap(savedBitmap);
		if (canvasView != null)
			canvasView.release();
		if (adsEnabled && (adView != null))
			adView.destroy();
		System.gc();
		try {
	        cleanupView(findViewById(R.id.root_edit_layout));
	    }
		catch (Exception e)
	    {
	    }
	      System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = true;
		// Back is always consumed, so the system's default back handling never runs here. Move
		// mode is left first. Otherwise edit mode asks to finish, modeSaving returns to editing,
		// through the interstitial if one is loaded, and modeSaved closes the save-type choice.
		// Other keys return false.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			if (touchMoveEnabled) {
				touchMoveEnabled = !touchMoveEnabled;
				canvasView.setTouchMove(touchMoveEnabled);
				setMoveModeUi(touchMoveEnabled);
			} else {
				switch (mode) {
				case modeEdit:
					showConfirmDialog(dialogFinish);
					break;
				case modeSaving:
					toTopAfterAd = false;
					if (interstitialAd != null && interstitialAd.isLoaded()) {
						interstitialAd.show();
					} else {
						finishSaveFlow();
					}
					break;
				case modeSaved:
					cancelSaveView();
					break;
				}
			}
			return true;
		default:
			processed = false;
		}
		return processed;
	}

	@Override
	public boolean onLongClick(View v) {
		// Long-pressing the type button opens a single-choice dialog preselected from
		// lineStraightChoice. The choice and OK listeners are given this activity.
		boolean handled = true;
		switch (v.getId()) {
		case R.id.edit_type:
			String[] items = new String[2];
			items[0] = getString(R.string.line_freehand);
			items[1] = getString(R.string.line_straight);
			int selected = lineStraightChoice ? 1 : 0;
			@SuppressLint("NewApi")
			Context context = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? new ContextThemeWrapper(
					this, android.R.style.Theme_DeviceDefault_Dialog)
					: this;
			new AlertDialog.Builder(context)
					.setTitle(getString(R.string.line_select_title))
					.setSingleChoiceItems(items, selected,
							new ChoiceClickListener(this))
					.setPositiveButton(getString(R.string.ok),
							new StraightLineClickListener(this))
					.setNegativeButton(getString(R.string.cancel),
							new NoOpClickListener(this)).show();
			break;
		default:
			handled = false;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		// The banner is paused before the activity pauses and resumed after it resumes, matching
		// the lifecycle order.
		if (adsEnabled && (adView != null))
			adView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adsEnabled && (adView != null))
			adView.resume();
	}
}
