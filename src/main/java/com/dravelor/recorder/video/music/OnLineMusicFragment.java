/*
 * Shows the online music page: it fetches a track list from the server, splits it into five mood
 * lists plus an all list chosen by a horizontal label strip, and lets the user preview, download
 * or pick a track. Tapping a row plays a downloaded track through the host MusicListActivity, or
 * queues the track for download. Tapping a child view picks a downloaded track, or queues,
 * dequeues or cancels a download. Downloads run one at a time from three parallel queues whose
 * head is the file in flight. Each finished or failed download pops all three heads and starts the
 * next.
 */
package com.dravelor.recorder.video.music;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.dravelor.recorder.R;
import com.dravelor.recorder.adapter2.MusicLabelAdapter;
import com.dravelor.recorder.adapter2.OnlineMusicAdapter;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.base.AdapterListeners;
import com.dravelor.recorder.bean.OnlineMusicDataBean;
import com.dravelor.recorder.bean.OnlineMusicResult;
import com.dravelor.recorder.crash.CrashHandler;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.download.DownloadCallback;
import com.dravelor.recorder.network.HttpClient;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.utils.FileUtils;
import com.dravelor.recorder.utils.ResponseParser;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.widget.EdgeSpaceDecoration;
import com.dravelor.recorder.widget.RecyclerEmptyView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@Instrumented
public class OnLineMusicFragment extends Fragment implements AdapterListeners.ItemChildClickListener, AdapterListeners.OnItemClickListener2 {
    @BindView(R.id.recyclerView_label)
    RecyclerView mRecyclerViewLabel;
    Unbinder unbinder;
    @BindView(R.id.swipeRefreshLayout_online_music)
    SwipeRefreshLayout mSwipeRefreshLayoutOnlineMusic;
    @BindView(R.id.recyclerView_online_music)
    RecyclerView mRecyclerViewOnlineMusic;
    private OnlineMusicAdapter musicAdapter;
    /**
     * Position of the last tapped row; updateProgress passes it to the adapter along with the
     * playing path.
     */
    private int selectedIndex;
    private MusicListActivity musicActivity;
    private MusicLabelAdapter labelAdapter;
    private RecyclerEmptyView emptyView;
    /**
     * Full list from the last response. The five lists below hold its items grouped by label, and
     * selectLabel hands one of these six lists to the adapter.
     */
    private List<com.chad.library.adapter.base.entity.MultiItemEntity> allMusic;
    private List<com.chad.library.adapter.base.entity.MultiItemEntity> happyMusic;
    private List<com.chad.library.adapter.base.entity.MultiItemEntity> sadMusic;
    private List<com.chad.library.adapter.base.entity.MultiItemEntity> dramaticMusic;
    private List<com.chad.library.adapter.base.entity.MultiItemEntity> romanticMusic;
    private List<com.chad.library.adapter.base.entity.MultiItemEntity> brightMusic;
    /**
     * Set when the user cancels the download in flight or the view is destroyed, so the next
     * download error skips the failure toast. onError resets it.
     */
    private boolean cancelled;
    /**
     * The three queues move in step: index i in each describes the same queued download, and the
     * first entries describe the one being downloaded.
     */
    private LinkedList<Integer> selectedPositions = new LinkedList<>();
    private LinkedList<String> pendingUrls = new LinkedList<>();
    private LinkedList<String> pendingNames = new LinkedList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a MusicListActivity.
        musicActivity = (MusicListActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_music, container, false);
        unbinder = ButterKnife.bind(this, view);
        initViews();
        // Loads without force, so a cached list younger than the cache time is used without a
        // network request.
        loadMusic(false);
        return view;
    }

    private void initViews() {
        musicAdapter = new OnlineMusicAdapter(musicActivity);

        LinearLayoutManager layoutManager = new LinearLayoutManager(musicActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewOnlineMusic.setLayoutManager(layoutManager);
        mRecyclerViewOnlineMusic.setAdapter(musicAdapter);

        labelAdapter = new MusicLabelAdapter();
        LinearLayoutManager managerLabel = new LinearLayoutManager(musicActivity);
        managerLabel.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerViewLabel.setLayoutManager(managerLabel);
        mRecyclerViewLabel.setAdapter(labelAdapter);
        mRecyclerViewLabel.addItemDecoration(new EdgeSpaceDecoration(DensityUtil.dpToPx(8.0F)));
        // Tapping the label that is already selected does nothing; a new label is marked and its
        // list is shown.
        labelAdapter.setOnItemClickListener(new AdapterListeners.OnItemClickListener2() {
            @Override
            public void onItemClick(AdapterListeners adapter, View view, int position) {
                if (position != labelAdapter.getSelectedPosition()) {
                    labelAdapter.setSelectedPosition(position);
                    selectLabel(position);
                }
            }
        });

        mSwipeRefreshLayoutOnlineMusic.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMusic(true);
            }
        });
        musicAdapter.setOnItemClickListener(this);
        musicAdapter.setOnItemChildClickListener(this);

        emptyView = new RecyclerEmptyView(getActivity());
        // The empty view doubles as a retry button: tapping it shows the refresh spinner and
        // forces a request.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                mSwipeRefreshLayoutOnlineMusic.setRefreshing(true);
                loadMusic(true);

            }
        });
        musicAdapter .setEmptyView(emptyView);
        emptyView.setText(AppContext.getAppContext().getString(R.string.fail_connect_click_retry));
        // The six lists are created once here, then cleared and refilled by each
        // dispatchMusicByLabel call.
        allMusic = new ArrayList<>();
        happyMusic = new ArrayList<>();
        sadMusic = new ArrayList<>();
        dramaticMusic = new ArrayList<>();
        romanticMusic = new ArrayList<>();
        brightMusic = new ArrayList<>();
    }

    /**
     * Does nothing when detached from an activity or when the views are unbound. If building or
     * sending the request throws, a crash report is made and the request is tried exactly once
     * more; an exception on that retry propagates to the caller.
     */
    private void loadMusic(boolean force) {
        if (getActivity() == null) {
            return;
        }

        // Initialises the shared HTTP client with the application on every load, since
        // onDestroyView releases it.
        HttpClient.getInstance().init(getActivity().getApplication());
        if (mSwipeRefreshLayoutOnlineMusic != null) {
            try {
                requestOnlineMusic(force);
            } catch (Exception e) {
                CrashHandler.getInstance().report();
                requestOnlineMusic(force);
            }
        }

    }

    private void requestOnlineMusic(boolean force) {
        // The cache time of 28800000 ms is 8 hours. A forced load (pull to refresh or retry) goes
        // to the network and reads the cache only if the request fails. A normal load uses the
        // cache when there is one and requests only when there is none.
        HttpClient.<OnlineMusicResult>get(AppContext.getAppContext().getString(R.string.server_base_url) + "/onlineservice/onlinemusic")
                .tag(this)
                .cacheKey("ONLINE_MUSIC_CACKE_KEY")
                .cacheTime(28800000L)
                .cacheMode(force ? CacheMode.REQUEST_FAILED_READ_CACHE : CacheMode.IF_NONE_CACHE_REQUEST)
                .execute(new ResponseParser<OnlineMusicResult>() {
                    @Override
                    public void onStart(Request<OnlineMusicResult, ? extends Request> request) {
                        // The bound views are nulled by unbind, so each callback checks this field
                        // before touching views.
                        if (mSwipeRefreshLayoutOnlineMusic != null) {
                            mSwipeRefreshLayoutOnlineMusic.setRefreshing(true);
                        }
                    }

                    @Override
                    public void onSuccess(Response<OnlineMusicResult> response) {
                        if (mSwipeRefreshLayoutOnlineMusic != null) {

                            GatedLogger.debug("OnLineMusicFragment", "onSuccess");
                            OnlineMusicResult result = response.body();
                            // A response counts only if it reports success and carries data.
                            // Otherwise the server message is shown as a toast and the displayed
                            // list is left as it was.
                            if (result.isSuccess() && result.getData() != null) {

                                dispatchMusicByLabel(result.getData());
                            } else {
                                showToast(result.getMessage());
                            }
                        }
                    }

                    // A cached body is handled exactly like a network body.
                    @Override
                    public void onCacheSuccess(Response<OnlineMusicResult> response) {
                        if (mSwipeRefreshLayoutOnlineMusic != null) {

                            GatedLogger.debug("OnLineMusicFragment", "onCacheSuccess");
                            OnlineMusicResult result = response.body();
                            if (result.isSuccess() && result.getData() != null) {

                                dispatchMusicByLabel(result.getData());
                            } else {
                                showToast(result.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Response<OnlineMusicResult> response) {
                        // On failure the list is emptied, so the empty view with its retry text is
                        // shown.
                        if (mSwipeRefreshLayoutOnlineMusic != null) {
                            emptyView.setText(AppContext.getAppContext().getString(R.string.fail_connect_click_retry));
                            musicAdapter.setNewData(null);
                            musicAdapter.setEmptyView(emptyView);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (mSwipeRefreshLayoutOnlineMusic != null) {
                            mSwipeRefreshLayoutOnlineMusic.setRefreshing(false);
                        }
                    }
                });
    }

    private void showToast(String text) {

        ToastUtils.showToast(text);
    }

    /**
     * Rebuilds all six lists from one response, then reshows the currently selected label so its
     * page reflects the new data. Labels match case-sensitively, and a bean whose label is none of
     * the five appears only under All. For example, labels Happy, Sad and Jazz give All 3, Happy 1
     * and Sad 1.
     */
    private void dispatchMusicByLabel(List<OnlineMusicDataBean> musicBeans) {
        allMusic.clear();
        happyMusic.clear();
        sadMusic.clear();
        dramaticMusic.clear();
        romanticMusic.clear();
        brightMusic.clear();
        allMusic.addAll(musicBeans);
        for (OnlineMusicDataBean bean : musicBeans) {
            switch (bean.getLabel()) {
                case "Happy":
                    happyMusic.add(bean);
                    break;

                case "Sad":
                    sadMusic.add(bean);
                    break;

                case "Dramatic":
                    dramaticMusic.add(bean);
                    break;

                case "Romantic":
                    romanticMusic.add(bean);
                    break;

                case "Bright":
                    brightMusic.add(bean);
                    break;
            }
        }
        selectLabel(labelAdapter.getSelectedPosition());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Setting cancelled makes the next download error pass without a toast.
        cancelled = true;
        HttpClient.getInstance().release();
    }

    /**
     * An empty path, which the host sends on pause, stop or completion, leaves the adapter
     * untouched. Otherwise the path and the last tapped row go to the adapter, and the whole list
     * is redrawn.
     */
    public void updateProgress(String selectedPath) {
        if (!TextUtils.isEmpty(selectedPath)) {
            musicAdapter.setPlayingPath(selectedPath, selectedIndex);
            musicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A track whose file exists is played through the host using its path, when it has one.
     * Otherwise the track joins the download queue. If the queue is empty, it is added and
     * downloaded at once. If not, it is appended and marked as downloading, unless a queued entry
     * already has that name. Example: tapping A and then B, with neither on disk, starts A and
     * queues B; B starts when A ends.
     */
    @Override
    public void onItemClick(AdapterListeners adapter, View view, int position) {
        GatedLogger.debug("OnLineMusicFragment", "onItemClick");
        selectedIndex = position;
        OnlineMusicDataBean bean = (OnlineMusicDataBean) musicAdapter.getItem(position);
        if (bean == null) {
            return;
        }
        String name = bean.getName();
        if (!FileUtils.onlineMusicExists(name)) {
            if (pendingNames.size() > 0) {
                if (pendingNames.contains(name)) {
                    GatedLogger.debug("OnLineMusicFragment", "已加入下载队列，不处理： " + position);
                } else {
                    selectedPositions.add(position);
                    pendingUrls.add(bean.getUrl());
                    pendingNames.add(bean.getName());
                    musicAdapter.addDownloading(name);
                }
            } else {
                selectedPositions.add(position);
                pendingUrls.add(bean.getUrl());
                pendingNames.add(bean.getName());
                downloadMusic(pendingUrls.getFirst(), pendingNames.getFirst());
            }
        } else {
            if (musicActivity != null && !TextUtils.isEmpty(bean.getPath())) {
                musicActivity.playMusic(bean.getPath());
            }
        }
    }

    /**
     * A downloaded file that is not in the queue is returned to the host as the picked music,
     * using the local path derived from its URL, its name and its author. Otherwise the tap
     * toggles the queue. A name matching the head, ignoring case, cancels the running request by
     * its URL tag. A name matching a waiting entry removes it. A new name is appended, or
     * downloaded at once when the queue is empty.
     */
    @Override
    public void onItemChildClick(AdapterListeners adapter, View view, int position) {
        OnlineMusicDataBean bean = (OnlineMusicDataBean) musicAdapter.getItem(position);
        if (bean == null) {
            return;
        }
        String name = bean.getName();
        if (FileUtils.onlineMusicExists(bean.getName())) {
            if (!pendingNames.contains(name)) {
                if (musicActivity != null) {
                    musicActivity.returnSelectedMusic(new MusicBean(FileUtils.getOnlineMusicPath(bean.getUrl()), bean.getName(), bean.getAuthor()));
                }
                return;
            }
        }

        if (pendingNames.size() > 0) {
            String current = pendingNames.getFirst();

            if (current.equalsIgnoreCase(name)) {
                cancelled = true;
                // The queues are left for the download's onError to pop, with cancelled set so
                // that error shows no toast.
                HttpClient.getInstance().cancel(pendingUrls.getFirst());
                return;
            }

            if (pendingNames.contains(name)) {
                // The cast to Integer makes this remove by value rather than by index; each of the
                // three removals takes the first matching entry in its queue.
                selectedPositions.remove((Integer) position);
                pendingUrls.remove(bean.getUrl());
                pendingNames.remove(bean.getName());
                musicAdapter.removeDownloading(name);
            } else {
                selectedPositions.add(position);
                pendingUrls.add(bean.getUrl());
                pendingNames.add(bean.getName());
                musicAdapter.addDownloading(name);
            }
        } else {
            selectedPositions.add(position);
            pendingUrls.add(bean.getUrl());
            pendingNames.add(bean.getName());
            downloadMusic(pendingUrls.getFirst(), pendingNames.getFirst());
        }
    }

    /**
     * Downloads one URL into the online music directory. The request is tagged with its URL, so
     * the cancel in onItemChildClick can find it. On success the queue heads are dropped before
     * the next queued item starts, so only one download from this queue runs at a time.
     */
    private void downloadMusic(final String url, final String name) {
        HttpClient.<File>get(url)
                .tag(url)
                .execute(new DownloadCallback(FileUtils.getOnlineMusicDir(), null) {
                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        musicAdapter.updateDownloadProgress(name, 0L);
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        // Whole-number percent by integer division: 300 of 1200 bytes gives 300 *
                        // 100 / 1200 = 25.
                        long percent = progress.currentSize * 100 / progress.totalSize;
                        musicAdapter.updateDownloadProgress(name, percent);
                        GatedLogger.debug("OnLineMusicFragment", "progress:" + percent);
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        GatedLogger.debug("OnLineMusicFragment", response.body().getPath());
                        // Records the name once the file has been saved, before the queue heads
                        // are removed.
                        FileUtils.createOnlineMusicTag(name);
                        selectedPositions.removeFirst();
                        pendingUrls.removeFirst();
                        pendingNames.removeFirst();
                        if (pendingNames.size() > 0) {
                            downloadMusic(pendingUrls.getFirst(), pendingNames.getFirst());
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        // The failure toast is skipped after a user cancel, and the flag is
                        // cleared for the next download. The head is popped, its partial file
                        // deleted and the next download started only when the head still holds
                        // this URL. An error from a download that is no longer at the head leaves
                        // the queues alone.
                        if (!cancelled) {
                            ToastUtils.showToast(AppContext.getAppContext().getString(R.string.fail_download_music));
                        }
                        cancelled = false;
                        if (pendingNames.size() > 0 && pendingUrls.getFirst().equals(url)) {
                            musicAdapter.removeDownloading(pendingNames.getFirst());
                            selectedPositions.removeFirst();
                            pendingUrls.removeFirst();
                            pendingNames.removeFirst();
                            FileUtils.deleteFile(FileUtils.getOnlineMusicPath(url));
                            if (pendingNames.size() > 0) {
                                downloadMusic(pendingUrls.getFirst(), pendingNames.getFirst());
                            }
                        }
                    }
                });
    }

    /**
     * Label positions 0 to 5 map to All, Happy, Sad, Dramatic, Romantic and Bright. The chosen
     * list goes to the adapter, and a statistics event is sent with the localized label name
     * appended to video_edit_103_5_. Any other index changes nothing and reports nothing.
     */
    public void selectLabel(int index) {
        String label = null;
        switch (index) {
            case 0:
                label = AppContext.getAppContext().getString(R.string.online_music_all);
                musicAdapter.setNewData(allMusic);
                musicAdapter.notifyDataSetChanged();
                break;

            case 1:
                label = AppContext.getAppContext().getString(R.string.online_music_happy);
                musicAdapter.setNewData(happyMusic);
                musicAdapter.notifyDataSetChanged();
                break;

            case 2:
                label = AppContext.getAppContext().getString(R.string.online_music_sad);
                musicAdapter.setNewData(sadMusic);
                musicAdapter.notifyDataSetChanged();
                break;

            case 3:
                label = AppContext.getAppContext().getString(R.string.online_music_dramatic);
                musicAdapter.setNewData(dramaticMusic);
                musicAdapter.notifyDataSetChanged();
                break;

            case 4:
                label = AppContext.getAppContext().getString(R.string.online_music_romantic);
                musicAdapter.setNewData(romanticMusic);
                musicAdapter.notifyDataSetChanged();
                break;

            case 5:
                label = AppContext.getAppContext().getString(R.string.online_music_bright);
                musicAdapter.setNewData(brightMusic);
                musicAdapter.notifyDataSetChanged();
                break;
        }

        if (label != null) {
            StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "video_edit" +
                    "_103_" + "5_" + label);
        }
    }

    /**
     * These four overrides forward lifecycle and visibility events to VdsAgent after calling the
     * superclass.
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
