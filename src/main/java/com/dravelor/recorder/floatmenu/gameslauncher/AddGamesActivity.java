/*
 * Shows a scrollable list of apps, received as a serialized list in the launching intent, in which
 * the user changes which apps count as picked games. start() packs the list under "EXTRA_DATAS"
 * and setupList reads it back, fills the adapter, attaches a header above the list and shows the
 * top title only once that header has scrolled away. While open, the activity listens on EventBus
 * for AppSelectionChangedEvent and remembers that a change happened. On destroy it posts one
 * GamesRefreshEvent so the launcher screen can rebuild its grid. Registration happens at the end
 * of onCreate and is undone in onDestroy.
 */
package com.dravelor.recorder.floatmenu.gameslauncher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.adapter.AppSelectAdapter;
import com.dravelor.recorder.bean.LocalAppInfo;
import com.dravelor.recorder.event.GamesRefreshEvent;
import com.dravelor.recorder.event.AppSelectionChangedEvent;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.utils.LanguageUtil;
import com.dravelor.recorder.utils.TypefaceHelper;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddGamesActivity extends XActivity {
    /**
     * The list taken from the intent; null when the activity was started without the extra, and
     * then no adapter, header or scroll listener is set up.
     */
    private List<LocalAppInfo> selectedApps;
    private AppSelectAdapter adapter;
    /**
     * Set by any selection event; onDestroy reads it to decide whether to post a single refresh,
     * however many changes were made.
     */
    private boolean gamesChanged = false;
    @BindView(R.id.select_game_recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.tv_top_title) TextView mTopTitle;
    /**
     * Running sum of vertical scroll deltas since the listener was added, used as the list's
     * scroll distance.
     */
    private int scrollOffset = 0;
    private TextView titleText,subtitleText;

    /**
     * Resources of this activity resolve through the context that LanguageUtil.applyLocale
     * returns.
     */
    @Override protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtil.applyLocale(newBase));
    }

    public static void start(Context context, List<LocalAppInfo> datas) {
        Intent starter = new Intent(context, AddGamesActivity.class);
        // The cast needs a list whose runtime class implements Serializable, otherwise it throws
        // ClassCastException; the key must match the one read in setupList.
        starter.putExtra("EXTRA_DATAS", (Serializable) datas);
        context.startActivity(starter);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_games);
        ButterKnife.bind(this);
        setupList();
        EventBus.getDefault().register(this);
    }

    private void setupList() {
        // Unchecked cast of the extra written by start(); a missing extra gives null.
        selectedApps = (List<LocalAppInfo>) getIntent().getSerializableExtra("EXTRA_DATAS");
        if (selectedApps != null) {
            adapter = new AppSelectAdapter();
            adapter.setData(selectedApps);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.setAdapter(adapter);
            RecyclerViewHeader header =
                RecyclerViewHeader.fromXml(this, R.layout.view_game_launcher_header);
            header.attachTo(mRecyclerView);
            titleText= header.findViewById(R.id.tv_title);
            subtitleText=header.findViewById(R.id.tv_subtitle);
            TypefaceHelper.applyTitleTypeface(titleText,subtitleText,mTopTitle);
            // Show the top title once the header has scrolled out of view
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // dy is positive when scrolling down; for example 300 down then 100 up leaves
                    // 200, so with a 250 pixel header the title is hidden again. The visibility
                    // checks avoid repeating the same setVisibility call on every scroll event.
                    scrollOffset += dy;
                    if (scrollOffset >= header.getHeight() &&
                        mTopTitle.getVisibility() == View.INVISIBLE) {
                        mTopTitle.setVisibility(View.VISIBLE);
                    } else if (scrollOffset < header.getHeight() &&
                        mTopTitle.getVisibility() == View.VISIBLE) {
                        mTopTitle.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Finishing leads to onDestroy, which is where a pending refresh gets posted.
     */
    @OnClick({ R.id.img_close }) void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                finish();
                break;
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (gamesChanged) {
            // Posted before unregistering so it goes out once per visit to this screen, only if a
            // selection changed.
            EventBus.getDefault().post(new GamesRefreshEvent());
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onSelectedGamesChanged(
        AppSelectionChangedEvent event) {
        // Delivered on the main thread; the modified flag in AppSettings is written only the first
        // time it is found unset.
        gamesChanged = true;
        if (!AppSettings.hasModifiedApps()) {
            AppSettings.markModifiedApps();
        }
    }
}
