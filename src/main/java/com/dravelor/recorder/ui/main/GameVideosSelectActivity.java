/*
 * Lets the user pick which hot games to collect. The cached hot-game list is matched against
 * installed packages and shown in a four-column grid. Picks appear in a horizontal strip with a
 * count. loadGames builds installedGames and selectedGames plus the pipe-separated strings
 * selectedPackageNames and selectedNames, and it must run before setupRecyclerViews, which hands
 * those lists to the adapters. Each tap arrives through onGameSelected and toggles one game in
 * both lists and strings. Nothing is saved until the confirm button writes the strings to
 * AppSettings and posts a GameSelectionEvent. On a first visit, installed hot games are
 * pre-selected; onPause clears that first-visit flag.
 */
package com.dravelor.recorder.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravelor.recorder.R;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.bean.HotGamesInfo;
import com.dravelor.recorder.bean.HotGamesInfoResultBean;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.event.GameSelectionEvent;
import com.dravelor.recorder.adapter2.CollectionAdapter;
import com.dravelor.recorder.adapter2.GameSelectAdapter;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.utils.TypefaceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered as the grid adapter's OnGameSelectListener, so taps in the grid call back into
 * onGameSelected with the tapped position.
 */
public class GameVideosSelectActivity extends XActivity implements GameSelectAdapter.OnGameSelectListener {

    @BindView(R.id.tv_collection_num)
    TextView mCollectionNumText;
    @BindView(R.id.games_recycler_iew)
    RecyclerView mGamesRecyclerView;
    @BindView(R.id.tv_tips)
    TextView mTipsViewText;
    @BindView(R.id.btn_confirm)
    TextView mConfirmBtn;
    @BindView(R.id.collections_recycler_view)
    RecyclerView mCollectionsRecyclerView;

    /**
     * Grid data: installed hot games first, newest install first, then the remaining hot games in
     * list order with install time 0; positions here match the positions passed to onGameSelected.
     */
    private List<HotGamesInfo> installedGames;
    /**
     * Games currently picked, in the order of the stored package string and then of later taps;
     * this list drives the collection strip and the count.
     */
    private List<HotGamesInfo> selectedGames;

    /**
     * Picked package names, each followed by a pipe, e.g. "a|b|"; kept in step with selectedGames
     * and with selectedNames, which holds the game names in the same form.
     */
    private String selectedPackageNames;
    private String selectedNames;

    private GameSelectAdapter gamesAdapter;
    private CollectionAdapter collectionAdapter;

