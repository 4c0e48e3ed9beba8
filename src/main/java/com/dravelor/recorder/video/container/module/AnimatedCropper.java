/*
 * An animated sticker that plays a numbered frame sequence and keeps a rectangle, with six drag
 * handles, where that animation sits on screen. The constructor builds two frame players over the
 * same list of frames, scales the first frame's size to fit half the screen width, centres the
 * rectangle in the given bounds and starts playback. The playing player pushes each new frame
 * through onFrameAvailable, which forwards it to the registered listener. Moves, scales,
 * rotations, edge drags and matrix adjustments all rewrite cropRect and then realign the handle
 * squares to it. The rotation angle is stored apart from cropRect and is read by getRotateMatrix
 * and the four edge-drag methods.
 */
package com.dravelor.recorder.video.container.module;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.utils.GeometryUtils;
import com.dravelor.recorder.utils.LinearFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AnimatedCropper implements Sticker, OnFrameAvailableListener {

    /**
     * Smallest width cropRect may take. scaleBy, adjustToMatrix and the four edge drags drop any
     * result narrower than this and leave the rectangle as it was.
     */
    public static final int minCropSize = AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.scale_smallest_size);

    /**
     * Widest cropRect allowed by scaleBy and adjustToMatrix, 1.5 times the screen width, so 1620
     * px on a 1080 px wide screen. The edge drags do not check this limit.
     */
    public static final float maxCropSize = DensityUtil.getScreenWidth() * 1.5f;

    /**
     * Half the side of every handle square. Each handle reaches buttonSize on each side of its
     * anchor point, so it is 2 × buttonSize across.
     */
    public static final int buttonSize = AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.image_edit_operation_button_size);

    private String directory;

    /**
     * Second player over the same frame names. It is never started; getPreviewFrame reads frames
     * from it by index, apart from the player that is running.
     */
    private FrameSequence thumbnails;

    /**
     * The player that startPlayback runs. Its frame size sets the initial image size, and it
     * delivers frames to onFrameAvailable.
     */
    private FrameSequence frames;

    /**
     * Latest frame. It is seeded from the player's current frame in the constructor and replaced
     * on every onFrameAvailable call.
     */
    private Bitmap bitmap;

    /**
     * Display width after fitToScreen, not the pixel width of the frames.
     */
    public int imageWidth;

    public int imageHeight;

    /**
     * Null until the first adjustToMatrix call. After that it holds the oldMatrix passed last
     * time, so the next call applies only the change since then.
     */
    private Matrix savedMatrix;

    /**
     * The sticker's unrotated rectangle in screen coordinates. Several methods replace the whole
     * object rather than edit it, so the getters return copies.
     */
    private RectF cropRect;

    /**
     * Size limit used by fitToScreen, half the screen width (540 px on a 1080 px screen).
     */
    private int maxImageWidth = DensityUtil.getScreenWidth() / 2;

    private int maxImageHeight = DensityUtil.getScreenWidth() / 2;

    /**
     * Snapshot of cropRect, updated by placeCropRect, translateBy and scaleBy but not by the edge
     * drags, setPosition, scaleInRect or adjustToMatrix. getBounds returns this object itself, not
     * a copy.
     */
    private RectF baseRect = new RectF();

    /**
     * Handle squares. Two sit on corners (bottom-right, top-left) and four on edge midpoints. All
     * are rebuilt by updateHandles.
     */
    private RectF handleBottomRight;

    private RectF handleTopLeft;

    private RectF handleLeft;

    private RectF handleTop;

    private RectF handleRight;

    private RectF handleBottom;

    /**
     * Told of each new frame; may be null. recycleBitmap clears it.
     */
    private FrameChangeListener listener;

    private boolean active;

    /**
     * Set to 1.0 in the constructor and not changed by any method of this class.
     */
    private float scaleX;

    private float scaleY;

    /**
     * Running sum of every rotateBy angle before snapping. Because snapping is applied on top of
     * this sum, a slow drag can leave a snap zone again.
     */
    private float rawRotation;

    /**
     * Snapped angle in degrees that callers see through getRotation.
     */
    private float rotation;

    /**
     * One reused instance. getRotateMatrix rebuilds it on each call, so all callers hold the same
     * object.
     */
    private Matrix rotateMatrix;

    public AnimatedCropper(RectF bounds, String directory, String baseName,
                           int count, String pkg) {
        this.directory = directory;
        this.rotation = 0f;
        this.rawRotation = 0;
        this.rotateMatrix = new Matrix();
        this.cropRect = new RectF();
        this.handleBottomRight = new RectF();
        this.handleTopLeft = new RectF();
        this.handleLeft = new RectF();
        this.handleTop = new RectF();
        this.handleRight = new RectF();
        this.handleBottom = new RectF();
        this.active = false;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;

        // A non-empty pkg means the frames are resource names in that package; otherwise they are
        // numbered PNG files in directory. For example, baseName "f" and count 3 give "f0", "f1",
        // "f2", or directory/f0.png and so on.
        boolean raw = !TextUtils.isEmpty(pkg);

        List<String> frames = new ArrayList<>();
        if (raw) {
            for (int i = 0; i < count; i++) {
                frames.add(baseName + i);
            }

            // Both players get the same list; only this.frames is started later.
            this.frames = new ImageSeriesPlayer(AppContext.getAppContext()
                    .getResources(), frames, 40, pkg);
            this.thumbnails = new ImageSeriesPlayer(AppContext.getAppContext()
                    .getResources(), frames, 40, pkg);

        } else {
            for (int i = 0; i < count; i++) {
                frames.add(directory + File.separator + baseName + i + ".png");
            }

            this.frames = new ImageSeriesPlayer(frames, 40);
            this.thumbnails = new ImageSeriesPlayer(frames, 40);
        }

        // Seeds bitmap and the size from the player so that a frame exists before the first
        // callback arrives.
        this.bitmap = this.frames.getCurrentFrame();
        this.imageWidth = this.frames.getWidth();
        this.imageHeight = this.frames.getHeight();

        // Must run before placeCropRect, which centres the scaled size rather than the raw frame
        // size.
        fitToScreen();

        placeCropRect(bounds);

        // Starts last, after the rectangle and handles exist, so frame callbacks see a complete
        // sticker.
        startPlayback();
    }

    /**
     * Shrinks the image size, keeping its aspect ratio, when one side exceeds the limit; smaller
     * images keep their size. With a 540 px limit, a 1080×720 frame becomes 540×360, and a
     * 400×1000 frame becomes 216×540. The 1.0f forces float division before the result is cut to
     * an int.
     */
    private void fitToScreen() {
        if (imageWidth > maxImageWidth) {
            imageHeight = (int) (maxImageWidth * imageHeight * 1.0f / imageWidth);
            imageWidth = maxImageWidth;
        } else if (imageHeight > maxImageWidth) {
            imageWidth = (int) (maxImageHeight * imageWidth * 1.0f / imageHeight);
            imageHeight = maxImageHeight;
        }
    }

    /**
     * Centres an imageWidth × imageHeight rectangle in bounds. With bounds 0,0,1080,1920 and a
     * 540×360 image, the padding is 270 and 780, giving 270,780,810,1140. An image larger than
     * bounds gives negative padding and a rectangle reaching past them.
     */
    private void placeCropRect(RectF bounds) {
        float paddingX = (bounds.width() - imageWidth) / 2.0f;
        float paddingY = (bounds.height() - imageHeight) / 2.0f;

        this.cropRect.left = bounds.left + paddingX;
        this.cropRect.top = bounds.top + paddingY;
        this.cropRect.right = bounds.right - paddingX;
        this.cropRect.bottom = bounds.bottom - paddingY;
        // The starting rectangle also becomes baseRect, which getBounds reports.
        this.baseRect.set(cropRect);

        updateHandles();
    }

    /**
     * Player callback for each new frame: stores it so getBitmap returns it, then notifies the
     * listener if one is set.
     */
    @Override
    public void onFrameAvailable(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (listener != null) {
            listener.onBitmapUpdated();
        }
    }

    public void setListener(FrameChangeListener listener) {
        this.listener = listener;
    }

    public void setFrameChangeListener(FrameChangeListener listener) {
        setListener(listener);
    }

    /**
     * Rebuilds every handle as a square centred on a corner or edge midpoint of cropRect. Call it
     * after any change to cropRect, or the handles stay at the old place. translateBy shifts the
     * squares directly instead.
     */
    private void updateHandles() {
        handleBottomRight.left = cropRect.right - buttonSize;
        handleBottomRight.top = cropRect.bottom - buttonSize;
        handleBottomRight.right = cropRect.right + buttonSize;
        handleBottomRight.bottom = cropRect.bottom + buttonSize;

        handleTopLeft.left = cropRect.left - buttonSize;
        handleTopLeft.top = cropRect.top - buttonSize;
        handleTopLeft.right = cropRect.left + buttonSize;
        handleTopLeft.bottom = cropRect.top + buttonSize;

        handleLeft.left = cropRect.left - buttonSize;
        handleLeft.top = (cropRect.top + cropRect.bottom) / 2.0f - buttonSize;
        handleLeft.right = cropRect.left + buttonSize;
        handleLeft.bottom = (cropRect.top + cropRect.bottom) / 2.0f + buttonSize;

        handleRight.left = cropRect.right - buttonSize;
        handleRight.top = (cropRect.top + cropRect.bottom) / 2.0f - buttonSize;
        handleRight.right = cropRect.right + buttonSize;
        handleRight.bottom = (cropRect.top + cropRect.bottom) / 2.0f + buttonSize;

        handleTop.left = (cropRect.left + cropRect.right) / 2.0f - buttonSize;
        handleTop.top = cropRect.top - buttonSize;
        handleTop.right = (cropRect.left + cropRect.right) / 2.0f + buttonSize;
        handleTop.bottom = cropRect.top + buttonSize;

        handleBottom.left = (cropRect.left + cropRect.right) / 2.0f - buttonSize;
        handleBottom.top = cropRect.bottom - buttonSize;
        handleBottom.right = (cropRect.left + cropRect.right) / 2.0f + buttonSize;
        handleBottom.bottom = cropRect.bottom + buttonSize;
    }

    /**
     * Returns the player's getDuration value, or 1 when there is no player.
     */
    public int getFrameCount() {
        if (frames != null) {
            return frames.getDuration();
        }
        return 1;
    }

    public int getDuration() {
        return getFrameCount();
    }

    /**
     * Frame count divided by duration in seconds. For 25 frames over 1000 ms this gives 25. A zero
     * duration gives infinity in double arithmetic (NaN if the count is also 0), which the cast
     * keeps as a float.
     */
    public float getFrameRate() {
        if (frames != null) {
            return (float) (frames.getFrameCount() / (frames.getDuration() * 1.0 / 1000));
        }
        return 0f;
    }

    public float getFrame() {
        return getFrameRate();
    }

    /**
     * Reads from the unstarted thumbnails player, so the playing player's position is untouched.
     */
    public Bitmap getPreviewFrame(int index) {
        return thumbnails.getFrameAt(index);
    }

    public Bitmap getFrame(int index) {
        return getPreviewFrame(index);
    }

    /**
     * The listener is registered before start so the first delivered frame reaches
     * onFrameAvailable. The loop limit is set to 65535.
     */
    public void startPlayback() {
        if (frames != null) {
            frames.setLoopLimit(65535);
            frames.setFrameListener(this);
            frames.start();
        }
    }

    /**
     * Resets the player and detaches this object as listener, so no further frames arrive. bitmap
     * keeps the last frame it received.
     */
    public void stopPlayback() {
        if (frames != null) {
            frames.reset();
            frames.setFrameListener(null);
        }
    }

    /**
     * Returns a copy, so callers cannot change cropRect through it.
     */
    @Override
    public RectF getExtraBounds2() {
        return new RectF(cropRect);
    }

    public RectF getRect() {
        return getExtraBounds2();
    }

    @Override
    public RectF getBottomRightHandle() {
        return new RectF(handleBottomRight);
    }

    /**
     * This sticker has no extra handle.
     */
    @Override
    public RectF getExtraHandle() {
        return null;
    }

    @Override
    public RectF getTopLeftHandle() {
        return new RectF(handleTopLeft);
    }

    @Override
    public RectF getLeftHandle() {
        return new RectF(handleLeft);
    }

    @Override
    public RectF getRightHandle() {
        return new RectF(handleRight);
    }

    @Override
    public RectF getTopHandle() {
        return new RectF(handleTop);
    }

    @Override
    public RectF getBottomHandle() {
        return new RectF(handleBottom);
    }

    @Override
    public boolean isSelected() {
        return active;
    }

    @Override
    public void setSelected(boolean selected) {
        this.active = selected;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getCurrentBitmap() {
        return getBitmap();
    }

    /**
     * Rotates by the negative of rotation about the rectangle's centre. The shared rotateMatrix is
     * overwritten on each call.
     */
    @Override
    public Matrix getRotateMatrix() {
        rotateMatrix.setRotate(-rotation, cropRect.centerX(), cropRect.centerY());
        return rotateMatrix;
    }

    /**
     * Turns a drag from one point to another into a scale and a rotation about the rectangle's
     * centre. The scale ratio is the distance from the centre to the new point divided by its
     * distance to the old point: dragging from 100 px to 200 px right of the centre gives 2. Each
     * angle is measured against a horizontal ray from the centre and negated in the quadrants
     * GeometryUtils.quadrant numbers 1 and 2, giving a signed angle; the turn is the difference.
     * If the start point is the centre, the ratio is infinite or NaN and scaleBy keeps the
     * rectangle, but the rotation still applies.
     */
    @Override
    public void rotateAroundPoints(float fromX, float fromY, float toX, float toY) {
        float cX = cropRect.centerX();
        float cY = cropRect.centerY();

        float fromDx = fromX - cX;
        float fromDy = fromY - cY;
        float toDx = toX - cX;
        float toDy = toY - cY;

        float ratio = (float) (Math.sqrt(toDx * toDx + toDy * toDy) /
                Math.sqrt(fromDx * fromDx + fromDy * fromDy));

        double angle1 = GeometryUtils.angleBetween(cX, cY, fromX, fromY,
                cX + 1, cY);
        double angle2 = GeometryUtils.angleBetween(cX, cY, toX, toY,
                cX + 1, cY);

        int quadrant = GeometryUtils.quadrant(fromDx, fromDy);
        if (quadrant == 1 || quadrant == 2) {
            angle1 = -angle1;
        }

        quadrant = GeometryUtils.quadrant(toDx, toDy);
        if (quadrant == 1 || quadrant == 2) {
            angle2 = -angle2;
        }

        double angle = angle2 - angle1;
        // Scaling and rotating are separate: scaleBy can refuse the ratio while rotateBy still
        // applies the angle.
        scaleBy(ratio);
        rotateBy((float) angle);
    }

    // Moves the left edge by the given offset, taking the current rotation into account.
    @Override
    public void setSkewX(float offset) {
        // Rotates the four corners about the centre to their screen positions, shifts the left
        // pair, then rotates the corners back. At rotation 0 with left 100, right 300 and offset
        // −20, the top edge is horizontal, both left corners move to x = 80, and the rectangle
        // becomes 80..300.
        float[] leftTop = new float[]{cropRect.left, cropRect.top};
        float[] rightTop = new float[]{cropRect.right, cropRect.top};
        float[] leftBottom = new float[]{cropRect.left, cropRect.bottom};
        float[] rightBottom = new float[]{cropRect.right, cropRect.bottom};
        float[] transformedLeftTop = new float[2];
        float[] transformedRightTop = new float[2];
        float[] transformedLeftBottom = new float[2];
        float[] transformedRightBottom = new float[2];

        Matrix matrix = new Matrix();
        matrix.postRotate(getRotation(), cropRect.centerX(), cropRect.centerY());
        matrix.mapPoints(transformedLeftTop, leftTop);
        matrix.mapPoints(transformedRightTop, rightTop);
        matrix.mapPoints(transformedLeftBottom, leftBottom);
        matrix.mapPoints(transformedRightBottom, rightBottom);

        // The y values are negated so the line uses an upward y axis, as in ordinary slope maths.
        LinearFunction topEdge = new LinearFunction(transformedLeftTop[0],
                -transformedLeftTop[1],
                transformedRightTop[0],
                -transformedRightTop[1]);

        double moveX, moveY;
        // Axis-aligned edges take the offset directly, without the angle calculation.
        if (topEdge.isHorizontal()) {
            moveX = offset;
            moveY = 0;
        } else if (topEdge.isVertical()) {
            moveX = 0;
            moveY = offset;
        } else {
            // For a slanted edge, the shift is made from the cosine and sine of the edge angle
            // folded into 0–90 degrees. The signs depend on which 90-degree range the angle falls
            // in.
            int quadrant = GeometryUtils.quadrant(transformedLeftTop[0] - transformedRightTop[0],
                    transformedLeftTop[1] - transformedRightTop[1]);
            double degree = GeometryUtils.getRotationDegrees(topEdge, quadrant);
            if (degree < 90) {
                double radian = Math.toRadians(degree);
                if (offset < 0) {
                    moveX = -offset * Math.cos(radian);
                    moveY = offset * Math.sin(radian);
                } else {
                    moveX = -offset * Math.cos(radian);
                    moveY = offset * Math.sin(radian);
                }
            } else if (degree < 180) {
                double radian = Math.toRadians(180 - degree);
                if (offset < 0) {
                    moveX = offset * Math.cos(radian);
                    moveY = offset * Math.sin(radian);
                } else {
                    moveX = offset * Math.cos(radian);
                    moveY = offset * Math.sin(radian);
                }
            } else if (degree < 270) {
                double radian = Math.toRadians(270 - degree);
                if (offset < 0) {
                    moveX = offset * Math.sin(radian);
                    moveY = -offset * Math.cos(radian);
                } else {
                    moveX = offset * Math.sin(radian);
                    moveY = -offset * Math.cos(radian);
                }
            } else {
                double radian = Math.toRadians(360 - degree);
                if (offset < 0) {
                    moveX = -offset * Math.cos(radian);
                    moveY = -offset * Math.sin(radian);
                } else {
                    moveX = -offset * Math.cos(radian);
                    moveY = -offset * Math.sin(radian);
                }
            }
        }

        float[] tempLeftTop = new float[2];
        float[] tempLeftBottom = new float[2];
        tempLeftTop[0] = transformedLeftTop[0] + (float) moveX;
        tempLeftTop[1] = transformedLeftTop[1] + (float) moveY;
        tempLeftBottom[0] = transformedLeftBottom[0] + (float) moveX;
        tempLeftBottom[1] = transformedLeftBottom[1] + (float) moveY;

        // Bounding box of the shifted corners. Its centre is the pivot for rotating back, so the
        // rectangle's centre can move with the drag.
        RectF bounds = GeometryUtils.unionBounds(tempLeftTop,
                tempLeftBottom, transformedRightTop, transformedRightBottom);

        matrix.reset();
        matrix.postRotate(-getRotation(), bounds.centerX(), bounds.centerY());
        matrix.mapPoints(tempLeftTop);
        matrix.mapPoints(tempLeftBottom);
        matrix.mapPoints(transformedRightTop);
        matrix.mapPoints(transformedRightBottom);

        bounds = GeometryUtils.unionBounds(tempLeftTop, tempLeftBottom,
                transformedRightTop, transformedRightBottom);
        // Accepted only if the width reaches minCropSize; height is not checked. Left is then
        // limited to be no greater than right, and the handles are rebuilt.
        if (bounds.width() >= minCropSize) {
            this.cropRect = new RectF(bounds);
            cropRect.left = Math.min(cropRect.left, cropRect.right);
            updateHandles();
        }
    }

    // Moves the right edge by the given offset, taking the current rotation into account.
    @Override
    public void setSkewY(float offset) {
        // Same steps as setSkewX, but the right pair of corners moves. The angle is taken from the
        // left-to-right direction and the signs are mirrored. At rotation 0, offset 20 moves the
        // right edge from 300 to 320.
        float[] leftTop = new float[]{cropRect.left, cropRect.top};
        float[] rightTop = new float[]{cropRect.right, cropRect.top};
        float[] leftBottom = new float[]{cropRect.left, cropRect.bottom};
        float[] rightBottom = new float[]{cropRect.right, cropRect.bottom};
        float[] transformedLeftTop = new float[2];
        float[] transformedRightTop = new float[2];
        float[] transformedLeftBottom = new float[2];
        float[] transformedRightBottom = new float[2];

        Matrix matrix = new Matrix();
        matrix.postRotate(getRotation(), cropRect.centerX(), cropRect.centerY());
        matrix.mapPoints(transformedLeftTop, leftTop);
        matrix.mapPoints(transformedRightTop, rightTop);
        matrix.mapPoints(transformedLeftBottom, leftBottom);
        matrix.mapPoints(transformedRightBottom, rightBottom);

        LinearFunction topEdge = new LinearFunction(transformedLeftTop[0],
                -transformedLeftTop[1],
                transformedRightTop[0],
                -transformedRightTop[1]);

        double moveX, moveY;
        if (topEdge.isHorizontal()) {
            moveX = offset;
            moveY = 0;
        } else if (topEdge.isVertical()) {
            moveX = 0;
            moveY = offset;
        } else {
            // The direction runs from left-top to right-top, the opposite of setSkewX, which
            // changes the angle that getRotationDegrees sees.
            int quadrant = GeometryUtils.quadrant(transformedRightTop[0] - transformedLeftTop[0],
                    transformedRightTop[1] - transformedLeftTop[1]);
            double degree = GeometryUtils.getRotationDegrees(topEdge, quadrant);
            if (degree < 90) {
                double radian = Math.toRadians(degree);
                if (offset < 0) {
                    moveX = offset * Math.cos(radian);
                    moveY = -offset * Math.sin(radian);
                } else {
                    moveX = offset * Math.cos(radian);
                    moveY = -offset * Math.sin(radian);
                }
            } else if (degree < 180) {
                double radian = Math.toRadians(180 - degree);
                if (offset < 0) {
                    moveX = -offset * Math.cos(radian);
                    moveY = -offset * Math.sin(radian);
                } else {
                    moveX = -offset * Math.cos(radian);
                    moveY = -offset * Math.sin(radian);
                }
            } else if (degree < 270) {
                double radian = Math.toRadians(270 - degree);
                if (offset < 0) {
                    moveX = -offset * Math.sin(radian);
                    moveY = offset * Math.cos(radian);
                } else {
                    moveX = -offset * Math.sin(radian);
                    moveY = offset * Math.cos(radian);
                }
            } else {
                double radian = Math.toRadians(360 - degree);
                if (offset < 0) {
                    moveX = offset * Math.cos(radian);
                    moveY = offset * Math.sin(radian);
                } else {
                    moveX = offset * Math.cos(radian);
                    moveY = offset * Math.sin(radian);
                }
            }
        }

        float[] tempRightTop = new float[2];
        float[] tempRightBottom = new float[2];
        tempRightTop[0] = transformedRightTop[0] + (float) moveX;
        tempRightTop[1] = transformedRightTop[1] + (float) moveY;
        tempRightBottom[0] = transformedRightBottom[0] + (float) moveX;
        tempRightBottom[1] = transformedRightBottom[1] + (float) moveY;

        RectF bounds = GeometryUtils.unionBounds(transformedLeftTop,
                transformedLeftBottom, tempRightTop, tempRightBottom);

        matrix.reset();
        matrix.postRotate(-getRotation(), bounds.centerX(), bounds.centerY());
        matrix.mapPoints(transformedLeftTop);
        matrix.mapPoints(transformedLeftBottom);
        matrix.mapPoints(tempRightTop);
        matrix.mapPoints(tempRightBottom);

        bounds = GeometryUtils.unionBounds(transformedLeftTop, transformedLeftBottom,
                tempRightTop, tempRightBottom);
        // Same rule as the other drags: only the width is checked against minCropSize.
        if (bounds.width() >= minCropSize) {
            this.cropRect = new RectF(bounds);
            cropRect.left = Math.min(cropRect.left, cropRect.right);
            updateHandles();
        }
    }

    // Moves the top edge by the given offset, taking the current rotation into account.
    @Override
    public void setPerspective(float offset) {
        // Same steps, but the line runs along the left side and the top pair of corners moves. At
        // rotation 0 that side is vertical, so the shift is purely in y: top 100 with offset −20
        // becomes 80.
        float[] leftTop = new float[]{cropRect.left, cropRect.top};
        float[] rightTop = new float[]{cropRect.right, cropRect.top};
        float[] leftBottom = new float[]{cropRect.left, cropRect.bottom};
        float[] rightBottom = new float[]{cropRect.right, cropRect.bottom};
        float[] transformedLeftTop = new float[2];
        float[] transformedRightTop = new float[2];
        float[] transformedLeftBottom = new float[2];
        float[] transformedRightBottom = new float[2];

        Matrix matrix = new Matrix();
        matrix.postRotate(getRotation(), cropRect.centerX(), cropRect.centerY());
        matrix.mapPoints(transformedLeftTop, leftTop);
        matrix.mapPoints(transformedRightTop, rightTop);
        matrix.mapPoints(transformedLeftBottom, leftBottom);
        matrix.mapPoints(transformedRightBottom, rightBottom);

        LinearFunction topEdge = new LinearFunction(transformedLeftTop[0],
                -transformedLeftTop[1],
                transformedLeftBottom[0],
                -transformedLeftBottom[1]);

        double moveX, moveY;
        if (topEdge.isHorizontal()) {
            moveX = offset;
            moveY = 0;
        } else if (topEdge.isVertical()) {
            moveX = 0;
            moveY = offset;
        } else {
            int quadrant = GeometryUtils.quadrant(transformedLeftTop[0] - transformedLeftBottom[0],
                    transformedLeftTop[1] - transformedLeftBottom[1]);
            double degree = GeometryUtils.getRotationDegrees(topEdge, quadrant);
            if (degree < 90) {
                double radian = Math.toRadians(degree);
                if (offset < 0) {
                    moveX = -offset * Math.cos(radian);
                    moveY = offset * Math.sin(radian);
                } else {
                    moveX = -offset * Math.cos(radian);
                    moveY = offset * Math.sin(radian);
                }
            } else if (degree < 180) {
                double radian = Math.toRadians(180 - degree);
                if (offset < 0) {
                    moveX = offset * Math.cos(radian);
                    moveY = offset * Math.sin(radian);
                } else {
                    moveX = offset * Math.cos(radian);
                    moveY = offset * Math.sin(radian);
                }
            } else if (degree < 270) {
                double radian = Math.toRadians(270 - degree);
                if (offset < 0) {
                    moveX = offset * Math.sin(radian);
                    moveY = -offset * Math.cos(radian);
                } else {
                    moveX = offset * Math.sin(radian);
                    moveY = -offset * Math.cos(radian);
                }
            } else {
                double radian = Math.toRadians(360 - degree);
                if (offset < 0) {
                    moveX = -offset * Math.cos(radian);
                    moveY = -offset * Math.sin(radian);
                } else {
                    moveX = -offset * Math.cos(radian);
                    moveY = -offset * Math.sin(radian);
                }
            }
        }

        float[] tempLeftTop = new float[2];
        float[] tempRightTop = new float[2];
        tempLeftTop[0] = transformedLeftTop[0] + (float) moveX;
        tempLeftTop[1] = transformedLeftTop[1] + (float) moveY;
        tempRightTop[0] = transformedRightTop[0] + (float) moveX;
        tempRightTop[1] = transformedRightTop[1] + (float) moveY;

        // The bottom corners stay fixed; only the shifted top corners change the box.
        RectF bounds = GeometryUtils.unionBounds(tempLeftTop,
                transformedLeftBottom, tempRightTop, transformedRightBottom);

        matrix.reset();
        matrix.postRotate(-getRotation(), bounds.centerX(), bounds.centerY());
        matrix.mapPoints(tempLeftTop);
        matrix.mapPoints(transformedLeftBottom);
        matrix.mapPoints(tempRightTop);
        matrix.mapPoints(transformedRightBottom);

        bounds = GeometryUtils.unionBounds(tempLeftTop, transformedLeftBottom,
                tempRightTop, transformedRightBottom);
        // Only the width is tested, so a vertical change is rejected only if it also makes the
        // rectangle narrower than minCropSize.
        if (bounds.width() >= minCropSize) {
            this.cropRect = new RectF(bounds);
            cropRect.left = Math.min(cropRect.left, cropRect.right);
            updateHandles();
        }
    }

    // Moves the bottom edge by the given offset, taking the current rotation into account.
    @Override
    public void setFlip(float offset) {
        // Same steps, with the line from the bottom-left to the top-left corner, and the bottom
        // pair of corners moves. At rotation 0 the shift is purely in y: bottom 300 with offset 20
        // becomes 320.
        float[] leftTop = new float[]{cropRect.left, cropRect.top};
        float[] rightTop = new float[]{cropRect.right, cropRect.top};
        float[] leftBottom = new float[]{cropRect.left, cropRect.bottom};
        float[] rightBottom = new float[]{cropRect.right, cropRect.bottom};
        float[] transformedLeftTop = new float[2];
        float[] transformedRightTop = new float[2];
        float[] transformedLeftBottom = new float[2];
        float[] transformedRightBottom = new float[2];

        Matrix matrix = new Matrix();
        matrix.postRotate(getRotation(), cropRect.centerX(), cropRect.centerY());
        matrix.mapPoints(transformedLeftTop, leftTop);
        matrix.mapPoints(transformedRightTop, rightTop);
        matrix.mapPoints(transformedLeftBottom, leftBottom);
        matrix.mapPoints(transformedRightBottom, rightBottom);

        LinearFunction topEdge = new LinearFunction(transformedLeftBottom[0],
                -transformedLeftBottom[1],
                transformedLeftTop[0],
                -transformedLeftTop[1]);

        double moveX, moveY;
        if (topEdge.isHorizontal()) {
            moveX = offset;
            moveY = 0;
        } else if (topEdge.isVertical()) {
            moveX = 0;
            moveY = offset;
        } else {
            int quadrant = GeometryUtils.quadrant(transformedLeftBottom[0] - transformedLeftTop[0],
                    transformedLeftBottom[1] - transformedLeftTop[1]);
            double degree = GeometryUtils.getRotationDegrees(topEdge, quadrant);
            if (degree < 90) {
                double radian = Math.toRadians(degree);
                if (offset < 0) {
                    moveX = offset * Math.cos(radian);
                    moveY = -offset * Math.sin(radian);
                } else {
                    moveX = offset * Math.cos(radian);
                    moveY = -offset * Math.sin(radian);
                }
            } else if (degree < 180) {
                double radian = Math.toRadians(180 - degree);
                if (offset < 0) {
                    moveX = -offset * Math.cos(radian);
                    moveY = -offset * Math.sin(radian);
                } else {
                    moveX = -offset * Math.cos(radian);
                    moveY = -offset * Math.sin(radian);
                }
            } else if (degree < 270) {
                double radian = Math.toRadians(270 - degree);
                if (offset < 0) {
                    moveX = -offset * Math.sin(radian);
                    moveY = offset * Math.cos(radian);
                } else {
                    moveX = -offset * Math.sin(radian);
                    moveY = offset * Math.cos(radian);
                }
            } else {
                double radian = Math.toRadians(360 - degree);
                if (offset < 0) {
                    moveX = offset * Math.cos(radian);
                    moveY = offset * Math.sin(radian);
                } else {
                    moveX = offset * Math.cos(radian);
                    moveY = offset * Math.sin(radian);
                }
            }
        }

        float[] tempLeftBottom = new float[2];
        float[] tempRightBottom = new float[2];
        tempLeftBottom[0] = transformedLeftBottom[0] + (float) moveX;
        tempLeftBottom[1] = transformedLeftBottom[1] + (float) moveY;
        tempRightBottom[0] = transformedRightBottom[0] + (float) moveX;
        tempRightBottom[1] = transformedRightBottom[1] + (float) moveY;

        // The top corners stay fixed; only the shifted bottom corners change the box.
        RectF bounds = GeometryUtils.unionBounds(transformedLeftTop, tempLeftBottom,
                transformedRightTop, tempRightBottom);

        matrix.reset();
        matrix.postRotate(-getRotation(), bounds.centerX(), bounds.centerY());
        matrix.mapPoints(transformedLeftTop);
        matrix.mapPoints(tempLeftBottom);
        matrix.mapPoints(transformedRightTop);
        matrix.mapPoints(tempRightBottom);

        bounds = GeometryUtils.unionBounds(transformedLeftTop, tempLeftBottom,
                transformedRightTop, tempRightBottom);
        if (bounds.width() >= minCropSize) {
            this.cropRect = new RectF(bounds);
            cropRect.left = Math.min(cropRect.left, cropRect.right);
            updateHandles();
        }
    }

    /**
     * This sticker never reports itself as locked.
     */
    @Override
    public boolean isLocked() {
        return false;
    }

    /**
     * Shifts the rectangle and every handle square by the same amount, which gives the same result
     * as rebuilding the handles. baseRect follows the new position.
     */
    @Override
    public void translateBy(float x, float y) {
        this.cropRect.offset(x, y);
        this.handleBottomRight.offset(x, y);
        this.handleTopLeft.offset(x, y);
        this.handleLeft.offset(x, y);
        this.handleRight.offset(x, y);
        this.handleTop.offset(x, y);
        this.handleBottom.offset(x, y);
        this.baseRect.set(cropRect);
    }

    /**
     * Copies bounds into cropRect, shifted back by the offsets: left 200 with offsetX 50 gives
     * 150. baseRect is not updated.
     */
    @Override
    public void setPosition(RectF bounds, float offsetX, float offsetY) {
        this.cropRect.left = bounds.left - offsetX;
        this.cropRect.right = bounds.right - offsetX;
        this.cropRect.top = bounds.top - offsetY;
        this.cropRect.bottom = bounds.bottom - offsetY;
        updateHandles();
    }

    /**
     * The scale pivot is cropRect's centre, but the rectangle mapped is containerRect. The result
     * is the container scaled about the sticker's old centre; with factor 1 cropRect becomes a
     * copy of containerRect. No size limits are checked.
     */
    @Override
    public void scaleInRect(RectF containerRect, float factor) {
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(factor, factor, this.cropRect.centerX(), this.cropRect.centerY());
        scaleMatrix.mapRect(this.cropRect, containerRect);
        updateHandles();
    }

    public void applyScale(RectF containerRect, float factor) {
        scaleInRect(containerRect, factor);
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public String getTag() {
        return null;
    }

    /**
     * Returns the live baseRect, so a caller that changes it changes the sticker's state.
     */
    @Override
    public RectF getBounds() {
        return baseRect;
    }

    /**
     * Scales about the centre. At 200 px wide, a ratio of 1.5 gives 300 px. A result outside
     * minCropSize..maxCropSize, including one from an infinite or NaN ratio, leaves cropRect, the
     * handles and baseRect as they were.
     */
    @Override
    public void scaleBy(float ratio) {
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratio, ratio, cropRect.centerX(), cropRect.centerY());
        RectF bounds = new RectF();
        scaleMatrix.mapRect(bounds, cropRect);
        if (bounds.width() >= minCropSize && bounds.width() <= maxCropSize) {
            cropRect = bounds;
            updateHandles();
            baseRect.set(cropRect);
        }
    }

    // Snaps the rotation to the nearest multiple of 90 degrees when it is within 3 degrees of it.
    @Override
    public void rotateBy(float degrees) {
        // Java's % keeps the sign of the dividend, so a negative rawRotation gives a negative
        // remainder. For example, 88 leaves 88 and snaps to 90; −1.5 snaps to 0; −88 snaps to −90;
        // 45 stays 45.
        rawRotation += degrees;
        float fixedRotation;
        float remainder = rawRotation % 90;
        if (Math.abs(remainder) >= 0 && Math.abs(remainder) < 3) {
            fixedRotation = rawRotation - remainder;
        } else if (Math.abs(remainder) > 87) {
            if (remainder > 0) {
                fixedRotation = rawRotation + 90 - remainder;
            } else {
                fixedRotation = rawRotation - 90 - remainder;
            }
        } else {
            fixedRotation = rawRotation;
        }
        rotation = fixedRotation;
    }

    @Override
    public void adjustToMatrix(RectF oldRect, RectF newRect, Matrix oldMatrix,
                               Matrix current, RectF canvasBounds) {
        // On the first call the change is built from the rectangles: a uniform scale by the
        // newRect/oldRect width ratio about oldRect's centre, then a move between their centres.
        // That is inverted and put before oldMatrix, and the result maps cropRect, moved into
        // canvas-local coordinates.
        if (savedMatrix == null) {
            RectF mappedRect = new RectF();
            RectF original = new RectF(cropRect);
            original.offset(-canvasBounds.left, -canvasBounds.top);
            // A local copy, so the caller's newRect is not offset.
            newRect = new RectF(newRect);
            newRect.offset(-canvasBounds.left, -canvasBounds.top);
            float scale = newRect.width() / oldRect.width();

            Matrix transform = new Matrix();
            transform.postScale(scale,
                    scale, oldRect.centerX(), oldRect.centerY());
            transform.postTranslate(newRect.centerX() - oldRect.centerX(),
                    newRect.centerY() - oldRect.centerY());
            transform.invert(transform);
            Matrix combined = new Matrix(oldMatrix);
            combined.preConcat(transform);
            combined.mapRect(mappedRect, original);
            // Only the width ratio and the centre shift of the mapped box are kept. For example,
            // 200 px mapped to 300 px gives a scale of 1.5, and any rotation in the matrices
            // reaches cropRect only through that box.
            scale = mappedRect.width() / original.width();
            float dx = mappedRect.centerX() - original.centerX();
            float dy = mappedRect.centerY() - original.centerY();
            // current is an output parameter: it is overwritten with the plain scale about the
            // rectangle's centre.
            current.reset();
            current.setScale(scale, scale, original.centerX(),
                    original.centerY());
            current.mapRect(mappedRect, original);
            // Returns the box to screen coordinates and then adds the centre shift found from the
            // full transform.
            mappedRect.offset(canvasBounds.left, canvasBounds.top);
            mappedRect.offset(dx, dy);

            // Out-of-range sizes keep the old rectangle, but savedMatrix is still recorded below,
            // so the next call measures from this matrix.
            if (mappedRect.width() >= minCropSize
                    && mappedRect.width() <= maxCropSize) {
                this.cropRect = mappedRect;
                updateHandles();
            }
            savedMatrix = new Matrix();
            savedMatrix.set(oldMatrix);
        } else {
            RectF mappedRect = new RectF();
            RectF original = new RectF(cropRect);
            original.offset(-canvasBounds.left, -canvasBounds.top);
            // Inverted in place so that oldMatrix × inverse(previous) maps by only the change
            // since the last call. The inversion does not persist, because savedMatrix is
            // overwritten with oldMatrix at the end.
            savedMatrix.invert(savedMatrix);
            Matrix transform = new Matrix(oldMatrix);
            transform.preConcat(savedMatrix);
            transform.mapRect(mappedRect, original);
            float scale = mappedRect.width() / original.width();
            float dx = mappedRect.centerX() - original.centerX();
            float dy = mappedRect.centerY() - original.centerY();

            current.reset();
            current.setScale(scale, scale, original.centerX(),
                    original.centerY());
            current.mapRect(mappedRect, original);
            mappedRect.offset(canvasBounds.left, canvasBounds.top);
            mappedRect.offset(dx, dy);
            if (mappedRect.width() >= minCropSize && mappedRect.width() <= maxCropSize) {
                this.cropRect = mappedRect;
                updateHandles();
            }
            savedMatrix.set(oldMatrix);
        }
    }

    @Override
    public float getScaleX() {
        return scaleX;
    }

    @Override
    public float getScaleY() {
        return scaleY;
    }

    /**
     * Recycles both players and drops the listener. Repeated calls skip players already recycled,
     * and bitmap still refers to the last frame.
     */
    @Override
    public void recycleBitmap() {
        if (frames != null && !frames.isRecycled()) {
            frames.recycle();
        }
        if (thumbnails != null && !thumbnails.isRecycled()) {
            thumbnails.recycle();
        }
        listener = null;
    }

    public void release() {
        recycleBitmap();
    }

    /**
     * Callback for each frame that reaches onFrameAvailable while a listener is set.
     */
    public interface FrameChangeListener {

        public void onBitmapUpdated();
    }
}
