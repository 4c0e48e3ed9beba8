/*
 * Lists the device's audio files from the media store and forwards taps to the hosting
 * MusicListActivity. Tapping a row asks the activity to play that path, and tapping the add button
 * returns the whole item as the selection. The query runs synchronously in onCreateView after the
 * views are bound, filling the adapter once. The activity later calls updateSelectedPath so the
 * playing row shows a stop icon.
 */
package com.dravelor.recorder.video.music;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.widget.EmptyRecyclerView;
import com.dravelor.recorder.base.AdapterListeners;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class LocalMusicFragment extends Fragment implements AdapterListeners.ItemChildClickListener, AdapterListeners.ItemClickListener {


  private MusicAdapter adapter;
  /**
   * The projection is passed to the query, and the selection keeps only tracks of at least 1000
   * ms.
   */
  private final String[] columns = {"_id", "_display_name", "_data", "album", "artist", "duration", "_size"};
  private final String selection = "duration>=1000";
  private MusicListActivity activity;

  @BindView(R.id.list)
  EmptyRecyclerView mRv;
  @BindView(R.id.lly_no_music)
  LinearLayout mNoMusicView;
  @BindView(R.id.tv_no_music)
  TextView mEmptyText;
  Unbinder unbinder;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The cast throws ClassCastException if the host activity is not a MusicListActivity.
    activity = (MusicListActivity) context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_local_music, container, false);
    // Binding must come first because initRecyclerView and the query use the bound views and
    // adapter.
    unbinder = ButterKnife.bind(this, view);
    initRecyclerView();
    initData();
    return view;
  }

  private void initRecyclerView() {
    adapter = new MusicAdapter();
    adapter.setItemClickListener(this);
    adapter.setItemChildClickListener(this);
    // Adds 16 dp above the first row and below the last one.
    mRv.addItemDecoration(new SpaceItemDecoration(0));
    mRv.setLayoutManager(new LinearLayoutManager(getActivity()));
    mRv.setAdapter(adapter);
    // The no-music layout appears when the adapter holds no items, such as when the query finds
    // nothing or fails.
    mRv.setEmptyView(mNoMusicView);
    TypefaceHelper.applyDefault(mEmptyText);
  }

  private void initData() {
    queryLocalMusic();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  private void queryLocalMusic() {
    List<MusicBean> tempList = new ArrayList<>();
    // Requires the fragment to be attached, since getContext supplies the resolver.
    ContentResolver contentResolver = getContext().getContentResolver();
    Cursor cursor = null;
    try {
      // Rows are sorted newest-modified first; any exception, including from a null cursor, is
      // printed and leaves the list empty.
      cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, selection, null, "date_modified DESC");
      while (cursor.moveToNext()) {
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
        String author = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
        tempList.add(new MusicBean(path, name, author));
      }
      // The list is added in one batch after the loop, so a failure mid-loop adds no rows.
      adapter.addData(tempList);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  @Override
  public void onItemClick(AdapterListeners baseAdapter, View view, int pos) {
    MusicBean data = adapter.getItem(pos);
    // A row click plays the track only when the item and its path are present.
    if (activity != null && data != null && data.getPath() != null) {
      activity.playMusic(data.getPath());
    }
  }

  @Override
  public void onItemChildClick(AdapterListeners baseAdapter, View view, int pos) {
    MusicBean data = adapter.getItem(pos);
    if (activity != null) {
      // Fired for the add button, which the adapter registers as a child click target.
      activity.returnSelectedMusic(data);
    }
  }

  public void updateSelectedPath(String path) {
    adapter.setSelectedPath(path);
    // A full refresh is needed because both the previously selected row and the new one change
    // icon.
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Each lifecycle override also reports to VdsAgent after calling super.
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
