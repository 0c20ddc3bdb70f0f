/*
 * Provides a finger-drawing view that renders strokes, ovals, rectangles, straight lines, dots and
 * erasures into an off-screen bitmap and reports each one to a listener as a message. A touch
 * gesture runs through touchStart, touchMove and touchUp: brush and eraser moves extend the live
 * path and send segments as they go, while shape modes only redraw a preview path until touch up
 * commits the final shape. The backing bitmap and canvas are created in onSizeChanged, so
 * setBackgroundBitmap, drawItem and the touch path need the view to have been sized first. Items
 * from elsewhere go through drawItem with a separate path and paint so the local stroke state is
 * left alone.
 */
package com.zentazo.drawcast.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.zentazo.drawcast.messages.DrawDotMessage;
import com.zentazo.drawcast.messages.DrawLineMessage;
import com.zentazo.drawcast.messages.DrawOvalMessage;
import com.zentazo.drawcast.messages.DrawRectMessage;
import com.zentazo.drawcast.messages.DrawableItem;
import com.zentazo.drawcast.messages.EraseMessage;

public class CastPadCanvas extends View {
	/**
	 * Mode values tested by the touch switches; only ERASER_MODE changes the paint, through
	 * setMode.
	 */
	public final static int BRUSH_MODE = 0x000;
	public final static int OVAL_MODE = 0x001;
	public final static int RECT_MODE = 0x002;
	public final static int LINE_MODE = 0x003;
	public final static int ERASER_MODE = 0x004;


	/**
	 * Screen density, which setBrushSize and init divide sizes by, so a size of 24 on a density-2
	 * screen becomes a stroke width of 12.
	 */
	private float mDensity;

	private static final String TAG = CastPadCanvas.class.getSimpleName();

	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath;
	private Paint mBitmapPaint;
	private Paint mPaint;
	private int mColor;
	/**
	 * Holds the drawing color while the eraser has replaced mColor with transparent, so endEraser
	 * can bring it back.
	 */
	private int mPreviousColor;

	private int mMode;
	public int getMode() {
		return mMode;
	}

	/**
	 * Minimum change in pixels, on either axis, before a move counts.
	 */
	private static final float TOUCH_TOLERANCE = 2;
	private float mLastX;
	private float mLastY;

	private boolean mEraserMode = false;

	private Animation mSlideOut;
	private Animation mSlideIn;

	private Path mPreviewPath;
	/**
	 * Separate from mPath and mPaint so drawItem cannot disturb a stroke the user is drawing at
	 * the same time.
	 */
	private Path mExternalPath;
	private Paint mExternalPaint = new Paint();

	private float mExternalBrushSize = 12f;
	private float mBrushSize = 12f;

	public float getBrushSize() {
		return mBrushSize;
	}

	/**
	 * Anchor point of the current oval, rectangle or line, set on touch down.
	 */
	private float mOrigX;
	private float mOrigY;
	/**
	 * Stays false for a tap, which touchUp turns into a dot instead of a line.
	 */
	private boolean mMoving;

	public interface CastPadCanvasListener {
		void onDrawMessage(DrawLineMessage drawLineMessage);
		void onDrawMessage(DrawRectMessage drawRectMessage);
		void onDrawMessage(DrawOvalMessage drawOvalMessage);
		void onDrawMessage(DrawDotMessage drawDotMessage);
		void onDrawMessage(EraseMessage eraseMessage);
	}

	/**
	 * Called directly from touchMove and touchUp, so it must be set before the user draws.
	 */
	private CastPadCanvasListener mListener;

	public void setListener(CastPadCanvasListener castPadCanvasListener) {
		mListener = castPadCanvasListener;
	}


	public CastPadCanvas(Context context) {
		super(context);

		init();
	}

	private Bitmap mBackgroundImage;
	private Bitmap mResumeBitmap;

	public CastPadCanvas(Context context, AttributeSet attr) {
		super(context, attr);

		init();
	}

	public CastPadCanvas(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);

