/*
 * Plays a video through a GPUImage-backed GLSurfaceView and lets the user stamp animated GIF
 * stickers onto it by touch. Each sticker is recorded as a bean in an edit GifContainerView,
 * holding a start time, a path of points and an end time. The MediaPlayer is built in the GL
 * surface callback, and each decoded frame pushes the player position to whichever container is
 * visible, so the stickers follow the video. An undo flow shows only the last bean in a second
 * container and loops its time span; it then either removes that bean or goes back to editing.
 * drawGifsOnBitmap later draws the recorded stickers onto exported frames, mapping preview
 * coordinates back to video pixels.
 */
package com.dravelor.recorder.video.magicGif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ox.gpuimage.GPUImage;
import com.ox.gpuimage.GPUImageOESFilter;
import com.ox.gpuimage.IRenderCallback;
import com.ox.gpuimage.Rotation;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.floatmenu.FloatBallManager;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.utils.ScreenUtil;
import com.dravelor.recorder.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MagicGifContainer extends FrameLayout {

	private GLSurfaceView glSurfaceView;
	private MediaPlayer mediaPlayer;
	private String videoPath;
	private int videoWidth;
	private int videoHeight;
	private GPUImage gpuImage;
	private int previewWidth;
	private int previewHeight;
	/**
	 * Cleared by the first frame whose timestamp is at most 1, which pauses the player and seeks
	 * to 0. The video therefore opens paused on its first frame instead of playing on.
	 */
	private boolean pendingRewind = true; // 默认需要回滚到起始点

	private RectF previewRect;
	private OnVideoChangeListener videoChangeListener;
	private MagicGifImageView gifImageView;
	private GifContainerView editContainer;
	private GifContainerView previewContainer;
	private OnStepChangeListener stepChangeListener;
	private MagicGifInfo gifSource;
	/**
	 * New and moved sticker points sit this far above the finger on down, move and up events while
	 * editing.
	 */
	private final int touchOffsetY = DensityUtil.dpToPx(48f);
	private int gifWidth;
	private int gifHeight;
	/**
	 * Passed to addBean for every new sticker; both the constructor and setZoomSize multiply a
	 * base size by 2.5, e.g. setZoomSize(40) gives 100.
	 */
	private int zoomSize;
	private int defaultGifSize;//默认gif表情的大小

	private boolean touchEnabled = true; // 是否可以触屏
	/**
	 * Set true on a down inside the preview and false on the matching up; isAddingEffect reports
	 * it.
	 */
	private boolean onceAddEffecting;//是否正在添加一次脉冲

	public MagicGifContainer(Context context) {
		super(context, null);
		zoomSize = (int) (DensityUtil.dpToPx(33f) * 2.5f);
		defaultGifSize = DensityUtil.dpToPx(160f);
		initViews(context);
		initGpuImage();
	}

	public boolean isOnceAddEffecting() {
		return onceAddEffecting;
	}

	public boolean isAddingEffect() {
		return isOnceAddEffecting();
	}

	public void setOnceAddEffecting(boolean drawOnce) {
		this.onceAddEffecting = drawOnce;
	}

	public MagicGifContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		zoomSize = (int) (DensityUtil.dpToPx(33f) * 2.5f);
		defaultGifSize = DensityUtil.dpToPx(160f);
		initViews(context);
		initGpuImage();
	}

	private final void initViews(Context context) {
		// Inflated without a parent, so the layout's root params are dropped; the inner
		// GLSurfaceView is sized later by setVideoSize.
		View view = LayoutInflater.from(context).inflate(R.layout.gif_glsurface_view, null);
		glSurfaceView = (GLSurfaceView) view.findViewById(R.id.gif_glSurfaceViewWrapper);
		addView(view);
		// Added after the video view, so the edit container's stickers are drawn on top of the
		// video.
		editContainer = new GifContainerView(getContext());
		addView(editContainer);
	}

	private void initGpuImage() {
		gpuImage = new GPUImage(getContext(), true);
		gpuImage.setFilter(new GPUImageOESFilter(), true);
		gpuImage.setGLSurfaceView(glSurfaceView);
		gpuImage.setRotation(Rotation.fromInt(FloatBallManager.sLastX));
		gpuImage.setRenderCallback(new IRenderCallback() {
			@Override
			public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
				// The player renders into a Surface on GPUImage's texture, so every decoded frame
				// passes through the OES filter. videoPath must already be set when this runs; on
				// any exception the stack trace is printed and the player is left as it is.
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(completionListener);
				mediaPlayer.setSurface(new Surface(surfaceTexture));
				try {
					mediaPlayer.setDataSource(videoPath);
					mediaPlayer.prepare();
					mediaPlayer.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFrameAvailable(long timestampUs) {
				// The frame at the very start triggers a single pause and seek to 0, after which
				// pendingRewind stays false for the life of this view.
				if (pendingRewind && timestampUs <= 1) {
					mediaPlayer.pause();
					mediaPlayer.seekTo(0);
					pendingRewind = false;
				}

				// While editing, the current position lets the edit container place and animate
				// each sticker for that moment.
				if (editContainer != null && editContainer.getVisibility() == View.VISIBLE) {
					editContainer.setMediaPlayerPosition(mediaPlayer.getCurrentPosition());
					editContainer.scheduleRedraw();
				}

				// In preview mode the last bean is looped. The value of getEndTime() is treated
				// as its end and the value of getStartTime() as its start, so past the end the
				// player seeks back.
				if (previewContainer != null && previewContainer.getVisibility() == View.VISIBLE) {

					// Example: a bean spanning 2000 to 3500 ms is redrawn until the position
					// passes 3500, then the player seeks back to 2000. The listener gets progress
					// only inside the span and only while playing.
					if (mediaPlayer.getCurrentPosition() <= previewContainer.getBeans().getLast().getEndTime()) {
						previewContainer.setMediaPlayerPosition(mediaPlayer.getCurrentPosition());
						previewContainer.scheduleRedraw();
						if (videoChangeListener != null) {
							if (mediaPlayer.isPlaying()) {
								videoChangeListener.onVideoProgress();
							}
						}
					} else {
						mediaPlayer.seekTo(previewContainer.getBeans().getLast().getStartTime());
						previewContainer.setMediaPlayerPosition(mediaPlayer.getCurrentPosition());
						previewContainer.scheduleRedraw();
					}

				}
			}
		});
	}

	/**
	 * A 90 or 270 degree rotation swaps the axes, e.g. 1920x1080 at 90 gives videoWidth 1080 and
	 * videoHeight 1920.
	 */
	public void setVideoSize(int w, int h, int degree) {
		if (degree == 90 || degree == 270) {
			videoWidth = h;
			videoHeight = w;
		} else {
			videoWidth = w;
			videoHeight = h;
		}

		int screenWidth = ScreenUtil.getScreenWidth(getContext());
		int viewHeight = ScreenUtil.getScreenHeight(getContext());
		// 230dp is taken off the screen height, and the preview is fitted into the remaining box.
		fitPreview(screenWidth, viewHeight - DensityUtil.dpToPx(230f));

		final ViewGroup.LayoutParams lp = glSurfaceView.getLayoutParams();
		lp.width = previewWidth;
		lp.height = previewHeight;
	}

	/**
	 * Fits the video into w by h, keeping its aspect ratio and rounding to the nearest pixel.
	 * Example: video 1080x1920 in a 1080x1500 box gives ratios 0.5625 and 0.72. The video is
	 * narrower, so height is 1500 and width is 1080*1500/1920+0.5, which is 844.
	 */
	private void fitPreview(int w, int h) {
		float imageRatio = videoWidth * 1f / videoHeight;
		float viewRatio = w * 1f / h;
		int sWidth, sHeight;
		if (imageRatio >= viewRatio) {
			sWidth = w;
			sHeight = (int) (videoHeight * (sWidth * 1F / videoWidth) + .5F);
		} else {
			sHeight = h;
			sWidth = (int) (videoWidth * (sHeight * 1F / videoHeight) + .5F);
		}
		previewWidth = sWidth;
		previewHeight = sHeight;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Centres previewRect in this view; with w 1080, h 1600 and a 844x1500 preview it becomes
		// (118, 50, 962, 1550). It is recomputed only when the width changes and stays null until
		// the first size change.
		if (w != oldw) {
			int l = (w - previewWidth) / 2;
			int t = (h - previewHeight) / 2;
			int r = w - l;
			int b = h - t;
			previewRect = new RectF(l, t, r, b);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Once the video has ended, any touch closes the last bean instead of adding one. It takes
		// the touch point as its last position and the full duration as its end time, and a toast
		// is shown.
		if (playState == STATE_ENDED) {
			if (gifSource != null && event.getAction() == MotionEvent.ACTION_UP) {
				editContainer.setFingerOn(false);
			}
			if (gifSource != null) {
				editContainer.updateLastBean(mediaPlayer.getCurrentPosition(), event.getX(), event.getY());
				int endTime = mediaPlayer.getDuration();
				editContainer.setEndTime(endTime);
				if (editContainer != null) {
					editContainer.pauseAnimatedBeans();
				}

				if (stepChangeListener != null) {
					stepChangeListener.onStepChanged(editContainer.getBeans().size());
				}
			}
			ToastUtils.showToast(AppContext.getAppContext().getString(R.string.video_reached_end));
			return super.onTouchEvent(event);
		}
		// Without a chosen GIF source, a touch in the preview only shows a toast.
		if (gifSource == null && isTouchInPreview(event)) {
			ToastUtils.showToast(AppContext.getAppContext().getString(R.string.select_effect_first));
			return super.onTouchEvent(event);
		}
		// Off while the zoom preview or the last-bean preview is shown.
		if (!touchEnabled) {
			return super.onTouchEvent(event);
		}
		float rawX = event.getX();
		float rawY = event.getY();
		PointF pointF = new PointF(rawX, rawY - touchOffsetY);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down inside the preview resumes a paused video and starts a new bean at the
			// current position, using the raised point and zoomSize.
			if (previewRect.contains(rawX, rawY)) {
				if (!mediaPlayer.isPlaying()) {
					mediaPlayer.start();
					if (videoChangeListener != null) {
						videoChangeListener.onVideoProgress();
					}
				}

				setOnceAddEffecting(true);
				editContainer.setFingerOn(true);
				editContainer.setMediaPlayerPosition(mediaPlayer.getCurrentPosition());
				editContainer.addBean(gifSource.getFileName(), pointF, mediaPlayer.getCurrentPosition(), zoomSize,
						gifSource.getFilePath(), gifSource.getStatus(), gifSource.getUrl(), gifSource.isEnabled());
				return true;
			}
			// Returning false for a down outside the preview means the rest of that gesture does
			// not reach this view.
			return false;
		case MotionEvent.ACTION_MOVE:
			editContainer.setMediaPlayerPosition(mediaPlayer.getCurrentPosition());
			editContainer.updateLastBean(mediaPlayer.getCurrentPosition(), event.getX(),
					event.getY() - touchOffsetY);
			postInvalidate();
			break;
		// Lifting the finger pauses the video and sets the bean's end time to the current
		// position. The listener gets the new bean count as the step.
		case MotionEvent.ACTION_UP:
			if (mediaPlayer != null) {
				mediaPlayer.pause();
			}

			if (videoChangeListener != null) {
				videoChangeListener.onVideoPaused();
			}

			editContainer.setMediaPlayerPosition(mediaPlayer.getCurrentPosition());
			editContainer.updateLastBean(mediaPlayer.getCurrentPosition(), event.getX(),
					event.getY() - touchOffsetY);

			int endTime = mediaPlayer.getCurrentPosition();
			editContainer.setEndTime(endTime);
			if (stepChangeListener != null) {
				stepChangeListener.onStepChanged(editContainer.getBeans().size());
			}
			if (editContainer != null) {
				editContainer.pauseAnimatedBeans();
			}
			editContainer.setFingerOn(false);
			setOnceAddEffecting(false);
			break;
		}
		return true;
	}

	/**
	 * Inclusive on all four edges, unlike RectF.contains, which leaves out the right and bottom
	 * edges. Returns false before the first size change.
	 */
	private boolean isTouchInPreview(MotionEvent e) {
		boolean result = false;
		if (previewRect != null) {

			float l = previewRect.left;
			float t = previewRect.top;
			float r = previewRect.right;
			float b = previewRect.bottom;

			float x = e.getX();
			float y = e.getY();
			if (x >= l && x <= r && y >= t && y <= b) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns a new ARGB_8888 copy of the frame with every bean active at pos drawn on it; a null
	 * or recycled input is returned as is. pos is checked against each bean's start and end times
	 * inclusively. qRate scales the whole overlay from video pixels to the output bitmap.
	 */
	public Bitmap drawGifsOnBitmap(Bitmap bitmap, float qRate, int pos) {
		Bitmap resultBitmap = null;
		if (bitmap == null || bitmap.isRecycled()) {
			resultBitmap = bitmap;
		} else {
			resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(resultBitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			List<GifAnimationItem> beans = editContainer.getBeans();
			for (int i = 0; i < beans.size(); i++) {
				GifAnimationItem item = beans.get(i);
				int fStart = item.getStartTime();
				int fEnd = item.getEndTime();
				if (pos >= fStart && pos <= fEnd) {
					PointF curPoint = item.getPointAt(pos);
					if (curPoint != null) {
						canvas.save();
						canvas.scale(qRate, qRate);
						// The frame index comes from the milliseconds since the bean started,
						// wrapped by frame count. Example: pos 1250, start 1000 and 12 frames give
						// 250 % 12 = 10.
						int index = (pos - fStart) % item.getFrameCount();
						Bitmap frameBitmap = item.getFrame(index);
						Matrix matrix = new Matrix();
						// Converts preview pixels to video pixels. getSizePercent() is applied as a
						// percentage on top of that.
						float scaleX = (float) videoWidth / previewWidth;
						float scaleY = (float) videoHeight / previewHeight;
						matrix.postScale(scaleX * item.getSizePercent() / 100f, scaleY * item.getSizePercent() / 100f);
						// The translation is the top-left in video pixels, so the frame's centre
						// lands on the recorded point.
						matrix.postTranslate(convertX(curPoint.x, frameBitmap.getWidth(), item.getSizePercent() / 100f),
								convertY(curPoint.y, frameBitmap.getHeight(), item.getSizePercent() / 100f));
						canvas.drawBitmap(frameBitmap, matrix, paint);
						canvas.restore();
					}
				}
			}
		}

		return resultBitmap;
	}

	public Bitmap drawGifFrame(Bitmap bitmap, float qRate, int pos) {
		return drawGifsOnBitmap(bitmap, qRate, pos);
	}

	/**
	 * Turns a centre x in this view into a left edge in video pixels. It subtracts half the scaled
	 * frame width and the surface view's offset, then scales. Example: x 500, w 200, ratio 0.5,
	 * offset 118 and preview 844 wide over 1080 give (500-50-118)/844*1080, about 424.8.
	 */
	private float convertX(float x, int w, float ratio) {
		GatedLogger.debug("rateLogX", "centerX " + x);
		float result = (x - (w / 2f * ratio) - glSurfaceView.getX()) / previewWidth * videoWidth;
		GatedLogger.debug("rateLogX", "result " + result);
		return result;
	}

	/**
	 * Same mapping as convertX on the vertical axis, using the surface view's y offset and the
	 * preview and video heights.
	 */
	private float convertY(float y, int h, float ratio) {
		GatedLogger.debug("rateLogY", "centerY " + y);
		float result = (y - (h / 2f * ratio) - glSurfaceView.getY()) / previewHeight * videoHeight;
		GatedLogger.debug("rateLogY", "result " + result);
		return result;
	}

	/**
	 * Marks the video ended, so the next touch closes the last bean.
	 */
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			if (videoChangeListener != null) {
				videoChangeListener.onVideoCompleted();
				if (editContainer != null) {
					editContainer.pauseAnimatedBeans();
				}
			}
			ToastUtils.showToast(AppContext.getAppContext().getString(R.string.video_reached_end));

			playState = STATE_ENDED;
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		GatedLogger.debug("gifDebug", "onDetachedFromWindow()");
		// The player and edit container are released and set to null here; only a new surface
		// callback creates another player.
		handler.removeCallbacksAndMessages(null);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (editContainer != null) {
			editContainer.release();
			editContainer = null;
		}
	}

	public void setCurGifSourceBean(MagicGifInfo sourceBean) {
		this.gifSource = sourceBean;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public void setOnVideoChangeListener(OnVideoChangeListener videoChangeListener) {
		this.videoChangeListener = videoChangeListener;
	}

	/**
	 * Only STATE_ENDED is ever tested, in onTouchEvent; the other values just mean the video has
	 * not ended.
	 */
	private final int STATE_PLAYING = 0, STATE_PAUSED = 1, STATE_ENDED = 2;
	private int playState = STATE_PLAYING;

	public void resumePlayback() {
		playState = STATE_PLAYING;
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (editContainer != null) {
			editContainer.resumeAnimatedBeans();
		}
	}

	public void play() {
		resumePlayback();
	}

	public void pausePlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		if (editContainer != null) {
			editContainer.pauseAnimatedBeans();
		}
	}

	public void pause() {
		pausePlayback();
	}

	/**
	 * Seeks the player to the given position.
	 *
	 * @param i         the time to seek, in millisecond.
	 * @param render    whether the seek is performed at all.
	 * @param isEndTime whether the position is the end of the video.
	 */
	public void seek(int i, boolean render, boolean isEndTime) {
		if (!render) {
			return;
		}
		if (isPlaying()) {
			pausePlayback();
		}
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(i);
		}
		// An end-time seek puts the view in the ended state, so touches close the last bean. Any
		// other seek leaves playback paused but allows new stickers and forces a redraw at the new
		// spot.
		if (isEndTime) {
			playState = STATE_ENDED;
			if (editContainer != null) {
				editContainer.pauseAnimatedBeans();
			}
			ToastUtils.showToast(AppContext.getAppContext().getString(R.string.video_reached_end));
		} else {
			playState = STATE_PLAYING;
			if (editContainer != null) {
				editContainer.requestForceRedraw();
			}
		}
	}

	public void seekTo(int i, boolean render, boolean isEndTime) {
		seek(i, render, isEndTime);
	}

	public interface OnVideoChangeListener {
		public void onVideoCompleted();

		public void onVideoPaused();

		public void onVideoProgress();
	}

	/**
	 * 0 when no player exists yet or after detach.
	 */
	public long getMediaCurrentPosition() {
		return mediaPlayer == null ? 0L : mediaPlayer.getCurrentPosition();
	}

	public boolean isPlaying() {
		if (mediaPlayer == null) {
			return false;
		}
		return mediaPlayer.isPlaying();
	}

	public void setDuration(Long duration) {
	}

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	public void setOnStepChangeListener(OnStepChangeListener stepChangeListener) {
		this.stepChangeListener = stepChangeListener;
	}

	public interface OnStepChangeListener {
		public void onStepChanged(int currentStep);
	}

	public void setZoomSize(int size) {
		zoomSize = (int) (size * 2.5f);
	}

	/**
	 * Shows or hides a centred, looping preview of the chosen GIF while a size control is dragged.
	 * Touch editing is off while it shows. It is built once, on the first show, and later calls
	 * only resize it. Hiding removes and releases it.
	 */
	public void showGifImage(boolean show, int progress) {
		touchEnabled = !show;
		// Example: progress 40 gives 100 percent, so the preview is defaultGifSize (160dp) on each
		// side.
		int sizePercentage = (int) (progress * 2.5f);
		if (show) {
			if (gifImageView == null) {
				gifImageView = new MagicGifImageView(getContext());
				List<String> imageRes = new ArrayList<>();

				// With no source there is nothing to load, so the new view is dropped before
				// anything is started.
				if (gifSource == null) {
					gifImageView = null;
					return;
				}
				Bitmap bitmap = null;
				if (TextUtils.isEmpty(gifSource.getUrl())) {
					// There is one frame per status count. Local frames are named
					// fileName/filePath + i + ".png"; otherwise they are drawable names filePath +
					// i in the package given by getUrl. Both loaders get 40 as their timing
					// argument.
					for (int i = 0; i < gifSource.getStatus(); i++) {// 创建表情文件名
						imageRes.add(gifSource.getFileName() + File.separator + gifSource.getFilePath() + i + ".png");
					}
					gifImageView.loadFromFiles(imageRes, 40);
					// The first frame is decoded only to check that the frames can be read; when
					// it is null, the loader is released and nothing is shown.
					bitmap = BitmapFactory.decodeFile(imageRes.get(0));
				} else {
					for (int i = 0; i < gifSource.getStatus(); i++) {// 创建表情文件名
						imageRes.add(gifSource.getFilePath() + i);
					}
					gifImageView.loadFromResources(getResources(), imageRes, 40, gifSource.getUrl());
					BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(getResources().getIdentifier(imageRes.get(0), "drawable", gifSource.getUrl()));
					bitmap = drawable.getBitmap();
				}

				if (bitmap == null) {
					gifImageView.release();
					gifImageView = null;
					return;
				}
				gifWidth = defaultGifSize;
				gifHeight = defaultGifSize;

				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				addView(gifImageView, params);
				// Only the file-decoded bitmap is recycled; the resource bitmap belongs to its
				// drawable and is left alone.
				if (TextUtils.isEmpty(gifSource.getUrl()) && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			int[] dimensions = new int[] {gifWidth, gifHeight};
			int width = dimensions[0] * sizePercentage / 100;
			int height = dimensions[1] * sizePercentage / 100;
			ViewGroup.LayoutParams lp = gifImageView.getLayoutParams();
			lp.height = height;
			lp.width = width;
			gifImageView.setLayoutParams(lp);
			// Guards against adding the view a second time after the first show.
			if (indexOfChild(gifImageView) == -1) {
				addView(gifImageView);
			}
		} else {
			if (gifImageView != null) {
				removeView(gifImageView);
				gifImageView.release();
				gifImageView = null;
			}
		}
	}

	public void showZoomPreview(boolean show, int progress) {
		showGifImage(show, progress);
	}

	/**
	 * Confirms an undo: the last bean is removed from both containers, and the preview container
	 * gives way to the edit container. It needs showLastBeanPreview to have created the preview
	 * container first. The listener gets the reduced bean count.
	 */
	public void restoreEditView() {
		editContainer.pauseAnimatedBeans();
		editContainer.removeLastBean();
		previewContainer.pauseAnimatedBeans();
		previewContainer.removeLastBean();
		touchEnabled = true;
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		previewContainer.setVisibility(View.GONE);
		removeView(previewContainer);
		editContainer.setVisibility(View.VISIBLE);
		if (stepChangeListener != null) {
			stepChangeListener.onStepChanged(editContainer.getBeans().size());
		}
	}

	public void confirmUndo() {
		restoreEditView();
	}

	/**
	 * Needs at least one bean. It plays the last bean from its start in a preview container that
	 * draws only that bean, and onFrameAvailable loops its time span. Removing before adding keeps
	 * the container on top and never added twice.
	 */
	public void showLastBeanPreview() {
		touchEnabled = false;
		GifAnimationItem lastBean = editContainer.getBeans().getLast();
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(lastBean.getStartTime());
			mediaPlayer.start();
		}
		editContainer.setVisibility(View.GONE);
		editContainer.pauseAnimatedBeans();
		if (previewContainer == null) {
			previewContainer = new GifContainerView(getContext());
			previewContainer.setOnlyDrawLast(true);
		}
		previewContainer.setVisibility(View.VISIBLE);
		previewContainer.resumeAnimatedBeans();
		removeView(previewContainer);
		addView(previewContainer);
		previewContainer.setMediaPlayerPosition(lastBean.getStartTime());
		previewContainer.addExistingBean(lastBean);
	}

	public void startUndo() {
		showLastBeanPreview();
	}

	public int getLastStartTime() {
		return editContainer.getBeans().getLast().getStartTime();
	}

	/**
	 * Leaves the preview as restoreEditView does but keeps the last bean, so nothing is undone.
	 */
	public void resetPreview() {
		touchEnabled = true;
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		previewContainer.setVisibility(View.GONE);
		previewContainer.pauseAnimatedBeans();
		removeView(previewContainer);
		editContainer.setVisibility(View.VISIBLE);
		editContainer.pauseAnimatedBeans();

	}

	public void cancelUndo() {
		resetPreview();
	}

	public GifContainerView getGifContainerView() {
		return editContainer;
	}
}
