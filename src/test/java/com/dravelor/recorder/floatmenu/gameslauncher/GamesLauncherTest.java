/*
 * Exercises the games launcher under Robolectric. Games are installed into the shadow package
 * manager, the stored selection in AppSettings is read and set, and the grid's tiles are compared
 * as a comma-separated list of names that always ends in More. The first test goes from the
 * floating ball's menu to the launcher, adds a game through the add screen and launches it. The
 * second reorders a game by dragging and deletes one in edit mode. Both rely on the after-hook
 * returning the ball manager and the preferences to a fresh state.
 */
package com.dravelor.recorder.floatmenu.gameslauncher;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.floatmenu.FloatBallManager;
import com.dravelor.recorder.floatmenu.view.FloatScreen;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GamesLauncherTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() throws Exception {
        // The manager has no public reset; its showing flag is private in the companion.
        FloatBallManager.instance = null;
        // The field is static, hence the null target; resetting it along with the instance gives
        // each test a manager that starts as not showing.
        Field showing = FloatBallManager.class.getDeclaredField("sShowing");
        showing.setAccessible(true);
        showing.setBoolean(null, false);
        // SettingsStore keeps the preferences object, and so its values, from one test to the next.
        SettingsStore.getInstance().getPreferences().edit().clear().commit();
    }

    @Test
    public void gameChosenInTheAddListJoinsTheGridAndLaunchesFromIt() throws Exception {
        // The first hot_games entry is installed, and once the launcher opens it is already in the
        // stored selection.
        String hot = app.getResources().getStringArray(R.array.hot_games)[0];
        install(hot, "Hot");
        // Racer is installed but is not a hot game, so it only shows up in the add list.
        install("com.example.racer", "Racer");
        FloatBallManager.getInstance().show();
        // The fifth item of the floating screen starts the launcher, and the intent it started is
        // used to build the activity.
        window(FloatScreen.class).findViewById(R.id.menu_item_layout5).performClick();
        GamesLauncherActivity launcher = Robolectric.buildActivity(GamesLauncherActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The selection is stored as package names, each followed by '|', so one game reads as
        // "pkg|".
        assertEquals(hot + "|", AppSettings.getSelectedGames());
        RecyclerView grid = launcher.findViewById(R.id.game_recycler_view);
        assertEquals("Hot, More", tiles(grid));

        // The launcher lists the installed apps on a pool thread; the add tile passes that list on.
        Intent add = null;
        // Up to 200 tries 20 ms apart (about 4 s) click add until the started intent carries
        // EXTRA_DATAS, which shows the background list is ready; each getNextStartedActivity call
        // consumes the intent it returns.
        for (int tries = 0; tries < 200 && (add == null || add.getSerializableExtra("EXTRA_DATAS") == null); tries++) {
            Thread.sleep(20);
            grid.getChildAt(1).findViewById(R.id.ivAdd).performClick();
            add = shadowOf(launcher).getNextStartedActivity();
        }
        ActivityController<AddGamesActivity> adding = Robolectric.buildActivity(AddGamesActivity.class, add).setup();
        RecyclerView list = adding.get().findViewById(R.id.select_game_recycler_view);
        // Idling lets the add list bind its rows before they are searched.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.item_name);
            // Only the row whose name reads Racer is clicked, and rows without an item_name view
            // are skipped.
            if (name != null && name.getText().toString().equals("Racer")) list.getChildAt(i).performClick();
        }
        // Choosing a game appends its package and a separator to the stored selection.
        assertEquals(hot + "|com.example.racer|", AppSettings.getSelectedGames());
        // Taking the add screen through to destroy and then idling lets the launcher rebuild its
        // grid from the new selection, with Racer placed before More.
        adding.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals("Hot, Racer, More", tiles(grid));

        // Tile 1 is now Racer, so clicking its image starts the .Main component that install
        // registered.
        grid.getChildAt(1).findViewById(R.id.frameLayoutImgs).performClick();
        assertEquals(new ComponentName("com.example.racer", "com.example.racer.Main"),
                shadowOf(launcher).getNextStartedActivity().getComponent());
    }

    @Test
    public void editModeReordersAndDeletesGamesInTheStoredList() {
        for (String game : new String[]{"com.example.a", "com.example.b", "com.example.c"}) {
            // substring(12) strips the 12 characters of "com.example.", so the labels are a, b and
            // c.
            install(game, game.substring(12));
        }
        // The list and its count are written together so the launcher starts from exactly a, b and
        // c.
        AppSettings.clearFirstInSelectedGames();
        AppSettings.setSelectedGames("com.example.a|com.example.b|com.example.c|");
        AppSettings.setSelectedGamesNum(3);
        GamesLauncherActivity launcher = Robolectric.buildActivity(GamesLauncherActivity.class).setup().get();
        RecyclerView grid = launcher.findViewById(R.id.game_recycler_view);
        assertEquals("a, b, c, More", tiles(grid));

        View first = grid.getChildAt(0);
        float y = first.getHeight() / 2f;
        // The DOWN gives the grid a start point at the first tile's centre; the long click begins
        // the drag, and the MOVE in place plus idling lets it take hold.
        touch(grid, MotionEvent.ACTION_DOWN, first.getLeft() + first.getWidth() / 2f, y);
        first.findViewById(R.id.frameLayoutImgs).performLongClick();
        touch(grid, MotionEvent.ACTION_MOVE, first.getLeft() + first.getWidth() / 2f, y);
        ShadowLooper.idleMainLooper();
        // Moving to the second tile's right edge and releasing there drops a after b, so the order
        // becomes b, a, c.
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(1).getRight(), y);
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(1).getRight(), y);
        ShadowLooper.idleMainLooper();
        assertEquals("b, a, c, More", tiles(grid));
        // The new order is written back to the stored list as well as shown in the grid.
        assertTrue(AppSettings.getSelectedGames().startsWith("com.example.b|com.example.a|com.example.c|"));

        // Edit mode shows the delete icons, and tile 1 is now a; the dialog's negative button is
        // the one that confirms the delete, as the asserts that follow show.
        launcher.findViewById(R.id.img_edit).performClick();
        ShadowLooper.idleMainLooper();
        grid.getChildAt(1).findViewById(R.id.ivDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNegativeButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("b, c, More", tiles(grid));
        assertTrue(AppSettings.getSelectedGames().startsWith("com.example.b|com.example.c|"));
        // The stored count is kept in step with the list, going from 3 to 2.
        assertEquals(2, AppSettings.getSelectedGamesNum());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static String tiles(RecyclerView grid) {
        // Idling first lays out any pending adapter changes, so only the children actually on
        // screen are read.
        ShadowLooper.idleMainLooper();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.append(i == 0 ? "" : ", ").append(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText());
        }
        return names.toString();
    }

    /**
     * Registers the package with its label and a .Main activity that has a MAIN/LAUNCHER filter,
     * so launcher queries find the game and tapping its tile starts that component.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    private <T extends View> T window(Class<T> type) {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (type.isInstance(v)) return type.cast(v);
        }
        return null;
    }
}
