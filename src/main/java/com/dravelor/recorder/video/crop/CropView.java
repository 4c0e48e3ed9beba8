/*
 * Draws a crop rectangle over an area of fixed pixel size, dims everything outside it, and
 * overlays thirds guides, corner brackets and an inscribed oval. The user can drag the whole
 * rectangle or any of its edges. setSize fixes the pixel bounds and resets the rectangle, so it
 * must run before touches or setRectF. onTouchEvent classifies each press on ACTION_DOWN and moves
 * the cropLeft/Top/Right/Bottom pixel fields on ACTION_MOVE, either freely or keeping aspectRatio.
 * On ACTION_UP it reports the rectangle to the CropListener as normalized 0..1 corners, remapped
 * by FloatBallManager.sLastY, and setRectF applies the inverse remap to restore a saved rectangle.
 */
package com.dravelor.recorder.video.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.floatmenu.FloatBallManager;

public class CropView extends View {
    /**
     * Previous touch point in view pixels. It is advanced after each applied move, so every
     * ACTION_MOVE delta is measured from the last step rather than from the press.
     */
    float lastX, lastY;
    /**
     * Crop rectangle in view pixels, kept by the drag handling within 0..rectWidth and
     * 0..rectHeight.
     */
    float cropLeft, cropTop, cropRight, cropBottom;
    private Paint borderPaint;
    private Paint maskPaint;
    /**
     * Pixel size of the crop area, set by setSize. It is the divisor for normalized output and the
     * far limit for dragging.
     */
    private int rectWidth;
    private int rectHeight;
    private int strokeWidth;
    private int cornerWidth;
    /**
     * Half the smallest side allowed while dragging, since edges stay at least twice this apart.
     * It is also the arm length of each corner bracket, and resetCropRect sets it to one sixth of
     * a side.
     */
    private int minCropSize;
    private CropListener cropListener;
    /**
     * Width divided by height to keep while dragging. The value -1 means free-form, and every
     * check compares against exactly -1.
     */
    private float aspectRatio = -1;
    /**
     * Set when the press lands more than touchMargin outside the rectangle, so the rest of that
     * gesture changes nothing.
     */
    private boolean touchOutside = false;

    /**
     * Slack around the rectangle within which a press still counts as on it.
     */
    private int touchMargin = DensityUtil.dpToPx(10);
    /**
     * Edges grabbed by the press, set on ACTION_DOWN and cleared only on ACTION_UP or
     * ACTION_CANCEL. A press near a corner sets one horizontal and one vertical flag.
     */
    boolean touchLeft,touchRight,touchTop,touchBottom;
    //固定高宽比时移动控制
    boolean moveWhole, moveLeft, moveRight, moveTop, moveBottom;

