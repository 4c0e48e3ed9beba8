/*
 * Tests the video list on the main screen: opening a video, editing, sharing, renaming and
 * deleting it, and making, renaming and deleting user folders from the title popup. Each video is
 * a real file under RecordPaths.ROOT_DIR plus a row in MediaProvider, and AppSettings stores the
 * user folder names as one string with a '/' after each name. The helpers drive the popups:
 * videoMenu opens a row's settings popup and clicks an action, folderRow lays out the folder popup
 * and returns one of its rows, and typeAndConfirm fills a field and confirms it. setUp and
 * tearDown reset the provider, the VideoFolderLoader singleton, the files on disk and the
 * preferences.
 */
package com.dravelor.recorder.ui.main.video;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravelor.recorder.MediaProvider;
import com.dravelor.recorder.R;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.ui.dialog.DeleteDialogActivity;
import com.dravelor.recorder.ui.main.MainActivity;
import com.dravelor.recorder.ui.main.VideoFolderLoader;
import com.dravelor.recorder.ui.record.ShareDialog;
import com.dravelor.recorder.video.VideoEditActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    /** The media store the list reads, kept in memory. */
    private Application app;
    private MediaProvider media;
    private MainActivity main;

    /** ButterKnife drops clicks until the main looper re-enables them, which a test that ended first never did. */
    @Before
    public void enableClicks() {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The provider is registered under the authority that MediaStore URIs use, so the
        // resolver's inserts and queries reach it.
        media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Clearing the singleton makes the list scan again instead of reusing the previous test's
        // folders.
        VideoFolderLoader.clearInstance();
        // the recordings root is fixed for the JVM, so folders of earlier tests are removed
        delete(new File(RecordPaths.ROOT_DIR));
    }

    @After
    public void tearDown() {
        media.shutdown();
        VideoFolderLoader.clearInstance();
        // Clears the stored folder names and any other settings that a test changed.
        SettingsStore.getInstance().edit().clear().commit();
    }

    /**
     * Deletes depth-first, because File.delete does not remove a directory that still has
     * children.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** A file in the recordings folder with its media store row. */
    private File addVideo(String dir, String name) throws Exception {
        File video = new File(dir, name);
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            // Writes 2048 zero bytes so the file is not empty.
            out.write(new byte[2048]);
        }
        ContentValues row = new ContentValues();
        // Storing the absolute path in DATA is what lets rowsFor find this row again after a move,
        // rename or delete.
        row.put(MediaStore.Video.Media.DATA, video.getAbsolutePath());
        row.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        return video;
    }

    private int rowsFor(File video) {
        // Counts the rows whose _data matches the path; 0 means the row was removed or now points
        // elsewhere.
        try (Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                "_data=?", new String[]{video.getAbsolutePath()}, null)) {
            return c.getCount();
        }
    }

    private void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
    }

    private View popup(int id) {
        ShadowLooper.idleMainLooper();
        // Idles first so a popup opened by the previous click exists before its view is looked up.
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Row 0 is the VIP card, 1 the date label, 2 the first video. */
    private void videoMenu(int action) {
        // Runs work posted up to 100 ms ahead, so the list has loaded before row 2 is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView videos = main.findViewById(R.id.rv);
        videos.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.img_setting).performClick();
        popup(action).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The latest popup's folder row, laid out alone since each row fills the popup. Negative
     * positions count from the end: -1 manage, -2 new album, -3 the last user folder.
     */
    private View folderRow(int position) {
        View content = popup(R.id.list_folder).getRootView();
        RecyclerView list = content.findViewById(R.id.list_folder);
        // A negative position is counted back from the item count, so with 5 items -3 becomes 2.
        position = position < 0 ? list.getAdapter().getItemCount() + position : position;
        list.scrollToPosition(position);
        // An exact 400x400 size with each row filling the popup means only the row scrolled to
        // gets bound.
        content.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 400, 400);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void typeAndConfirm(int editId, String text) {
        ((EditText) popup(editId)).setText(text);
        popup(R.id.tv_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aVideoPreviewsEditsSharesAndMovesIntoAFolderMadeFromTheTitlePopup() throws Exception {
        File clip = addVideo(RecordPaths.getOriginPath(), "clip.mp4");
        startMain();
        RecyclerView videos = main.findViewById(R.id.rv);
        videos.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Tapping the row starts the preview with the file's path as an extra.
        assertEquals(clip.getAbsolutePath(), shadowOf(main).getNextStartedActivity().getStringExtra("extra_video_path"));
        videoMenu(R.id.tv_edit);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), edit.getStringExtra("extra_video_path"));
        videos.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.img_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);

        main.findViewById(R.id.tv_title).performClick();
        // -2 is the new album row, and its popup takes the name.
        folderRow(-2).performClick();
        typeAndConfirm(R.id.edit_folder_name, "Trips");
        // The new folder is stored with a '/' after its name.
        assertEquals("Trips/", AppSettings.getUserAddFolderNameList());

        videoMenu(R.id.tv_move);
        // Trips is now the only user folder, so it sits at -3, just before new album and manage.
        folderRow(-3).performClick();
        assertTrue(new File(RecordPaths.ROOT_DIR + "/Trips/clip.mp4").exists());
        // The file was moved into the folder, not copied.
        assertFalse(clip.exists());
    }

    @Test
    public void aRenamedFolderTakesTheNextMoveInsideIt() throws Exception {
        // The folder exists on disk and in the settings before the main screen starts, so the
        // popup lists it.
        new File(RecordPaths.ROOT_DIR, "Trips").mkdirs();
        AppSettings.setUserAddFolderNameList("Trips/");
        File clip = addVideo(RecordPaths.getOriginPath(), "clip.mp4");
        startMain();
        main.findViewById(R.id.tv_title).performClick();
        TextView manage = folderRow(-1).findViewById(R.id.item_folder_name);
        ((View) manage.getParent()).performClick();
        // Laying the row out again makes the toggled label show before it is checked.
        folderRow(-1);
        assertEquals(app.getString(R.string.manage_done), manage.getText().toString());

        // In manage mode, clicking a user folder opens the rename popup.
        folderRow(-3).performClick();
        typeAndConfirm(R.id.edit_new_name, "Travel");
        assertTrue(new File(RecordPaths.ROOT_DIR, "Travel").isDirectory());
        // The stored name is replaced in place, keeping the '/' after it.
        assertEquals("Travel/", AppSettings.getUserAddFolderNameList());

        videoMenu(R.id.tv_move);
        // The renamed folder keeps its slot at -3, so the move goes into Travel.
        folderRow(-3).performClick();
        assertTrue(new File(RecordPaths.ROOT_DIR + "/Travel/clip.mp4").exists());
    }

    @Test
    public void deletingAFolderRemovesItsVideosAndRowsAndDropsItsName() throws Exception {
        // Two stored folders with Old last, so -3 points at Old; only Old holds a video and a
        // media row.
        AppSettings.setUserAddFolderNameList("Trips/Old/");
        File old = addVideo(RecordPaths.ROOT_DIR + "/Old", "old.mp4");
        new File(RecordPaths.ROOT_DIR, "Trips").mkdirs();
        startMain();
        main.findViewById(R.id.tv_title).performClick();
        folderRow(-1).performClick();
        // The delete icon on a folder row is used in manage mode, and the confirm popup follows.
        folderRow(-3).findViewById(R.id.item_delete_folder).performClick();
        popup(R.id.tv_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(old.getParentFile().exists());
        assertEquals(0, rowsFor(old));
        // Only Old's name is dropped from the stored string, and Trips stays as it was.
        assertEquals("Trips/", AppSettings.getUserAddFolderNameList());
    }

    @Test
    public void aVideoNamedWithoutADotIsRenamedThenDeletedThroughTheDeleteDialog() throws Exception {
        File take = addVideo(RecordPaths.getOriginPath(), "take");
        startMain();
        videoMenu(R.id.tv_rename);
        // A name without a dot is offered in full for editing.
        assertEquals("take", ((EditText) popup(R.id.edit_new_name)).getText().toString());
        typeAndConfirm(R.id.edit_new_name, "trip");
        File trip = new File(RecordPaths.getOriginPath(), "trip.mp4");
        // The new name gets .mp4 added, so trip becomes trip.mp4.
        assertTrue(trip.exists());
        assertFalse(take.exists());
        // The media row now points at the new path.
        assertEquals(1, rowsFor(trip));

        // Removes earlier intents so the next one read is the delete dialog's.
        shadowOf(app).clearNextStartedActivities();
        videoMenu(R.id.tv_delete);
        Intent confirm = shadowOf(app).getNextStartedActivity();
        DeleteDialogActivity dialog = Robolectric.buildActivity(DeleteDialogActivity.class, confirm).setup().get();
        dialog.findViewById(R.id.tv_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(trip.exists());
        assertEquals(0, rowsFor(trip));
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.rv)).getAdapter().getItemCount());
    }
}
