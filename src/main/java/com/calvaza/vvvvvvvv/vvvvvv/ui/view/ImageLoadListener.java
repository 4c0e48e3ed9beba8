package com.calvaza.vvvvvvvv.vvvvvv.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The parts of a native ad layout that an ad fills in (media, icon, title, detail, action
 * button, mark) and the view shown while it loads.
 */
public interface ImageLoadListener {
    View getAdMediaView();

    View getLoadingView();

    ImageView getAdIconImageView();

    TextView getAdTitleView();

    TextView getAdDetailView();

    View getAdActionView();

    ViewGroup getAdContentLayout();

    View getAdMarkImageView();
}
