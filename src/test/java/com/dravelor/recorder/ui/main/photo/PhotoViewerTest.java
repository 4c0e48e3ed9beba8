/*
 * Tests the screenshot grid on the main screen's third tab and the PhotoActivity viewer, which
 * both delete files through DeleteDialogActivity. setUp fills the screenshot folder with three
 * PNGs, each older than a notes.txt file that both views must leave out, and then opens pager
 * index 2. Grid position 0 is the date header, so shot i sits at position i + 1. confirmDelete
 * builds the dialog from the next started intent, confirms it and idles the looper so the deletion
 * reaches both views.
 */
package com.dravelor.recorder.ui.main.photo;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.ui.dialog.DeleteDialogActivity;
import com.dravelor.recorder.ui.main.MainActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    private Application app;
    private File[] shots = new File[3];
    private MainActivity main;
    private RecyclerView grid;

    /** ButterKnife drops clicks until the main looper re-enables them, which a test that ended first never did. */
    @Before
    public void enableClicks() {
        // The flag is static and shared by every test in the JVM, so it is set again before each
        // test.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** Three screenshots, newest first, under a newer file the grid and the viewer must both skip. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The folder persists between tests, so earlier files are removed to keep the counts at
        // exactly three.
        for (File old : new File(RecordPaths.getScreenshotDir()).listFiles()) {
            old.delete();
        }
        long now = System.currentTimeMillis();
        File notes = new File(RecordPaths.getScreenshotDir(), "notes.txt");
        notes.createNewFile();
        // notes.txt gets the newest time, so any view that listed it would show it first and shift
        // every position.
        notes.setLastModified(now);
        for (int i = 0; i < shots.length; i++) {
            shots[i] = new File(RecordPaths.getScreenshotDir(), "shot" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(shots[i])) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Times go back a second at a time: shot0 is now-1000, shot1 is now-2000 and shot2 is
            // now-3000, so the grid shows shot0, shot1, shot2 at positions 1 to 3.
            shots[i].setLastModified(now - (i + 1) * 1000);
        }
        // visible() attaches the window, which lets the grid lay out and register clicks.
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        grid = main.findViewById(R.id.photo_list);
        // Drops the intents started during startup, so the next read returns the one that the test
        // itself causes.
        shadowOf(app).clearNextStartedActivities();
    }

    private DeleteDialogActivity confirmDelete() {
        DeleteDialogActivity dialog = Robolectric.buildActivity(DeleteDialogActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        dialog.findViewById(R.id.tv_confirm).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void theViewerOpensAtTheTappedScreenshotAndDeletesIt() {
        // row 0 is the date header
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Position 2 is shot1, the second of three, which is why the title reads 2/3.
        Intent open = shadowOf(app).getNextStartedActivity();
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
        TextView title = photo.findViewById(R.id.title);
        assertEquals("2/3", title.getText().toString());

        photo.findViewById(R.id.delete).performClick();
        // peek leaves the intent in the queue for confirmDelete to take.
        assertEquals(shots[1].getAbsolutePath(), shadowOf(app).peekNextStartedActivity().getStringExtra("extra_file_path"));
        confirmDelete();
        assertFalse(shots[1].exists());
        // With shot1 gone, the viewer renumbers against the two files that remain.
        assertEquals("1/2", title.getText().toString());
        // The header plus the two remaining screenshots.
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void screenshotsSelectedInTheGridAreDeletedAfterTheConfirmDialog() {
        // A long press on position 1 starts selection with shot0, and the click on position 3 adds
        // shot2, so shot1 is the only one kept.
        grid.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ShadowLooper.idleMainLooper();
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        main.findViewById(R.id.iv_delete).performClick();
        // started from the application context, which Android 9+ refuses without a new task
        assertTrue((shadowOf(app).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        confirmDelete();
        assertFalse(shots[0].exists());
        assertTrue(shots[1].exists());
        assertFalse(shots[2].exists());
    }
}