		init();
	}

	public void setBrushSize(float brushSize) {
		mBrushSize = brushSize / mDensity;
		mPaint.setStrokeWidth(mBrushSize);
	}

	public int getColor() {
		return mColor;
	}

	private void init() {

		// Sizes are divided once here, so the starting width of 12 becomes 12 / density.
		mDensity = getContext().getResources().getDisplayMetrics().density;
		mBrushSize /= mDensity;
		mExternalBrushSize /= mDensity;

		mPath = new Path();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(0xff000000);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(mBrushSize);
		mColor = 0xff000000;
		mPreviousColor = 0xff000000;

		mExternalPath = new Path();
		mExternalPaint.setAntiAlias(true);
		mExternalPaint.setDither(true);
		mExternalPaint.setColor(0xff000000);
		mExternalPaint.setStyle(Paint.Style.STROKE);
		mExternalPaint.setStrokeJoin(Paint.Join.ROUND);
		mExternalPaint.setStrokeCap(Paint.Cap.ROUND);
		mExternalPaint.setStrokeWidth(mExternalBrushSize);

		mPreviewPath = new Path();

		mMode = BRUSH_MODE;
	}



	/**
	 * The bitmap is drawn unscaled and centered: an 800-pixel-wide image in a 1080-wide view gets
	 * a left offset of (1080 - 800) / 2 = 140, and one wider than the view gets a negative offset
	 * and is cropped on both sides.
	 */
	public void setBackgroundBitmap(Bitmap bitmap) {
		clear();

		Rect scaleRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		int widthOffset = (int) (((float) getMeasuredWidth() - (float) bitmap.getWidth()) / 2f);
		int heightOffset = (int) (((float) getMeasuredHeight() - (float) bitmap.getHeight()) / 2f);

		Rect destRect = new Rect(widthOffset, heightOffset, widthOffset + bitmap.getWidth(), heightOffset + bitmap.getHeight());
		mCanvas.drawBitmap(bitmap, scaleRect, destRect, mBitmapPaint);

		this.postInvalidate();

		// Keeping it in mResumeBitmap lets onSizeChanged draw it again into a new bitmap.
		mResumeBitmap = bitmap;
		mBackgroundImage = bitmap;
	}

	public void setMode(int mode) {
		if (mode == ERASER_MODE) {
			startEraser();
		} else {
			endEraser();
		}
		mMode = mode;
	}

	/**
	 * Leaves mExternalPaint transparent and puts it back in STROKE style, because later drawItem
	 * calls reuse that paint.
	 */
	public void setPlaceHolderBackgroundBitmap() {
		clear();

		Rect destRect = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());

		// Filling with a transparent color over the freshly cleared bitmap leaves it fully
		// transparent.
		mExternalPaint.setColor(Color.TRANSPARENT);
		mExternalPaint.setStyle(Style.FILL);
		mCanvas.drawRect(destRect, mExternalPaint);
		mExternalPaint.setStyle(Style.STROKE);

		this.postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Every size change replaces the backing bitmap, so drawings made before it are lost
		// except for a background kept in mResumeBitmap.
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mCanvas.drawColor(Color.TRANSPARENT);

		// Redraw the last background onto the new backing bitmap
		if (mResumeBitmap != null) {
			// setBackgroundBitmap always sets mBackgroundImage, so this flag restores a null value
			// that was there before the call.
			boolean clearBackgroundImageFlag = false;
			if (mBackgroundImage == null) {
				clearBackgroundImageFlag = true;
			}

			setBackgroundBitmap(mResumeBitmap);
			mResumeBitmap = null;

			if (clearBackgroundImageFlag) {
				mBackgroundImage = null;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		// Eraser strokes clear pixels directly in the backing bitmap
		if (mEraserMode) {
			// In eraser mode the live path is drawn with the CLEAR paint straight into the backing
			// bitmap, so pixels vanish as the finger moves; other modes draw only onto the screen
			// canvas and are committed on touch up.
			mCanvas.drawPath(mPath, mPaint);
		}
		else {
			canvas.drawPath(mPath, mPaint);
			canvas.drawPath(mPreviewPath, mPaint);
		}
	}

	private void touchStart(float x, float y) {
		mMoving = false;
		mPath.reset();
		mPath.moveTo(x, y);
		mLastX = x;
		mLastY = y;

		switch (mMode) {
			case OVAL_MODE:
			case RECT_MODE:
			case LINE_MODE:
				mOrigX = x;
				mOrigY = y;
				break;
			default:
				break;
		}
	}

	private void touchMove(float x, float y) {
		float dx = Math.abs(x - mLastX);
		float dy = Math.abs(y - mLastY);
		// Moves under the tolerance on both axes are ignored without updating mLastX and mLastY,
		// so from (10, 10) a move to (11, 11.5) is dropped but small steps add up until one axis
		// reaches 2.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mMoving = true;
			switch (mMode) {
				case BRUSH_MODE:
					// Curves through the previous point to the midpoint of the segment, so from
					// (0, 0) to (10, 4) the path gets quadTo(0, 0, 5, 2), which smooths the joins.
					mPath.quadTo(mLastX, mLastY, (mLastX + x) / 2, (mLastY + y) / 2);
					mListener.onDrawMessage(new DrawLineMessage(mLastX, mLastY, x, y, mColor, mBrushSize));
					mLastX = x;
					mLastY = y;
					break;
				case OVAL_MODE:
					mPreviewPath.reset();

					mLastX = x;
					mLastY = y;

					// min and max normalize the bounds so dragging up or left still gives a valid
					// rectangle.
					mPreviewPath.addOval(
							new RectF(Math.min(mOrigX, x),
									Math.min(mOrigY, y),
									Math.max(mOrigX, x),
									Math.max(mOrigY, y)), Direction.CW);

					postInvalidate();
					break;
				case RECT_MODE:
					mPreviewPath.reset();

					mLastX = x;
					mLastY = y;

					mPreviewPath.addRect(
							Math.min(mOrigX, x),
							Math.min(mOrigY, y),
							Math.max(mOrigX, x),
							Math.max(mOrigY, y),
							Direction.CW
					);
					postInvalidate();
					break;
				case LINE_MODE:
					mPreviewPath.reset();
					mLastX = x;
					mLastY = y;

					mPreviewPath.moveTo(mOrigX, mOrigY);
					mPreviewPath.lineTo(x, y);
					postInvalidate();
					break;
				case ERASER_MODE:
					mPath.quadTo(mLastX, mLastY, (mLastX + x) / 2, (mLastY + y) / 2);
					mListener.onDrawMessage(new EraseMessage(mLastX, mLastY, x, y, mBrushSize));
					mLastX = x;
					mLastY = y;
					break;
				default:
					break;
			}


		}
	}

	private void touchUp(float x, float y) {

		// Each mode builds its final message, draws it into the backing bitmap with the shared
		// path and paint, then sends it to the listener.
		switch (mMode) {
			case BRUSH_MODE:
				if (!mMoving) {
					DrawDotMessage drawDotMessage = new DrawDotMessage(x, y, mColor, mBrushSize);
					drawDotMessage.draw(mCanvas, mPath, mPaint);
					mListener.onDrawMessage(drawDotMessage);
				}
				else {
					DrawLineMessage drawLineMessage = new DrawLineMessage(mLastX, mLastY, x, y, mColor, mBrushSize, true);
					drawLineMessage.draw(mCanvas, mPath, mPaint);
					mListener.onDrawMessage(drawLineMessage);
				}
				break;
			case OVAL_MODE:
				DrawOvalMessage drawOvalMessage = new DrawOvalMessage(Math.min(mOrigX, x),
						Math.min(mOrigY, y),
						Math.max(mOrigX, x),
						Math.max(mOrigY, y),
						mColor,
						mBrushSize);
				drawOvalMessage.draw(mCanvas, mPath, mPaint);
				mListener.onDrawMessage(drawOvalMessage);
				break;
			case RECT_MODE:
				DrawRectMessage drawRectMessage = new DrawRectMessage(
						Math.min(mOrigX, x),
						Math.min(mOrigY, y),
						Math.max(mOrigX, x),
						Math.max(mOrigY, y),
						mColor,
						mBrushSize);
				drawRectMessage.draw(mCanvas, mPath, mPaint);
				mListener.onDrawMessage(drawRectMessage);
				break;
			case LINE_MODE:
				// Uses the anchor point rather than the last move point, so the committed line
				// matches the preview.
				DrawLineMessage finishLineMessage = new DrawLineMessage(mOrigX, mOrigY, x, y, mColor, mBrushSize, true);
				finishLineMessage.draw(mCanvas, mPath, mPaint);
				mListener.onDrawMessage(finishLineMessage);
				break;
			case ERASER_MODE:
				// Uses the last recorded move point, so only the segment after the final accepted
				// move is added here.
				EraseMessage eraseMessage = new EraseMessage(mLastX, mLastY, x, y, mBrushSize, true);
				eraseMessage.draw(mCanvas, mPath, mPaint);
				mListener.onDrawMessage(eraseMessage);
				break;
			default:
				break;
		}

		// Puts the shared paint back to STROKE after the message's draw call, whatever that call
		// set.
		mPaint.setStyle(Style.STROKE);

		mPath.reset();
		mPreviewPath.reset();

		// Applies the eraser settings again on the shared paint after the message's draw call.
		if (mMode == ERASER_MODE) {
			startEraser();
		}

		mMoving = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchStart(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touchMove(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touchUp(x, y);
				invalidate();
				break;
			default:
				break;
		}
		// Returning true keeps this view receiving the move and up events of the gesture.
		return true;
	}


	public void clear() {
		// Before the first size change there is no canvas, so only the background reference is
		// dropped.
		if (mCanvas != null) {
			mBitmap.recycle();
			mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			mCanvas.drawColor(Color.TRANSPARENT);
		}
		mBackgroundImage = null;
		invalidate();
	}

	public void clearAndKeepBackground() {
		if (mCanvas != null) {
			mBitmap.recycle();
			mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			mCanvas.drawColor(Color.TRANSPARENT);
		}
		if (mBackgroundImage != null) {
			mPath.reset();
			// setBackgroundBitmap calls clear again and then redraws the stored background into
			// the new bitmap.
			setBackgroundBitmap(mBackgroundImage);
		}
		invalidate();
	}

	public void drawItem(DrawableItem drawableItem) {
		mExternalPath.reset();

		drawableItem.draw(mCanvas, mExternalPath, mExternalPaint);
		// postInvalidate rather than invalidate, so this can be called from a thread other than
		// the UI thread.
		this.postInvalidate();

		mExternalPath.reset();
	}

	public void setColor(int color) {
		mColor = color;
		mPreviousColor = color;
		mPaint.setColor(color);
	}

	public void startEraser() {
		mEraserMode = true;
		mPaint.setAlpha(0x00);
		mColor = Color.TRANSPARENT;
		mPaint.setColor(mColor);
		mPaint.setStrokeWidth(mBrushSize);
		mPaint.setStyle(Style.STROKE);
		mPaint.setMaskFilter(null);
		// CLEAR mode makes every pixel the paint touches fully transparent, whatever the paint's
		// color.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public void endEraser() {
		mEraserMode = false;
		// setColor on the next line sets alpha from mColor, which replaces this zero alpha.
		mPaint.setAlpha(0x00);
		mColor = mPreviousColor;
		mPaint.setColor(mColor);
		mPaint.setStrokeWidth(mBrushSize);
		mPaint.setStyle(Style.STROKE);
		mPaint.setMaskFilter(null);
		mPaint.setXfermode(null);
	}


	public Bitmap getBitmap() {
		return mBitmap;
	}
}
