/*
 * Keeps two static free lists, one of Matrix and one of RectF objects, plus small point and matrix
 * helpers. obtainMatrix and obtainRectF hand out a queued instance reset to identity or to an
 * empty rect, or make a new one when the queue is empty; recycleMatrix and recycleRectF give it
 * back. Each queue holds at most 16 instances and drops any extra release, so a caller must stop
 * using an object once it is recycled. mapPointsInverse borrows a matrix and returns it within one
 * call.
 */
package com.dravelor.recorder.ui.image;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.LinkedList;
import java.util.Queue;

public class GeometryPool {
    private static MatrixPool matrixPool;
    private static RectFPool rectPool;

    /**
     * Returns the raw entries at indices 0 and 4 of the 3x3 values, which equal the x and y scale
     * only when there is no rotation or skew; a null matrix gives {0, 0}.
     */
    public static float[] getMatrixScale(Matrix m) {
        float[] values = new float[2];
        if(m == null) {
            return values;
        } else {
            float[] v = new float[9];
            m.getValues(v);
            values[0] = v[0];
            values[1] = v[4];
            return values;
        }
    }

    public static Matrix obtainMatrix() {
        return (Matrix)matrixPool.acquire();
    }

    /**
     * Copies source into the pooled matrix; a null source leaves it at identity.
     */
    public static Matrix obtainMatrix(Matrix source) {
        Matrix matrix = (Matrix)matrixPool.acquire();
        if(source != null) {
            matrix.set(source);
        }

        return matrix;
    }

    public static void recycleMatrix(Matrix m) {
        matrixPool.release(m);
    }

    public static RectF obtainRectF() {
        return (RectF)rectPool.acquire();
    }

    public static RectF obtainRectF(float left, float top, float right, float bottom) {
        RectF result = (RectF)rectPool.acquire();
        result.set(left, top, right, bottom);
        return result;
    }

    public static void recycleRectF(RectF rect) {
        rectPool.release(rect);
    }

    /**
     * For (0, 0) and (3, 4) this gives sqrt(9 + 16) = 5.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float)Math.sqrt((double)(x * x + y * y));
    }

    public static float[] midPoint(float x1, float y1, float x2, float y2) {
        return new float[]{(x1 + x2) / 2.0F, (y1 + y2) / 2.0F};
    }

    /**
     * Maps one point from the matrix's target space back to its source space; points must hold
     * exactly one x,y pair because mapPoints needs both arrays the same length. If the matrix
     * cannot be inverted, invert leaves the pooled identity untouched and the point comes back
     * unchanged; null input gives {0, 0}.
     */
    public static float[] mapPointsInverse(float[] points, Matrix matrix) {
        if(points != null && matrix != null) {
            float[] result = new float[2];
            Matrix inverse = obtainMatrix();
            matrix.invert(inverse);
            inverse.mapPoints(result, points);
            recycleMatrix(inverse);
            return result;
        } else {
            return new float[2];
        }
    }

    static {
        matrixPool = new MatrixPool(16);
        rectPool = new RectFPool(16);
    }

    private abstract static class ObjectPool<T> {
        private Queue<T> pool = new LinkedList();
        private int maxSize;

        public ObjectPool(int maxSize) {
            this.maxSize = maxSize;
        }

        /**
         * A reused entry is reset before it is handed out, so it never carries a previous caller's
         * values.
         */
        public T acquire() {
            return this.pool.size() == 0?this.create():this.reset(this.pool.poll());
        }

        /**
         * Null entries and releases beyond maxSize are left to the garbage collector; the queue
         * does not check for duplicates, so each instance must be released only once per acquire.
         */
        public void release(T entry) {
            if(entry != null && this.pool.size() < this.maxSize) {
                this.pool.offer(entry);
            }

        }

        protected abstract T create();

        protected abstract T reset(T entry);
    }

    private static class MatrixPool extends ObjectPool<Matrix> {
        public MatrixPool(int maxSize) {
            super(maxSize);
        }

        protected Matrix createMatrix() {
            return new Matrix();
        }

        protected Matrix acquireMatrix() {
            return this.createMatrix();
        }

        protected Matrix resetMatrix(Matrix source) {
            source.reset();
            return source;
        }

        @Override
        protected Matrix reset(Matrix result) {
            return this.resetMatrix(result);
        }

        @Override
        protected Matrix create() {
            return this.acquireMatrix();
        }
    }

    private static class RectFPool extends ObjectPool<RectF> {
        public RectFPool(int maxSize) {
            super(maxSize);
        }

        protected RectF createRect() {
            return new RectF();
        }

        protected RectF acquireRect() {
            return this.createRect();
        }

        protected RectF resetRect(RectF source) {
            source.setEmpty();
            return source;
        }

        @Override
        protected RectF reset(RectF result) {
            return this.resetRect(result);
        }

        @Override
        protected RectF create() {
            return this.acquireRect();
        }
    }
}
