/*
 * Robolectric tests drive GalleryActivity through its intents, list and buttons: screenshots
 * sorted into dated sections, a tapped cell opening the editor or a tool screen, long-press
 * selection with share and delete, a pick returned to a calling activity, and two videos sent to a
 * merge. The helpers open a gallery of a given type and wait until its list has rows, dig the
 * first thumbnail out of a row, and read the section titles from the adapter. The @Before step
 * resets shared static state and empties the screenshot and video folders, so each test sees only
 * the files it writes. File ages and expected labels are all measured from the single clock
 * reading in now.
 */
package com.dravelor.recorder.ui.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.dravelor.recorder.MediaProvider;
import com.dravelor.recorder.R;
import com.dravelor.recorder.adapter2.ToolAdapter;
import com.dravelor.recorder.image.model.ThumbnailBean;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.ui.image.ImageEditActivity;
import com.dravelor.recorder.video.VideoEditActivity;
import com.dravelor.recorder.video.magicGif.MagicGifActivity;
import com.dravelor.recorder.video.music.AddBGMusicActivity;
import com.dravelor.recorder.video.trim.TrimVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import static com.dravelor.recorder.ui.image.ImageEditTest.picture;
import static com.dravelor.recorder.ui.image.ImageEditTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * One day in milliseconds, 86,400,000. Declaring it long through 24L keeps products such as 60
     * * DAY (5,184,000,000) in long arithmetic, beyond the int range.
     */
    static final long DAY = 24L * 3600 * 1000;
    /**
     * JUnit builds a new instance for each test, so each test reads the clock once; file
     * timestamps and expected labels then share one reference time.
     */
    final long now = System.currentTimeMillis();

    @Before
    public void storage() {
        // ButterKnife's one-click-per-frame flag is static; a test that ends right after a click
        // leaves it off
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // RecordPaths keeps the first test's storage folder; the share provider must see it too
        ShadowEnvironment.setExternalStorageDirectory(new File(RecordPaths.ROOT_DIR).getParentFile().toPath());
        // Every test writes its own pictures and videos into these two folders; the section and
        // count assertions assume no files are left from earlier tests.
        for (String dir : new String[]{RecordPaths.getScreenshotDir(), RecordPaths.getVideoDir()}) {
            for (File f : new File(dir).listFiles()) f.delete();
        }
        // Grants the storage permission to the application up front, so permission checks in the
        // gallery pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * visible() attaches the window so the ListView lays out child views. Loading happens off the
     * main thread, so this waits up to about 5 s for more than one child: at least a header and
     * one thumbnail row.
     */
    static GalleryActivity open(Intent intent) throws Exception {
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, intent).setup().visible().get();
        ListView list = g.findViewById(R.id.list);
        until(() -> list.getChildCount() > 1);
        return g;
    }

    /**
     * The "type" extra chooses what a tapped cell does: 1 opens photos in the image editor, and
     * the other values lead to the screens listed in the type test below.
     */
    static Intent gallery(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("type", type);
    }

    /** The first thumbnail of the list row at position (0 is the first header). */
    static View cell(GalleryActivity g, int position) {
        ListView list = g.findViewById(R.id.list);
        // A list row is a ViewGroup whose first child holds the cells; the cast chain assumes that
        // layout, and position 1 is the first thumbnail row under the first header.
        return ((ViewGroup) ((ViewGroup) list.getChildAt(position)).getChildAt(0)).getChildAt(0);
    }

    /**
     * Walks every adapter item rather than the visible children, so off-screen sections count too;
     * header items are SelectableItem and carry their title in getPath, while thumbnail rows are
     * lists.
     */
    static List<String> headers(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SelectableItem) titles.add(((SelectableItem) item).getPath());
        }
        return titles;
    }

    @Test
    public void ownScreenshotsByDayOpenTheEditorAndPickedOnesAreSharedAndDeleted() throws Exception {
        String dir = RecordPaths.getScreenshotDir();
        // Ages 0, 1 and 60 days give three sections: today, yesterday, and a year-month label for
        // the old picture.
        File today = picture(dir, "today.png");
        picture(dir, "yesterday.png").setLastModified(now - DAY);
        picture(dir, "old.png").setLastModified(now - 60 * DAY);
        GalleryActivity g = open(gallery(1));
        ListView list = g.findViewById(R.id.list);
        assertEquals(Arrays.asList(GalleryActivity.todayLabel, GalleryActivity.yesterdayLabel,
                new MediaDate(now - 60 * DAY).formatYearMonth()), headers(list));

        // The newest picture sorts first, so the first cell is today.png and a tap opens it in the
        // image editor with its path as the intent data.
        cell(g, 1).performClick();
        Intent edit = shadowOf(g).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(today.getAbsolutePath(), edit.getData().getPath());

        cell(g, 1).performLongClick();
        assertEquals(View.VISIBLE, g.findViewById(R.id.checked_top_panel).getVisibility());
        g.findViewById(R.id.share).performClick();
        // Share starts a chooser; the real send intent rides inside it under EXTRA_INTENT and
        // holds one stream for the one pick.
        Intent share = shadowOf(g).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // Runs posted main-thread work, which lets ButterKnife's click debounce re-enable clicks
        // before cancel is pressed.
        ShadowLooper.idleMainLooper();
        g.findViewById(R.id.cancel).performClick();
        assertEquals(View.GONE, g.findViewById(R.id.checked_top_panel).getVisibility());

        // Same debounce reset before the next long press.
        ShadowLooper.idleMainLooper();
        cell(g, 1).performLongClick();
        g.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the only picture of today removes that section, leaving yesterday and the
        // month; the count changes only once the deletion has run.
        until(() -> headers(list).size() == 2);
        assertFalse(today.exists());
        assertEquals(View.GONE, g.findViewById(R.id.checked_top_panel).getVisibility());
    }

    /** The device's media store in memory (as in VideoListTest), with the columns the folder queries read. */
    @Test
    public void aPhotoPickedInADeviceFolderIsDeleted() throws Exception {
        // Registers the in-memory MediaProvider under the "media" authority, so content-resolver
        // queries for images reach these rows.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The folder sits inside the shadow external storage root set up in @Before.
        File dir = new File(new File(RecordPaths.ROOT_DIR).getParentFile(), "DCIM");
        dir.mkdirs();
        for (String name : new String[]{"a.png", "b.png"}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, picture(dir.getPath(), name).getAbsolutePath());
            // MediaStore keeps DATE_MODIFIED in seconds, so the millisecond clock is divided by
            // 1000.
            row.put(MediaStore.MediaColumns.DATE_MODIFIED, now / 1000);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        // open() is not used here: the screenshot folder was emptied, so its own list would never
        // fill.
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, gallery(1)).setup().visible().get();
        // Switches to the device-folder view; the DCIM folder appears as a grid cell once the
        // query completes.
        g.findViewById(R.id.other_album).performClick();
        GridView folders = g.findViewById(R.id.folder_gridview);
        until(() -> folders.getChildCount() > 0);
        folders.getChildAt(0).findViewById(R.id.image_layout).performClick();
        // The chosen folder's photos show in their own list inside photo_list_layout_id, not in
        // the main list.
        ListView list = g.findViewById(R.id.photo_list_layout_id).findViewById(R.id.list);
        until(() -> list.getChildCount() > 1);
        // Adapter item 1 is the first thumbnail row, a list of ThumbnailBean; its first bean is
        // the picture the long press below selects.
        File picked = new File(((ThumbnailBean) ((List<?>) list.getAdapter().getItem(1)).get(0)).getPath());
        ((ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(0)).getChildAt(0).performLongClick();
        // page 1 reports its picks like page 0: one of the folder's two
        assertEquals("1/2", ReflectionHelpers.<TextView>getField(g, "mNumTv").getText().toString());
        g.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the deletion to drop the row from two pictures to one.
        until(() -> ((List<?>) list.getAdapter().getItem(1)).size() == 1);
        assertFalse(picked.exists());
        assertEquals(1, ((List<?>) list.getAdapter().getItem(1)).size());
        assertEquals(View.GONE, g.findViewById(R.id.checked_top_panel).getVisibility());
    }

    @Test
    public void aPhotoPickedForAResultGoesBackToTheCaller() throws Exception {
        File shot = picture(RecordPaths.getScreenshotDir(), "shot.png");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // startForResult launches the gallery with request code 101.
        GalleryActivity.startForResult(caller);
        ShadowActivity.IntentForResult pick = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(101, pick.requestCode);
        GalleryActivity g = open(pick.intent);
        // The shadow needs the caller set by hand; it is in place before the tap that picks.
        shadowOf(g).setCallingActivity(caller.getComponentName());
        // In pick mode a tap returns the picture instead of opening the editor: the activity
        // finishes with RESULT_OK and the ThumbnailBean under "EXTRAL_THUMBNAIL".
        cell(g, 1).performClick();
        assertTrue(g.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        ThumbnailBean picked = shadowOf(g).getResultIntent().getParcelableExtra("EXTRAL_THUMBNAIL");
        assertEquals(shot.getAbsolutePath(), picked.getPath());
    }

    @Test
    public void eachGalleryTypeOpensItsScreenThePhotoToolOpensPhotosAndMergeTakesThePickedTwo() throws Exception {
        Activity tools = Robolectric.buildActivity(Activity.class).setup().get();
        // Item 6 of the tool list opens the gallery in photo mode, type 1.
        new ToolAdapter(tools).onItemClick(null, null, 6);
        assertEquals(1, shadowOf(tools).getNextStartedActivity().getIntExtra("type", -1));

        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            // Two 16-byte files of zeros give each video gallery a thumbnail row.
            try (FileOutputStream out = new FileOutputStream(new File(RecordPaths.getVideoDir(), name))) {
                out.write(new byte[16]);
            }
        }
        // Indexed by gallery type; slot 1 is null because the photo type is covered by other tests
        // and the loop below skips it.
        Class<?>[] screens = {VideoEditActivity.class, null, TrimVideoActivity.class, AddBGMusicActivity.class,
                MagicGifActivity.class, TrimVideoActivity.class};
        for (int type : new int[]{0, 2, 3, 4, 5}) {
            GalleryActivity g = open(gallery(type));
            cell(g, 1).performClick();
            assertEquals("type " + type, screens[type].getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
        }
        // In merge mode taps select cells instead of opening a screen.
        GalleryActivity g = open(gallery(GalleryActivity.TYPE_MERGE));
        cell(g, 1).performClick();
        ((ViewGroup) ((ViewGroup) ((ListView) g.findViewById(R.id.list)).getChildAt(1)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals("2 " + g.getString(R.string.selected), ((TextView) g.findViewById(R.id.tv_selected_num)).getText().toString());
        g.findViewById(R.id.btn_merge).performClick();
        // The merge ends with a toast, success or failure, so its appearance marks completion.
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        // both picked videos went to the merge; these stand-in files cannot be decoded, so it fails
        List<String> merged = ReflectionHelpers.getField(g, "mergePaths");
        assertEquals(2, merged.size());
        assertTrue(merged.contains(new File(RecordPaths.getVideoDir(), "a.mp4").getPath()));
        assertEquals(g.getString(R.string.merge_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sectionsAreTodayYesterdayDaysOfTheWeekThenMonthsWithTheirCounts() throws Exception {
        // buildSections is called directly on made-up beans, so no window or files are needed.
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, gallery(1)).setup().get();
        ArrayList<ThumbnailBean> beans = new ArrayList<>();
        // Ages 0, 1 s, 1 day, 3 days, 60 days and 60 days plus 1 s fall into today (2), yesterday
        // (1), a month-day label for the day three days back (1) and a year-month label (2).
        for (long ago : new long[]{0, 1000, DAY, 3 * DAY, 60 * DAY, 60 * DAY + 1000}) {
            ThumbnailBean b = new ThumbnailBean();
            b.setLastModified(now - ago);
            beans.add(b);
        }
        LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();
        // buildSections fills counts keyed by section title and returns headers and thumbnail rows
        // mixed in display order.
        ArrayList<Object> items = g.buildSections(beans, counts, new MediaDate(), 3);
        String week = new MediaDate(now - 3 * DAY).formatMonthDay();
        String month = new MediaDate(now - 60 * DAY).formatYearMonth();
        List<String> titles = new ArrayList<>();
        for (Object item : items) if (item instanceof SelectableItem) titles.add(((SelectableItem) item).getPath());
        assertEquals(Arrays.asList(GalleryActivity.todayLabel, GalleryActivity.yesterdayLabel, week, month), titles);
        assertEquals(Integer.valueOf(2), counts.get(GalleryActivity.todayLabel));
        assertEquals(Integer.valueOf(1), counts.get(GalleryActivity.yesterdayLabel));
        assertEquals(Integer.valueOf(1), counts.get(week));
        assertEquals(Integer.valueOf(2), counts.get(month));
        // a last section of one image is counted too
        beans.subList(1, 3).clear();
        // Removes both 60-day beans, leaving today and the three-day-old picture, whose section is
        // now last with one image.
        beans.subList(2, 4).clear();
        // Cleared so a count left from the first call cannot satisfy the next assertion.
        counts.clear();
        g.buildSections(beans, counts, new MediaDate(), 3);
        assertEquals(Integer.valueOf(1), counts.get(week));
    }
}
