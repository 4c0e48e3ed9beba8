/*
 * Shows a strip of video frames on which icons can be stamped, with grouped undo. When the width
 * changes, a background task grabs frameCount evenly spaced frames, scales each one to a cell, and
 * posts it through KeyedHandler into two maps: originalFrames stays untouched, and frames is what
 * onDraw paints. Applying an icon appends its id to that frame's marks, redraws the frame from its
 * original plus all its marks, and records the position in the newest selectionHistory group. Undo
 * rolls back that group or, when one group or none remains, resets everything. setVideo must come
 * before the first size change, because the task reads videoUri.
 */
package com.dravelor.recorder.video.videotrimmer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.View;

import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.async.KeyedHandler;
import com.dravelor.recorder.async.TaskExecutor;
import com.dravelor.recorder.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class VideoFrameListView extends View {


    /**
     * Updated on every size change and used as the frame height; until then onMeasure asks only
     * for padding.
     */
    private int viewHeight;
    private int frameCount = 10;
    /**
     * Created lazily by storeFrame; it stays null until the first frame is posted, and onDraw
     * draws nothing while it is null.
     */
    private LongSparseArray<Bitmap> frames = null;
    private long frameIntervalUs;
    private Uri videoUri;

    private boolean selecting;
    private boolean selectionOpen;

    private int iconSize;
    private LongSparseArray<Bitmap> originalFrames = new LongSparseArray<>();
    private HashMap<String, Bitmap> icons = new HashMap<>();

    // image editions
    private LinkedList<List<Integer>> selectionHistory = new LinkedList<>();
    /**
     * Icon ids applied to each frame position, in order, with duplicates kept. selectionHistory
     * above holds one list of touched positions per selecting session, and its last list is the
     * one undo rolls back.
     */
    private SparseArray<LinkedList<String>> frameMarks = new SparseArray<>();

    public VideoFrameListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isSelecting() {
        return selecting;
    }

    public boolean isEffectMode() {
        return isSelecting();
    }

    public void setSelecting(boolean selecting, String path) {
        this.selecting = selecting;
        // Only a switch from false to true opens a new group. A repeated true call while a group
        // is open clears selectionOpen instead, so the next true call opens another group.
        if (this.selecting && !selectionOpen) {
            selectionOpen = true;
            selectionHistory.add(new ArrayList<Integer>());
        } else {
            selectionOpen = false;
        }
    }

    public void setEffectMode(boolean selecting, String path) {
        setSelecting(selecting, path);
    }

    public VideoFrameListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSizeAndState(getPaddingLeft() + getPaddingRight()
                + getSuggestedMinimumWidth(), widthMeasureSpec, 1);
        int height = resolveSizeAndState(getPaddingBottom() + getPaddingTop()
                + viewHeight, heightMeasureSpec, 1);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        viewHeight = height;
        if (width != oldWidth) {
            loadFrames(width);
        }
    }

    private void loadFrames(final int width) {
        TaskExecutor.Task task = new TaskExecutor.Task("", 0L, "") {
            @Override
            public void doWork() {
                try {
                    MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
                    mRetriever.setDataSource(getContext(), videoUri);
                    String duration = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // The duration metadata is in milliseconds; a missing or non-numeric value
                    // throws here and goes to the outer catch.
                    long durationUs = Integer.parseInt(duration) * 1000L;
                    // For example, 12000 ms gives 12,000,000 µs, so with 10 frames a frame is
                    // taken every 1,200,000 µs, starting at 0.
                    frameIntervalUs = durationUs / frameCount;

                    // Rounded up so the cells cover the whole width: 1005 px over 10 frames gives
                    // 101 px each.
                    int frameWidth = (int) Math.ceil((float) width / (float) frameCount);
                    int frameHeight = viewHeight;
                    iconSize = frameHeight / 4;

                    for (int i = 0; i < frameCount; i++) {
                        long time = i * frameIntervalUs;
                        Bitmap bitmap = mRetriever.getFrameAtTime(time,
                                MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        try {
                            // If scaling fails, for example on a null frame, the unscaled result
                            // is still stored; onDraw skips null entries.
                            bitmap = Bitmap.createScaledBitmap(bitmap, frameWidth, frameHeight, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        storeFrame(i, bitmap);
                    }
                    try {
                        mRetriever.release();
                    } catch (java.io.IOException ignored) {
                        // release() declares IOException from API 29 on; nothing is left to free here
                    }
                } catch (Exception e) {
                    // Any other failure stops the loop and is handed to the default
                    // uncaught-exception handler.
                    Thread.UncaughtExceptionHandler exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                    Thread currentThread = Thread.currentThread();
                    exceptionHandler.uncaughtException(currentThread, e);
                }
            }
        };
        TaskExecutor.execute(task);
    }

    private void storeFrame(final int index, final Bitmap bitmap) {
        KeyedHandler.postDelayed("", new Runnable() {
            @Override
            public void run() {
                if (frames == null) {
                    frames = new LongSparseArray<>();
                }
                // Both maps hold the same bitmap, under the frame index as key.
                frames.put(index, bitmap);
                originalFrames.put(index, bitmap);
                invalidate();
            }
        }, 0L);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frames != null) {
            canvas.save();
            int x = 0;
            // Looks up keys 0 to size minus 1, which match the stored keys when they run
            // contiguously from 0. Each drawn bitmap advances x by its own width, and a null entry
            // leaves no gap.
            for (int i = 0; i < frames.size(); i++) {
                Bitmap bitmap = frames.get(i);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, x, 0, null);
                    x += bitmap.getWidth();
                }
            }
        }
    }

    public void setVideo(Uri videoUri) {
        this.videoUri = videoUri;
    }


    public void applyIcon(int position, String iconId) {
        // The icon is cached first so that compositeFrame can find it; a position with no original
        // frame yet records nothing.
        loadIcon(iconId);
        Bitmap original = originalFrames.get(position);
        if (original != null) {
            addFrameMark(position, iconId);
            Bitmap bitmap = compositeFrame(original, getFrameMarks(position));
            frames.put(position, bitmap);
            invalidate();
            recordSelection(position);
        }
    }

    public void markFrame(int position, String iconId) {
        applyIcon(position, iconId);
    }

    private List<String> getFrameMarks(int position) {
        return frameMarks.get(position);
    }

    private void addFrameMark(int position, String iconId) {
        LinkedList<String> marks = frameMarks.get(position);
        if (marks == null) {
            marks = new LinkedList<>();
        }
        marks.add(iconId);
        frameMarks.put(position, marks);
    }

    private void recordSelection(int position) {
        if (isSelecting()) {
            // Assumes a group exists, which holds while selecting because setSelecting and undo
            // each add one; a position is listed at most once per group.
            List<Integer> list = selectionHistory.getLast();
            if (!list.contains(position)) {
                list.add(position);
            }
        }
    }

    private void loadIcon(final String iconId) {
        Bitmap icon = icons.get(iconId);
        if (icon == null) {
            String root = FileUtils.getDirPath(AppContext.getAppContext(), "magic", true);
            // The icon file is read from root/iconId/icon.png; if it is missing, nothing is cached
            // and marks with that id draw no icon.
            String path = root + File.separator + iconId + File.separator + "icon" +".png";
            File file = new File(path);
            if (file.exists()) {
                icon = BitmapFactory.decodeFile(path);
                icon = Bitmap.createScaledBitmap(icon, iconSize, iconSize, false);
                icons.put(iconId, icon);
            }
        }
    }

    public boolean isFrameSelectable(int position) {
        return isSelecting() ? !selectionHistory.getLast().contains(position) : false;
    }

    public boolean canMarkFrame(int position) {
        return isFrameSelectable(position);
    }

    private Bitmap compositeFrame(Bitmap origin, List<String> list) {
        int width = origin.getWidth();
        int height = origin.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, origin.getConfig());
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        canvas.drawBitmap(origin, new Matrix(), paint);

        // Every icon is scaled to three quarters of the frame width and centred, so later marks
        // cover earlier ones: a 100 by 200 frame gives a 75 px icon drawn at 13, 63.
        int iconSize = width * 3 / 4;
        for (String aList : list) {
            Bitmap icon = findIconFor(aList);
            if (icon != null) {
                Bitmap scaled = Bitmap.createScaledBitmap(icon, iconSize, iconSize, false);
                canvas.drawBitmap(scaled, width / 2 - iconSize / 2, height / 2 - iconSize / 2, paint);
            }
        }

        return bitmap;
    }

    public void undo() {
        // With two or more groups, only the newest is rolled back: each of its positions loses its
        // last mark and is redrawn from the original with the marks that remain.
        if (selectionHistory.size() > 1) {
            List<Integer> last = selectionHistory.getLast();
            removeLastMarks(last);
            for (Integer position : last) {
                Bitmap origin = originalFrames.get(position);
                Bitmap bitmap = compositeFrame(origin, frameMarks.get(position));
                frames.put(position, bitmap);
            }
        } else {
            // With one group or none, all frames return to a copy of the originals and all marks
            // and groups are cleared, so the first group is never undone mark by mark.
            frames.clear();
            frames = originalFrames.clone();
            frameMarks.clear();
            selectionHistory.clear();
        }
        if (selectionHistory.size() > 0) {
            selectionHistory.removeLast();
        }
        // After a reset, a fresh empty group is opened if selection is still on, which keeps
        // getLast valid for recordSelection and isFrameSelectable.
        if (selectionHistory.isEmpty()) {
            selectionOpen = isSelecting();
            if (selectionOpen) {
                selectionHistory.add(new ArrayList<Integer>());
            }
        }
        invalidate();
    }

    /**
     * One undo step, not a full reset, unless one group or none remains.
     */
    public void resetMarks() {
        undo();
    }

    private void removeLastMarks(List<Integer> last) {
        for (Integer position : last) {
            LinkedList<String> marks = frameMarks.get(position);
            if (marks != null && marks.size() > 0) {
                marks.removeLast();
            }
        }
    }

    private Bitmap findIconFor(String path) {
        // Returns the first cached id found inside the mark string, in HashMap iteration order.
        for (String id : icons.keySet()) {
            if (path.contains(id)) {
                return icons.get(id);
            }
        }
        return null;
    }

}
