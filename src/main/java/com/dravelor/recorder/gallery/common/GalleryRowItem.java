/*
 * A list row that the adapter refills for each position: setThumbnails lays out up to columnCount
 * square cells, and setHeader shows a title with a check box. Each fill first clears the views and
 * the beans, check boxes and header it tracks, so a recycled row never keeps parts of its last
 * content. Every click and long click is forwarded with this row, the bean or header item, and the
 * adapter position. refreshCheckState later updates the check boxes from the beans and header item
 * without rebuilding the row.
 */
package com.dravelor.recorder.gallery.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dravelor.recorder.R;
import com.dravelor.recorder.image.model.ThumbnailBean;
import com.dravelor.recorder.ui.gallery.SelectableItem;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.utils.MediaTypes;

import java.util.ArrayList;

/**
 * One row of the gallery list: either a section header or up to cols square thumbnails. In select
 * mode every thumbnail (and the header) shows a check box. Clicks go to the RowItemListener.
 */
public class GalleryRowItem extends LinearLayout {

    /**
     * Receives every click in the row, each with the adapter position of the row as a whole.
     */
    public interface RowItemListener {
        void onRowClick(GalleryRowItem row);

        void onThumbnailClick(GalleryRowItem row, ThumbnailBean bean, int position);

        void onRowLongClick(GalleryRowItem row);

        void onThumbnailLongClick(GalleryRowItem row, ThumbnailBean bean, int position);

        void onHeaderClick(GalleryRowItem row, SelectableItem item, int position);

        void onThumbnailCheckClick(GalleryRowItem row, ThumbnailBean bean, int position);
    }

    private final int columnCount;
    private final int itemSize;
    private final int itemSpacing;
    private final int headerHeight;
    private RowItemListener listener;
    private int itemHeight;
    /**
     * beans and checkBoxes are filled together, so index i of one matches index i of the other;
     * refreshCheckState relies on that.
     */
    private final ArrayList<ThumbnailBean> beans = new ArrayList<>();
    private final ArrayList<CheckBox> checkBoxes = new ArrayList<>();
    private SelectableItem header;
    private CheckBox headerCheckBox;

