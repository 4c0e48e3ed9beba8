/*
 * Supplies grid cells for a list of image folders, each a square cover with the folder's name and
 * item count beneath it. getView builds or reuses a cell through ViewHolder, binds the folder at
 * that position and attaches a tap handler. In edit mode a tap toggles the folder's checked flag
 * and adds it to or removes it from selectedFolders, whose MyArrayList overrides report the new
 * selection count to the SelectionListener; outside edit mode the tap goes to the
 * ItemClickListener. Counts and items come from the folders field, which setFolders and setData
 * replace before refreshing the view.
 */
package com.dravelor.recorder.ui.gallery;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.image.ImageLoader;
import com.dravelor.recorder.image.ImageRequests;
import com.dravelor.recorder.image.model.ImageFolder;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.utils.MediaTypes;
import com.dravelor.recorder.utils.TypefaceHelper;

import java.util.ArrayList;

public class FolderListAdapter extends ArrayAdapter {

    private LayoutInflater inflater;

    private ItemClickListener itemClickListener;

    /**
     * Backs getCount, getFolder and getView; setFolders replaces this field rather than the list
     * handed to the superclass.
     */
    private ArrayList<ImageFolder> folders;

    /**
     * Holds a MyArrayList, so every add, remove or clear made through the click handler also
     * notifies selectionListener.
     */
    private ArrayList<ImageFolder> selectedFolders;

    /**
     * Decides whether a tap toggles selection or is forwarded, and whether a checked folder shows
     * its mask; it starts false.
     */
    private boolean editMode;

    /* 一行的视频文件夹个数 */
    private int columnCount;

    private GalleryActivity activity;

    private SelectionListener selectionListener;

    /**
     * Cell width in pixels, which is also the cover height; each cell measures itemWidth by
     * itemWidth + itemTextHeight.
     */
    private int itemWidth;

    private int horizontalSpacing;

    private int leftMargin;

    private int itemTextHeight;

    private Drawable folderBackground;

    @Override
    public Object getItem(int position) {
        // Routes the ArrayAdapter accessor to getFolder, so a position at or past the folder count
        // yields null.
        return this.getFolder(position);
    }

    public FolderListAdapter(GalleryActivity activity, ArrayList<ImageFolder> folders, int columnCount) {
        super(activity, 0, folders);

        this.activity = activity;
        this.folders = folders;
        this.inflater = LayoutInflater.from(this.activity);
        this.selectedFolders = new MyArrayList<>();
        this.editMode = false;
        this.columnCount = columnCount;

        Resources resources = activity.getResources();

        this.horizontalSpacing = resources.getDimensionPixelSize(R.dimen.gallery_distance);
        this.leftMargin = resources.getDimensionPixelSize(R.dimen.gallery_left_margin);
        // Splits the screen width left over after both outer margins and the gaps between columns.
        // For example, 1080 px, 3 columns, 10 px gaps and 20 px margins give (1080 - 20 - 40) / 3
        // = 340; integer division drops any remainder.
        this.itemWidth = (DensityUtil.getScreenWidth() - (columnCount - 1) * this.horizontalSpacing - this.leftMargin * 2) / columnCount;
        this.itemTextHeight = DensityUtil.dpToPx(40.5f);
        this.folderBackground = resources.getDrawable(R.drawable.gallery_floder_bg_shape);
    }

    @Override
    public int getCount() {
        return this.folders.size();
    }

    /**
     * Returns null for a position at or past the end instead of throwing; a negative position
     * still reaches get.
     */
    public ImageFolder getFolder(int position) {
        if (position < this.folders.size()) {
            return this.folders.get(position);
        }

        return null;
    }

    @Override
    public View getView(final int position,View convertView,ViewGroup parent) {
        ViewHolder holder;

        // Only a fresh cell is inflated, sized and given a holder; a recycled one already carries
        // its holder as its tag, so every per-folder value below must be set on both paths.
        if(null == convertView) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.folder_item,null);