    public CropView(Context context) {
        super(context);
        initPaints();
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Sizes are converted from dp so the border and brackets keep the same look across densities.
     */
    private void initPaints() {
        cornerWidth = DensityUtil.dpToPx(3);
        strokeWidth = DensityUtil.dpToPx(1);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(0xFFFFD545); // 金色
        borderPaint.setStyle(Paint.Style.STROKE);
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(0x80000000); // 半透明黑色
        maskPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Returns true for every event, so the view keeps receiving the MOVE and UP events of a
     * gesture it saw start.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // With a touchMargin of 30 px and cropLeft at 100, a press at x 69 is outside,
                // while one at x 71 still counts as on the rectangle.
                if (lastX < cropLeft - touchMargin || lastX > cropRight + touchMargin || lastY < cropTop - touchMargin || lastY > cropBottom + touchMargin)
                    touchOutside = true;
                else {
                    // The inner zone spans a third of the size on each side of the centre, which
                    // is the middle two thirds. For a rectangle from 0 to 300 that is 50..250, so
                    // a press at x 40 grabs the left edge and a press at x 150 moves the whole
                    // rectangle.
                    float centerX = cropLeft + (cropRight - cropLeft) / 2;
                    float centerY = cropTop + (cropBottom - cropTop) / 2;
                    float mRight = centerX + (cropRight - cropLeft) / 3f;
                    float mLeft = centerX - (cropRight - cropLeft) / 3f;
                    float mTop = centerY - (cropBottom - cropTop) / 3f;
                    float mBottom = centerY + (cropBottom - cropTop) / 3f;
                    if (lastX >= mLeft && lastX <= mRight && lastY >= mTop && lastY <= mBottom) {
                        moveWhole = true;
                    } else {
                        // Outside the inner zone each axis is judged on its own. A press at the
                        // left but vertically central sets only touchLeft.
                        if (lastX < mLeft) {
                            touchLeft = true;
                        } else if (lastX > mRight) {
                            touchRight = true;
                        }
                        if (lastY < mTop) {
                            touchTop = true;
                        } else if (lastY > mBottom) {
                            touchBottom = true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Clears every flag so the next ACTION_DOWN starts unclassified.
                touchOutside = false;
                touchLeft = false;
                touchRight = false;
                touchTop = false;
                touchBottom = false;
                moveWhole = false;
                moveLeft = false;
                moveRight = false;
                moveTop = false;
                moveBottom = false;
                if (cropListener != null) {
                    // Normalizes to 0..1 by the view size, which requires rectWidth and rectHeight
                    // to be nonzero, so setSize must have run.
                    float l = cropLeft / rectWidth;
                    float r = cropRight / rectWidth;
                    float t = cropTop / rectHeight;
                    float b = cropBottom / rectHeight;
                    float l1, r1, t1, b1;
                    // Cases 90, 180 and 270 remap the normalized rectangle by quarter turns, and
                    // any other value passes it through unchanged. At 90, l=0.1, t=0.2, r=0.5,
                    // b=0.6 becomes l=0.2, t=0.5, r=0.6, b=0.9.
                    switch (FloatBallManager.sLastY) {
                        case 90:
                            l1 = t;
                            t1 = 1 - r;
                            r1 = b;
                            b1 = 1 - l;
                            break;
                        case 180:
                            l1 = 1 - r;
                            r1 = 1 - l;
                            t1 = 1 - b;
                            b1 = 1 - t;
                            break;
                        case 270:
                            l1 = 1 - b;
                            t1 = l;
                            r1 = 1 - t;
                            b1 = r;
                            break;
                        default:
                            l1 = l;
                            t1 = t;
                            r1 = r;
                            b1 = b;
                            break;
                    }
                    // Arguments follow the listener's corner order: left-bottom, right-bottom,
                    // left-top, right-top, each given as x then y.
                    cropListener.onCropChanged(l1, b1, r1, b1, l1, t1, r1, t1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchOutside) break;
                float rawX = event.getX();
                float rawY = event.getY();
                float moveX = rawX - lastX;
                float moveY = rawY - lastY;
                // Both axes shift together. If a side would leave the view on an axis, that axis's
                // step is undone, so the rectangle stays put rather than sliding flush to the
                // edge.
                if (moveWhole) {
                    cropLeft += moveX;
                    cropRight += moveX;
                    cropTop += moveY;
                    cropBottom += moveY;
                    if (cropLeft < 0 || cropRight > rectWidth) {
                        cropLeft -= moveX;
                        cropRight -= moveX;
                    }
                    if (cropTop < 0 || cropBottom > rectHeight) {
                        cropTop -= moveY;
                        cropBottom -= moveY;
                    }
                    invalidate();
                    lastX = rawX;
                    lastY = rawY;
                    break;
                }
                // In the fixed-ratio path, one dragged edge drives the size and the other
                // dimension follows from aspectRatio.
                if (aspectRatio != -1) {
                    // For a corner press, the first cumulative move beyond 10 px on the dominant
                    // axis picks the driving edge, and that choice stays until release. Until then
                    // no branch below runs and lastX/lastY are not advanced, so small deltas
                    // accumulate against the press point.
                    if (touchLeft && (touchTop || touchBottom)) {
                        if (!moveLeft && !moveTop && !moveBottom) {
                            float x = Math.abs(moveX);
                            float y = Math.abs(moveY);
                            if (x > y && x > 10) {
                                moveLeft = true;
                            } else if (x < y && y > 10) {
                                if (touchTop) moveTop = true;
                                else moveBottom = true;
                            }
                        }
                    } else if (touchRight && (touchTop || touchBottom)) {
                        if (!moveRight && !moveTop && !moveBottom) {
                            float x = Math.abs(moveX);
                            float y = Math.abs(moveY);
                            if (x > y && x > 10) {
                                moveRight = true;
                            } else if (x < y && y > 10) {
                                if (touchTop) moveTop = true;
                                else moveBottom = true;
                            }
                        }
                    } else if (touchLeft && !moveLeft) {
                        moveLeft = true;
                    } else if (touchRight && !moveRight) {
                        moveRight = true;
                    } else if (touchTop && !moveTop) {
                        moveTop = true;
                    } else if (touchBottom && !moveBottom) {
                        moveBottom = true;
                    }
                    // When the left edge drives, the width is clamped to the view and to twice
                    // minCropSize, and height = width / aspectRatio, which is widened back if too
                    // small. The height is then placed against the touched top or bottom edge, or
                    // centred for a pure side drag. For example, width 320 at 16/9 gives height
                    // 180; from an old height of 200, cut is 10, so top drops 10 and bottom rises
                    // 10.
                    if (moveLeft) {
                        cropLeft += moveX;
                        if (cropLeft < 0) cropLeft = 0;
                        float width = cropRight - cropLeft;
                        if (width < minCropSize * 2) {
                            width = minCropSize * 2;
                            cropLeft = cropRight - width;
                        }
                        float height = width / aspectRatio;
                        if (height < minCropSize * 2) {
                            height = minCropSize * 2;
                            width = height * aspectRatio;
                            cropLeft = cropRight - width;
                        }
                        if (touchTop) {
                            cropBottom = cropTop + height;
                        } else if (touchBottom) {
                            cropTop = cropBottom - height;
                        } else {
                            float cut = (cropBottom - cropTop - height) / 2;
                            cropTop += cut;
                            cropBottom -= cut;
                        }
                        // If the new height crosses the top or bottom of the view, it is pinned to
                        // that side and clipped to rectHeight. The width is then recomputed from
                        // the clipped height with the right side fixed.
                        if (cropTop < 0) {
                            cropTop = 0;
                            cropBottom = height;
                            if (cropBottom > rectHeight) {
                                cropBottom = rectHeight;
                            }
                            width = cropBottom * aspectRatio;
                            cropLeft = cropRight - width;
                        } else if (cropBottom > rectHeight) {
                            cropBottom = rectHeight;
                            cropTop = rectHeight - height;
                            if (cropTop < 0) {
                                cropTop = 0;
                            }
                            width = (cropBottom - cropTop) * aspectRatio;
                            cropLeft = cropRight - width;
                        }
                        invalidate();
                        lastX = rawX;
                        lastY = rawY;
                        break;
                    } else if (moveRight) {
                        cropRight += moveX;
                        if (cropRight > rectWidth) cropRight = rectWidth;
                        float width = cropRight - cropLeft;
                        if (width < minCropSize * 2) {
                            width = minCropSize * 2;
                            cropRight = cropLeft + width;
                        }
                        float height = width / aspectRatio;
                        if (height < minCropSize * 2) {
                            height = minCropSize * 2;
                            width = height * aspectRatio;
                            cropRight = cropLeft + width;
                        }
                        if (touchTop) {
                            cropBottom = cropTop + height;
                        } else if (touchBottom) {
                            cropTop = cropBottom - height;
                        } else {
                            float cut = (cropBottom - cropTop - height) / 2;
                            cropTop += cut;
                            cropBottom -= cut;
                        }
                        if (cropTop < 0) {
                            cropTop = 0;
                            cropBottom = height;
                            if (cropBottom > rectHeight) {
                                cropBottom = rectHeight;
                            }
                            width = cropBottom * aspectRatio;
                            cropRight = cropLeft + width;
                        } else if (cropBottom > rectHeight) {
                            cropBottom = rectHeight;
                            cropTop = rectHeight - height;
                            if (cropTop < 0) {
                                cropTop = 0;
                            }
                            width = (cropBottom - cropTop) * aspectRatio;
                            cropRight = cropLeft + width;
                        }
                        invalidate();
                        lastX = rawX;
                        lastY = rawY;
                        break;
                    } else if (moveTop) {
                        cropTop += moveY;
                        if (cropTop < 0) cropTop = 0;
                        float height = cropBottom - cropTop;
                        if (height < minCropSize * 2) {
                            height = minCropSize * 2;
                            cropTop = cropBottom - height;
                        }
                        float width = height * aspectRatio;
                        if (width < minCropSize * 2) {
                            width = minCropSize * 2;
                            height = width / aspectRatio;
                            cropTop = cropBottom - height;
                        }
                        if (touchLeft) {
                            cropRight = cropLeft + width;
                        } else if (touchRight) {
                            cropLeft = cropRight - width;
                        } else {
                            float cut = (cropRight - cropLeft - width) / 2;
                            cropLeft += cut;
                            cropRight -= cut;
                        }
                        if (cropLeft < 0) {
                            cropLeft = 0;
                            cropRight = width;
                            if (cropRight > rectWidth) {
                                cropRight = rectWidth;
                            }
                            height = cropRight / aspectRatio;
                            cropTop = cropBottom - height;
                        } else if (cropRight > rectWidth) {
                            cropRight = rectWidth;
                            cropLeft = rectWidth - width;
                            if (cropLeft < 0) {
                                cropLeft = 0;
                                width = rectWidth;
                            }
                            height = width / aspectRatio;
                            cropTop = cropBottom - height;
                        }
                        invalidate();
                        lastX = rawX;
                        lastY = rawY;
                        break;
                    } else if (moveBottom) {
                        cropBottom += moveY;
                        if (cropBottom > rectHeight) cropBottom = rectHeight;
                        float height = cropBottom - cropTop;
                        if (height < minCropSize * 2) {
                            height = minCropSize * 2;
                            cropBottom = cropTop + height;
                        }
                        float width = height * aspectRatio;
                        if (width < minCropSize * 2) {
                            width = minCropSize * 2;
                            height = width / aspectRatio;
                            cropBottom = cropTop + height;
                        }
                        if (touchLeft) {
                            cropRight = cropLeft + width;
                        } else if (touchRight) {
                            cropLeft = cropRight - width;
                        } else {
                            float cut = (cropRight - cropLeft - width) / 2;
                            cropLeft += cut;
                            cropRight -= cut;
                        }
                        if (cropLeft < 0) {
                            cropLeft = 0;
                            cropRight = width;
                            if (cropRight > rectWidth) {
                                cropRight = rectWidth;
                            }
                            height = cropRight / aspectRatio;
                            cropBottom = cropTop + height;
                        } else if (cropRight > rectWidth) {
                            cropRight = rectWidth;
                            cropLeft = rectWidth - width;
                            if (cropLeft < 0) {
                                cropLeft = 0;
                                width = rectWidth;
                            }
                            height = width / aspectRatio;
                            cropBottom = cropTop + height;
                        }
                        invalidate();
                        lastX = rawX;
                        lastY = rawY;
                        break;
                    }
                    // Reached while a corner press has not yet chosen its axis.
                    break;
                }
                // In the free-form path, grabbed horizontal and vertical edges move independently.
                // Each is clamped to the view and kept at least twice minCropSize from its
                // opposite edge; with minCropSize 180 and cropRight 1080, cropLeft cannot pass
                // 720.
                if (touchLeft) {
                    cropLeft += moveX;
                    if (cropLeft < 0) cropLeft = 0;
                    if (cropLeft > cropRight - minCropSize * 2)
                        cropLeft = cropRight - minCropSize * 2;
                } else if (touchRight) {
                    cropRight += moveX;
                    if (cropRight > rectWidth)
                        cropRight = rectWidth;
                    if (cropRight < cropLeft + minCropSize * 2)
                        cropRight = cropLeft + minCropSize * 2;
                }
                if (touchTop) {
                    cropTop += moveY;
                    if (cropTop < 0) cropTop = 0;
                    if (cropTop > cropBottom - minCropSize * 2)
                        cropTop = cropBottom - minCropSize * 2;
                } else if (touchBottom) {
                    cropBottom += moveY;
                    if (cropBottom > rectHeight) cropBottom = rectHeight;
                    if (cropBottom < cropTop + minCropSize * 2)
                        cropBottom = cropTop + minCropSize * 2;
                }
                invalidate();
                lastX = rawX;
                lastY = rawY;
                break;
        }
        return true;
    }

    /**
     * Current rectangle in view pixels as left, top, right, bottom, without the normalization or
     * remapping used for the listener.
     */
    public float[] getCutArr() {
        return new float[]{cropLeft, cropTop, cropRight, cropBottom};
    }

    public int getRectWidth() {
        return rectWidth;
    }

    public int getRectHeight() {
        return rectHeight;
    }

    /**
     * Only stores the ratio; the rectangle is rebuilt for it at the next setSize. Call this before
     * setSize for the initial rectangle to honour it.
     */
    public void setAspect(float aspect) {
        this.aspectRatio = aspect;
    }

    /**
     * Free-form starts as the whole area, with minCropSize a sixth of the width by integer
     * division. A fixed ratio takes a sixth of the width when the ratio is above 1 and a sixth of
     * the height otherwise, then fits the largest centred rectangle of that ratio. For a 1080x1920
     * area at 16/9, the ratio exceeds 0.5625, so width stays 1080, height is 607.5 and top is
     * 656.25.
     */
    private void resetCropRect() {
        float a = rectWidth * 1f / rectHeight;
        if (aspectRatio == -1) {
            minCropSize = rectWidth / 6;
            cropRight = rectWidth;
            cropLeft = 0;
            cropTop = 0;
            cropBottom = rectHeight;
        } else {
            if (aspectRatio > 1) {
                minCropSize = rectWidth / 6;
            } else {
                minCropSize = rectHeight / 6;
            }
            if (aspectRatio > a) {
                cropLeft = 0;
                cropRight = rectWidth;
                float h = rectWidth / aspectRatio;
                cropTop = (rectHeight - h) / 2;
                cropBottom = cropTop + h;
            } else {
                cropTop = 0;
                cropBottom = rectHeight;
                float w = rectHeight * aspectRatio;
                cropLeft = (rectWidth - w) / 2;
                cropRight = cropLeft + w;
            }
        }
    }

    /**
     * Resets the stroke on each frame because drawGuides leaves it at 2 px. The mask is drawn
     * first so the border and guides paint over it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        borderPaint.setStrokeWidth(strokeWidth);
        drawMask(canvas, cropLeft, cropTop, cropRight, cropBottom);
        canvas.drawRect(cropLeft, cropTop, cropRight, cropBottom, borderPaint);
        drawGuides(canvas, cropLeft, cropTop, cropRight, cropBottom);
    }

    /**
     * Above and below span only the crop's width while the left and right strips take the full
     * height, so the four rectangles never overlap and nothing is dimmed twice.
     */
    private void drawMask(Canvas canvas, float cropLeft, float cropTop, float cropRight, float cropBottom) {
        canvas.drawRect(cropLeft, 0, cropRight, cropTop, maskPaint);
        canvas.drawRect(cropLeft, cropBottom, cropRight, rectHeight, maskPaint);
        canvas.drawRect(0, 0, cropLeft, rectHeight, maskPaint);
        canvas.drawRect(cropRight, 0, rectWidth, rectHeight, maskPaint);
    }

    /**
     * Draws lines at one and two thirds across each axis, an L-shaped bracket with minCropSize
     * arms at each corner, and an oval inscribed in the rectangle.
     */
    private void drawGuides(Canvas canvas, float cropLeft, float cropTop, float cropRight, float cropBottom) {
        borderPaint.setStrokeWidth(2);
        canvas.drawLine((cropRight - cropLeft) / 3 + cropLeft, cropTop, (cropRight - cropLeft) / 3 + cropLeft, cropBottom, borderPaint);
        canvas.drawLine((cropRight - cropLeft) / 3 * 2 + cropLeft, cropTop, (cropRight - cropLeft) / 3 * 2 + cropLeft, cropBottom, borderPaint);
        canvas.drawLine(cropLeft, (cropBottom - cropTop) / 3 + cropTop, cropRight, (cropBottom - cropTop) / 3 + cropTop, borderPaint);
        canvas.drawLine(cropLeft, (cropBottom - cropTop) / 3 * 2 + cropTop, cropRight, (cropBottom - cropTop) / 3 * 2 + cropTop, borderPaint);
        borderPaint.setStrokeWidth(cornerWidth);
        // Horizontal arms start half the corner stroke past the corner, covering the outer half of
        // the vertical arm so each bracket has a square corner. cornerWidth / 2 is integer
        // division.
        canvas.drawLine(cropLeft - cornerWidth / 2, cropTop, cropLeft + minCropSize, cropTop, borderPaint);
        canvas.drawLine(cropLeft, cropTop, cropLeft, cropTop + minCropSize, borderPaint);
        canvas.drawLine(cropRight + cornerWidth / 2, cropTop, cropRight - minCropSize, cropTop, borderPaint);
        canvas.drawLine(cropRight, cropTop, cropRight, cropTop + minCropSize, borderPaint);
        canvas.drawLine(cropLeft, cropBottom, cropLeft, cropBottom - minCropSize, borderPaint);
        canvas.drawLine(cropLeft - cornerWidth / 2, cropBottom, cropLeft + minCropSize, cropBottom, borderPaint);
        canvas.drawLine(cropRight + cornerWidth / 2, cropBottom, cropRight - minCropSize, cropBottom, borderPaint);
        canvas.drawLine(cropRight, cropBottom, cropRight, cropBottom - minCropSize, borderPaint);
        borderPaint.setStrokeWidth(2);
        RectF ovalRect = new RectF(cropLeft, cropTop, cropRight, cropBottom);
        canvas.drawOval(ovalRect, borderPaint);
    }

    /**
     * Rebuilds the rectangle through resetCropRect, discarding any previous crop; setRectF can
     * restore a saved one afterwards.
     */
    public void setSize(int width, int height) {
        rectWidth = width;
        rectHeight = height;
        resetCropRect();
        invalidate();
    }

    /**
     * Expects a normalized rectangle like the one sent to the listener and undoes the same sLastY
     * remap before scaling to pixels. At 90, l=0.2, t=0.5, r=0.6, b=0.9 maps back to l=0.1, t=0.2,
     * r=0.5, b=0.6. The default case uses the given RectF as is.
     */
    public void setRectF(RectF rectF) {
        RectF r;
        switch (FloatBallManager.sLastY) {
            case 90:
                r = new RectF();
                r.left = 1 - rectF.bottom;
                r.right = 1 - rectF.top;
                r.top = rectF.left;
                r.bottom = rectF.right;
                break;
            case 180:
                r = new RectF();
                r.left = 1 - rectF.right;
                r.right = 1 - rectF.left;
                r.top = 1 - rectF.bottom;
                r.bottom = 1 - rectF.top;
                break;
            case 270:
                r = new RectF();
                r.left = rectF.top;
                r.right = rectF.bottom;
                r.top = 1 - rectF.right;
                r.bottom = 1 - rectF.left;
                break;
            default:
                r = rectF;
                break;
        }
        cropLeft = r.left * rectWidth;
        cropRight = r.right * rectWidth;
        cropTop = r.top * rectHeight;
        cropBottom = r.bottom * rectHeight;
        invalidate();
    }

    public void setCropListener(CropListener cropListener) {
        this.cropListener = cropListener;
    }

    /**
     * Receives the four corners in normalized coordinates after each gesture ends.
     */
    public interface CropListener {
        void onCropChanged(float leftBottomX, float leftBottomY, float rightBottomX, float rightBottomY,
                           float leftTopX, float leftTopY, float rightTopX, float rightTopY);
    }
}