    public GalleryRowItem(Context context, int columnCount) {
        super(context);
        // At least one column, which keeps the size division below from dividing by zero.
        this.columnCount = Math.max(1, columnCount);
        Resources res = context.getResources();
        itemSpacing = res.getDimensionPixelSize(R.dimen.gallery_distance);
        // The screen width minus the gaps, shared evenly: 1080 px, 3 columns and 6 px spacing give
        // (1080 - 12) / 3 = 356 px cells; integer division may leave a few pixels unused.
        itemSize = (DensityUtil.getScreenWidth() - (this.columnCount - 1) * itemSpacing) / this.columnCount;
        // A header takes one line plus a separator.
        headerHeight = res.getDimensionPixelSize(R.dimen.gallery_line_height)
                + res.getDimensionPixelSize(R.dimen.gallery_separator_height);
        setOrientation(HORIZONTAL);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRowClick(GalleryRowItem.this);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onRowLongClick(GalleryRowItem.this);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    public void setListener(RowItemListener listener) {
        this.listener = listener;
    }

    /** Height of the row as last filled: a thumbnail side or the header height. */
    public int getItemHeight() {
        return itemHeight;
    }

    /**
     * Fills the row with the beans' thumbnails; position is the row's adapter position. reload
     * forces the images to load again even if the view shows the same file.
     */
    public void setThumbnails(int type, ArrayList<ThumbnailBean> thumbnails, boolean selectMode, int position,
                              boolean reload) {
        removeAllViews();
        beans.clear();
        checkBoxes.clear();
        header = null;
        headerCheckBox = null;
        setOrientation(HORIZONTAL);
        // Thumbnail rows are one cell high even when the list is null or empty.
        itemHeight = itemSize;
        if (thumbnails == null) {
            return;
        }
        // Beans past columnCount are ignored; the caller splits its data into rows.
        for (int i = 0; i < thumbnails.size() && i < columnCount; i++) {
            final ThumbnailBean bean = thumbnails.get(i);
            // The row's position, not the column, is reported, so every cell in one row passes the
            // same number along with its own bean.
            final int index = position;
            beans.add(bean);
            FrameLayout cell = new FrameLayout(getContext());
            LayoutParams lp = new LayoutParams(itemSize, itemSize);
            // Margins go only between cells, matching the (columnCount - 1) gaps used for
            // itemSize.
            if (i > 0) {
                lp.leftMargin = itemSpacing;
            }
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(itemSize, itemSize));
            RequestOptions options = RequestOptions.centerCropTransform().placeholder(R.drawable.default_image);
            if (reload) {
                // skipMemoryCache forces a fresh decode when a file may have changed under the
                // same path.
                options = options.skipMemoryCache(true);
            }
            Glide.with(getContext()).load(bean.getPath()).apply(options).into(image);

            MediaTypes.MediaType mediaType = MediaTypes.fromFileName(bean.getPath());
            // Videos get the play badge; GIFs, checked by path, get the GIF badge.
            boolean video = mediaType != null && MediaTypes.isVideoCode(mediaType.code);
            if (video || MediaTypes.isGif(bean.getPath())) {
                ImageView badge = new ImageView(getContext());
                badge.setImageBitmap(video ? PreviewBitmaps.getInstance().getPlayIcon()
                        : PreviewBitmaps.getInstance().getGifIcon());
                cell.addView(badge, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }

            CheckBox check = new CheckBox(getContext());
            check.setChecked(bean.isChecked());
            check.setVisibility(selectMode ? VISIBLE : GONE);
            check.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onThumbnailCheckClick(GalleryRowItem.this, bean, index);
                    }
                }
            });
            // The check box handles its own click, so ticking it calls onThumbnailCheckClick and
            // not the cell's onThumbnailClick.
            check.setClickable(true);
            cell.addView(check, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            checkBoxes.add(check);

            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onThumbnailClick(GalleryRowItem.this, bean, index);
                    }
                }
            });
            cell.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onThumbnailLongClick(GalleryRowItem.this, bean, index);
                    }
                    return true;
                }
            });
            addView(cell, lp);
        }
    }

    /** Fills the row with a section header; its title is the item's path. */
    public void setHeader(int type, final SelectableItem item, boolean selectMode, final int position) {
        // headerCheckBox is replaced below, so it needs no clearing here.
        removeAllViews();
        beans.clear();
        checkBoxes.clear();
        header = item;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        itemHeight = headerHeight;
        TextView title = new TextView(getContext());
        title.setText(item.getPath());
        // The cc alpha draws the title in slightly translucent dark grey.
        title.setTextColor(Color.parseColor("#cc1c1c1c"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setPadding((int) getResources().getDimension(R.dimen.separator_item_padding_left), 0, 0, 0);
        // Weight 1 with zero width lets the title take all space left by the check box at the end.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        headerCheckBox = new CheckBox(getContext());
        headerCheckBox.setChecked(item.isSelected());
        headerCheckBox.setVisibility(selectMode ? VISIBLE : GONE);
        headerCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeaderClick(GalleryRowItem.this, item, position);
                }
            }
        });
        addView(headerCheckBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The title and the check box report the same onHeaderClick, so tapping either toggles the
        // section.
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeaderClick(GalleryRowItem.this, item, position);
                }
            }
        });
    }

    /** Shows the current checked state of the row's beans (or header). */
    public void refreshCheckState() {
        // Bounded by both lists in case they ever differ in length.
        for (int i = 0; i < checkBoxes.size() && i < beans.size(); i++) {
            checkBoxes.get(i).setChecked(beans.get(i).isChecked());
            // Every thumbnail check box is made visible here, whatever selectMode the row was
            // filled with; the header box's visibility is left unchanged.
            checkBoxes.get(i).setVisibility(VISIBLE);
        }
        if (header != null && headerCheckBox != null) {
            headerCheckBox.setChecked(header.isSelected());
        }
    }
}