            // The fixed size makes each cell a square cover above a strip for the text.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(this.itemWidth,
                    this.itemWidth + this.itemTextHeight);
            convertView.setLayoutParams(layoutParams);
            holder.imageLayout = convertView.findViewById(R.id.image_layout);
            holder.imageView = convertView.findViewById(R.id.iv);

            holder.maskView = convertView.findViewById(R.id.mask);

            holder.nameView = convertView.findViewById(R.id.name);
            holder.numView = convertView.findViewById(R.id.num);
            TypefaceHelper.applyDefault(holder.nameView,holder.numView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ImageFolder folder = folders.get(position);
        // A new listener is set on every bind, capturing this position and folder, so a recycled
        // cell never acts on the folder it showed before.
        holder.imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);

                if(FolderListAdapter.this.editMode) {
                    boolean checked = folder.isChecked();
                    folder.setChecked(!checked);

                    // The check box and mask are looked up under the tapped image layout, so they
                    // must sit inside it in folder_item.
                    CheckBox checkBox = (CheckBox) v.findViewById(R.id.check_box);
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(folder.isChecked());
                    v.findViewById(R.id.mask).setVisibility(folder.isChecked() ? View.VISIBLE : View.GONE);

                    // Going through selectedFolders rather than only the checked flag keeps the
                    // listener's count in step with the selection.
                    if(folder.isChecked()) {
                        FolderListAdapter.this.selectedFolders.add(folder);
                    } else {
                        FolderListAdapter.this.selectedFolders.remove(folder);
                    }
                } else {
                    // Requires setItemClickListener or setGalleryCallback to have been called
                    // first; the first argument passed is always 1.
                    FolderListAdapter.this.itemClickListener.onItemChanged(1,position);
                }
            }
        });

        // Resets the mask for recycled cells; outside edit mode it is hidden whatever the checked
        // flag says.
        if (this.editMode) {
            boolean checked = folder.isChecked();
            holder.maskView.setVisibility(checked ? View.VISIBLE : View.GONE);

        } else {
            holder.maskView.setVisibility(View.GONE);
        }

        holder.nameView.setText(folder.getName());
        holder.numView.setText("(" + folder.getCount() + ")");

        String path = folder.getCover().getPath();
        // Covers whose file name maps to no media type, or to a non-video type, go through
        // ImageLoader with the path reparsed as a URI string; video covers go through
        // ImageRequests. Both show default_image until loaded, and the Activity cast holds because
        // the context is the GalleryActivity passed to the constructor.
        if (MediaTypes.fromFileName(path) == null || !MediaTypes.isVideoCode(MediaTypes.fromFileName(path).code)) {
            ImageLoader.load((Activity) this.getContext(), Uri.parse(path).toString(),
                    R.drawable.default_image, holder.imageView);
        } else {
            ImageRequests.with((Activity) this.getContext()).load(path).placeholder(R.drawable.default_image).into(holder.imageView);
        }

        return convertView;
    }

    @Override
    public boolean isEmpty() {
        return folders == null || folders.size() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    /**
     * Only the field is replaced, so after notifyDataSetChanged the new list is what counts and
     * items come from.
     */
    public void setFolders(ArrayList<ImageFolder> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;

    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /** setFolders, setSelectionListener and setItemClickListener under the names the folder page uses. */
    public void setData(ArrayList<ImageFolder> folders) {
        setFolders(folders);
    }

    public void setGalleryPicker(SelectionListener selectionListener) {
        setSelectionListener(selectionListener);
    }

    public void setGalleryCallback(final GalleryCallback callback) {
        // Forwards both ints from each tap to the callback unchanged.
        setItemClickListener((p, v) -> callback.onItemChanged(p, v));
    }

    /** A tap on a folder outside edit mode: p is 1, v the folder's position. */
    public interface ItemClickListener {
        void onItemChanged(int p, int v);
    }

    public static class ViewHolder {
        ImageView imageView;
        ImageView maskView;
        TextView nameView;
        TextView numView;
        View imageLayout;
    }

    /**
     * Selection list that reports each change to the adapter's selectionListener; with no listener
     * set it behaves as a plain ArrayList.
     */
    class MyArrayList<ImageFolder> extends ArrayList<ImageFolder> {

        @Override
        public boolean remove(Object o) {
            // The count is reported even when the object was not in the list and the size is
            // unchanged.
            boolean retVal = super.remove(o);

            if (FolderListAdapter.this.selectionListener != null) {
                FolderListAdapter.this.selectionListener.onCheckedCountChanged(false,this.size());
            }

            return retVal;
        }

        @Override
        public boolean add(ImageFolder video) {
            boolean retVal = super.add(video);

            if (FolderListAdapter.this.selectionListener != null) {
                FolderListAdapter.this.selectionListener.onCheckedCountChanged(false,this.size());
                // Fires the all-checked event when the selection reaches the folder count, e.g. on
                // the third add with 3 folders; no matching event is sent on remove.
                if(this.size() == FolderListAdapter.this.folders.size()) {
                    FolderListAdapter.this.selectionListener.onAllCheckedChanged(true);
                }
            }

            return retVal;
        }

        @Override
        public void clear() {
            super.clear();

            if (FolderListAdapter.this.selectionListener != null) {
                FolderListAdapter.this.selectionListener.onCheckedCountChanged(false,this.size());
            }
        }

        /**
         * Clears like clear() but lets the caller skip the count callback by passing false.
         */
        public void clear(boolean isCallback) {
            super.clear();

            if (isCallback && FolderListAdapter.this.selectionListener != null) {
                FolderListAdapter.this.selectionListener.onCheckedCountChanged(false,this.size());
            }
        }
    }
}
