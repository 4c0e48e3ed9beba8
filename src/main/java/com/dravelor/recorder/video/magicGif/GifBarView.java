/*
 * Shows a list of GIF entries in the bound HRecyclerView, backed by a GifListAdapter.
 * onFinishInflate binds the view and creates the adapter, so loadGifs, init and setListener can
 * run only after inflation has finished. loadGifs builds three MagicGifInfo entries that point at
 * fixed file names in the external storage root and hands them to the adapter, which loads each
 * path into a row image. Taps on rows go to whatever listener setListener registered.
 */
package com.dravelor.recorder.video.magicGif;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravelor.recorder.R;
import com.dravelor.recorder.widget.HRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GifBarView extends LinearLayout {

    @BindView(R.id.magic_gif_list)
    HRecyclerView mGifList;

    private GifListAdapter listAdapter;

    public GifBarView(Context context) {
        super(context);
    }

    public GifBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The bind has to run before mGifList is used on the next lines; it fills the field
        // through GifBarView_ViewBinding and fails if the layout lacks magic_gif_list.
        ButterKnife.bind(this);
        // listAdapter exists only from here on, so loadGifs and setListener depend on inflation
        // having completed.
        listAdapter = new GifListAdapter(getContext());
        mGifList.setAdapter(listAdapter);
        mGifList.setOrientation(false);
    }

    public void loadGifs() {
        List<MagicGifInfo> infos = new ArrayList<>();
        MagicGifInfo info1 = new MagicGifInfo();
        // Each path is the external storage root, then the platform separator, then the fixed file
        // name; the file is not checked for existence here, and loading is left to the adapter.
        info1.setFileName(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "gif001.gif");
        infos.add(info1);

        MagicGifInfo info2 = new MagicGifInfo();
        info2.setFileName(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "gif002.gif");
        infos.add(info2);

        MagicGifInfo info3 = new MagicGifInfo();
        info3.setFileName(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "gif003.gif");
        infos.add(info3);

        // The three entries go to the adapter in this order, which sets the order of the rows.
        listAdapter.setData(infos);
    }

    public void init() {
        // Does nothing beyond loadGifs, so calling init twice builds and hands over a fresh list
        // of the same three entries.
        loadGifs();
    }

    public void setListener(GifListAdapter.OnItemClickListener listener) {
        // The adapter reads the listener at tap time, so setting it after the rows exist still
        // takes effect.
        listAdapter.setOnItemClickListener(listener);
    }

}
