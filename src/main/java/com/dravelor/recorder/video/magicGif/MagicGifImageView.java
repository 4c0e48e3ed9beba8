/*
 * Shows a frame series as an image the user can drag. loadFromFiles or loadFromResources creates
 * an ImageSeriesPlayer, registers this view for frames and starts it; each delivered bitmap
 * becomes the displayed image and is kept for getBitmap. release needs one of the load methods to
 * have run first.
 */
package com.dravelor.recorder.video.magicGif;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dravelor.recorder.video.container.module.FrameSequence;
import com.dravelor.recorder.video.container.module.ImageSeriesPlayer;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class MagicGifImageView extends GifImageView implements com.dravelor.recorder.video.container.module.OnFrameAvailableListener {

	float lastRawX;
	float lastRawY;
	float currentRawX;
	float currentRawY;

	private FrameSequence gifLoader;

	private Bitmap bitmap;
	private int viewWidth;
	private int viewHeight;

	public MagicGifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MagicGifImageView(Context context) {
		super(context, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastRawX = event.getRawX();
			lastRawY = event.getRawY();
			// On a down, the view is shifted by the touch position minus 150 on each axis.
			setX(getX() + event.getX() - 150);
			setY(getY() + event.getY() - 150);
			break;

		case MotionEvent.ACTION_MOVE:
			currentRawX = event.getRawX();
			currentRawY = event.getRawY();
			// Each move shifts the view by the raw screen distance since the last event, then
			// stores the new raw point for the next one.
			setX(getX() + (currentRawX - lastRawX));
			setY(getY() + (currentRawY - lastRawY));
			lastRawX = currentRawX;
			lastRawY = currentRawY;
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		viewWidth = width;
		viewHeight = height;
	}

	public void loadFromFiles(List<String> paths, int lostFrameTimeMs) {
		gifLoader = new ImageSeriesPlayer(paths, lostFrameTimeMs);
		gifLoader.setFrameListener(this);
		gifLoader.start();
	}

	public void loadFromResources(Resources resources, List<String> filenames, int lostFrameTimeMs,
	                              String resname) {
		gifLoader = new ImageSeriesPlayer(resources, filenames, lostFrameTimeMs, resname);
		gifLoader.setFrameListener(this);
		gifLoader.start();
	}

	@Override
	public void onFrameAvailable(Bitmap bitmap) {
		this.bitmap = bitmap;
		setImageBitmap(bitmap);
	}

	/**
	 * Recycles the frames through the loader; calling it before a load method leaves gifLoader
	 * null.
	 */
	public void release() {
		gifLoader.recycle();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
