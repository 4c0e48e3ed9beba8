/*
 * Floating launcher screen that shows the user's picked games in a three-column grid ending with
 * an "add games" tile, and lets the user reorder them by dragging, remove them by swipe or through
 * a confirm dialog, and open AddGamesActivity to pick more. Picked games persist in AppSettings as
 * one string where each package name is followed by "|", plus a separate count. loadLauncherGames
 * builds gamePackages from that string and the installed packages. loadInstalledApps then fills
 * availableApps on a pool thread for the add screen. When AddGamesActivity posts
 * GamesRefreshEvent, the list and adapter are rebuilt and the new adapter is set on the grid.
 */
package com.dravelor.recorder.floatmenu.gameslauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.R;
import com.dravelor.recorder.game.GameViewHolder;
import com.dravelor.recorder.dragsort.CallbackWrapper;
import com.dravelor.recorder.dragsort.DragSwipeCallback;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.adapter.ReviewImageAdapter;
import com.dravelor.recorder.bean.LocalAppInfo;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.event.GamesRefreshEvent;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.utils.LanguageUtil;
import com.dravelor.recorder.utils.TypefaceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GamesLauncherActivity extends Activity
    implements ReviewImageAdapter.Listener {
    @BindView(R.id.tv_done)
    TextView mDoneText;
    @BindView(R.id.img_edit)
    ImageView mEditImg;
    @BindView(R.id.game_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_tips)
    TextView mTipsText;
    @BindView(R.id.tv_title)
    TextView mTitleText;
    private ReviewImageAdapter gameAdapter;
    /**
     * Installed apps with picked ones first, each group newest install first; assigned from the
     * pool thread and null until the first load ends.
     */
    private List<LocalAppInfo> availableApps;
    /**
     * Backing list of the adapter: picked package names in saved order, then addGamesLabel as the
     * last element while the grid has room for more.
     */
    private List<String> gamePackages;
    /**
     * Installed packages whose names occur in the saved string; only used to filter in
     * loadLauncherGames.
     */
    private List<String> savedPackages;
    private List<LocalAppInfo> selectedApps;
    private CallbackWrapper dragHelper;
    /**
     * Localized text used as the marker item for the add tile; other code finds it by string
     * equality.
     */
    private String addGamesLabel;
    /**
     * With 9 games plus the marker, the list holds 10 entries, and updateAddButton then drops the
     * marker.
     */
    private final int maxGames = 9;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources resolve through the context that LanguageUtil.applyLocale returns.
        super.attachBaseContext(LanguageUtil.applyLocale(newBase));
    }

    public static void start(Context context) {
        context.startActivity(
            new Intent(context, GamesLauncherActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games_launcher);
        ButterKnife.bind(GamesLauncherActivity.this);
        // Has to run before setupRecycler, which sets the adapter created here.
        loadLauncherGames();
        setupRecycler();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        // The window behind this activity is dimmed by 0.3 once FLAG_DIM_BEHIND is added.
        windowParams.dimAmount = 0.3f;
        getWindow().setAttributes(windowParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        EventBus.getDefault().register(this);
        TypefaceHelper.applyBodyTypeface(mDoneText,mTipsText);
        TypefaceHelper.applyHeaderTypeface(mTitleText);
        StatisticsReporter.trackEvent("drawlaunshow");
    }

    private void loadLauncherGames() {
        addGamesLabel = getString(R.string.add_games);
        // A fresh list holding only the marker, so each addGame below inserts in front of it.
        gamePackages = new ArrayList<>();
        gamePackages.add(addGamesLabel);
        savedPackages = new ArrayList<>();
        gameAdapter = new ReviewImageAdapter(gamePackages, this);
        gameAdapter.setListener(this);
        PackageManager pm = getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        String selectedGames = AppSettings.getSelectedGames();
        // First run: instead of reading saved picks, every installed package listed in hot_games
        // is picked and saved.
        if (AppSettings.isFirstInSelectedGames()) {
            // First launch: preselect installed games from the hot games list
            AppSettings.clearFirstInSelectedGames();
            String[] mlist = getResources().getStringArray(R.array.hot_games);
            for (int i = 0; i < packages.size(); i++) {
                String packageName = packages.get(i).packageName;
                for (String pkName : mlist) {
                    if (TextUtils.equals(pkName, packageName)) {
                        addGame(packageName);
                        // Keeps the "name|" format; for example "" plus packages a and b gives
                        // "a|b|" and raises the count by 2.
                        selectedGames += packageName + "|";
                        AppSettings.setSelectedGamesNum(
                            AppSettings.getSelectedGamesNum() + 1);
                        // Per-package counter in SettingsStore, keyed by package name, raised by
                        // one for each package picked here.
                        int num = SettingsStore.getInstance()
                            .getInt(packageName, 0);
                        SettingsStore.getInstance()
                            .put(packageName, num + 1);
                    }
                }
            }
            AppSettings.setSelectedGames(selectedGames);
        } else {
            for (int i = 0; i < packages.size(); i++) {
                String packageName = packages.get(i).packageName;
                // contains() is a substring test, so this only narrows the candidates; exact
                // matches come from the split loop below.
                if (!TextUtils.isEmpty(selectedGames) &&
                    selectedGames.contains(packageName)) {
                    savedPackages.add(packageName);
                }
            }
            if (savedPackages.size() > 0) {
                // Walks the saved string so the grid keeps saved order; "b|a|" with both installed
                // adds b, then a, while saved names that are no longer installed are skipped.
                String[] games = selectedGames.split("\\|");
                for (String g : games) {
                    for (String pkName : savedPackages) {
                        if (TextUtils.equals(pkName, g)) {
                            addGame(pkName);
                        }
                    }
                }
            }
        }
        loadInstalledApps();
    }

    private void setupRecycler() {
        // The callback reads the gamePackages and gameAdapter fields when it runs, so it follows
        // the new ones after a refresh.
        dragHelper = new CallbackWrapper(new DragSwipeCallback(dragCallback));
        dragHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.addItemDecoration(new GridSpacingDecoration());
        mRecyclerView.setAdapter(gameAdapter);
    }

    private DragSwipeCallback.Listener dragCallback =
        new DragSwipeCallback.Listener() {
            @Override
            public void onSwiped(int position) {
                if (gamePackages == null) return;
                // Removes the first "name|" occurrence from the saved string and lowers the count;
                // for example "a|b|" with b swiped becomes "a|".
                String oldPackage = gamePackages.get(position);
                AppSettings.setSelectedGames(AppSettings.getSelectedGames()
                    .replace(oldPackage + "|", ""));
                AppSettings
                    .setSelectedGamesNum(AppSettings.getSelectedGamesNum() - 1);
                gamePackages.remove(position);
                gameAdapter.notifyItemRemoved(position);
            }

            @Override
            public boolean onMove(int from, int to) {
                if (gamePackages == null) return false;
                // A move whose target slot holds the marker is ignored, yet true is still
                // returned.
                if (!gamePackages.get(to).equals(addGamesLabel)) {
                    String pn = gamePackages.get(from);
                    gamePackages.remove(from);
                    gamePackages.add(to, pn);
                    gameAdapter.notifyItemMoved(from, to);
                    // Rebuilds the whole saved string from every entry of gamePackages in its new
                    // order.
                    String games = "";
                    for (String p : gamePackages) {
                        games += p + "|";
                    }
                    AppSettings.setSelectedGames(games);
                }
                return true;
            }

            @Override
            public void onClear() {
                // Redraws every item once the callback reports it has cleared.
                gameAdapter.notifyDataSetChanged();
            }
        };

    @Override
    public void onItemClick(GameViewHolder holder) {
        // A tap on an item starts a drag on its holder.
        dragHelper.startDrag(holder);
    }

    @Override
    public void onPathClick(String path, final int position) {
        GamesDeleteConfirmDialog dialog =
            new GamesDeleteConfirmDialog(GamesLauncherActivity.this);
        dialog.setTitle(getString(R.string.image_edit_exit_dialog_title));
        dialog.setMessage(getString(R.string.confirm_delete));
        // The button labeled cancel has no listener, so it only closes the dialog; the OK button
        // does the removal.
        dialog.setPositiveButton(getString(R.string.dialog_cancel), null);
        dialog.setNegativeButton(getString(R.string.dialog_ok),
            new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    AppSettings.setSelectedGames(
                        AppSettings.getSelectedGames().replace(gamePackages
                                .get(position) +
                                "|", ""));
                    AppSettings.setSelectedGamesNum(
                        AppSettings.getSelectedGamesNum() - 1);
                    gamePackages.remove(position);
                    gameAdapter.notifyDataSetChanged();
                    // Re-adds the marker if the list had been full, and loadInstalledApps moves
                    // the removed app back into availableApps.
                    updateAddButton();
                    loadInstalledApps();
                }
            }).show();
    }

    @Override
    public void onAddClick() {
        // If the background load has not finished, availableApps is still null and
        // AddGamesActivity then sets up no list.
        AddGamesActivity.start(this, availableApps);
    }

    public void addGame(String packageName) {
        // Inserts before the last entry, which is the marker while present; [a, marker] becomes
        // [a, b, marker].
        int lastPosition = gamePackages.size() - 1;
        gamePackages.add(lastPosition, packageName);
        gameAdapter.notifyDataSetChanged();
        updateAddButton();
    }

    void updateAddButton() {
        // More than maxGames entries means the list is full, so the last entry is removed;
        // otherwise the marker is appended if it is missing.
        if (gamePackages.size() > maxGames) {
            gamePackages.remove(gamePackages.size() - 1);
        } else if (!gamePackages.contains(addGamesLabel)) {
            gamePackages.add(addGamesLabel);
        }
    }

    private void loadInstalledApps() {
        // Runs off the main thread. Each run builds its own lists and hands them to availableApps
        // and selectedApps only when they are complete.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<LocalAppInfo> availableApps = new ArrayList<>();
                List<LocalAppInfo> selectedApps = new ArrayList<>();
                String selectedGames = AppSettings.getSelectedGames();
                final PackageManager pm = getPackageManager();
                List<PackageInfo> packages = pm.getInstalledPackages(0);
                for (int i = 0; i < packages.size(); i++) {
                        PackageInfo packageInfo = packages.get(i);
                        try {
                            // A package removed between listing and this lookup throws
                            // NameNotFoundException and is left out of both lists.
                            ApplicationInfo app =
                                    pm.getApplicationInfo(packageInfo.packageName,
                                            PackageManager.GET_META_DATA);
                            LocalAppInfo info = new LocalAppInfo(packageInfo.firstInstallTime,
                                    packageInfo.packageName, pm.getApplicationLabel(app).toString());
                            // Uses exact matches against the split entries; with no saved string
                            // every app goes to availableApps.
                            if (!TextUtils.isEmpty(selectedGames)) {
                                String[] packs = selectedGames.split("\\|");
                                boolean selected = false;
                                for (String p : packs) {
                                    if (TextUtils.equals(p, packageInfo.packageName)) {
                                        selected = true;
                                        break;
                                    }
                                }
                                if (selected) {
                                    selectedApps.add(info);
                                } else {
                                    availableApps.add(info);
                                }
                            }else {
                                availableApps.add(info);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                }
                if (availableApps.size() != 0) {
                    Collections.sort(availableApps, installTimeComparator);
                }
                if (selectedApps.size() != 0) {
                    Collections.sort(selectedApps, installTimeComparator);
                }
                // Already selected apps go first in the list
                if(!TextUtils.isEmpty(selectedGames)) {
                    // Inserting at 0 from the end keeps sorted order: picked [s1, s2] and others
                    // [a1] give [s1, s2, a1].
                    for (int i = selectedApps.size() - 1; i >= 0; i--) {
                        availableApps.add(0, selectedApps.get(i));
                    }
                }
                GamesLauncherActivity.this.selectedApps = selectedApps;
                GamesLauncherActivity.this.availableApps = availableApps;
            }
        });
    }

    /**
     * Newest install first: for install times 100 and 200, compare(older, newer) calls
     * Long.compare(200, 100), which is positive, so the newer app sorts first; Long.compare avoids
     * the overflow a subtraction could cause.
     */
    Comparator<LocalAppInfo> installTimeComparator = new Comparator<LocalAppInfo>() {
        @Override
        public int compare(LocalAppInfo object1, LocalAppInfo object2) {
            return compareByInstallTime(object1, object2);
        }

        public int compareByInstallTime(LocalAppInfo object1,
                                        LocalAppInfo object2) {
            return Long.compare(object2.getInstallTime(), object1.getInstallTime());
        }
    };

    @OnClick({R.id.img_close, R.id.img_edit, R.id.tv_done,R.id.tv_tips})
    void onViewClick(View view) {
        switch (view.getId()) {
            // Done and edit switch both the screen's own controls and the adapter's edit mode;
            // tv_tips is bound but falls to the default case.
            case R.id.tv_done:
                setEditMode(false);
                gameAdapter.setEditMode(false);
                break;
            case R.id.img_edit:
                setEditMode(true);
                gameAdapter.setEditMode(true);
                break;
            case R.id.img_close:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedGamesRefresh(GamesRefreshEvent event) {
        // Replaces gamePackages and gameAdapter, so the new adapter has to be set on the grid.
        loadLauncherGames();
        mRecyclerView.setAdapter(gameAdapter);
    }

    private void setEditMode(boolean edit) {
        // Outside edit mode the tips become INVISIBLE rather than GONE, so they keep their layout
        // space.
        mEditImg.setVisibility(edit ? View.GONE : View.VISIBLE);
        mDoneText.setVisibility(edit ? View.VISIBLE : View.GONE);
        mTipsText.setVisibility(edit ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Gives every cell the same offsets: 10dp left, 6dp right, 16dp below and none above,
     * converted to pixels once in the constructor.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int leftSpace;
        private int rightSpace;
        private int bottomSpace;

        GridSpacingDecoration() {
            leftSpace = DensityUtil.dpToPx(10.0F);
            rightSpace = DensityUtil.dpToPx(6.0F);
            bottomSpace = DensityUtil.dpToPx(16.0F);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                       RecyclerView.State state) {
            outRect.left = leftSpace;
            outRect.right = rightSpace;
            outRect.bottom = bottomSpace;
            outRect.top = 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a page view each time the screen comes back to the foreground.
        StatisticsReporter.trackPage("screenrecorder", "screenrecorder",
                "launcher_1001");
    }
}
