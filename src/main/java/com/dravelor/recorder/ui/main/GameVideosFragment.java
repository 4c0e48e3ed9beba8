/*
 * Shows a feed of game videos in a pull-to-refresh list, topped by a strip of the chosen games.
 * Loading runs in two stages: requestHotGames fills HotGamesCache with the game channel list, then
 * loadVideos builds its parameters from getPackageNames and requestVideos posts them, with
 * showVideos placing the result in the adapter. Video requests carry package names only once the
 * hot-games cache is filled, so every entry point (setup, refresh, empty-view tap, new-game
 * banner) checks the cache first. Network callbacks treat a null mSwipeRefreshLayout as a sign
 * that the view is gone, and then cancel requests instead of touching the UI. EventBus events
 * trigger refreshes and show the new-game banner.
 */
package com.dravelor.recorder.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.dravelor.recorder.R;
import com.dravelor.recorder.RecordApplication;
import com.dravelor.recorder.bean.GameVideoBean;
import com.dravelor.recorder.bean.GameVideoHeaderBean;
import com.dravelor.recorder.bean.GameVideoHeaderHotBean;
import com.dravelor.recorder.bean.GameVideoResultBean;
import com.dravelor.recorder.bean.HotGamesInfoResultBean;
import com.dravelor.recorder.event.GameSelectionEvent;
import com.dravelor.recorder.event.NewGameEvent;
import com.dravelor.recorder.adapter2.GameVideoAdapter;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.network.HttpClient;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.ui.WebActivity;
import com.dravelor.recorder.utils.GsonUtils;
import com.dravelor.recorder.utils.ResponseParser;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.utils.api.GameVideoParams;
import com.dravelor.recorder.widget.LazyRecyclerView;
import com.dravelor.recorder.widget.RecyclerEmptyView;
import com.dravelor.recorder.widget.SpacingDecoration;
import com.dravelor.recorder.crash.CrashHandler;
import com.dravelor.recorder.base.AdapterListeners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as both the swipe layout's refresh listener and the adapter's item-click listener, so both
 * gestures route back into this fragment.
 */
@Instrumented
public class GameVideosFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterListeners.OnItemClickListener {

