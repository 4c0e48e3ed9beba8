package com.dravelor.recorder.download;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.dravelor.recorder.database.ResourceDatabase;
import com.dravelor.recorder.font.FontHelper;
import com.dravelor.recorder.store.module.StoreOnlineBean;
import com.dravelor.recorder.ui.font.FontListItem;
import com.dravelor.recorder.StandInServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();
    private FontListItem cell;

    @Before
    public void start() throws Exception {
        // Reports external storage as mounted, so the download has somewhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() {
        ((ViewGroup) cell.getParent()).removeView(cell);
        new File(ResourceDatabase.tmpPrefix + cell.bean.getPkgName()).delete();
    }

    @Test
    public void aStoreFontDownloadsAndReachesTheCellFollowingIt() throws Exception {
        // A 20000-byte payload whose last byte is 7. A truncated or all-zero file would then fail
        // the byte comparison.
        byte[] font = new byte[20000];
        font[19999] = 7;
        server.put("fonts/one.ttf", font);
        StoreOnlineBean bean = showCell("com.font.one");

        DownloadManager.getInstance().download(bean, 4008);
        // The cell hides its progress view when the download ends, so the test waits on that.
        StandInServerRule.await(() -> cell.progressView.getVisibility() == View.GONE);
        assertTrue(FontHelper.isInstalled(bean));
        assertArrayEquals(font, Files.readAllBytes(new File(ResourceDatabase.tmpPrefix + "com.font.one").toPath()));
    }

    /** Rules: when the server fails the download, the cell hears it, says so and offers the download again. */
    @Test
    public void aFailedDownloadResetsTheCell() throws Exception {
        // Nothing is put on the server in this test, so the request for one.ttf finds no file and
        // the download fails.
        StoreOnlineBean bean = showCell("com.font.two");
        DownloadManager.getInstance().download(bean, 4008);
        StandInServerRule.await(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, cell.downloadIcon.getVisibility());
        assertEquals(1, DownloadManager.getInstance().getStatus("com.font.two"));
    }

    private StoreOnlineBean showCell(String pkg) throws Exception {
        StoreOnlineBean bean = StoreOnlineBean.parse(new JSONObject("{\"id\":\"f\",\"name\":\"F\",\"pkgname\":\"" + pkg
                + "\",\"type\":3,\"rootUrl\":\"http://127.0.0.1:8089/fonts/\",\"downurl\":\"one.ttf\"}"), null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        cell = new FontListItem(activity);
        // The cell is bound before it becomes the content view, so it is already following the
        // bean when the download starts.
        cell.bind(bean, false);
        activity.setContentView(cell);
        return bean;
    }

}
