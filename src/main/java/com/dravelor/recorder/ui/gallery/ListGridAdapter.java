/*
 * Feeds a gallery list whose items are date headers (SelectableItem) or rows of thumbnails
 * (ArrayList of ThumbnailBean), each drawn by a GalleryRowItem. A thumbnail tap first checks that
 * the file exists. Then, depending on the activity's getStartFrom value, it opens another screen
 * or toggles the bean's check. Toggling updates selectedBeans, the selected count and the
 * per-section checked counts, and selects a header once every bean of its section is checked. A
 * SelectionListener hears of mode, count and whole-list changes. For fast scrolling, buildSections
 * turns per-title totals into list positions, and the offset methods map positions to pixels with
 * fixed header and row heights.
 */
package com.dravelor.recorder.ui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.event.ThumbnailUnselectedEvent;
import com.dravelor.recorder.event.ThumbnailSelectedEvent;
import com.dravelor.recorder.gallery.common.GalleryRowItem;
import com.dravelor.recorder.image.model.ThumbnailBean;
import com.dravelor.recorder.ui.image.ImageEditActivity;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.utils.StateUtils;
import com.dravelor.recorder.video.VideoEditActivity;
import com.dravelor.recorder.video.magicGif.MagicGifActivity;
import com.dravelor.recorder.video.music.AddBGMusicActivity;
import com.dravelor.recorder.video.trim.TrimVideoActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ListGridAdapter extends BaseAdapter implements SectionIndexer {

    private GalleryActivity activity;
    private LayoutInflater inflater;

    /**
     * Mixes two kinds of element: SelectableItem headers and ArrayList rows of ThumbnailBean; any
     * other element gets no header or thumbnails set in getView.
     */
    private ArrayList<Object> items;
    private int columnCount, viewMode;
    /**
     * Reference date built from the timestamp passed to the constructor or replaceData;
     * updateSectionState compares each bean's date with it to work out the bean's section title.
     */
    private MediaDate grouper;

    /**
     * Values returned by getItemViewType, so isEnabled can tell headers from rows.
     */
    private final int headerType = 1, rowType = 2;
    /**
     * hasSelection records whether selectedCount is above zero, so the listener is told when a
     * selection starts and when it ends.
     */
    private boolean selectMode = false, hasSelection = false;
    private int selectedCount = 0;

    private int itemWidth, rowHeight; // for grid view
    private int separatorHeight, itemSpacing, lastBottomHeight;

    // for FastScroller
    private LinkedHashMap<String, Integer> sectionStarts;
    /**
     * Section titles in list order, taken from sectionStarts.
     */
    private String[] sectionTitles;
    /**
     * Thumbnail rows summed over all sections, headers not counted; used by the content-height and
     * offset methods.
     */
    private int totalRows;

    /**
     * Every add, remove and no-argument clear on this list reports the new size to the listener.
     */
    private MyArrayList<ThumbnailBean> selectedBeans;
    /**
     * Headers that were set selected, so clearHeaderSelection can unselect them without scanning
     * items; the same header can be added more than once.
     */
    private ArrayList<SelectableItem> changedHeaders;
    /**
     * sectionTotals maps each title to its bean count and sectionCounts to how many of those are
     * checked; a header is selected exactly when the two match.
     */
    private HashMap<String, Integer> sectionTotals, sectionCounts;
    private SelectionListener selectionListener;
    private final float paddingLeft;

    public ListGridAdapter(ArrayList<Object> items,
            LinkedHashMap<String, Integer> sectionTotals, int columnCount,
            GalleryActivity context, long timestamp) {
        Resources res = context.getResources();
        separatorHeight = res
                .getDimensionPixelSize(R.dimen.gallery_separator_height);
        itemSpacing = res.getDimensionPixelSize(R.dimen.gallery_distance);
        lastBottomHeight = res
                .getDimensionPixelSize(R.dimen.gallery_last_bottom_height);

        selectedBeans = new MyArrayList<ThumbnailBean>();
        changedHeaders = new ArrayList<>();
        sectionCounts = new HashMap<String, Integer>();

        this.items = items;
        this.sectionTotals = sectionTotals;
        grouper = new MediaDate(timestamp);
        // Must run after sectionTotals is assigned, because it walks that map's keys; a null map
        // would throw a NullPointerException here.
        initSectionCounts(true); // init section counts as 0

        this.columnCount = columnCount;
        this.activity = context;
        this.inflater = context.getLayoutInflater();
        // column width from the screen width minus the spacing between columns
        itemWidth = (DensityUtil.getScreenWidth() - (columnCount - 1)
                * itemSpacing)
                / this.columnCount;

        // From the width above: a 1080 px screen, 4 columns and 6 px spacing give (1080 - 3*6) / 4
        // = 265 px after integer division. The row height adds the line and separator heights to
        // that square cell.
        rowHeight = itemWidth
                + res.getDimensionPixelSize(R.dimen.gallery_line_height)
                + separatorHeight;

        paddingLeft = res
                .getDimension(R.dimen.separator_item_padding_left);

        // Comes last because it divides by columnCount, which must already be set.
        buildSections(sectionTotals);
    }

    public void setViewMode(int mode) {
        this.viewMode = mode;
    }

    /**
     * Forwards to setViewMode; viewMode is only stored.
     */
    public void setMode(int mode) {
        setViewMode(mode);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Kept in the recycled view's tag, so a reused view finds its GalleryRowItem without a lookup.
     */
    private class RowHolder {
        GalleryRowItem rowItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retval = null;
        final Object item = getItem(position);
        if (item != null) {
            GalleryRowItem rowItem;
            // A fresh view wraps a new GalleryRowItem in a LinearLayout. The listener is attached
            // only here, since callbacks get the row, bean and position as arguments.
            if (convertView == null) {
                convertView = new LinearLayout(activity);
                rowItem = new GalleryRowItem(activity, columnCount);
                rowItem.setListener(createRowListener());
                ((LinearLayout) convertView).addView(rowItem);
                RowHolder holder = new RowHolder();
                holder.rowItem = rowItem;
                convertView.setTag(holder);
            } else {
                rowItem = ((RowHolder) convertView.getTag()).rowItem;
                // A recycled row may have shown a header or a row of the other kind, so it is
                // emptied before being filled again.
                rowItem.removeAllViews();
            }
            Object nextItem = null;
            // Only the last item gets the extra bottom space; other items reset it to 0, because a
            // recycled view may still carry it.
            if (position == getCount() - 1) {
                convertView.setPadding(0, 0, 0, lastBottomHeight);
            } else {
                convertView.setPadding(0, 0, 0, 0);
                nextItem = getItem(position + 1);
            }
            if (item instanceof ArrayList<?>) {
                // The position is passed in so the row can hand it back in callbacks, where
                // updateSectionState walks up from it to find the header.
                rowItem.setThumbnails(rowType, (ArrayList<ThumbnailBean>) item,
                        selectMode, position, false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        rowItem.getItemHeight());
                // Spacing goes only between two consecutive thumbnail rows, never above a header.
                if (nextItem != null && nextItem instanceof ArrayList<?>) {
                    params.bottomMargin = itemSpacing; // between rows
                }
                rowItem.setLayoutParams(params);
            } else if (item instanceof SelectableItem) {
                rowItem.setHeader(headerType, (SelectableItem) item,
                        selectMode, position);
                rowItem.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        rowItem.getItemHeight()));
            }
            retval = convertView;
        }
        // Null when the item at this position is null.
        return retval;
    }

    private GalleryRowItem.RowItemListener createRowListener() {
        return new GalleryRowItem.RowItemListener() {

            @Override
            public void onRowClick(GalleryRowItem row) {
            }

            @Override
            public void onThumbnailClick(GalleryRowItem row, ThumbnailBean bean,
                    int position) {
                // A missing file only shows a toast; no screen opens and no check state changes.
                boolean fileExist = new File(bean.getPath()).exists();
                if (!fileExist) {
                    Toast aToast = Toast.makeText(activity, AppContext.getAppContext().getString(R.string.file_does_not_exist), Toast.LENGTH_SHORT);
                    aToast.show();
                    VdsAgent.showToast(aToast);
                    return;
                }
                // Values 0, 2, 3, 4 and 5 open another screen and return. Value 1 goes on to
                // select, return or edit, value 6 forces select mode on, and any other value
                // ignores the click.
                switch (activity.getStartFrom()) {
                    case 0:
                        VideoEditActivity.start(activity, bean.getPath());
                        return;

                    case 1:
                        break;

                    case 2:
                        // 开启理剪辑界面
                        TrimVideoActivity.launch(activity, bean.getPath(),
                                1, true);
                        return;
                    case 3:
                        AddBGMusicActivity.start(activity, bean.getPath(), true);
                        return;
                    case 4:
                        MagicGifActivity.start(activity, bean.getPath());
                        return;
                    case 5:
                        TrimVideoActivity.launch(activity, bean.getPath(),
                                2, true);
                        return;
                    case 6:
                        // Sets the field directly, not through setSelectMode, so the listener is
                        // not called and no redraw is requested.
                        selectMode = true;
                        break;
                    default:
                        return;
                }

                if (selectMode) {
                    // Only beans passing isCodeFour also move selectedCount and post EventBus
                    // events; other beans change just selectedBeans and its size callback.
                    if (StateUtils.isCodeFour(bean.getType())) {
                        bean.setChecked(!bean.isChecked());
                        // Runs after the flip, because it reads isChecked to decide whether the
                        // section count goes up or down.
                        updateSectionState(bean, position);
                        if (bean.isChecked()) {
                            updateSelectedCount(true);
                            selectedBeans.add(bean);
                            EventBus.getDefault().post(
                                    new ThumbnailSelectedEvent(
                                            bean));
                        } else {
                            updateSelectedCount(false);
                            selectedBeans.remove(bean);
                            EventBus.getDefault()
                                    .post(
                                            new ThumbnailUnselectedEvent(
                                                    bean));
                        }
                    } else {
                        bean.setChecked(!bean.isChecked());
                        updateSectionState(bean, position);
                        if (bean.isChecked()) {
                            selectedBeans.add(bean);
                        } else {
                            selectedBeans.remove(bean);
                        }
                    }
                    // Redraws only this row's checks; a header change has already requested a full
                    // redraw in updateSectionState.
                    row.refreshCheckState();
                } else if (activity.getCallingActivity() != null) {
                    // started for a result (the watermark's request 101): the photo goes back
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRAL_THUMBNAIL", bean));
                    // Closes the gallery once the chosen thumbnail has been set as the result.
                    activity.finish();
                } else {
                    // Reached when not in select mode and no activity is waiting for a result: the
                    // image editor opens on the bean's Uri.
                    ImageEditActivity.launch(activity, bean.getUri(), 0, 0);

                }
            }

            @Override
            public void onRowLongClick(GalleryRowItem row) {

            }

            @Override
            public void onThumbnailLongClick(GalleryRowItem row, ThumbnailBean bean,
                    int position) {

                // Long press works only when started with value 1 and not yet in select mode. It
                // switches select mode on, which resets nothing, since resets happen only when
                // switching off, and redraws the list. It then toggles the pressed bean as a
                // normal click would.
                if ((activity.getStartFrom() == 1) && !selectMode) {
                    boolean oldIsChecked = bean.isChecked();
                    if (StateUtils.isCodeFour(bean.getType())) {
                        bean.setChecked(!oldIsChecked);
                        setSelectMode(!selectMode);
                        updateSectionState(bean, position);
                        if (bean.isChecked()) {
                            updateSelectedCount(true);
                            selectedBeans.add(bean);
                        } else {
                            updateSelectedCount(false);
                            selectedBeans.remove(bean);
                        }
                    } else {
                        bean.setChecked(!oldIsChecked);
                        setSelectMode(!selectMode);
                        updateSectionState(bean, position);
                        if (bean.isChecked()) {
                            selectedBeans.add(bean);
                        } else {
                            selectedBeans.remove(bean);
                        }
                    }
                    row.refreshCheckState();
                }
            }

            @Override
            public void onHeaderClick(GalleryRowItem row,
                    SelectableItem item, int position) {
            }

            @Override
            public void onThumbnailCheckClick(GalleryRowItem row, ThumbnailBean bean,
                    int position) {
                // same as a click on the thumbnail
                this.onThumbnailClick(row, bean, position);
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // BaseAdapter's default stays for elements that are neither rows nor headers.
        int retval = super.getItemViewType(position);
        Object item = getItem(position);
        if (item != null) {
            if (item instanceof ArrayList<?>) {
                retval = rowType;
            } else if (item instanceof SelectableItem) {
                retval = headerType;
            }
        }
        return retval;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean retval;
        // Headers take no clicks outside select mode.
        if (getItemViewType(position) == headerType && !selectMode) {
            retval = false;
        } else {
            retval = super.isEnabled(position);
        }
        return retval;
    }

    public void setSelectMode(boolean selectMode) {
        // Does nothing when the mode is unchanged. Switching off empties the count, the beans, the
        // headers and the section counts before the listener and the list are told.
        if (selectMode != this.selectMode) {
            this.selectMode = selectMode;
            if (!selectMode) {
                resetSelectedCount();
                clearSelection();
                clearHeaderSelection();
                initSectionCounts(true); // reset section selection states
            }
            if (selectionListener != null) {
                selectionListener.onItemChecked(selectMode);
            }
            notifyDataSetChanged();
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public void setGalleryPicker(SelectionListener listener) {
        setSelectionListener(listener);
    }

    /**
     * Returns a new list, so a caller changing it neither touches selectedBeans nor fires its size
     * callbacks.
     */
    public ArrayList<ThumbnailBean> getSelectedBeans() {
        ArrayList<ThumbnailBean> retval = new ArrayList<ThumbnailBean>();
        int size = selectedBeans.size();
        for (int i = 0; i < size; i++) {
            retval.add(selectedBeans.get(i));
        }
        return retval;
    }

    public void clearSelection() {
        // Each bean is unchecked before the list is emptied; the clear then reports size 0 to the
        // listener.
        int size = selectedBeans.size();
        for (int i = 0; i < size; i++) {
            selectedBeans.get(i).setChecked(false);
        }
        selectedBeans.clear();
    }

    /**
     * Checks or unchecks every bean and header; the section counts and the selected count follow.
     */
    public void setAllChecked(boolean checked) {
        // silent: the listener calls this when the count reaches 0, and a report would call it again
        selectedBeans.clear(false);
        // Rebuilt from scratch: when checking, every header is recorded so a later
        // clearHeaderSelection can undo it; when unchecking, it stays empty.
        changedHeaders.clear();
        int count = 0;
        if (items != null) {
            for (Object item : items) {
                if (item instanceof SelectableItem) {
                    ((SelectableItem) item).setSelected(checked);
                    if (checked) {
                        changedHeaders.add((SelectableItem) item);
                    }
                } else if (item instanceof ArrayList<?>) {
                    for (Object o : (ArrayList<?>) item) {
                        ThumbnailBean bean = (ThumbnailBean) o;
                        bean.setChecked(checked);
                        if (checked) {
                            selectedBeans.add(bean);
                            count++;
                        }
                    }
                }
            }
        }
        // Checking sets each section count to its total, so every header counts as full;
        // unchecking sets them all to 0.
        initSectionCounts(!checked);
        if (checked) {
            // Goes through updateSelectedCount so hasSelection and the listener are updated once:
            // with 7 beans the count is set to 6 and the increment makes it 7. With no beans it is
            // set to -1 and the increment brings it to 0.
            selectedCount = count - 1;
            updateSelectedCount(true);
        } else {
            resetSelectedCount();
        }
        notifyDataSetChanged();
    }

    public void clearHeaderSelection() {
        int size = changedHeaders.size();
        for (int i = 0; i < size; i++) {
            changedHeaders.get(i).setSelected(false);
        }
        changedHeaders.clear();
    }

    // Replaces the data set and rebuilds the sections.
    public void replaceData(ArrayList<Object> items,
            LinkedHashMap<String, Integer> sectionTotals, long timestamp) {
        // The old lists are emptied in place before the references are swapped, so whoever still
        // holds those list objects sees them empty.
        if(this.items != null && this.items.size() != 0) {
            this.items.clear();
        }
        if(this.sectionTotals != null){
            this.sectionTotals.clear();
        }
        this.items = items;
        this.sectionTotals = sectionTotals;
        this.grouper = new MediaDate(timestamp);
        // Gives every title of the new totals a count of 0 before the sections are rebuilt.
        initSectionCounts(true);

        buildSections(sectionTotals);
        notifyDataSetChanged();
    }

    // Updates the checked count of the bean's section and the state of its header.
    private void updateSectionState(ThumbnailBean bean, int position) {
        // Titles are tested in order and the first match wins. The yesterday label is chosen only
        // when sectionTotals has a today key; otherwise a bean from the day before falls through
        // to the later tests.
        if (sectionTotals != null && sectionCounts != null) {
            String sectionTitle;
            // The date is built from the bean's last-modified time. The title chosen must match a
            // key in sectionTotals, or the lookup below fails.
            MediaDate beanGrouper = new MediaDate(bean.getLastModified());
            if (beanGrouper.isSameOrAfter(grouper)) {
                sectionTitle = GalleryActivity.todayLabel;
            } else if (sectionTotals.get(GalleryActivity.todayLabel) != null
                    && beanGrouper.isAfterPreviousDay(grouper)) {
                sectionTitle = GalleryActivity.yesterdayLabel;
            } else if (beanGrouper.isWithinDays(grouper, 7)) {
                sectionTitle = beanGrouper.formatMonthDay();
            } else if (beanGrouper.isSameYearMonth(grouper)) {
                sectionTitle = GalleryActivity.thisMonthLabel;
            } else {
                sectionTitle = beanGrouper.formatYearMonth();
            }

            int total, count;
            // A title missing from either map makes get return null, and unboxing it throws. The
            // exception is caught, and the method returns without changing counts or headers.
            try {
                total = sectionTotals.get(sectionTitle);
                count = sectionCounts.get(sectionTitle);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (bean.isChecked()) {
                sectionCounts.put(sectionTitle, ++count);
            } else if (count > 0) {
                sectionCounts.put(sectionTitle, --count);
            }

            // Walks back from the bean's row to the nearest header above it, which heads the
            // bean's section. The loop has no lower bound, so it expects a header before every
            // row.
            if (position > 0) {
                for (int i = position - 1; ; i--) {
                    Object item = items.get(i);
                    if (item instanceof SelectableItem) {
                        SelectableItem header = (SelectableItem) item;
                        // For example, with a total of 5, a count of 5 selects the header and a
                        // count of 4 unselects it.
                        boolean isSelected = count == total;
                        if (header.isSelected() != isSelected) {
                            header.setSelected(isSelected);

                            changedHeaders.add(header);
                            if (selectionListener != null) {
                                if (isSelected) {
                                    // When a header becomes selected, the listener learns whether
                                    // every section is now full; when one is unselected, it always
                                    // gets false.
                                    boolean allSelected = allSectionsSelected();
                                    selectionListener
                                            .onAllCheckedChanged(allSelected);
                                } else {
                                    selectionListener.onAllCheckedChanged(false);
                                }
                            }
                            notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Every key of sectionTotals needs an entry in sectionCounts, which initSectionCounts
     * provides. With no sections the result is true.
     */
    private boolean allSectionsSelected() {
        boolean retval = true;
        for (String title : sectionTotals.keySet()) {
            if (sectionCounts.get(title).intValue() != sectionTotals.get(
                    title).intValue()) {
                retval = false;
                break;
            }
        }
        return retval;
    }

    /**
     * Touches only titles present in sectionTotals: a reset puts 0, otherwise the section's total.
     */
    private void initSectionCounts(boolean reset) {
        for (String title : sectionTotals.keySet()) {
            if (reset) {
                sectionCounts.put(title, 0);
            } else {
                sectionCounts.put(title, sectionTotals.get(title));
            }
        }
    }

    /**
     * The listener hears of every change that leaves the count at 0 or more. For example, 1 going
     * to 0 while hasSelection is true reports (false, 0). A decrement from 0 gives -1, which no
     * branch reports, and the count is then set back to 0.
     */
    private void updateSelectedCount(boolean increase) {
        if (increase) {
            selectedCount++;
        } else {
            selectedCount--;
        }

        if (selectedCount == 0 && hasSelection) {
            hasSelection = false;
            if (selectionListener != null) {
                selectionListener.onItemCheckedWithCount(
                        hasSelection, selectedCount);
            }
        } else if (selectedCount > 0 && !hasSelection) {
            hasSelection = true;
            if (selectionListener != null) {
                selectionListener.onItemCheckedWithCount(
                        hasSelection, selectedCount);
            }
        } else if (selectedCount >= 0) {
            if (selectionListener != null) {
                selectionListener.onItemCheckedWithCount(
                        hasSelection, selectedCount);
            }
        }

        if (selectedCount < 0) {
            selectedCount = 0;
        }
    }

    /**
     * Reports only when there was a selection before, so calling it with nothing selected stays
     * silent.
     */
    private void resetSelectedCount() {
        selectedCount = 0;
        if (selectedCount == 0 && hasSelection) {
            hasSelection = false;
            if (selectionListener != null) {
                selectionListener.onItemCheckedWithCount(
                        hasSelection, selectedCount);
            }
        }
    }

    // these are for FastScroller

    private void buildSections(HashMap<String, Integer> sectionTotals) {
        // For each entry, the rows are the bean count divided by columnCount, rounded up: 5 beans
        // in 4 columns give 1 + 1 = 2 rows. Titles containing "sponsored" are skipped, and each
        // skipped title adds one position after the section that follows. Each entry also adds the
        // totals of the next key and steps past it. Keys A(5), B(3), C(2) with 4 columns give: A
        // at 0 with 8 beans, so 2 rows and the next position is 3; C at 3 with 1 row; totalRows
        // comes to 3.
        int sectionCount = sectionTotals.keySet().toArray(new String[] {}).length;
        totalRows = 0;
        // Kept in insertion order, since the order of keys decides the order of sectionTitles.
        sectionStarts = new LinkedHashMap<String, Integer>(sectionCount, 1,
                false);
        if (sectionCount != 0) {
            String[] sections = sectionTotals.keySet().toArray(new String[] {});
            String title;
            int startIndex;
            int numSponsoredItems = 0, numRowItems;
            for (int i = 0, position = 0; i < sectionCount;) {
                title = sections[i];
                while (title.contains("sponsored")) {
                    i++;
                    numSponsoredItems++;
                    if (i >= sectionCount)
                        break;
                    title = sections[i];
                }

                sectionStarts.put(title, position);

                numRowItems = sectionTotals.get(title);
                if (i < sectionCount - 1) {
                    startIndex = ++i;
                    numRowItems += sectionTotals.get(sections[startIndex]);
                }
                // section title + section item rows + sponsored ones
                position += 1 + (numRowItems / columnCount)
                        + ((numRowItems % columnCount == 0) ? 0 : 1)
                        + numSponsoredItems;
                totalRows += (numRowItems / columnCount)
                        + ((numRowItems % columnCount == 0) ? 0 : 1);

                numSponsoredItems = 0;
                i++;
            }
        }
        // Built from sectionStarts, so titles skipped or stepped past above have no entry here.
        sectionTitles = new String[sectionStarts.size()];
        sectionTitles = sectionStarts.keySet().toArray(sectionTitles);
    }

    @Override
    public Object[] getSections() {
        // Returns the adapter's own array, not a copy.
        return sectionTitles;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // An index outside sectionTitles throws ArrayIndexOutOfBoundsException.
        return sectionStarts.get(sectionTitles[sectionIndex]);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Finds the first section that starts after the position and returns the one before it.
        // With starts 0, 3 and 5, position 4 gives section 1 and position 7 gives section 2, the
        // last; with no sections the result is -1.
        int sectionCount = sectionTitles.length;
        int retval = sectionCount - 1;
        for (int i = 0; i < sectionCount; i++) {
            if (position < getPositionForSection(i)) {
                retval = Math.max(0, i - 1);
                break;
            }
        }
        return retval;
    }

    public int getContentHeight() {
        // Each header counts as separatorHeight and each thumbnail row as itemWidth; the spacing
        // and line heights in rowHeight are not counted.
        return sectionTitles.length * separatorHeight + totalRows * itemWidth
                + lastBottomHeight;
    }

    public int getMaxSpacing() {
        // The larger of the header height and the row height.
        return separatorHeight > itemWidth ? separatorHeight : itemWidth;
    }

    // Get current offset for separate item
    public int getPixelOffset(int firstVisibleItem) {
        int pixelOffset = 0;
        int sectionIndex = getSectionForPosition(firstVisibleItem);
        // Negative only when there are no sections, and then the offset stays 0.
        if (sectionIndex >= 0) {
            int sectionPosition = getPositionForSection(sectionIndex);
            // A section's start position has sectionIndex headers above it. Any later position
            // also counts its own header. With a 40 px separator, 265 px rows and section 1
            // starting at 3, position 3 gives 40 + 2*265 = 570 and position 4 gives 2*40 + 2*265 =
            // 610.
            pixelOffset = firstVisibleItem == sectionPosition ? sectionIndex
                    * separatorHeight + (firstVisibleItem - sectionIndex)
                    * itemWidth : (sectionIndex + 1) * separatorHeight
                    + (firstVisibleItem - sectionIndex - 1) * itemWidth;
        }
        return pixelOffset;
    }

    // Get first visible item for "scroll offset"
    public int getPositionForOffset(int scrollOffset) {
        int sectionCount = sectionTitles.length;
        // Starts at the last position, which is kept if the loop finds nothing.
        int itemPosition = sectionCount + totalRows - 1;
        // Looks for the first header lying below the offset, then steps back from it by whole rows
        // of the section above.
        for (int i = 0; i < sectionCount; i++) {
            int sectionStartPosition = getPositionForSection(i);
            int sectionPixelOffset = getPixelOffset(sectionStartPosition);
            if (scrollOffset < sectionPixelOffset) {
                int itemTotal = sectionTotals.get(i != 0 ? sectionTitles[i - 1]
                        : sectionTitles[i]);
                int currentSectionHeight = ((itemTotal / columnCount)
                        + ((itemTotal % columnCount == 0) ? 0 : 1)) * itemWidth;
                // Using the numbers above, an offset of 300 lies 270 px above section 1's header
                // at 570. That is 270 / 265 + 1 = 2 rows back, so position 3 - 2 = 1, whose row
                // spans 40 to 305 px.
                int distanceToCurrentTitle = (sectionPixelOffset - scrollOffset) / itemWidth + 1;
                if (sectionPixelOffset - scrollOffset > currentSectionHeight) {
                    // A gap taller than the section above lands on that section's start.
                    itemPosition = getPositionForSection(i != 0 ? i - 1 : 0);
                } else {
                    itemPosition = Math.max(0, sectionStartPosition
                            - distanceToCurrentTitle);
                }
                break;
            } else if (i == sectionCount - 1) { // last section
                int dist = scrollOffset - sectionPixelOffset;
                // Past the last header, whole rows are counted from its start, but never beyond
                // the last position: 300 px after the header at a 40 px separator gives start +
                // 260/265 + 1 = start + 1.
                itemPosition = dist > separatorHeight ? Math.min(sectionStartPosition
                        + (dist - separatorHeight) / itemWidth + 1,
                        sectionTitles.length + totalRows - 1) : sectionStartPosition;
                break;
            }
        }
        return itemPosition;
    }

    /**
     * Each add, remove and no-argument clear reports hasSelection and the new size to the
     * listener. A remove reports even when the bean was not in the list.
     */
    class MyArrayList<ThumbnailBean> extends ArrayList<ThumbnailBean> {

        @Override
        public boolean remove(Object object) {
            boolean result = super.remove(object);
            if (selectionListener != null) {
                selectionListener.onCheckedCountChanged(hasSelection, size());
            }
            return result;
        }

        @Override
        public boolean add(ThumbnailBean object) {
            boolean result = super.add(object);
            if (selectionListener != null) {
                selectionListener.onCheckedCountChanged(hasSelection, size());
            }
            return result;
        }

        @Override
        public void clear() {
            super.clear();
            if (selectionListener != null) {
                selectionListener.onCheckedCountChanged(hasSelection, size());
            }
        }

        /**
         * Reports only when passed true; setAllChecked passes false, although each add that
         * follows still reports.
         */
        public void clear(boolean startFromHome) {
            super.clear();
            if (startFromHome) {
                if (selectionListener != null) {
                    selectionListener.onCheckedCountChanged(hasSelection, size());
                }
            }
        }

    }

}