    /**
     * Starts the screen with a plain intent; no extras are needed because the current selection is
     * read from AppSettings.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, GameVideosSelectActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_videos_select);
        // Views must be bound before loadGames, which may already change visibility and the count
        // text.
        ButterKnife.bind(this);
        loadGames();
        setupRecyclerViews();
        overridePendingTransition(R.anim.v_fragment_pop_enter, R.anim.v_fragment_pop_exit);
        TypefaceHelper.applyBold(mConfirmBtn);
        TypefaceHelper.applyDefault(mTipsViewText, mCollectionNumText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a page-show statistic on every resume, not only when the screen is created.
        StatisticsReporter.reportFun("page_hotgame", "show");
    }

    private void loadGames() {
        installedGames = new ArrayList<>();
        selectedGames = new ArrayList<>();
        selectedPackageNames = AppSettings.getCollectionPackageName();
        selectedNames = AppSettings.getCollectionGameName();
        List<PackageInfo> installPKgList = getPackageManager().getInstalledPackages(0);

        // Without a cached hot-game result, both lists stay empty, so the grid and the strip start
        // empty.
        if(HotGamesCache.getInstance().getHotGamesResult() != null) {
            ArrayList<HotGamesInfoResultBean.HotGamesInfos> list = HotGamesCache.getInstance().getHotGamesResult().getData();

            // 取交集，检测出两个List中共同存在的元素
            for (int i = 0; i < list.size(); i++) {
                // For every hot game, every installed package is checked, so a hot game is added
                // once for each installed package whose name equals its own.
                for (int j = 0; j < installPKgList.size(); j++) {
                    PackageInfo localPackage = installPKgList.get(j);
                    String packageName = localPackage.packageName;
                    if (TextUtils.equals(list.get(i).getPackageName(), packageName)) {
                        // Installed games carry their firstInstallTime so they can be ordered by
                        // it below.
                        HotGamesInfo info = new HotGamesInfo(list.get(i).getChannelName(), list.get(i).getPackageName(), list.get(i).getPicUrl(), localPackage.firstInstallTime);
                        installedGames.add(info);
                        //添加智能选中游戏至selectedGames
                        if (AppSettings.isFirstInCollection()) {
                            selectedPackageNames = selectedPackageNames + list.get(i).getPackageName() + "|";
                            selectedNames = selectedNames + list.get(i).getChannelName() + "|";
                        }
                    }
                }
            }
            //对已安装的游戏按时间做倒序排序
            if (installedGames.size() > 0) {
                // installTimeComparator puts larger install times first, e.g. times 300, 100, 200
                // become 300, 200, 100.
                if (installedGames.size() > 1)
                    Collections.sort(installedGames, installTimeComparator);
                // Snapshot of only the installed entries, so the loop below compares against them
                // while it appends to installedGames.
                List<HotGamesInfo> tempData = new ArrayList<>();
                for (HotGamesInfo info : installedGames) {
                    tempData.add(info);
                }

                //补齐未安装的数据
                for (int i = 0; i < list.size(); i++) {
                    boolean isNewAdd = true;
                    for (HotGamesInfo tempInfo : tempData) {
                        String pkgName = tempInfo.getPackage();
                        if (TextUtils.equals(pkgName, list.get(i).getPackageName())) {
                            isNewAdd = false;
                        }
                    }
                    // Uninstalled hot games get install time 0 and follow the installed ones in
                    // the hot list's order.
                    HotGamesInfo info = new HotGamesInfo(list.get(i).getChannelName(), list.get(i).getPackageName(), list.get(i).getPicUrl(), 0);
                    if (isNewAdd) {
                        installedGames.add(info);
                    }
                }
            } else {
                // With no hot game installed, the hot list is shown as is, in its own order.
                for (int i = 0; i < list.size(); i++) {
                    HotGamesInfo info = new HotGamesInfo(list.get(i).getChannelName(), list.get(i).getPackageName(), list.get(i).getPicUrl(), 0);
                    installedGames.add(info);
                }
            }

            if (!TextUtils.isEmpty(selectedPackageNames)) {
                // Split on the escaped pipe; trailing empty strings are dropped, so "a|b|" gives a
                // and b. Each name is matched against the hot list, so stored names absent from
                // the list are not shown.
                String[] collections = selectedPackageNames.split("\\|");
                for (String collection : collections) {
                    for (int i = 0; i < list.size(); i++) {
                        if (TextUtils.equals(collection, list.get(i).getPackageName())) {
                            HotGamesInfo info = new HotGamesInfo(list.get(i).getChannelName(), list.get(i).getPackageName(), list.get(i).getPicUrl(), 0);
                            selectedGames.add(info);
                        }
                    }
                }
            }

            // The strip and count become visible only when something is picked; otherwise the
            // views keep their layout defaults.
            if (selectedGames.size() > 0) {
                setCollectionVisible(true);
                mCollectionNumText.setText(selectedGames.size() + "");
            }
        }
    }

    private void setupRecyclerViews() {
        // The adapter receives the selection string so it can mark the picked tiles.
        gamesAdapter = new GameSelectAdapter(this, selectedPackageNames);
        mGamesRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mGamesRecyclerView.addItemDecoration(new SpaceItemDecoration(false));
        mGamesRecyclerView.setAdapter(gamesAdapter);
        gamesAdapter.setData(installedGames);

        collectionAdapter = new CollectionAdapter();
        mCollectionsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // true gives the strip even 6dp spacing on all sides instead of the grid spacing.
        mCollectionsRecyclerView.addItemDecoration(new SpaceItemDecoration(true));
        mCollectionsRecyclerView.setAdapter(collectionAdapter);
        collectionAdapter.setData(selectedGames);
    }

    @Override
    public void onGameSelected(int position) {
        // The position indexes installedGames because that is the list the grid adapter was given.
        HotGamesInfo info = installedGames.get(position);
        int index = -1;
        boolean hasExisted = false;
        for(int i = 0; i < selectedGames.size(); i ++) {
            if (TextUtils.equals(selectedGames.get(i).getPackage(), info.getPackage())) {
                hasExisted = true;
                index = i;
                break;
            }
        }
        // An existing pick is removed from the list and the strings; replacing "pkg|" with an
        // empty string drops that entry, e.g. "a|b|" minus b gives "a|".
        if (hasExisted) {
            selectedGames.remove(index);
            selectedPackageNames = selectedPackageNames.replace(info.getPackage()+"|", "");
            selectedNames = selectedNames.replace(info.getName()+"|", "");
        } else {
            selectedGames.add(info);
            selectedPackageNames = selectedPackageNames + info.getPackage() + "|";
            selectedNames = selectedNames + info.getName() + "|";
        }

        // With at least one pick the strip is shown and the count updated; with none, the strip
        // and count hide and the tips return.
        if (selectedGames.size() > 0) {
            if (mCollectionsRecyclerView.getVisibility() == View.GONE) {
                setCollectionVisible(true);
            }
            mCollectionNumText.setText(selectedGames.size() + "");
        } else {
            setCollectionVisible(false);
        }
        // The grid adapter gets the new string before the tapped tile is redrawn, so the tile
        // shows its new state; the strip is then reloaded with the whole selection.
        gamesAdapter.setPackageName(selectedPackageNames);
        gamesAdapter.notifyItemChanged(position);
        collectionAdapter.getData().clear();
        collectionAdapter.setData(selectedGames);
    }

    @OnClick({R.id.btn_confirm})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                // The confirm flag is set once; onDestroy reads it to decide whether it must post
                // the event itself.
                if(!AppSettings.isConfirmCollection()) {
                    AppSettings.markConfirmCollection();
                }
                // Only here are the edited strings written back; leaving any other way discards
                // the edits.
                AppSettings.setCollectionPackageName(selectedPackageNames);
                AppSettings.setCollectionGameName(selectedNames);
                // Tells listeners to reload the collection before the screen closes.
                EventBus.getDefault().post(new GameSelectionEvent());
                finish();
                break;
            default: break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the first-visit flag on pause limits the auto-selection in loadGames to the
        // first visit; later visits start from the saved strings.
        if (AppSettings.isFirstInCollection()) {
            AppSettings.clearFirstInCollection();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the user has never confirmed, the event is still posted when the screen goes away;
        // once confirmed, only the confirm button posts it.
        if (!AppSettings.isConfirmCollection()) {
            EventBus.getDefault().post(new GameSelectionEvent());
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.v_fragment_pop_enter, R.anim.v_fragment_pop_exit);
    }

    /**
     * Orders games by install time, larger times first.
     */
    Comparator<HotGamesInfo> installTimeComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareInstalledTime((HotGamesInfo) o1, (HotGamesInfo) o2);
        }

        public int compareInstalledTime(HotGamesInfo g1, HotGamesInfo g2) {
            long installTime1 = g1.getInstalledTime();
            long installTime2 = g2.getInstalledTime();

            if (installTime1 < installTime2) {
                return 1;
            } else {
                return -1;
            }
        }
    };


    /**
     * Shows the strip and count and hides the tips, or the reverse.
     */
    private void setCollectionVisible(boolean visible) {
        mCollectionsRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mCollectionNumText.setVisibility(visible ? View.VISIBLE : View.GONE);
        mTipsViewText.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Spacing for both lists, chosen by the flag given at construction; sizes are converted from
     * dp to pixels once per decoration.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int horizontalSpacing = DensityUtil.dpToPx(8.0F);
        private int bottomSpacing = DensityUtil.dpToPx(10.0F);
        private int uniformSpacing = DensityUtil.dpToPx(6.0F);
        private boolean isHorizontalList;

        public SpaceItemDecoration(boolean isHorizontalList) {
            this.isHorizontalList = isHorizontalList;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The horizontal strip gets 6dp on every side; grid tiles get 8dp left and right and
            // 10dp below, with the top left unchanged.
            if (isHorizontalList) {
                outRect.bottom = uniformSpacing;
                outRect.top = uniformSpacing;
                outRect.right = uniformSpacing;
                outRect.left = uniformSpacing;
            } else {
                outRect.left = horizontalSpacing;
                outRect.right = horizontalSpacing;
                outRect.bottom = bottomSpacing;
            }
        }
    }
}