    Unbinder unbinder;
    @BindView(R.id.lazyRecyclerView)
    LazyRecyclerView mRecyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.rl_new_game)
    RelativeLayout mRlNewGame;

    /**
     * Refilled on each getPackageNames call and read by showVideos; holds one header item per
     * shown game, followed by the footer item that showVideos appends.
     */
    private List<MultiItemEntity> headerItems;
    /**
     * Copy of the last non-empty page, which reloadVideos appends again when the list asks for
     * more.
     */
    private List<GameVideoBean> videos;
    /**
     * Filled together with appNames and logoUrls from the hot-games cache, so index i in each list
     * refers to the same game; a non-null packageNames marks that these lists are already built.
     */
    private List<String> packageNames;
    private List<String> appNames;
    private List<String> logoUrls;
    private GameVideoAdapter adapter;
    private RecyclerEmptyView emptyView;
    /**
     * Limits requestVideos to one client re-init and retry after an exception; onFinish clears it
     * once a request completes while the view is present.
     */
    private boolean retriedInit;
    private Handler handler;
    /**
     * Count of package names from the last getPackageNames call, including selected names that are
     * missing from the hot list.
     */
    private int selectedCount;
    private MainActivity mainActivity;

    /**
     * Binds the views, subscribes to EventBus and initialises the HTTP client before setupList,
     * because setupList may start a request straight away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_game_videos, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Paired with the unregister in onDestroyView; both subscribers are delivered on the main
        // thread.
        EventBus.getDefault().register(this);
        handler = new Handler();
        HttpClient.getInstance().init(getActivity().getApplication());
        setupList();
        return rootView;
    }

    /**
     * Wires the list only when the host is MainActivity; otherwise adapter, emptyView and
     * mainActivity stay null. It then picks the first load: prompt for a game selection, fetch hot
     * games, or fetch videos.
     */
    private void setupList() {
        FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof MainActivity)) {
            return;
        }
        mainActivity = (MainActivity) activity;
        adapter = new GameVideoAdapter(mainActivity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        // 16dp converted to pixels and used as the spacing between rows.
        int spacing = DensityUtil.dpToPx(16.0F);
        mRecyclerView.addItemDecoration(new SpacingDecoration(spacing));
        adapter.setOnItemClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        emptyView = new RecyclerEmptyView(getActivity());
        // Tapping the empty view retries: with a saved game selection it reloads videos in
        // cache-fallback mode; otherwise it opens the selection screen, first fetching hot games
        // if the cache is empty.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (AppSettings.hasSelectedGames()) {
                    loadVideos(true);
                } else {
                    if (HotGamesCache.getInstance().getHotGames() == null) {
                        requestHotGames(true, false);
                    } else {
                        GameVideosSelectActivity.start(mainActivity);
                    }
                }
            }
        });
        // Load-more never hits the network; reloadVideos reuses the stored page.
        adapter.setOnLoadMoreListener(new AdapterListeners.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                reloadVideos();
            }
        }, mRecyclerView);
        // While a game selection is still needed, nothing is requested and the empty view asks the
        // user to choose games.
        if (AppSettings.needsGameSelection()) {
            adapter.setEmptyView(emptyView);
            emptyView.setText(AppContext.getContext().getString(R.string.click_select_game));
        } else if (HotGamesCache.getInstance().getHotGames() == null) {
            requestHotGames(false, false);
        } else {
            loadVideos(false);
        }
    }

    /**
     * With isStartSelectActivity set, a successful fetch opens the selection screen instead of
     * loading videos; refreshVideos is passed on as loadVideos' cacheable flag. A failure, or a
     * response with no body, leaves the list empty with the select-game prompt.
     */
    public void requestHotGames(final boolean isStartSelectActivity, final boolean refreshVideos) {
        try {
            // Always goes to the network (NO_CACHE) with one retry; tagging the request with the
            // fragment lets cancelTag drop it.
            PostRequest<HotGamesInfoResultBean> postRequest = HttpClient.<HotGamesInfoResultBean>post(AppContext.getAppContext().getString(R.string.server_base_url) + "/screenrecorder/gameChannel").tag(this).retryCount(1).cacheMode(CacheMode.NO_CACHE);
            postRequest.execute(new ResponseParser<HotGamesInfoResultBean>() {
                @Override
                public void onStart(Request<HotGamesInfoResultBean, ? extends Request> request) {
                    // unbind in onDestroyView nulls mSwipeRefreshLayout, so null here means the
                    // view is gone, and all pending requests are cancelled.
                    if (mSwipeRefreshLayout == null) {
                        HttpClient.getInstance().cancelAll();
                    } else {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                }

                @Override
                public void onSuccess(Response<HotGamesInfoResultBean> response) {
                    if (mSwipeRefreshLayout == null) {
                        HttpClient.getInstance().cancelTag(GameVideosFragment.this);
                    } else {
                        if (response.isSuccessful() && response.body() != null) {
                            HotGamesInfoResultBean hotGamesInfoResultBean = response.body();
                            // Stored before branching, because both the selection screen and
                            // getPackageNames read the cache.
                            HotGamesCache.getInstance().setHotGames(hotGamesInfoResultBean);
                            if (isStartSelectActivity) {
                                if (mainActivity != null) {
                                    GameVideosSelectActivity.start(mainActivity);
                                }
                            } else {
                                loadVideos(refreshVideos);
                            }
                        } else {
                            emptyView.setText(AppContext.getContext().getString(R.string.click_select_game));
                            // Clearing the data first makes the adapter show the empty view that
                            // is set next.
                            adapter.setNewData((List) null);
                            adapter.setEmptyView(emptyView);
                        }
                    }
                }

                @Override
                public void onError(Response<HotGamesInfoResultBean> response) {
                    if (mSwipeRefreshLayout == null) {
                        HttpClient.getInstance().cancelAll();
                    } else {
                        emptyView.setText(AppContext.getContext().getString(R.string.click_select_game));
                        adapter.setNewData((List) null);
                        adapter.setEmptyView(emptyView);
                    }
                }

                @Override
                public void onFinish() {
                    if (mSwipeRefreshLayout == null) {
                        HttpClient.getInstance().cancelAll();
                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request end here with a
            // network-failure toast, and no callback runs.
            e.printStackTrace();
            ToastUtils.showToast(AppContext.getContext().getString(R.string.network_failed));
        }
    }

    /**
     * Appends the videos kept by cacheVideos to the end of the adapter again and marks the
     * load-more as complete, without making a request.
     */
    private void reloadVideos() {
        adapter.addData((Collection) videos);
        adapter.loadMoreComplete();
        adapter.notifyDataChanged();
        GatedLogger.debug("视频流", "重复添加数据：size():" + videos.size());
    }

    /**
     * Does nothing once the view is destroyed. The region is the locale's country code, e.g. "US".
     * getPackageNames supplies the names and also rebuilds headerItems for showVideos. If
     * requestVideos throws, the app network layer and crash handler are re-initialised and the
     * request is tried once more.
     */
    private void loadVideos(final boolean cacheable) {
        if (mSwipeRefreshLayout != null) {
            GameVideoParams gameVideoParams = new GameVideoParams();
            gameVideoParams.setRegion(mainActivity.getApplicationContext().getResources().getConfiguration().locale.getCountry());
            gameVideoParams.setPackageNames(getPackageNames());
            getPackageNames();
            try {
                requestVideos(cacheable, gameVideoParams);
            } catch (Exception e) {
                try {
                    RecordApplication.getInstance().initNetwork();
                    CrashHandler.getInstance().init();
                    requestVideos(cacheable, gameVideoParams);
                } catch (Exception e1) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void requestVideos(final boolean cacheable, GameVideoParams gameVideoParams) {
        try {
            // Responses are cached under one fixed key for 28800000 ms (8 hours). When cacheable
            // is true, REQUEST_FAILED_READ_CACHE goes to the network and falls back to the cache
            // on failure. When it is false, IF_NONE_CACHE_REQUEST uses a cached copy if one exists
            // and otherwise requests, so the first screen can come from cache.
            PostRequest<GameVideoResultBean> postRequest = HttpClient.<GameVideoResultBean>post(AppContext.getAppContext().getString(R.string.server_base_url) + "/screenrecorder/videoStream").tag(this).retryCount(1).cacheKey("VIDEOS_URL_CACKE_KEY").cacheTime(28800000L).cacheMode(cacheable ? CacheMode.REQUEST_FAILED_READ_CACHE : CacheMode.IF_NONE_CACHE_REQUEST);
            String json = GsonUtils.toJson(gameVideoParams);
            // The parameters are sent as a JSON body built by GsonUtils.
            postRequest.upJson(json).execute(new ResponseParser<GameVideoResultBean>() {
                @Override
                public void onStart(Request<GameVideoResultBean, ? extends Request> request) {
                    if (mSwipeRefreshLayout == null) {
                        HttpClient.getInstance().cancelTag(GameVideosFragment.this);
                    } else {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                }

                @Override
                public void onSuccess(Response<GameVideoResultBean> response) {
                    // A null body shows the retry prompt; a body with success false or with no
                    // data shows the server's message instead.
                    GameVideoResultBean gameVideoResultBean = response.body();
                    if (gameVideoResultBean == null) {
                        emptyView.setText(AppContext.getContext().getString(R.string.fail_connect_click_retry));
                        adapter.setNewData((List) null);
                        adapter.setEmptyView(emptyView);
                        GatedLogger.debug("视频流", "onSuccess null onError");
                    } else {
                        if (gameVideoResultBean.isSuccess() && gameVideoResultBean.getData() != null) {
                            List<GameVideoBean> data = gameVideoResultBean.getData();
                            showVideos(data);
                        } else {
                            emptyView.setText(gameVideoResultBean.getMessage());
                            adapter.setNewData((List) null);
                            adapter.setEmptyView(emptyView);
                        }
                        GatedLogger.debug("视频流", "onSuccess");
                    }
                }

                @Override
                public void onCacheSuccess(Response<GameVideoResultBean> response) {
                    onSuccess(response);
                    GatedLogger.debug("视频流", "onCacheSuccess");
                }

                @Override
                public void onError(Response<GameVideoResultBean> response) {
                    emptyView.setText(AppContext.getContext().getString(R.string.fail_connect_click_retry));
                    adapter.setNewData((List) null);
                    adapter.setEmptyView(emptyView);
                    GatedLogger.debug("视频流", "onError");
                }

                @Override
                public void onFinish() {
                    if (mSwipeRefreshLayout == null) {
                        HttpClient.getInstance().cancelTag(GameVideosFragment.this);
                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Clearing the flag here gives a later request its own single re-init
                        // retry.
                        retriedInit = false;
                    }
                }
            });
        } catch (Exception e) {
            // re-initialise the HTTP client once and retry
            if (getActivity() != null && getActivity().getApplication() != null && !retriedInit) {
                // Set before the retry, so a second exception in the retried call falls through
                // instead of recursing again.
                retriedInit = true;
                HttpClient.getInstance().init(getActivity().getApplication());
                requestVideos(cacheable, gameVideoParams);
            }
        }
    }

    /**
     * Builds the rows in order: one header holding the game strip plus a footer item, one
     * hot-header row, then the videos. An empty list ends load-more; otherwise the page is copied
     * for reloadVideos.
     */
    private void showVideos(List<GameVideoBean> data) {
        List<MultiItemEntity> showData = new ArrayList<>();
        GameVideoHeaderBean gameVideoHeaderBean = new GameVideoHeaderBean();
        // getPackageNames has just cleared and refilled headerItems, so the footer lands after the
        // game items.
        headerItems.add(new GameVideoHeaderBean.GameVideoHeaderFooterBean());
        gameVideoHeaderBean.setItemBeans(headerItems);
        showData.add(gameVideoHeaderBean);
        GameVideoHeaderHotBean headerHotBean = new GameVideoHeaderHotBean();
        showData.add(headerHotBean);
        showData.addAll(data);
        adapter.setNewData(showData);
        adapter.loadMoreComplete();
        if (data.size() == 0) {
            adapter.loadMoreEnd();
        } else {
            cacheVideos(data);
        }
    }

    /**
     * Clears and refills the existing list instead of replacing it, so videos holds only the
     * latest non-empty page.
     */
    private void cacheVideos(List<GameVideoBean> data) {
        if (videos == null) {
            videos = new ArrayList<>();
        }
        videos.clear();
        videos.addAll(data);
    }

    /**
     * Only video rows react, since header rows are other entity types. A video opens its watch URL
     * in WebActivity and records that a live video was watched; when the package name is present,
     * it is reported under page_live.
     */
    @Override
    public void onItemClick(AdapterListeners adapter, View view, int position) {
        Object itemObj = adapter.getItem(position);
        if (itemObj instanceof GameVideoBean) {
            GameVideoBean gameVideoBean = (GameVideoBean) itemObj;
            WebActivity.start(mainActivity, gameVideoBean.getWatchUrl());
            AppSettings.markLiveVideoWatched();
            String packageName = gameVideoBean.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                StatisticsReporter.reportVideoEdit("page_live", "package_name", packageName);
            }
        }
    }

    /**
     * Fired when the game selection changes elsewhere; reloads the same way a pull-to-refresh
     * does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GameSelectionEvent gameSelectionEvent) {
        GatedLogger.debug("GameVideosFragment", "接收自选择页面事件");
        onRefresh();
    }

    /**
     * Returns the package names to request and rebuilds headerItems to match. The lists are built
     * from the hot-games cache only once. If the cache is empty, the method returns null and
     * resets packageNames so the next call tries again. It also returns null when the hot list is
     * empty.
     */
    private List<String> getPackageNames() {
        List resultList;
        if (packageNames == null) {
            headerItems = new ArrayList<>();
            packageNames = new ArrayList<>();
            appNames = new ArrayList<>();
            logoUrls = new ArrayList<>();
            if (HotGamesCache.getInstance().getHotGames() == null) {
                packageNames = null;
                return null;
            }
            List<HotGamesInfoResultBean.HotGamesInfos> data = HotGamesCache.getInstance().getHotGames().getData();
            for (HotGamesInfoResultBean.HotGamesInfos datum : data) {
                packageNames.add(datum.getPackageName());
                appNames.add(datum.getChannelName());
                logoUrls.add(datum.getPicUrl());
            }
        }
        headerItems.clear();
        if (packageNames.size() == 0) {
            resultList = null;
        } else {
            // selected package names are stored joined by '|'; without a selection the first five games are used
            String selectedPackageNames = AppSettings.getSelectedGamePackages();
            // Example: with 8 hot games and no selection, the first 5 names and 5 header items are
            // used; with fewer than 5 games, all of them are used.
            if (TextUtils.isEmpty(selectedPackageNames)) {
                int firstCount = Math.min(5, packageNames.size());
                // subList returns a view of packageNames, not a copy.
                resultList = packageNames.subList(0, firstCount);
                List<String> appNameList = appNames.subList(0, firstCount);
                List<String> logoList = logoUrls.subList(0, firstCount);
                for (int i = 0; i < firstCount; i++) {
                    GameVideoHeaderBean.GameVideoHeaderItemBean gameVideoHeaderItemBean = new GameVideoHeaderBean.GameVideoHeaderItemBean();
                    gameVideoHeaderItemBean.setAppName(appNameList.get(i));
                    gameVideoHeaderItemBean.setLogo(logoList.get(i));
                    gameVideoHeaderItemBean.setPackageName((String) resultList.get(i));
                    headerItems.add(gameVideoHeaderItemBean);
                }
                selectedCount = firstCount;
            } else {
                // Example: "a|c|z", where z is not in the hot list, yields 2 header items, yet all
                // 3 names are returned and selectedCount becomes 3.
                resultList = Arrays.asList(selectedPackageNames.split("\\|"));
                for (int i = 0; i < resultList.size(); i++) {
                    String packageName = (String) resultList.get(i);
                    GameVideoHeaderBean.GameVideoHeaderItemBean gameVideoHeaderItemBean = new GameVideoHeaderBean.GameVideoHeaderItemBean();
                    int index = packageNames.indexOf(packageName);
                    // A name missing from the hot list gets no header item, since there is no app
                    // name or logo for it.
                    if (index < 0) {
                        continue;
                    }
                    gameVideoHeaderItemBean.setAppName(appNames.get(index));
                    gameVideoHeaderItemBean.setLogo(logoUrls.get(index));
                    gameVideoHeaderItemBean.setPackageName((String) resultList.get(i));
                    headerItems.add(gameVideoHeaderItemBean);
                }
                selectedCount = resultList.size();
            }
        }
        return resultList;
    }

    /**
     * Unbinding nulls the bound views, which the network callbacks check. After that, events stop,
     * pending banner hides are dropped and every HTTP request is cancelled.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            // Drops the delayed hide posted by onNewGameEvent, so it cannot touch mRlNewGame after
            // unbind.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        HttpClient.getInstance().cancelAll();
    }

    /**
     * Refreshes in cache-fallback mode; if the hot-games cache is empty, it is fetched first and
     * videos follow on success.
     */
    @Override
    public void onRefresh() {
        if (HotGamesCache.getInstance().getHotGames() == null) {
            requestHotGames(false, true);
        } else {
            loadVideos(true);
        }
    }

    /**
     * Opens the selection screen and hides the banner; with no hot games cached, it fetches them
     * and reloads videos instead, and the banner stays visible.
     */
    @OnClick(R.id.rl_new_game)
    public void onViewClicked() {
        if (HotGamesCache.getInstance().getHotGames() == null) {
            requestHotGames(false, true);
        } else {
            GameVideosSelectActivity.start(mainActivity);
            mRlNewGame.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the new-game banner for 5000 ms, then hides it; each event posts its own hide.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewGameEvent(NewGameEvent event) {
        mRlNewGame.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRlNewGame.setVisibility(View.GONE);
            }
        }, 5000);
    }

    /**
     * These lifecycle overrides only forward the state to VdsAgent after the normal fragment
     * handling.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
