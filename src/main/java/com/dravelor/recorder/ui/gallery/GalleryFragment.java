/*
 * Shows the device's image thumbnails as grouped rows in a ListView, running the query on a
 * background pool and picking it by the host GalleryActivity's mode. Without write-storage
 * permission, a no-permission panel replaces the list, and its underlined text asks for the
 * permission. A grant is posted as StoragePermissionGrantedEvent on EventBus, which this fragment
 * hears while attached and answers by rerunning initData. Loaded beans are kept in thumbnails and
 * grouped by the activity into adapter rows. The delete dialog removes the adapter's selected
 * beans in the background, then prunes thumbnails and regroups what remains.
 */
package com.dravelor.recorder.ui.gallery;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.base.XFragment;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.event.StoragePermissionGrantedEvent;
import com.dravelor.recorder.floatmenu.RequestStoragePermissionActivity;
import com.dravelor.recorder.image.model.ThumbnailBean;
import com.dravelor.recorder.image.util.ImageQuery;
import com.dravelor.recorder.utils.AsyncTask;
import com.dravelor.recorder.utils.ResultCallback;
import com.dravelor.recorder.utils.ThumbnailPaths;
import com.dravelor.recorder.utils.ToastUtils;
import com.umeng.statistics.StatisticsUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GalleryFragment extends XFragment {
    private GalleryActivity activity;
    private ListView listView;
    private View emptyView;
    private View noPermissionView;
    private View rootView;
    private ListGridAdapter adapter;
    /**
     * Shared by every grouping pass: created on first use, handed to activity.groupItems, and its
     * getTimestamp() result goes to the adapter with each new row set.
     */
    private MediaDate itemHelper;
    /**
     * Created by the first deletion and reused by later ones; it is still null if dismissProgress
     * runs before any deletion.
     */
    private ProgressDialog progressDialog;
    /**
     * Latest non-empty load result. It is set in the same step that first creates the adapter, so
     * any deletion, which needs the adapter, finds it non-null and prunes it.
     */
    private ArrayList<ThumbnailBean> thumbnails;
    /**
     * Told 0 when the view is created and 1 after each deletion finishes; may be null, and each
     * call checks for that.
     */
    protected GalleryStateListener listener;
    /**
     * Built on the first request and reused, so its button handlers always refer to this same
     * instance.
     */
    private AlertDialog deleteDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach, so grant events reach this fragment only while
        // it is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Android re-creates fragments through this no-argument constructor, and in that case both
     * listeners stay null.
     */
    public GalleryFragment() {}

    public GalleryFragment(SelectionListener v, GalleryStateListener t) {
        // Kept until the adapter is first built, which then receives it as its selection listener.
        this.galleryPicker = v;
        this.listener = t;
    }

    @Override
    public void onCreate(Bundle v) {
        super.onCreate(v);
        // Runs before onCreateView, so findViews can already read the mode. A host that is not a
        // GalleryActivity fails here with ClassCastException.
        activity = (GalleryActivity) getActivity();
    }

    @Override
    public void setLoading(boolean v) {
        // Read by initData: true means a load is still owed even when an adapter already exists.
        this.loading = v;
    }

    @Override
    public View onCreateView(LayoutInflater p, ViewGroup v, Bundle t) {
        View m = p.inflate(R.layout.fragment_gallery, v, false);
        findViews(m);
        // Setting selectable and loading here makes the next initData call take its load branch.
        this.selectable = true;
        setLoading(true);
        if (listener != null) {
            listener.onStateChanged(0);
        }
        StatisticsUtils.statisics("fun", "gallery_list_show");
        return m;
    }

    @Override
    public void initData() {
        // Loads only when nothing has loaded yet or a load is owed, and only while selectable. The
        // flag is cleared before starting, so repeated calls do not start more tasks. Example:
        // onCreateView sets loading, initData finds no permission and shows the panel; after a
        // grant initData runs again, adapter is still null, and the query starts.
        if (adapter == null || loading) {
            if (selectable) {
                setLoading(false);
                if (hasStoragePermission()) {
                    // The mode goes in as a decimal string and is parsed back to an int in
                    // doInBackground to pick the query.
                    createLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            String.valueOf(activity.getMode()));
                } else {
                    // The panel replaces both the list and any empty panel, so only one of the
                    // three is visible.
                    showNoPermissionView();
                    noPermissionView.setVisibility(View.VISIBLE);
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    listView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void loadData() {
        // Unlike initData, this skips the adapter, loading and selectable checks and needs only
        // the activity, so it also reloads a list that already has data.
        if (activity != null) {
            setLoading(false);
            if (hasStoragePermission()) {
                createLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        String.valueOf(activity.getMode()));
            } else {
                showNoPermissionView();
                noPermissionView.setVisibility(View.VISIBLE);
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                listView.setVisibility(View.GONE);
            }
        }
    }

    private void findViews(View v) {
        this.rootView = v;
        // Cleared because a new view tree is being bound; panels inflated into an earlier tree
        // must be looked up again in this one.
        emptyView = null;
        noPermissionView = null;
        listView = (ListView) v.findViewById(R.id.list);
        // the merge mode keeps 56dp free below the list
        if (activity != null
                && activity.getMode() == GalleryActivity.TYPE_MERGE) {
            listView.setPadding(0, 0, 0, DensityUtil.dpToPx(56f));
            // With clipping off, rows still draw into the bottom padding while scrolling; only the
            // end of the list stops short of it.
            listView.setClipToPadding(false);
        }
    }

    private boolean hasStoragePermission() {
        // Uses the application context, so the check does not depend on the fragment's own
        // context; only write permission is tested.
        return ContextCompat.checkSelfPermission(AppContext.getAppContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private View showNoPermissionView() {
        if (noPermissionView == null) {
            // An inflated ViewStub leaves the hierarchy, so this lookup finds it only the first
            // time; after that the panel is found by its layout id instead.
            ViewStub m = (ViewStub) rootView
                    .findViewById(R.id.no_storage_permission_gallery_viewstub_id);
            if (m != null) {
                noPermissionView = m.inflate();
            } else {
                noPermissionView = rootView
                        .findViewById(R.id.no_storage_permission_gallery_layout_id);
            }
            if (noPermissionView != null) {
                TextView title2 = (TextView) noPermissionView
                        .findViewById(R.id.empty_content);
                TextView content2 = (TextView) noPermissionView
                        .findViewById(R.id.empty_content_2);
                ImageView icon2 = (ImageView) noPermissionView
                        .findViewById(R.id.empty_bt);
                // Same view as icon2, fetched again as a plain View to change its visibility.
                View icon2_p = (View) noPermissionView
                        .findViewById(R.id.empty_bt);
                title2.setText(R.string.gallery_no_storage_permission);
                title2.setTextColor(ContextCompat.getColor(getContext(),
                        R.color.color_empty_text_color));
                content2.setText(R.string.plz_turn_it_on);
                content2.setTextColor(ContextCompat.getColor(getContext(),
                        R.color.vip_selected_color));
                // Underlined so it reads as a link; tapping it starts the permission request.
                content2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                content2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View p) {
                        requestStoragePermission();
                    }
                });
                icon2.setImageResource(R.drawable.ic_no_videos);
                icon2_p.setVisibility(View.VISIBLE);
            }
        }
        return noPermissionView;
    }

    private void requestStoragePermission() {
        // Does nothing when the permission is already held.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            com.yanzhenjie.permission.AndPermission.with(this).runtime()
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
                        @Override
                        public void onAction(List<String> p) {
                            // Posts an event instead of reloading directly, so the reload happens
                            // in onStoragePermissionGranted on the main thread.
                            EventBus.getDefault().post(new StoragePermissionGrantedEvent());
                        }
                    }).onDenied(new com.yanzhenjie.permission.Action<List<String>>() {
                @Override
                public void onAction(List<String> p) {
                    // After a permanent denial the system prompt no longer appears, so
                    // RequestStoragePermissionActivity is opened; otherwise a toast explains the
                    // refusal.
                    if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(AppContext.getAppContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        RequestStoragePermissionActivity.start(
                                AppContext.getAppContext(), false);
                    } else {
                        ToastUtils
                                .showToast(AppContext.getAppContext()
                                        .getString(
                                                R.string.no_storage_permission));
                    }
                }
            }).start();
        }
    }

    /**
     * Delivered on the main thread, so initData can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStoragePermissionGranted(StoragePermissionGrantedEvent y) {
        initData();
    }

    public AsyncTask<String, Integer, ArrayList<ThumbnailBean>> createLoadTask() {
        // The single task parameter is the activity mode as a decimal string.
        return new AsyncTask<String, Integer, ArrayList<ThumbnailBean>>() {
            @Override
            protected ArrayList<ThumbnailBean> doInBackground(String... p) {
                ArrayList<ThumbnailBean> m = null;
                int t = Integer.parseInt(p[0]);
                // Mode 1 uses queryOtherThumbnails, and modes 0 and 2 to 6 use queryThumbnails.
                // Any other mode returns null, which onPostExecute treats as an empty result.
                switch (t) {
                    case 0 :
                    case 2 :
                    case 3 :
                    case 4 :
                    case 5 :
                    case 6 :
                        m = ImageQuery.queryThumbnails(activity, "");
                        break;
                    case 1 :
                        m = ImageQuery.queryOtherThumbnails(activity, "");
                        break;
                    default :
                        break;
                }
                return m;
            }

            @Override
            protected void onPostExecute(ArrayList<ThumbnailBean> p) {
                // Null and empty results are handled alike: empty panel shown, no-permission panel
                // hidden.
                if (p == null || p.size() == 0) {
                    showEmptyView().setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the list's layout space while the empty panel covers the
                    // screen.
                    listView.setVisibility(View.INVISIBLE);
                    if (noPermissionView != null) {
                        noPermissionView.setVisibility(View.GONE);
                    }
                } else {
                    // The list is shown again only when a panel exists that could have hidden it.
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    if (noPermissionView != null) {
                        noPermissionView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    thumbnails = p;
                    // Insertion-ordered (access order false) with load factor 1; it is passed to
                    // groupItems and then to the adapter together with the returned rows.
                    LinkedHashMap<String, Integer> c = new LinkedHashMap<>(5,
                            1, false);
                    if (itemHelper == null) {
                        itemHelper = new MediaDate();
                    }
                    ArrayList<Object> s = activity.groupItems(p, c, itemHelper,
                            3);
                    // The adapter is built once, with view mode 0 and the selection listener;
                    // later loads only replace its data.
                    if (adapter == null) {
                        adapter = new ListGridAdapter(s, c,
                                3, activity,
                                itemHelper.getTimestamp());
                        adapter.setViewMode(0);
                        adapter.setSelectionListener(galleryPicker);
                    } else {
                        adapter.replaceData(s, c, itemHelper.getTimestamp());
                    }
                    if (listView != null) {
                        listView.setAdapter(adapter);
                    }
                }
            }
        };
    }

    /**
     * Same lazy pattern as showNoPermissionView: the stub is inflated once, and later calls find
     * the already inflated layout.
     */
    private View showEmptyView() {
        if (emptyView == null) {
            ViewStub m = (ViewStub) rootView
                    .findViewById(R.id.empty_gallery_viewstub_id);
            if (m != null) {
                emptyView = m.inflate();
            } else {
                emptyView = rootView.findViewById(R.id.empty_gallery_layout_id);
            }
            if (emptyView != null) {
                TextView title = (TextView) emptyView
                        .findViewById(R.id.empty_title);
                TextView content = (TextView) emptyView
                        .findViewById(R.id.empty_content);
                View icon = emptyView.findViewById(R.id.empty_bt);
                title.setText(R.string.gallery_empty_title);
                content.setText(R.string.gallery_empty_content);
                icon.setVisibility(View.VISIBLE);
            }
        }
        return emptyView;
    }

    @Override
    public ListGridAdapter getAdapter() {
        // Null until the first non-empty load finishes.
        return adapter;
    }

    @Override
    public int getLayoutId() {
        return thumbnails.size();
    }

    @Override
    public void initViews(View v) {
        showDeleteDialog();
    }

    public void showDeleteDialog() {
        if (deleteDialog == null) {
            AlertDialog.Builder t = new AlertDialog.Builder(
                    activity);
            t.setTitle(R.string.tip);
            t.setMessage(R.string.gallery_delete_dialog_message);
            t.setNegativeButton(R.string.cancel, new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface v, int p) {
                            deleteDialog.dismiss();
                        }
                    });
            t.setPositiveButton(R.string.confirm, new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface v, int p) {
                            deleteSelected();
                            deleteDialog.dismiss();
                        }
                    });
            deleteDialog = t.create();
            // Back can dismiss the dialog, but a touch outside it cannot.
            deleteDialog.setCancelable(true);
            deleteDialog.setCanceledOnTouchOutside(false);
            deleteDialog.show();
        } else {
            deleteDialog.show();
        }
    }

    private void dismissProgress() {
        // Every Throwable is swallowed, including the NullPointerException raised when no progress
        // dialog exists yet, so callers need no checks.
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Throwable v) {
        }
    }

    private void deleteSelected() {
        // The count is captured now so onPostExecute can compare it with how many beans were
        // actually deleted.
        final ArrayList<ThumbnailBean> selectedBeans = adapter
                .getSelectedBeans();
        final int selectedCount = selectedBeans.size();
        // With no selection, no task starts and no dialog appears.
        if (selectedCount != 0) {
            new AsyncTask<Void, Integer, ArrayList<ThumbnailBean>>() {
                @SuppressWarnings("deprecation")
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (progressDialog == null) {
                        // The first deletion builds a non-cancellable dialog with a horizontal
                        // bar, so it stays up until onPostExecute dismisses it.
                        progressDialog = new ProgressDialog(activity,
                                3);
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog
                                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setMax(selectedBeans.size());
                        progressDialog.setTitle(R.string.doing_delete);
                        progressDialog.setProgress(0);
                        progressDialog.show();
                    } else {
                        // A reused dialog is hidden first, then reset to this batch's size before
                        // it is shown again.
                        dismissProgress();
                        progressDialog.setTitle(R.string.doing_delete);
                        progressDialog.setMax(selectedBeans.size());
                        progressDialog.show();
                        progressDialog.setProgress(0);
                    }
                }

                @Override
                protected ArrayList<ThumbnailBean> doInBackground(Void... m) {
                    ArrayList<ThumbnailBean> l = new ArrayList<>();
                    ImageQuery.deleteThumbnails(activity,
                            ThumbnailPaths.from(selectedBeans),
                            new ResultCallback<ThumbnailBean>() {
                                @Override
                                public void onResult(ThumbnailBean v,
                                        boolean c) {
                                    // one progress step per processed item
                                    publishProgress(new Integer[] { 1 });
                                    // Only items reported as done are collected, but failed ones
                                    // still advance the bar.
                                    if (c) {
                                        l.add(v);
                                    }
                                }
                            }, true);
                    return l;
                }

                @Override
                protected void onProgressUpdate(Integer... v) {
                    // Adds each published step to the current value. Example: 3 selected gives max
                    // 3, and three callbacks move the bar to 1, 2, 3 even if one of them failed.
                    progressDialog.setProgress(progressDialog
                            .getProgress() + v[0]);
                    super.onProgressUpdate(v);
                }

                @Override
                protected void onPostExecute(ArrayList<ThumbnailBean> p) {
                    dismissProgress();
                    // Success requires every selected bean to be deleted: 3 selected but 2 deleted
                    // shows the failure toast.
                    if (p.size() == selectedCount) {
                        Toast.makeText(activity, R.string.delete_success,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, R.string.delete_fail,
                                Toast.LENGTH_SHORT).show();
                    }
                    if (listener != null) {
                        listener.onCountChanged(1);
                    }
                    // Removes only beans that were actually deleted, so failed ones stay listed;
                    // matching relies on ThumbnailBean's equals.
                    thumbnails.removeAll(p);
                    if (thumbnails.size() == 0) {
                        // Once the last bean is gone, the empty panel is shown.
                        showEmptyView().setVisibility(View.VISIBLE);
                    }
                    adapter.clearSelection();
                    // Regroups the remaining beans the same way a load does, then leaves select
                    // mode.
                    LinkedHashMap<String, Integer> s = new LinkedHashMap<>(5,
                            1, false);
                    if (itemHelper == null) {
                        itemHelper = new MediaDate();
                    }
                    ArrayList<Object> l = activity.groupItems(thumbnails,
                            s, itemHelper, 3);
                    adapter.replaceData(l, s, itemHelper.getTimestamp());
                    adapter.setSelectMode(false);
                    super.onPostExecute(p);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }
}
