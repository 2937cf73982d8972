/*
 * Shows a photo under a pan, zoom and rotate transform and lets one finger paint translucent
 * strokes that erase the photo where they land. Each stroke is mapped into image pixels through
 * PointMapper, recorded as a Path and Paint pair, and replayed onto a transparent stroke layer;
 * extractColorMask then keeps original photo pixels only where that layer is still fully
 * transparent, which produces workBitmap. Two fingers scale, pan and rotate through imageMatrix,
 * while move mode pans with one finger. Undo and redo hide or reveal the newest strokes through
 * undoCount and replay the rest. The constructor must run initPaints before setImage, because
 * layoutImage needs the matrix and lists it creates.
 */
package jp.co.valdelix.android.app.quick;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class PhotoDrawView extends View implements View.OnTouchListener {

	/**
	 * Recorded strokes in image pixels, oldest first, kept index-aligned with paintList.
	 */
	private ArrayList<Path> pathList;
	private ArrayList<Paint> paintList;
	/**
	 * The decoded photo; workBitmap is rebuilt from it, so it must stay unpainted.
	 */
	private Bitmap originalBitmap;
	private Bitmap workBitmap;
	/**
	 * Transparent layer at image resolution: the live stroke while drawing, and the replayed
	 * strokes that mask the photo.
	 */
	private Bitmap strokeBitmap;
	private Bitmap viewCacheBitmap;
	private Bitmap scaledCacheBitmap;
	private Paint originalPaint;
	private Paint strokePaint;
	private Path currentPath;
	private Paint bitmapPaint;
	private Paint guidePaint;
	private Canvas strokeCanvas;
	/**
	 * Maps image pixels to view pixels; rebuilt by updateMatrix from rotation, scale and
	 * offsetX/offsetY.
	 */
	public Matrix imageMatrix;
	private Matrix inverseMatrix;
	private PointMapper pointMapper;
	private Context context;
	private float viewWidth;
	private float viewHeight;
	private float boxWidth;
	private float boxHeight;
	private float imageWidth;
	private float imageHeight;
	private float[] matrixPoints;
	private float penWidth;
	private float touchX;
	private float touchY;
	private float touchStartX;
	private float touchStartY;
	private float offsetStartX;
	private float offsetStartY;
	private float offsetX = 0f;
	private float offsetY = 0f;
	/**
	 * View pixels per image pixel.
	 */
	private float scale = 1f;
	private float startSpread;
	private float startScale;
	private float rotation;
	private float previousAngle;
	/**
	 * The fitted transform set by layoutImage or rotateImage; hasChanged and the restore methods
	 * compare against it, and view-unit pen settings are divided by savedScale.
	 */
	private float savedRotation = 0f;
	private float savedScale = 1f;
	private float savedOffsetX = 0f;
	private float savedOffsetY = 0f;
	private float pathStartX;
	private float pathStartY;
	/**
	 * Last finger position in view pixels, where the pen guide is drawn.
	 */
	private float centerX;
	private float centerY;
	private int penColor;
	private float initialScale;
	public long lastTouchTime;
	/**
	 * False from the start of a two-finger gesture until a one-finger move arrives more than 100
	 * ms after it ends, so a stroke does not jump.
	 */
	private boolean pathActive = true;
	private boolean fullImage;
	private boolean drawingStroke;
	private boolean recoverMode = false;
	private boolean touchMoveMode = false;
	public final int shortStep = 5;
	public final int longStep = 10;
	/**
	 * Pen width in view pixels at the fitted scale; penWidth holds it in image pixels.
	 */
	private float basePenSize = 50;
	private boolean selectedFlag = true;
	private boolean saveTimeFlag = false;
	private boolean memoryErrorFlag = false;
	/**
	 * Number of newest entries in pathList hidden by undo, from 0 to pathList.size().
	 */
	private int undoCount = 0;
	/**
	 * While true, onDraw leaves out the recover overlay and the live stroke layer so a view
	 * capture shows only the result.
	 */
	private boolean capturing = false;
	private boolean straightLine = false;
	private boolean guideHidden = false;
	private boolean offsetMenuTime = false;
	private int offsetType = 0;
	/**
	 * Pen offset from the finger in image pixels, applied upward; offsetShift is the sideways
	 * part, 0, +offsetDistance or -offsetDistance.
	 */
	private float offsetDistance = 0f;
	private float offsetShift = 0f;
	private boolean flagGuide = true;

	public PhotoDrawView(Context ctx, Uri imageUri) {
		super(ctx);
		context = ctx;
		Resources res = ctx.getResources();
		SharedPreferences sharePref = ctx.getSharedPreferences(res.getString(R.string.setting_file), Context.MODE_PRIVATE);
		// The view box comes from preferences, defaulting to 300 by 300, and layoutImage may
		// shrink the view to the image in full-image mode.
		boxWidth = sharePref.getInt(res.getString(R.string.set_view_width), 300);
		boxHeight = sharePref.getInt(res.getString(R.string.set_view_height), 300);
		viewWidth = sharePref.getInt(res.getString(R.string.set_view_width), 300);
		viewHeight = sharePref.getInt(res.getString(R.string.set_view_height), 300);
		fullImage = sharePref.getBoolean(res.getString(R.string.edit_img_full), true);
		initPaints();
		setImage(imageUri);
		// Places the guide horizontally centred and a third of the way down the fitted image
		// before any touch.
		centerX = ((savedRotation == 0f ? imageWidth : imageHeight) * scale) / 2;
		centerY = ((savedRotation == 0f ? imageHeight : imageWidth) * scale) / 3;
		setOnTouchListener(this);
	}

	private void initPaints() {
		imageMatrix = new Matrix();
		pathList = new ArrayList<Path>();
		paintList = new ArrayList<Paint>();
		originalPaint = new Paint(Paint.DITHER_FLAG);
		originalPaint.setAlpha(125);
		strokePaint = new Paint();
		penColor = getResources().getColor(R.color.pink);
		currentPath = new Path();
		bitmapPaint = new Paint(Paint.DITHER_FLAG);
		guidePaint = new Paint();
		guidePaint.setColor(Color.WHITE);
		guidePaint.setStyle(Paint.Style.STROKE);
		guidePaint.setAlpha(255);
		guidePaint.setAntiAlias(true);
	}

	/**
	 * Because the rotate and scale are pre-applied and the translate post-applied, an image point
	 * is scaled first, then rotated about the centre of the scaled image, then shifted; for a
	 * 100x50 image at scale 2 the pivot is (100, 50).
	 */
	private void updateMatrix() {
		if (imageMatrix != null) {
			imageMatrix.reset();
			imageMatrix.preRotate(rotation, imageWidth * scale / 2, imageHeight * scale / 2);
			imageMatrix.preScale(scale, scale);
			imageMatrix.postTranslate(offsetX, offsetY);
		}
	}

	/**
	 * Replays only the first size minus undoCount strokes onto a cleared layer and rebuilds
	 * workBitmap from the original, so undo needs no stored intermediate images; the mask step
	 * allocates full-size pixel arrays and can throw OutOfMemoryError.
	 */
	private void redrawStrokes() {
		strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		for (int i = 0; i < pathList.size() - undoCount; i++)
			strokeCanvas.drawPath(pathList.get(i), paintList.get(i));
		workBitmap = extractColorMask(originalBitmap, strokeBitmap, Color.TRANSPARENT);
		invalidate();
	}

	private void resetTransform() {
		scale = 1f;
		rotation = 0f;
		offsetX = 0;
		offsetY = 0;
		touchMoveMode = false;
	}

	/**
	 * Exact comparison, so only these four values count as right angles.
	 */
	private boolean isRightAngle() {
		return rotation == 0f || rotation == 90f || rotation == 180f || rotation == 270f;
	}

	/**
	 * Halves both images, e.g. 2000x1500 becomes 1000x750, then re-fits and recreates the stroke
	 * layer at the new size. The recorded strokes and their pen widths are halved too and
	 * replayed, so the stroke that ran out of memory is applied.
	 */
	private void shrinkImages() {
		float width = workBitmap.getWidth();
		float height = workBitmap.getHeight();
		originalBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) (width * 0.5f), (int) (height * 0.5f), true);
		workBitmap = Bitmap.createScaledBitmap(workBitmap, (int) (width * 0.5f), (int) (height * 0.5f), true);
		Matrix half = new Matrix();
		half.setScale(0.5f, 0.5f);
		for (int i = 0; i < pathList.size(); i++) {
			// Copies, since one path or paint can be recorded more than once.
			Path path = new Path();
			pathList.get(i).transform(half, path);
			pathList.set(i, path);
			Paint paint = new Paint(paintList.get(i));
			paint.setStrokeWidth(paint.getStrokeWidth() * 0.5f);
			paintList.set(i, paint);
		}
		// layoutImage re-fits to the halved image and recreates the stroke layer at the new size,
		// which must happen before the replay, since the mask step needs both bitmaps to match in
		// size.
		layoutImage();
		redrawStrokes();
	}

	/**
	 * Full-image mode fits the whole image inside the box and shrinks the view to it, so both
	 * offsets are 0: a 1000x500 image in a 300x300 box gets scale 0.3 and a 300x150 view.
	 * Otherwise the image fills the box at scale 0.6, drawn 600x300 and centred at offset (-150,
	 * 0).
	 */
	private void layoutImage() {
		imageWidth = workBitmap.getWidth();
		imageHeight = workBitmap.getHeight();
		pointMapper = new PointMapper(this, imageWidth, imageHeight);
		if (fullImage) {
			scale = Math.min(boxWidth / imageWidth, boxHeight / imageHeight);
			viewWidth = imageWidth * scale;
			viewHeight = imageHeight * scale;
			offsetX = (viewWidth - imageWidth * scale) / 2;
			offsetY = (viewHeight - imageHeight * scale) / 2;
			((AEdit) context).resizeEditLayout((int) viewWidth, (int) viewHeight);
		} else {
			scale = Math.max(boxWidth / imageWidth, boxHeight / imageHeight);
			offsetX = (viewWidth - imageWidth * scale) / 2;
			offsetY = (viewHeight - imageHeight * scale) / 2;
		}
		// The fitted transform becomes the base that hasChanged and the restore methods return to.
		savedRotation = rotation;
		savedScale = scale;
		savedOffsetX = offsetX;
		savedOffsetY = offsetY;
		updateMatrix();
		initialScale = scale;
		// Pen width is kept in image pixels so it spans basePenSize view pixels at the fit; at
		// scale 0.3 the 50 becomes about 166.7.
		if (initialScale != 0) {
			penWidth = basePenSize / initialScale;
		} else {
			penWidth = basePenSize;
		}
		// The layer matches workBitmap's size so strokes recorded in image coordinates line up
		// with the photo.
		recycleBitmap(strokeBitmap);
		strokeBitmap = Bitmap.createBitmap(workBitmap.getWidth(), workBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		strokeCanvas = new Canvas(strokeBitmap);
		strokeCanvas.drawColor(Color.TRANSPARENT);
		invalidate();
	}

	private void setImage(Uri imageUri) {
		float maxPixelSize;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			maxPixelSize = 1800;
		} else {
			maxPixelSize = 3000;
		}
		// shrink the decode size until it fits into a share of the app's memory class
		int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// The square of the side in pixels, times 32, must fit in 35 or 40 percent of the memory
		// class in bytes; with a class of 64 the 3000 limit shrinks by 0.9 twelve times, to about
		// 847.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			while (maxPixelSize * maxPixelSize * 4 * 8 > (memoryClass * 1024 * 1024 / 100) * 35) {
				maxPixelSize *= 0.8f;
			}
		} else {
			while (maxPixelSize * maxPixelSize * 4 * 8 > (memoryClass * 1024 * 1024 / 100) * 40) {
				maxPixelSize *= 0.9f;
			}
		}
		recycleBitmap(workBitmap);
		// Stays null when the new image can't be loaded.
		workBitmap = null;
		previousAngle = rotation;
		matrixPoints = new float[]{ 0f, 0f };
		inverseMatrix = new Matrix();
		originalBitmap = ImageLoader.loadBitmap(context, imageUri, maxPixelSize);
		if (originalBitmap != null) {
			// Images under 720 times 720 pixels in area are rescaled so their longer side becomes
			// 720: 400x300 becomes 720x540, and 1000x400 becomes 720x288.
			if (originalBitmap.getWidth() * originalBitmap.getHeight() < 518400) {
				float div = Math.min(720f / originalBitmap.getWidth(), 720f / originalBitmap.getHeight());
				originalBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) (originalBitmap.getWidth() * div), (int) (originalBitmap.getHeight() * div), true);
			}
			workBitmap = Bitmap.createBitmap(originalBitmap);
			layoutImage();
		}
	}

	/**
	 * Frees every bitmap and stroke and resets the transform before loading, so nothing from the
	 * previous image is drawn or replayed.
	 */
	public void replaceImage(Uri imageUri) {
		recycleBitmap(originalBitmap);
		recycleBitmap(strokeBitmap);
		recycleBitmap(workBitmap);
		recycleBitmap(scaledCacheBitmap);
		recycleBitmap(viewCacheBitmap);
		pathList.clear();
		paintList.clear();
		strokeCanvas = null;
		memoryErrorFlag = false;
		System.gc();
		resetTransform();
		setImage(imageUri);
		invalidate();
	}

	/**
	 * Exact float comparison, so any pan, pinch or rotation away from the fitted transform counts
	 * as a change.
	 */
	public boolean hasChanged() {
		return (rotation != savedRotation || scale != savedScale || offsetX != savedOffsetX || offsetY != savedOffsetY);
	}

	/**
	 * Drops every stroke and the undo state by pointing workBitmap back at the unpainted original.
	 */
	public void resetToOriginal() {
		workBitmap = originalBitmap;
		pathList.clear();
		paintList.clear();
		undoCount = 0;
		restoreSavedTransform();
		invalidate();
	}

	/**
	 * Leaves the lists and context null, so no other method may be called on this view afterwards.
	 */
	public void release() {
		recycleBitmap(strokeBitmap);
		recycleBitmap(workBitmap);
		recycleBitmap(scaledCacheBitmap);
		recycleBitmap(originalBitmap);
		recycleBitmap(viewCacheBitmap);
		pathList.clear();
		paintList.clear();
		strokeCanvas = null;
		pathList = null;
		paintList = null;
		context = null;
	}

	public void restoreSavedTransform() {
		rotation = savedRotation;
		scale = savedScale;
		offsetX = savedOffsetX;
		offsetY = savedOffsetY;
		updateMatrix();
		invalidate();
	}

	/**
	 * Returns 10 when an undo happened and more strokes remain to undo, otherwise 20; with three
	 * strokes the first two undos return 10 and the third returns 20.
	 */
	public int undo() {
		int result = 20;
		if (undoCount < pathList.size()) {
			undoCount++;
			redrawStrokes();
			if (undoCount != pathList.size()) result = 10;
		}
		return result;
	}

	/**
	 * Returns 30 when a redo happened and more remain to redo, otherwise 40.
	 */
	public int redo() {
		int result = 40;
		if (undoCount > 0) {
			undoCount--;
			redrawStrokes();
			if (undoCount != 0) {
				result = 30;
			}
		}
		return result;
	}

	/**
	 * Keeps a right-angle rotation but drops any in-between angle from a pinch, then resets scale
	 * and position to the fit.
	 */
	public void restoreSavedZoom() {
		if (!isRightAngle()) {
			rotation = savedRotation;
		}
		scale = savedScale;
		offsetX = savedOffsetX;
		offsetY = savedOffsetY;
		updateMatrix();
		invalidate();
	}

	public boolean getFlagSelectedImg() {
		return selectedFlag;
	}

	public Bitmap getSaveImg() {
		try {
			// Renders the visible area at fitted resolution, the view size divided by savedScale,
			// so a 300x150 view at savedScale 0.3 gives 1000x500; the matrix repeats updateMatrix
			// with every scale and offset divided by savedScale.
			if (hasChanged() || !fullImage) {
				Bitmap fullImageBmp = Bitmap.createBitmap(Math.round(viewWidth / savedScale), Math.round(viewHeight / savedScale), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(fullImageBmp);
				Matrix m = new Matrix();
				float div = scale / savedScale;
				m.preRotate(rotation, (imageWidth * div) / 2, (imageHeight * div) / 2);
				m.preScale(div, div);
				m.postTranslate(offsetX / savedScale, offsetY / savedScale);
				cv.drawBitmap(workBitmap, m, bitmapPaint);
				return fullImageBmp;
			} else if (scale <= 1.0f) {
				System.gc();
				return workBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
		} catch (OutOfMemoryError e) {
			return getViewSS();
		}
		return getViewSS();
	}

	/**
	 * The drawing cache renders through onDraw while capturing is set; captures narrower than 980
	 * pixels are doubled, 300x150 to 600x300, and a null cache returns null.
	 */
	private Bitmap getViewSS() {
		capturing = true;
		invalidate();
		recycleBitmap(viewCacheBitmap);
		recycleBitmap(scaledCacheBitmap);
		System.gc();
		setDrawingCacheEnabled(true);
		viewCacheBitmap = getDrawingCache();
		if (viewCacheBitmap == null) {
			setDrawingCacheEnabled(false);
			capturing = false;
			return null;
		} else {
			if (viewCacheBitmap.getWidth() < 980)
				scaledCacheBitmap = Bitmap.createScaledBitmap(viewCacheBitmap, viewCacheBitmap.getWidth() * 2, viewCacheBitmap.getHeight() * 2, true);
			else
				scaledCacheBitmap = Bitmap.createScaledBitmap(viewCacheBitmap, viewCacheBitmap.getWidth(), viewCacheBitmap.getHeight(), true);
			setDrawingCacheEnabled(false);
			capturing = false;
			return scaledCacheBitmap;
		}
	}

	public void rotateClockwise() {
		// Steps a quarter turn only from a right angle; any other angle snaps back to the saved
		// rotation.
		if (isRightAngle()) {
			rotation = rotation + 90f;
		} else {
			rotation = savedRotation;
		}
		updateMatrix();
		invalidate();
	}

	public void rotateImage() {
		if (workBitmap == null) return;
		// Fill mode and square images rotate in place; a non-square image in full-image mode
		// instead resizes the view to the turned aspect.
		if (!fullImage) {
			rotateClockwise();
		} else {
			imageWidth = workBitmap.getWidth();
			imageHeight = workBitmap.getHeight();
			if (imageWidth == imageHeight) {
				rotateClockwise();
				updateMatrix();
				invalidate();
			} else {
				pointMapper = new PointMapper(this, imageWidth, imageHeight);
				// From a saved rotation of 0 or 180 the else branch turns to 90 or 270 and fits
				// with width and height swapped; from 90 or 270 this branch turns to 180 or 0 and
				// fits upright.
				if (savedRotation != 0f && rotation != 180f) {
					rotation = savedRotation + 90;
					if (rotation == 360) rotation = 0f;
					scale = Math.min(boxWidth / imageWidth, boxHeight / imageHeight);
					viewWidth = imageWidth * scale;
					viewHeight = imageHeight * scale;
					offsetX = (viewWidth - imageWidth * scale) / 2;
					offsetY = (viewHeight - imageHeight * scale) / 2;
					((AEdit) context).resizeEditLayout((int) viewWidth, (int) viewHeight);
				} else {
					rotation = savedRotation + 90;
					if (rotation == 360) rotation = 0f;
					scale = Math.min(boxHeight / imageWidth, boxWidth / imageHeight);
					viewHeight = imageWidth * scale;
					viewWidth = imageHeight * scale;
					// The offsets move the turned image into the view: for a 1000x500 image in a
					// 300x300 box, scale 0.3 gives a 150x300 view, offsets (-75, 75), and rotating
					// the 300x150 image about (150, 75) then lands it exactly in place.
					offsetX = (viewWidth - imageWidth * scale) / 2;
					offsetY = (viewHeight - imageHeight * scale) / 2;
					((AEdit) context).resizeEditLayout((int) viewWidth, (int) viewHeight);
				}
				((AEdit) context).resizeEditLayout((int) viewWidth, (int) viewHeight);
				// The turned fit becomes the new base transform.
				savedRotation = rotation;
				savedScale = scale;
				savedOffsetX = offsetX;
				savedOffsetY = offsetY;
				updateMatrix();
			}
		}
	}

	// keeps the main image's pixels only where the top image has the given color
	private Bitmap extractColorMask(Bitmap mainImg, Bitmap topImg, int color) {
		// A size mismatch or a null bitmap returns the top image unchanged.
		System.gc();
		if (mainImg != null && topImg != null) {
			int width = mainImg.getWidth();
			int height = mainImg.getHeight();
			if (width != topImg.getWidth() || height != topImg.getHeight()) {
				return topImg;
			} else {
				// Three int arrays of one entry per pixel, 36 MB for 2000x1500, are the main
				// reason this step can run out of memory.
				int[] mainPixels = new int[width * height];
				int[] topPixels = new int[width * height];
				int[] resultPixels = new int[width * height];
				mainImg.getPixels(mainPixels, 0, width, 0, 0, width, height);
				topImg.getPixels(topPixels, 0, width, 0, 0, width, height);
				for (int index = 0; index < width * height; index++) {
					// Only pixels exactly equal to the color keep the photo, so even faint stroke
					// edges become fully transparent.
					resultPixels[index] = topPixels[index] != color ? 0 : mainPixels[index];
				}
				return Bitmap.createBitmap(resultPixels, width, height, Bitmap.Config.ARGB_8888);
			}

		} else {
			return topImg;
		}
	}

	/**
	 * Null and already recycled bitmaps are skipped, and any exception from recycling is ignored.
	 */
	private void recycleBitmap(Bitmap b) {
		try {
			if (null != b && !b.isRecycled()) {
				b.recycle();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Layers in order: masked photo, then, unless capturing, the faint original in recover
		// mode and the live stroke while drawing, then the pen guide; all share imageMatrix so
		// they stay aligned.
		if (workBitmap != null) {
			canvas.drawBitmap(workBitmap, imageMatrix, bitmapPaint);
			if (!capturing) {
				if (recoverMode) canvas.drawBitmap(originalBitmap, imageMatrix, originalPaint);
				if (strokeBitmap != null && drawingStroke) canvas.drawBitmap(strokeBitmap, imageMatrix, null);
			}
			if (!guideHidden && !touchMoveMode && flagGuide) {
				guidePaint.setStyle(Paint.Style.STROKE);
				guidePaint.setColor(Color.WHITE);
				guidePaint.setAlpha(130);
				guidePaint.setStrokeWidth(2);
				// The guide shows the pen footprint at the offset point, penWidth times scale view
				// pixels across, as a square for straight lines and a circle otherwise.
				if (straightLine) {
					canvas.drawRect(((centerX - offsetShift * scale) - ((penWidth / 2) * scale)), ((centerY - offsetDistance * scale) - ((penWidth / 2) * scale)), ((centerX - offsetShift * scale) + ((penWidth / 2) * scale)), ((centerY - offsetDistance * scale) + ((penWidth / 2) * scale)), guidePaint);
				} else {
					canvas.drawCircle(centerX - offsetShift * scale, centerY - offsetDistance * scale, (penWidth / 2) * scale, guidePaint);
				}
				// With an offset set, a ring and a dot mark the finger, 20 view pixels in radius
				// at the fitted scale, joined to the pen point by a line in the pen color.
				if (offsetDistance != 0) {
					guidePaint.setStyle(Paint.Style.STROKE);
					guidePaint.setAlpha(100);
					guidePaint.setStrokeWidth(3);
					canvas.drawCircle(centerX, centerY, (10 / savedScale) * scale * 2, guidePaint);
					guidePaint.setStyle(Paint.Style.STROKE);
					guidePaint.setColor(penColor);
					guidePaint.setAlpha(80);
					canvas.drawLine(centerX, centerY, centerX - offsetShift * scale, centerY - offsetDistance * scale, guidePaint);
					guidePaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(centerX, centerY, (10 / savedScale) * scale * 2, guidePaint);
				}
			}
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The view always takes the size layout computed, whatever the parent's measure spec.
		setMeasuredDimension((int) viewWidth, (int) viewHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches are ignored while a save runs after a memory error.
		if (saveTimeFlag && memoryErrorFlag) return false;
		// Nothing to draw on when no image could be loaded.
		if (workBitmap == null) return false;
		if (offsetMenuTime) {
			((AEdit) context).setOffsetMenuVisible(false);
		}
		int actionType = event.getActionMasked();
		int touchCount = event.getPointerCount();
		int touchPointerIndex = event.getActionIndex();
		if (touchCount == 1) {
			int currentTouchEvent = event.getAction();
			if (touchMoveMode) {
				touchX = event.getX();
				touchY = event.getY();
				switch (currentTouchEvent) {
					case MotionEvent.ACTION_DOWN:
						pathActive = true;
						touchStartX = event.getX();
						touchStartY = event.getY();
						offsetStartX = offsetX - touchStartX;
						offsetStartY = offsetY - touchStartY;
						break;
					case MotionEvent.ACTION_MOVE:
						if (pathActive) {
							// Simplifies to the finger position plus offsetStartX, so the image
							// follows the finger: offset 10, down at 100 and moved to 130 gives
							// 40.
							offsetX = touchStartX - (touchStartX - touchX) + offsetStartX;
							offsetY = touchStartY - (touchStartY - touchY) + offsetStartY;
							updateMatrix();
							invalidate();
						}
						break;
					case MotionEvent.ACTION_UP:
						if (pathActive) {
							touchStartX = event.getX() - offsetX;
							touchStartY = event.getY() - offsetY;
						}
						break;
				}
			} else {
				centerX = event.getX();
				centerY = event.getY();
				switch (currentTouchEvent) {
					case MotionEvent.ACTION_DOWN:
						pathActive = true;
						drawingStroke = true;
						currentPath = new Path();
						// The finger point is shifted by the pen offset, has the translation
						// removed, and PointMapper undoes rotation and scale, giving whole image
						// pixels; the start is kept for straight lines.
						pointMapper.mapPoint(rotation, (centerX - offsetX) - offsetShift * scale, (centerY - offsetY) - offsetDistance * scale, scale);
						pathStartX = (int) pointMapper.mappedX;
						pathStartY = (int) pointMapper.mappedY;
						currentPath.moveTo((int) pointMapper.mappedX, (int) pointMapper.mappedY);
						break;
					case MotionEvent.ACTION_MOVE:
						// drawing resumes only a while after a two-finger gesture ended
						if (!pathActive) {
							if (event.getEventTime() - lastTouchTime > 100) pathActive = true;
						}
						if (pathActive) {
							pointMapper.mapPoint(rotation, (centerX - offsetX) - offsetShift * scale, (centerY - offsetY) - offsetDistance * scale, scale);
							if (straightLine) {
								// A straight line is rebuilt on each move from the start to the
								// current point on a cleared layer.
								currentPath.reset();
								strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
								currentPath.moveTo(pathStartX, pathStartY);
								currentPath.lineTo(pointMapper.mappedX, pointMapper.mappedY);
							} else {
								currentPath.lineTo(pointMapper.mappedX, pointMapper.mappedY);
							}
							// drawStroke clears the layer and redraws the whole current path each
							// move, so the preview shows only this stroke, while finished ones are
							// already in workBitmap.
							if (recoverMode)
								drawStroke(strokeCanvas, currentPath, false);
							else
								drawStroke(strokeCanvas, currentPath, true);
						}
						invalidate();
						break;
					case MotionEvent.ACTION_UP:
						drawingStroke = false;
						if (pathActive) {
							pointMapper.mapPoint(rotation, (centerX - offsetX) - offsetShift * scale, (centerY - offsetY) - offsetDistance * scale, scale);
							currentPath.lineTo(pointMapper.mappedX, pointMapper.mappedY);
							// drop undone strokes before adding the new one
							if (undoCount != 0) {
								int pathListSize = pathList.size();
								// Removes the undoCount newest strokes, so 5 strokes with 2 undone
								// leave 3 before the new one is added.
								while (pathList.size() > pathListSize - undoCount && pathList.size() != 0) {
									pathList.remove(pathList.size() - 1);
									paintList.remove(paintList.size() - 1);
								}
								undoCount = 0;
							}
							pathList.add(currentPath);
							// Records the Paint last built by drawStroke, which in recover mode is
							// transparent so its replay uncovers the photo again.
							paintList.add(strokePaint);
							((AEdit) context).setBackButtonGrayed(false);
							try {
								redrawStrokes();
							} catch (OutOfMemoryError e) {
								// Halving the images replays every stroke including this one at
								// the smaller size.
								memoryErrorFlag = true;
								shrinkImages();
							}
						} else {
							// A stroke begun during or just after a pinch is discarded.
							currentPath.reset();
						}
						invalidate();
						break;
				}
			}
		} else if (touchCount == 2) {
			pathActive = false;
			float dx = event.getX(0) - event.getX(1);
			float dy = event.getY(0) - event.getY(1);
			float spread = FloatMath.sqrt((dx * dx) + (dy * dy));
			touchX = (event.getX(0) + event.getX(1)) / 2;
			touchY = (event.getY(0) + event.getY(1)) / 2;
			switch (actionType) {
				case MotionEvent.ACTION_POINTER_DOWN:
					touchStartX = (event.getX(0) + event.getX(1)) / 2;
					touchStartY = (event.getY(0) + event.getY(1)) / 2;
					startScale = scale;
					startSpread = spread;
					offsetStartX = offsetX - touchStartX;
					offsetStartY = offsetY - touchStartY;
					break;
				case MotionEvent.ACTION_MOVE:
					if (spread > 0 && startSpread > 0) {
						float gestureScale = spread / startSpread;
						scale = startScale * gestureScale;
						// Scales the offset about the pinch midpoint so the image point under it
						// stays there: offset 0, startScale 1, midpoint 100 and spread doubled
						// give offsetX -100, and image x 100 still lands at 100.
						offsetX = touchStartX - (touchStartX - touchX) + offsetStartX * gestureScale;
						offsetY = touchStartY - (touchStartY - touchY) + offsetStartY * gestureScale;
					}
					rotation = rotation + calcRotationDelta(event);
					updateMatrix();
					invalidate();
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// With two pointers the one still down is 1 minus the lifted index.
					touchStartX = event.getX(1 - touchPointerIndex) - offsetX;
					touchStartY = event.getY(1 - touchPointerIndex) - offsetY;
					// Zero makes the next gesture start its angle afresh in calcRotationDelta.
					previousAngle = 0;
					imageMatrix.invert(inverseMatrix);
					inverseMatrix.mapPoints(matrixPoints);
					invalidate();
					lastTouchTime = event.getEventTime();
					break;
			}
		}
		return true;
	}

	private float calcRotationDelta(MotionEvent event) {
		float x = event.getX(0);
		float y = event.getY(0);
		float x2 = event.getX(1);
		float y2 = event.getY(1);
		// Angle of the line between the first two pointers, rounded to whole degrees; a previous
		// angle of 0 marks a fresh gesture and yields no turn.
		float angle = Math.round(Math.toDegrees(Math.atan2((y2 - y), (x2 - x))));
		if (previousAngle == 0) previousAngle = angle;
		float deltaAngle = angle - previousAngle;
		// Wraps across the plus or minus 180 boundary: from 170 to -175 the raw delta -345 becomes
		// +15.
		if (deltaAngle < -180) {
			deltaAngle += 360;
		} else if (deltaAngle > 180) {
			deltaAngle -= 360;
		}
		previousAngle = angle;
		return deltaAngle;
	}

	private void drawStroke(Canvas c, Path p, Boolean colour) {
		// A new Paint per call at alpha 77 in SRC mode, so overlapping segments do not darken and
		// a transparent color writes cleared pixels; width is in image pixels.
		strokePaint = new Paint();
		strokePaint.setColor(penColor);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		if (straightLine) {
			strokePaint.setStrokeCap(Paint.Cap.SQUARE);
			strokePaint.setStrokeJoin(Paint.Join.ROUND);
		} else {
			strokePaint.setStrokeCap(Paint.Cap.ROUND);
			strokePaint.setStrokeJoin(Paint.Join.ROUND);
		}
		strokePaint.setAlpha(77);
		strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		strokePaint.setStrokeWidth(penWidth);
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		if (currentPath != null) c.drawPath(currentPath, strokePaint);
		// After drawing, recover mode turns the paint transparent, so the recorded paint clears
		// the layer on replay.
		if (!colour) strokePaint.setColor(Color.TRANSPARENT);
	}

	public void setPathSize(int size) {
		// Size is in view pixels at the fit, so 30 at initialScale 0.3 gives a 100-pixel pen.
		penWidth = size / initialScale;
		invalidate();
	}

	public void setFlagGuide(boolean b) {
		flagGuide = b;
		invalidate();
	}

	public void setFlagStraightLine(boolean b) {
		straightLine = b;
		invalidate();
	}

	public void setRecoverMode(boolean b) {
		recoverMode = b;
		// The color only tints the preview, since recover strokes are recorded transparent.
		if (!recoverMode) penColor = getResources().getColor(R.color.pink);
		else
			penColor = getResources().getColor(R.color.liteblue);
		invalidate();
	}

	public void setTouchMove(boolean isTouchMoveMode) {
		touchMoveMode = isTouchMoveMode;
	}

	public void setMoveZoom(float d) {
		float oldWidth = imageWidth * scale, oldHeight = imageHeight * scale;
		// Shrinks the offsets by half the growth so the image grows about its centre: 1000 wide at
		// 0.3 zoomed by 2 grows from 300 to 600, and offsetX drops by 150.
		scale = scale * d;
		offsetX = offsetX - (imageWidth * scale - oldWidth) / 2;
		offsetY = offsetY - (imageHeight * scale - oldHeight) / 2;
		updateMatrix();
		invalidate();
	}

	public void setMoveMargin(float d) {
		if (!isRightAngle()) {
			rotation = savedRotation;
		}
		// Starts from the fitted scale and centred offset, so d is relative to the fit and does
		// not accumulate across calls.
		scale = Math.min(boxWidth / imageWidth, boxHeight / imageHeight);
		offsetX = (viewWidth - imageWidth * scale) / 2;
		offsetY = (viewHeight - imageHeight * scale) / 2;
		float oldWidth = imageWidth * scale, oldHeight = imageHeight * scale;
		scale = scale * d;
		offsetX = offsetX - (imageWidth * scale - oldWidth) / 2;
		offsetY = offsetY - (imageHeight * scale - oldHeight) / 2;
		updateMatrix();
		invalidate();
	}

	public void setSaveTime(boolean b) {
		// Together with memoryErrorFlag this makes onTouch ignore touches.
		saveTimeFlag = b;
	}

	public void setOffsetType(int shiftType) {
		offsetType = shiftType;
		// Type 0 gives no sideways shift, 1 shifts by the offset distance, and any other value
		// shifts the opposite way.
		offsetShift = (offsetType == 0 ? 0 : (offsetType == 1 ? offsetDistance : offsetDistance * -1));
		invalidate();
	}

	public void setOffsetMenuTime(boolean b) {
		offsetMenuTime = b;
	}

	public void setOffset(int offset) {
		// The offset arrives in view pixels at the fit and is kept in image pixels.
		offsetDistance = offset / savedScale;
		offsetShift = (offsetType == 0 ? 0 : (offsetType == 1 ? offsetDistance : offsetDistance * -1));
		invalidate();
	}
}
