/*
 * Shows one game's video list. The launching intent supplies the package name, title and logo, and
 * loadVideos posts the package name and the locale's country to the game-video endpoint.
 * showResult then fills the adapter with a header item followed by the returned videos. The first
 * load prefers a cached response keyed by package name, while pull-to-refresh and taps on the
 * empty view go to the network first. The last video list is kept in videos, and the load-more
 * callback appends it to the adapter again. Scrolling fades the toolbar in, and tapping a video
 * row opens its watch URL and records statistics.
 */
package com.dravelor.recorder.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.dravelor.recorder.R;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.bean.GameVideoBean;
import com.dravelor.recorder.bean.SingleVideoHeaderBean;
import com.dravelor.recorder.bean.SingleVideoResultBean;
import com.dravelor.recorder.adapter2.SingleGameVideoAdapter;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.network.HttpClient;
import com.dravelor.recorder.utils.ResponseParser;
import com.dravelor.recorder.utils.GsonUtils;
import com.dravelor.recorder.utils.api.SingleGameVideoParams;
import com.dravelor.recorder.utils.LanguageUtil;
import com.dravelor.recorder.widget.LazyRecyclerView;
import com.dravelor.recorder.widget.RecyclerEmptyView;
import com.dravelor.recorder.widget.BottomSpaceDecoration;
import com.dravelor.recorder.base.AdapterListeners;
import com.dravelor.recorder.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SingleGameVideoActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterListeners.OnItemClickListener2 {
    @BindView(R.id.recyclerView)
    LazyRecyclerView mRecyclerView;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.rl_toolbar_root)
    RelativeLayout mToolbarRoot;
    @BindView(R.id.rl_back_root)
    RelativeLayout mRlBackRoot;
    @BindView(R.id.tv_game_name)
    TextView mTvGameName;
    @BindView(R.id.fl_singleVideo_root)
    FrameLayout mFlSingleVideoRoot;

    private SingleGameVideoAdapter adapter;
    private RecyclerEmptyView emptyView;
    private String gamePackageName;
    /**
     * Scroll distance in pixels at which the toolbar becomes fully opaque; computed once in
     * initViews from the status bar and toolbar heights.
     */
    private float toolbarScrollThreshold;

    /**
     * Copy of the videos from the latest non-empty result; created lazily by cacheVideos and read
     * by loadMoreVideos.
     */
    private List<GameVideoBean> videos;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with the app's locale makes resources resolve in the chosen
        // language; loadVideos also reads its region from this configuration's locale.
        super.attachBaseContext(LanguageUtil.applyLocale(newBase));
    }

    /**
     * The extra keys written here must match the ones initViews and loadVideos read back from
     * getIntent().
     */
    public static void start(Context context, String packageName, String name, String logo) {
        Intent intent = new Intent(context, SingleGameVideoActivity.class);
        intent.putExtra("packageName", packageName);
        intent.putExtra("GAME_NAME_KEY", name);
        intent.putExtra("GAME_LOGO_KEY", logo);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_game_video);
        ButterKnife.bind(this);
        // initViews must run before loadVideos, because the request callbacks use the adapter, the
        // empty view and the swipe layout it sets up.
        initViews();
        loadVideos(false);
    }

    private void initViews() {
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        // Example: with a 60 px status bar and a 120 px toolbar, the threshold is 1.5 × 180 = 270
        // px, so a scroll of 135 px gives the toolbar alpha 0.5.
        toolbarScrollThreshold = 1.5f * (DensityUtil.getStatusBarHeight() + mToolbarRoot.getLayoutParams().height);
        mTvGameName.setText(getIntent().getStringExtra("GAME_NAME_KEY"));
        // Stored before loadVideos runs, because it forms part of the cache key and is sent with
        // the click statistics.
        gamePackageName = getIntent().getStringExtra("packageName");
        adapter = new SingleGameVideoAdapter(this);
        adapter.setAvatarUrl(getIntent().getStringExtra("GAME_LOGO_KEY"));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new BottomSpaceDecoration(DensityUtil.dpToPx(16f)));
        mRecyclerView.setAdapter(adapter);
        emptyView = new RecyclerEmptyView(this);
        // Tapping the empty view retries with ifCache true, which asks the network first and falls
        // back to the cache only if the request fails.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                loadVideos(true);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Alpha grows linearly with the total vertical scroll, so it starts at 0 at the
                // top and passes 1 beyond the threshold.
                float alpha = mRecyclerView.getScrollYDistance() / toolbarScrollThreshold;

                // The first time alpha reaches 1, the toolbar is pinned to fully opaque and the
                // method returns early.
                if (alpha >= 1f && mToolbarRoot.getAlpha() < 1f) {
                    mToolbarRoot.setAlpha(1f);
                    return;
                }
                mToolbarRoot.setAlpha(alpha);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(this);
        adapter.setOnItemClickListener(this);
        // The load-more listener is tied to mRecyclerView, so reaching the end of the list calls
        // loadMoreVideos.
        adapter.setOnLoadMoreListener(new AdapterListeners.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreVideos();
            }
        }, mRecyclerView);
    }

    private void loadMoreVideos() {
        // Appends the saved list from cacheVideos; the raw Collection cast is needed because the
        // adapter holds MultiItemEntity items. Calling loadMoreComplete afterwards lets load-more
        // fire again.
        adapter.addData((Collection) videos);
        adapter.notifyDataChanged();
        adapter.loadMoreComplete();
        GatedLogger.debug("SingleGameVideoActivity", "重复添加数据：size():" + videos.size());
    }

    private void loadVideos(Boolean ifCache) {
        SingleGameVideoParams singleGameVideoParams = new SingleGameVideoParams();
        // The region is the country code of the current configuration's locale, which
        // attachBaseContext may have overridden.
        singleGameVideoParams.setRegion(getApplicationContext().getResources().getConfiguration().locale.getCountry());
        singleGameVideoParams.setPackageName(getIntent().getStringExtra("packageName"));
        // The tag lets onDestroy cancel this request, and the cache key is unique per package.
        // With ifCache false (first load), a cached response is used if one exists and the network
        // is used otherwise; with ifCache true, the network is asked first and the cache is read
        // only when the request fails.
        HttpClient.<SingleVideoResultBean>post(AppContext.getAppContext().getString(R.string.server_base_url) + "/screenrecorder/gameVideo")
                .tag(this)
                .retryCount(1)
                .cacheKey("SINGLE_VIDEO_CACKE_KEY" + gamePackageName)
                .cacheMode(ifCache ? CacheMode.REQUEST_FAILED_READ_CACHE : CacheMode.IF_NONE_CACHE_REQUEST)
                .upJson(GsonUtils.toJson(singleGameVideoParams))
                .execute(new ResponseParser<SingleVideoResultBean>() {
                    @Override
                    public void onStart(Request<SingleVideoResultBean, ? extends Request> request) {
                        // The refresh spinner is shown for every load, including the first one,
                        // and onFinish hides it again.
                        mSwipeRefreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onSuccess(Response<SingleVideoResultBean> response) {
                        SingleVideoResultBean body = response.body();
                        // A response that reports failure or has no data clears the list and shows
                        // the server's message in the empty view.
                        if (!body.isSuccess() || body.getData() == null) {
                            emptyView.setText(body.getMessage());
                            adapter.setNewData((List<MultiItemEntity>) null);
                            adapter.setEmptyView(emptyView);
                        } else {
                            showResult(body.getData());
                        }

                        GatedLogger.debug("单个视频流", "onSuccess");

                    }

                    @Override
                    public void onCacheSuccess(Response<SingleVideoResultBean> response) {
                        // A cached response goes through the same handling as a network one, so
                        // both fill the list the same way.
                        onSuccess(response);
                        GatedLogger.debug("单个视频流", "onCacheSuccess");
                    }

                    @Override
                    public void onError(Response<SingleVideoResultBean> response) {
                        // A network failure with nothing usable clears the list and shows the
                        // localized retry text; tapping it calls loadVideos(true).
                        emptyView.setText(AppContext.getAppContext().getString(R.string.fail_to_connect_retry));
                        adapter.setNewData((List<MultiItemEntity>) null);
                        adapter.setEmptyView(emptyView);
                        GatedLogger.debug("单个视频流", "onError");
                    }

                    @Override
                    public void onFinish() {
                        // Hides the spinner shown in onStart, whatever the outcome.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void showResult(SingleVideoResultBean.DataBean data) {
        List<MultiItemEntity> datas = new ArrayList<>();
        // The header item always takes position 0, which is why onItemClick ignores that position.
        SingleVideoHeaderBean item = new SingleVideoHeaderBean();
        item.setData(data);
        datas.add(item);
        datas.addAll(data.getVideos());
        adapter.setNewData(datas);
        adapter.notifyDataChanged();
        // An empty video list ends load-more at once. Otherwise the list is saved so that
        // loadMoreVideos can append it later.
        if (data.getVideos().size() == 0) {
            adapter.loadMoreEnd();
        } else {
            cacheVideos(data.getVideos());
        }
    }

    private void cacheVideos(List<GameVideoBean> data) {
        if (videos == null) {
            videos = new ArrayList<>();
        }
        // Clearing before adding replaces the earlier snapshot, so a refresh does not stack old
        // and new results.
        videos.clear();
        videos.addAll(data);
    }

    @Override
    public void onItemClick(AdapterListeners adapter, View view, int position) {
        // Position 0 is the header, so only the rows after it are cast to GameVideoBean and
        // opened.
        if (position != 0) {
            GameVideoBean item = (GameVideoBean) adapter.getItem(position);
            WebActivity.start(this, item.getWatchUrl());
            AppSettings.incrementUserLevelCount();
            StatisticsReporter.reportVideoEdit("page_live", "package_name", gamePackageName);
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh asks the network first, falling back to the cache only on failure.
        loadVideos(true);
    }


    @OnClick(R.id.rl_back_root)
    public void onViewClicked() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity in loadVideos, so their callbacks stop once
        // it is destroyed.
        HttpClient.getInstance().cancelTag(this);
    }
}
