/*
 * Shows the device's media folders in a grid (mode 0) and, once one is tapped, that folder's items
 * in a date-grouped list (mode 1). Folder and item queries run on AsyncTask.EXECUTOR, and the
 * hosting GalleryActivity's file type picks which query runs. Results arrive in onPostExecute,
 * where each adapter is built once and refilled on later loads. Without write-storage permission,
 * a lazily inflated no-permission view replaces the content. Granting the permission posts
 * StoragePermissionGrantedEvent, which this fragment receives between onAttach and onDetach and
 * answers with initData. Taps come back from the folder adapter through selectionListener into
 * switchMode, and a confirmed delete reloads the open folder.
 */
package com.dravelor.recorder.ui.gallery;

import android.Manifest;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.base.XFragment;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.event.StoragePermissionGrantedEvent;
import com.dravelor.recorder.floatmenu.RequestStoragePermissionActivity;
import com.dravelor.recorder.image.model.ImageFolder;
import com.dravelor.recorder.image.model.ThumbnailBean;
import com.dravelor.recorder.image.util.ImageQuery;
import com.dravelor.recorder.utils.AsyncTask;
import com.dravelor.recorder.utils.ThumbnailPaths;
import com.dravelor.recorder.utils.ToastUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtherGalleryFragment extends XFragment {

    private GridView folderGridView;

    private View photoListLayout;
    private ListView listView;
    private ListGridAdapter gridAdapter;
    private FolderListAdapter folderAdapter;
    private GalleryActivity activity;
    /**
     * Handed to FolderListAdapter when that adapter is first built. A tap reports a view type,
     * which becomes the new mode, and a folder position.
     */
    public GalleryCallback selectionListener;
    /**
     * 0 shows the folder grid and 1 shows one folder's items; onCreateView resets it to 0.
     */
    private int mode = 0;
    /**
     * Index into folders of the open folder, or -1 while the grid is shown; switchMode keeps it in
     * step with mode.
     */
    private int selectedIndex = -1;
    private View emptyView;
    /**
     * Columns per row, passed both to groupByDate and to ListGridAdapter, so rows and adapter
     * agree.
     */
    private final int spanCount = 3;
    private ArrayList<ImageFolder> folders;
    private View rootView;
    private View noPermissionView;
    /**
     * Reference point for date grouping. A reload that clears the list sets it to now; when it is
     * still unset at grouping time, it becomes an empty MediaDate with timestamp 0.
     */
    private MediaDate currentDate;
    protected GalleryStateListener stateListener;

    /**
     * With this constructor, stateListener stays null, so every state callback below is skipped by
     * its null check.
     */
    public OtherGalleryFragment() {
        selectionListener = new GalleryCallback() {
            @Override
            public void onItemChanged(int viewType, int position) {
                switchMode(viewType, position);
            }
        };
    }

    public OtherGalleryFragment(SelectionListener galleryPicker,
                                GalleryStateListener listener) {
        // The folder and item adapters receive galleryPicker when they are created, not when it
        // changes.
        this.galleryPicker = galleryPicker;
        stateListener = listener;
        selectionListener = new GalleryCallback() {
            @Override
            public void onItemChanged(int viewType, int position) {
                switchMode(viewType, position);
            }
        };
    }

    public OtherGalleryFragment(GalleryStateListener listener) {
        stateListener = listener;
        selectionListener = new GalleryCallback() {
            @Override
            public void onItemChanged(int viewType, int position) {
                switchMode(viewType, position);
            }
        };

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration lasts for the attached lifetime so the permission event can trigger a
        // reload; onDetach unregisters to match.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires a GalleryActivity host, whose getFileType, groupByDate and
        // onModeChanged methods this fragment calls.
        activity = (GalleryActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_gallery,
                container, false);
        findViews(view);
        // Starting selectable, in folder mode and with loading flagged means the next initData
        // call runs the folder query. The state listener hears state 1 at once.
        selectable = true;
        mode = 0;
        setLoading(true);
        if (stateListener != null) {
            stateListener.onStateChanged(1);
        }
        return view;
    }

    private void findViews(View view) {
        rootView = view;
        // Drops views cached from an earlier view, so the stubs are looked up or inflated again
        // against the new root.
        emptyView = null;
        noPermissionView = null;
        listView = null;
        photoListLayout = null;
        folderGridView = (GridView) rootView.findViewById(R.id.folder_gridview);
    }

    private boolean hasStoragePermission() {
        // Checked through the application context before each query; without the permission, the
        // query is replaced by the no-permission view.
        return ContextCompat.checkSelfPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private View initNoPermissionView() {
        if (noPermissionView == null) {
            // A ViewStub is removed from the hierarchy once inflated. If the stub is missing, the
            // already inflated layout is found by its own id, and later calls reuse the cached
            // view.
            ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.no_storage_permission_gallery_viewstub_id);
            if (viewStub != null) {
                noPermissionView = viewStub.inflate();
            } else {
                noPermissionView = rootView.findViewById(R.id.no_storage_permission_gallery_layout_id);
            }

            if (noPermissionView != null) {
                TextView title = (TextView) noPermissionView.findViewById(R.id.empty_content);
                TextView btText = (TextView) noPermissionView.findViewById(R.id.empty_content_2);
                ImageView btIcon = (ImageView) noPermissionView.findViewById(R.id.empty_bt);
                // Uses the same id as btIcon, so the icon set below is on the view made visible.
                View btnView = noPermissionView.findViewById(R.id.empty_bt);

                title.setText(R.string.gallery_no_storage_permission);
                title.setTextColor(ContextCompat.getColor(getContext(), R.color.color_empty_text_color));

                btText.setText(R.string.plz_turn_it_on);
                btText.setTextColor(ContextCompat.getColor(getContext(), R.color.vip_selected_color));
                btText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                btText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        requestStoragePermission();
                    }
                });


                btIcon.setImageResource(R.drawable.ic_no_videos);

                btnView.setVisibility(View.VISIBLE);


            }
        }
        return noPermissionView;
    }

    private void requestStoragePermission() {
        // Asks only while the permission is missing. On grant, an event is posted instead of
        // loading directly, so the reload happens through the EventBus subscriber on the main
        // thread.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            AndPermission.with(this)
                    .runtime()
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {

                            EventBus.getDefault().post(new StoragePermissionGrantedEvent());
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            // When the permission was denied permanently, the runtime dialog can
                            // no longer appear, so a separate activity is started. Otherwise, a
                            // toast reports the denial.
                            if (AndPermission.hasAlwaysDeniedPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                RequestStoragePermissionActivity.start(AppContext.getAppContext(), false);
                            } else {
                                ToastUtils.showToast(AppContext.getAppContext().getString(R.string.no_storage_permission));
                            }
                        }
                    })
                    .start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStoragePermissionGranted(StoragePermissionGrantedEvent event) {
        // Delivered on the main thread, so the view changes inside initData are allowed.
        initData();
    }

    @Override
    public void initData() {
        // Does anything only when there is no folder adapter yet, or when setLoading(true) has
        // flagged a reload, and only while selectable.
        if (folderAdapter == null || loading) {
            if (selectable) {
                if (mode == 0) {
                    // Clears the flag before the query starts, so a repeated call does not start a
                    // second folder load. The mode 1 branch below leaves the flag set.
                    loading = false;
                    if (activity != null) {
                        if (hasStoragePermission()) {
                            // The file type travels as a string and is parsed back in
                            // doInBackground to choose the query.
                            createFolderLoader().executeOnExecutor(AsyncTask.EXECUTOR,
                                    new String[]{activity.getFileType() + ""});
                        } else {
                            // Shows the no-permission view and hides the empty view and the grid.
                            // The view is read from the field that initNoPermissionView fills.
                            initNoPermissionView();
                            noPermissionView.setVisibility(View.VISIBLE);

                            if (emptyView != null) {
                                emptyView.setVisibility(View.GONE);
                            }
                            if (folderGridView != null) {
                                folderGridView.setVisibility(View.GONE);
                            }
                        }

                    }
                } else if (mode == 1) {
                    if (hasStoragePermission()) {
                        // selectedIndex must point into folders here; loadPhotos returns early
                        // when folders has not been loaded.
                        loadPhotos(selectedIndex);
                    } else {
                        initNoPermissionView();
                        noPermissionView.setVisibility(View.VISIBLE);

                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                        if (folderGridView != null) {
                            folderGridView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void loadData() {
        // Same branches as initData, but without the adapter, loading and selectable gates, so it
        // always reloads for the current mode. Here, the no-permission branch hides listView
        // rather than the grid.
        if (mode == 0) {
            loading = false;
            if (activity != null) {
                if (hasStoragePermission()) {
                    createFolderLoader().executeOnExecutor(AsyncTask.EXECUTOR,
                            new String[]{activity.getFileType() + ""});
                } else {
                    initNoPermissionView();
                    noPermissionView.setVisibility(View.VISIBLE);

                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    if (listView != null) {
                        listView.setVisibility(View.GONE);
                    }
                }

            }
        } else if (mode == 1) {
            if (hasStoragePermission()) {
                loadPhotos(selectedIndex);
            } else {
                initNoPermissionView();
                noPermissionView.setVisibility(View.VISIBLE);

                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                listView.setVisibility(View.GONE);
            }
        }
    }

    public int getMode() {
        return mode;
    }

    public String getFolderName(int position) {
        // Returns null for a position past the end instead of throwing; folders must already be
        // loaded.
        return folders.size() > position ? folders.get(position).getName() : null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void updateSelection(boolean selected) {
        // Applies the flag to the open folder's entry only, then flags a reload so the next
        // initData call runs again.
        if (selectedIndex != -1) {
            folders.get(selectedIndex).setSelected(selected);
        }
        setLoading(true);
    }

    /**
     * The caller must start the returned task. Its result replaces folders and feeds the grid.
     */
    public AsyncTask<String, Integer, ArrayList<ImageFolder>> createFolderLoader() {
        return new AsyncTask<String, Integer, ArrayList<ImageFolder>>() {
            @Override
            protected ArrayList<ImageFolder> doInBackground(String... params) {
                ArrayList<ImageFolder> folders = null;
                int fileType = Integer.parseInt(params[0]);
                // Type 1 uses the two-argument query with false, and types 0 and 2 to 6 share the
                // default query. Any other type returns null, which onPostExecute treats as empty.
                switch (fileType) {
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        folders = ImageQuery.loadFolders(activity);
                        break;
                    case 1:
                        folders = ImageQuery.loadFolders(activity, false);
                        break;
                    default:
                        break;
                }
                return folders;
            }

            @Override
            protected void onPostExecute(ArrayList<ImageFolder> result) {
                // Null and empty results both lead to the empty view below.
                if (result != null && result.size() != 0) {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    // The grid is made visible only inside this check, which brings it back after
                    // the no-permission view had hidden it.
                    if (noPermissionView != null) {
                        noPermissionView.setVisibility(View.GONE);

                        if (folderGridView != null) {
                            folderGridView.setVisibility(View.VISIBLE);
                        }
                    }


                    folders = result;

                    if (folderAdapter == null) {
                        // Built once, using the grid's column count. Later loads call setData,
                        // which keeps the same adapter along with its picker and callback.
                        folderAdapter = new FolderListAdapter(activity, folders, folderGridView.getNumColumns());
                        folderAdapter.setGalleryPicker(galleryPicker);
                        folderAdapter.setGalleryCallback(selectionListener);
                    } else {
                        folderAdapter.setData(folders);
                    }
                    if (folderGridView != null) {
                        folderGridView.setAdapter(folderAdapter);
                    }
                } else {
                    // The result is used without a null check, so the empty stub or its layout
                    // must exist in the inflated view.
                    View view = initEmptyView();
                    view.setVisibility(View.VISIBLE);
                    if (noPermissionView != null) {
                        noPermissionView.setVisibility(View.GONE);
                    }
                }
            }
        };
    }

    public void loadPhotos(int p) {
        if (this.folders == null) {
            return;
        }
        // p must be a valid index into folders; while folders is null, the method returns without
        // loading.
        final ImageFolder folder = folders.get(p);
        // Queries again when the folder has no cached items or needsReload reports true.
        // Otherwise, the cached thumbnails are regrouped without a query.
        if (folder.getThumbnails() == null || folder.getThumbnails().size() == 0 ||
                folder.needsReload()) {
            if (gridAdapter != null) {
                // Empties the list at once and resets currentDate to now, so stale items do not
                // show while the query runs.
                LinkedHashMap<String, Integer> dateCount = new LinkedHashMap<>(5, 1.0f, false);
                ArrayList<Object> items = new ArrayList<>();
                currentDate = new MediaDate(System.currentTimeMillis());
                gridAdapter.replaceData(items, dateCount, currentDate.getTimestamp());
            }
            new AsyncTask<String, Integer, ArrayList<ThumbnailBean>>() {
                @Override
                protected ArrayList<ThumbnailBean> doInBackground(String... params) {
                    ArrayList<ThumbnailBean> thumbnailBeans = null;
                    int fileType = Integer.parseInt(params[0]);
                    switch (fileType) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            thumbnailBeans = ImageQuery.loadThumbnails(activity, folder.getPath());
                            break;
                        case 1:
                            thumbnailBeans = ImageQuery.loadThumbnails(activity, folder.getPath(), false);
                        default:
                            break;
                    }
                    return thumbnailBeans;
                }

                @Override
                protected void onPostExecute(ArrayList<ThumbnailBean> result) {
                    if (result != null && result.size() != 0) {
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                        // Caches the items on the folder and corrects its count when the query
                        // found a different number. The count shown next to the checked count then
                        // matches what was loaded.
                        folder.setThumbnails(result);
                        if (folder.getCount() != result.size())
                            folder.setCount(result.size());
                        // With access order false, the map keeps groups in insertion order; it
                        // starts empty and goes to groupByDate along with the rows it returns.
                        LinkedHashMap<String, Integer> dateCount = new LinkedHashMap<>(5, 1.0f, false);
                        // Normally already set by the clearing step above; an empty MediaDate is
                        // made only when no item adapter existed to clear.
                        if (currentDate == null) {
                            currentDate = new MediaDate();
                        }
                        ArrayList<Object> items = activity.groupByDate(result, dateCount, currentDate, spanCount);
                        if (gridAdapter == null) {
                            gridAdapter = new ListGridAdapter(items, dateCount, spanCount, activity, currentDate.getTimestamp());
                            gridAdapter.setMode(1);
                            gridAdapter.setGalleryPicker(galleryPicker);
                        } else {
                            gridAdapter.replaceData(items, dateCount, currentDate.getTimestamp());
                        }
                        if (listView != null) {
                            listView.setAdapter(gridAdapter);

                        }
                    } else {
                        // No items: shows the empty view and flags a reload, so a later initData
                        // call tries again.
                        View view = initEmptyView();
                        view.setVisibility(View.VISIBLE);
                        setLoading(true);
                    }
                }
            }.executeOnExecutor(AsyncTask.EXECUTOR, String.valueOf(activity.getFileType()));
        } else {
            // Cached path: the same grouping and adapter update as after a query, but done
            // synchronously on the calling thread.
            LinkedHashMap<String, Integer> dateCount = new LinkedHashMap<>(5, 1.0f, false);
            if (currentDate == null) {
                currentDate = new MediaDate();
            }
            ArrayList<Object> items = activity.groupByDate(folder.getThumbnails(), dateCount, currentDate, spanCount);
            if (gridAdapter == null) {
                gridAdapter = new ListGridAdapter(items, dateCount, spanCount, activity, currentDate.getTimestamp());
                gridAdapter.setMode(1);
                gridAdapter.setGalleryPicker(galleryPicker);
            } else {
                gridAdapter.replaceData(items, dateCount, currentDate.getTimestamp());
            }
            if (listView != null) {
                listView.setAdapter(gridAdapter);
            }
        }

    }


    /** The number of items in the open folder (0 with none open), shown after the checked count. */
    @Override
    public int getLayoutId() {
        return selectedIndex != -1 && folders != null ? folders.get(selectedIndex).getCount() : 0;
    }

    @Override
    public ListGridAdapter getAdapter() {
        return gridAdapter;
    }

    /** The delete button: after a confirm, deletes the picked items of the open folder and reloads it. */
    @Override
    public void initViews(View v) {
        // Needs both an item adapter and an open folder; otherwise the tap does nothing.
        if (gridAdapter == null || selectedIndex == -1) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(R.string.tip)
                .setMessage(R.string.gallery_delete_dialog_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selection is captured when the user confirms, before the background
                        // delete starts.
                        final ArrayList<ThumbnailBean> beans = ThumbnailPaths.from(gridAdapter.getSelectedBeans());
                        new AsyncTask<Void, Integer, Integer>() {
                            @Override
                            protected Integer doInBackground(Void... params) {
                                // Runs the deletion off the main thread; onPostExecute then
                                // refreshes the views.
                                return ImageQuery.deleteThumbnails(activity, beans, null, true);
                            }

                            @Override
                            protected void onPostExecute(Integer deleted) {
                                // the folder reloads its items from the media store
                                updateSelection(true);
                                // Reloads the open folder, then leaves selection mode and reports
                                // a count of 0 to the state listener.
                                if (selectedIndex != -1) {
                                    loadPhotos(selectedIndex);
                                }
                                gridAdapter.setSelectMode(false);
                                if (stateListener != null) {
                                    stateListener.onCountChanged(0);
                                }
                            }
                        }.executeOnExecutor(AsyncTask.EXECUTOR);
                    }
                }).show();
    }

    public void switchMode(int viewType, int position) {
        // Ignores a tap for the mode already shown. The activity hears the change before the views
        // swap.
        if (viewType != mode) {
            mode = viewType;
            activity.onModeChanged(mode, position);
            if (mode == 0) {
                // Going back to folders clears selectedIndex and reruns initData, which queries
                // only when a reload is flagged or no folder adapter exists.
                selectedIndex = -1;
                setPhotoListVisible(false);
                setFolderGridVisible(true);
                initData();
            } else if (mode == 1) {
                // Opening a folder records its index, then shows the list, inflating it on first
                // use, before loading the folder's items.
                selectedIndex = position;
                setPhotoListVisible(true);
                setFolderGridVisible(false);
                loadPhotos(position);
            }
        }
    }

    private void setFolderGridVisible(boolean visible) {
        if (folderGridView != null) {
            if (visible) {
                folderGridView.setVisibility(View.VISIBLE);
            } else {
                folderGridView.setVisibility(View.GONE);
            }

        }
    }

    private View initEmptyView() {
        if (emptyView == null) {
            // Same lazy stub pattern as the no-permission view: inflate once, otherwise find the
            // layout by id, then reuse the cached view.
            ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.empty_gallery_viewstub_id);
            if (viewStub != null) {
                emptyView = viewStub.inflate();
            } else {
                emptyView = rootView.findViewById(R.id.empty_gallery_layout_id);
            }

            if (emptyView != null) {
                TextView title = (TextView) emptyView.findViewById(R.id.empty_title);
                TextView content = (TextView) emptyView.findViewById(R.id.empty_content);
                View btnView = emptyView.findViewById(R.id.empty_bt);

                title.setText(R.string.gallery_empty_title);
                content.setText(R.string.gallery_empty_content);
                btnView.setVisibility(View.VISIBLE);
            }
        }
        return emptyView;
    }

    private void setPhotoListVisible(boolean visible) {
        if (visible) {
            // The list is inflated only once; later calls reuse listView and just toggle
            // photoListLayout.
            if (listView == null) {
                ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.photo_list_viewstub_id);
                if (viewStub == null) {
                    photoListLayout = rootView.findViewById(R.id.photo_list_layout_id);
                } else {
                    photoListLayout = viewStub.inflate();
                }
                listView = (ListView) photoListLayout.findViewById(R.id.list);

                if (activity != null && activity.getFileType() == GalleryActivity.TYPE_MERGE) {
                    // For the merge file type, adds 56dp of bottom padding, and clipToPadding
                    // false lets rows scroll into that padding.
                    listView.setPadding(0, 0, 0, DensityUtil.dpToPx(56.0F));
                    listView.setClipToPadding(false);
                }
            }
            photoListLayout.setVisibility(View.VISIBLE);
        } else {
            // Hiding does nothing if the list was never inflated.
            if (photoListLayout != null) {
                photoListLayout.setVisibility(View.GONE);
            }
        }
    }

}
