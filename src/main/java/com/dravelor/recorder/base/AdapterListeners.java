/*
 * Turns a list of items into RecyclerView rows. There are no headers, so an adapter position
 * equals a data position. While the list is empty and an empty view is set, a single EMPTY_VIEW
 * row replaces everything; otherwise, when load-more is on and the list is not empty, one
 * LOADING_VIEW row follows the items. Holders are built by reflection from the holder class named
 * as K on the subclass, falling back to BaseViewHolder. Binding goes convert → bindItem →
 * bindViewHolder, so a subclass may override whichever name it uses. Binding the last row calls
 * the load-more listener once, and the caller answers with loadMoreComplete or loadMoreEnd.
 */
package com.dravelor.recorder.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dravelor.recorder.loadmore.DefaultLoadMoreIds;
import com.dravelor.recorder.loadmore.LoadMoreStateHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Quick adapter: keeps the item list, inflates one item layout (or one per type, see
 * BaseAdapter2) and hands each item to convert. It also dispatches item, long and child clicks to
 * the listeners below, shows an empty view while the list is empty, and, once an
 * OnLoadMoreListener is set, appends a load-more row that asks for the next page when it is bound.
 *
 * @param <T> the item type
 * @param <K> the holder type; created by reflection through its (View) constructor
 */
public abstract class AdapterListeners<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** View type of the load-more row. */
    public static final int LOADING_VIEW = 0x00000222;
    /** View type of the empty view. */
    public static final int EMPTY_VIEW = 0x00000555;

    /**
     * Filled from the parent in onCreateViewHolder, so both are null until the first holder is
     * created; createBaseViewHolder(parent, id) relies on layoutInflater being set.
     */
    protected Context context;
    protected LayoutInflater layoutInflater;
    /**
     * Stays 0 when no layout is given, in which case a subclass has to override
     * onCreateDefViewHolder.
     */
    protected int layoutResId;
    /**
     * Never null: the constructor and setNewData replace null with a new empty list.
     */
    protected List<T> data;

    private OnItemClickListener2 onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private ItemChildClickListener onItemChildClickListener;
    private SpanSizeLookup spanSizeLookup;

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Holds the row's layout and state. A request is only made from state 1, which then moves to
     * 2; a tap in state 3 goes back to 1; loadMoreEnd sets 4.
     */
    private final LoadMoreStateHelper loadMoreView = new DefaultLoadMoreIds();
    private boolean nextLoadEnabled;
    /**
     * True from the moment a request is sent until loadMoreComplete or loadMoreEnd, so rebinding
     * the row does not ask again.
     */
    private boolean loading;

    /**
     * Wraps the caller's empty view so it can be swapped without adding another row.
     */
    private FrameLayout emptyLayout;
    /**
     * Only the first list given is kept, whether it comes from setOnLoadMoreListener or
     * onAttachedToRecyclerView.
     */
    private RecyclerView recyclerView;

    public AdapterListeners(int layoutResId, List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        if (layoutResId != 0) {
            this.layoutResId = layoutResId;
        }
    }

    public AdapterListeners(List<T> data) {
        this(0, data);
    }

    public AdapterListeners(int layoutResId) {
        this(layoutResId, null);
    }

    /** Binds one item to its holder. */
    protected void convert(K helper, T item) {
        // Subclasses override convert, bindItem or bindViewHolder; each default passes the call on
        // to the next one.
        bindItem(helper, item);
    }

    /** The same binding, under the name the GIF editor's adapter gives it. */
    protected void bindItem(K helper, T item) {
        bindViewHolder(helper, item);
    }

    /** The same binding, under the name the sticker time adapter gives it. */
    protected void bindViewHolder(K helper, T item) {
    }

    // ---- data ----

    public List<T> getData() {
        return data;
    }

    /** The item at this data position, or null when out of range. */
    public T getItem(int position) {
        // An out-of-range position gives null instead of an exception, and convert receives that
        // null.
        if (position >= 0 && position < data.size()) {
            return data.get(position);
        }
        return null;
    }

    /** Replaces the list (null means empty) and resets the load-more state. The list is kept, not copied. */
    @SuppressWarnings("unchecked")
    public void setNewData(List<? extends T> data) {
        // The caller's list is used directly, so later changes the caller makes to it show up here
        // without any notify call.
        this.data = data == null ? new ArrayList<T>() : (List<T>) data;
        if (onLoadMoreListener != null) {
            nextLoadEnabled = true;
            loading = false;
            loadMoreView.setState(1);
        }
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        data.add(item);
        // Example: with 2 items, adding one makes the size 3 and notifies insertion at position 2.
        notifyItemInserted(data.size() - 1 + getHeaderLayoutCount());
        compatibilityDataSizeChanged(1);
    }

    public void addData(Collection<? extends T> newData) {
        data.addAll(newData);
        // Example: 2 items plus 3 new ones gives a range starting at 2 with a count of 3.
        notifyItemRangeInserted(data.size() - newData.size() + getHeaderLayoutCount(), newData.size());
        compatibilityDataSizeChanged(newData.size());
    }

    public void insert(int position, T item) {
        data.add(position, item);
        notifyItemInserted(position + getHeaderLayoutCount());
        compatibilityDataSizeChanged(1);
    }

    public void remove(int position) {
        data.remove(position);
        int internalPosition = position + getHeaderLayoutCount();
        notifyItemRemoved(internalPosition);
        // Passing 0 triggers a full refresh when the last item was removed, so the empty view row
        // can come back.
        compatibilityDataSizeChanged(0);
        // Rows after the removed one shift down by one. Example: 5 items, remove index 1: 4
        // remain, so positions 1 to 3 are redrawn.
        notifyItemRangeChanged(internalPosition, data.size() - internalPosition);
    }

    /** The list went from empty to filled: the empty view row must be replaced as a whole. */
    private void compatibilityDataSizeChanged(int size) {
        // When size matches the new total, the list held nothing before the change, and the single
        // empty row it showed cannot be updated item by item. A size of 0 matches after the last
        // item is removed.
        if (data.size() == size) {
            notifyDataSetChanged();
        }
    }

    /** This adapter has no header rows, so data positions are adapter positions. */
    public int getHeaderLayoutCount() {
        return 0;
    }

    // ---- empty view ----

    /** Shown as the only row while the list is empty. */
    public void setEmptyView(View emptyView) {
        boolean insert = false;
        // The wrapper is built on the first call only. It takes the empty view's own width and
        // height when the view has layout params, and otherwise fills the list.
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
            ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
            if (lp != null) {
                layoutParams.width = lp.width;
                layoutParams.height = lp.height;
            }
            emptyLayout.setLayoutParams(layoutParams);
            insert = true;
        }
        emptyLayout.removeAllViews();
        emptyLayout.addView(emptyView);
        // Inserts row 0 only the first time, and only while the list is empty; later calls just
        // replace the wrapper's content.
        if (insert && getEmptyViewCount() == 1) {
            notifyItemInserted(0);
        }
    }

    private int getEmptyViewCount() {
        if (emptyLayout == null || emptyLayout.getChildCount() == 0) {
            return 0;
        }
        // The empty row exists only while there are no items.
        return data.isEmpty() ? 1 : 0;
    }

    // ---- load more ----

    /** Turns load-more on; the request is posted to the list so it never runs inside a layout pass. */
    public void setOnLoadMoreListener(OnLoadMoreListener listener, RecyclerView recyclerView) {
        onLoadMoreListener = listener;
        nextLoadEnabled = true;
        loading = false;
        // A null list is allowed; requests then run directly instead of being posted.
        if (this.recyclerView == null) {
            this.recyclerView = recyclerView;
        }
    }

    private int getLoadMoreViewCount() {
        if (onLoadMoreListener == null) {
            return 0;
        }
        // After loadMoreEnd, the row is removed altogether when the helper reports isForceEnabled;
        // otherwise it stays and shows state 4.
        if (!nextLoadEnabled && loadMoreView.isForceEnabled()) {
            return 0;
        }
        // An empty list never shows the load-more row, so a first page has to arrive before paging
        // can start.
        if (data.isEmpty()) {
            return 0;
        }
        return 1;
    }

    private int getLoadMoreViewPosition() {
        // The row sits right after the last item: with 10 items it is at position 10.
        return getHeaderLayoutCount() + data.size();
    }

    /** The page asked for has arrived; more may follow. */
    public void loadMoreComplete() {
        // Does nothing when load-more is off or the list is empty, since there is no row to
        // update.
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        loading = false;
        nextLoadEnabled = true;
        loadMoreView.setState(1);
        notifyItemChanged(getLoadMoreViewPosition());
    }

    /** There are no more pages: the row shows its end view. */
    public void loadMoreEnd() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        loading = false;
        nextLoadEnabled = false;
        loadMoreView.setState(4);
        notifyItemChanged(getLoadMoreViewPosition());
    }

    /** Called when the load-more row is bound: asks for the next page once. */
    private void autoLoadMore(int position) {
        // Only the last row passes. With 10 items plus the load row (count 11), binding item 9
        // returns early because 9 < 10, and binding position 10 goes on.
        if (getLoadMoreViewCount() == 0 || position < getItemCount() - 1) {
            return;
        }
        if (loadMoreView.getState() != 1) {
            return;
        }
        // The state changes before the listener runs, so a rebind of the same row during the
        // request finds state 2 and stops.
        loadMoreView.setState(2);
        if (!loading) {
            loading = true;
            if (recyclerView != null) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadMoreListener.onLoadMoreRequested();
                    }
                });
            } else {
                onLoadMoreListener.onLoadMoreRequested();
            }
        }
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        // The empty view hides everything else, the load-more row included.
        if (getEmptyViewCount() == 1) {
            return 1;
        }
        return getHeaderLayoutCount() + data.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (getEmptyViewCount() == 1) {
            return EMPTY_VIEW;
        }
        int adjPosition = position - getHeaderLayoutCount();
        // Any position past the items is the load-more row.
        if (adjPosition < data.size()) {
            return getDefItemViewType(adjPosition);
        }
        return LOADING_VIEW;
    }

    /** View type of the item at this data position; one type unless a subclass says otherwise. */
    protected int getDefItemViewType(int position) {
        // RecyclerView's default returns 0, which gives every item the same type.
        return super.getItemViewType(position);
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        layoutInflater = LayoutInflater.from(context);
        K holder;
        switch (viewType) {
            case LOADING_VIEW:
                // The load-more row gets only the retry tap, never the item click listeners.
                holder = createBaseViewHolder(layoutInflater.inflate(loadMoreView.getLayoutId(), parent, false));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the failed row retries.
                        if (loadMoreView.getState() == 3) {
                            loadMoreView.setState(1);
                            notifyItemChanged(getLoadMoreViewPosition());
                        }
                    }
                });
                break;
            case EMPTY_VIEW:
                // A View can have only one parent, and emptyLayout may still sit in the row of an
                // earlier holder, so it is detached before being reused.
                ViewGroup oldParent = (ViewGroup) emptyLayout.getParent();
                if (oldParent != null) {
                    oldParent.removeView(emptyLayout);
                }
                holder = createBaseViewHolder(emptyLayout);
                break;
            default:
                holder = onCreateDefViewHolder(parent, viewType);
                // Click listeners are attached only if they are already set at this point; a
                // listener set later reaches only holders created after that.
                bindViewClickListener(holder);
                break;
        }
        holder.adapter = this;
        return holder;
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, layoutResId);
    }

    protected K createBaseViewHolder(ViewGroup parent, int layoutResId) {
        return createBaseViewHolder(layoutInflater.inflate(layoutResId, parent, false));
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        Class<?> holderClass = findHolderClass(getClass());
        if (holderClass != null && holderClass != BaseViewHolder.class) {
            try {
                Constructor<?> constructor;
                // The lookup for an inner class takes the runtime adapter class as the outer type,
                // so it succeeds only when the holder is declared inside that exact class. Any
                // failure falls back to a plain BaseViewHolder.
                if (holderClass.isMemberClass() && !java.lang.reflect.Modifier.isStatic(holderClass.getModifiers())) {
                    constructor = holderClass.getDeclaredConstructor(getClass(), View.class);
                    constructor.setAccessible(true);
                    return (K) constructor.newInstance(this, view);
                }
                constructor = holderClass.getDeclaredConstructor(View.class);
                constructor.setAccessible(true);
                return (K) constructor.newInstance(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (K) new BaseViewHolder(view);
    }

    /** The holder class named as the K argument somewhere up the class chain. */
    private static Class<?> findHolderClass(Class<?> type) {
        // Example: for class MyAdapter extends AdapterListeners<Item, MyHolder>, the search finds
        // Item and MyHolder, skips Item and returns MyHolder. A type variable such as K is
        // skipped, and the search moves up to the next superclass.
        while (type != null && type != Object.class) {
            Type superType = type.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                for (Type argument : ((ParameterizedType) superType).getActualTypeArguments()) {
                    Class<?> argumentClass = null;
                    if (argument instanceof Class) {
                        argumentClass = (Class<?>) argument;
                    } else if (argument instanceof ParameterizedType
                            && ((ParameterizedType) argument).getRawType() instanceof Class) {
                        // A parameterized holder such as Holder<X> is matched by its raw class.
                        argumentClass = (Class<?>) ((ParameterizedType) argument).getRawType();
                    }
                    if (argumentClass != null && BaseViewHolder.class.isAssignableFrom(argumentClass)) {
                        return argumentClass;
                    }
                }
            }
            type = type.getSuperclass();
        }
        return null;
    }

    private void bindViewClickListener(final BaseViewHolder holder) {
        View view = holder.itemView;
        if (onItemClickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time and is NO_POSITION while the row is being
                    // removed or waits for layout, so such taps are ignored.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || onItemClickListener == null) {
                        return;
                    }
                    onItemClickListener.onItemClick(AdapterListeners.this, v, position - getHeaderLayoutCount());
                }
            });
        }
        if (onItemLongClickListener != null) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || onItemLongClickListener == null) {
                        return false;
                    }
                    // The return value tells the view whether the long press was consumed.
                    return onItemLongClickListener.onItemLongClick(AdapterListeners.this, v, position - getHeaderLayoutCount());
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        switch (holder.getItemViewType()) {
            case LOADING_VIEW:
                // The request is made first so that applyState shows the state just set.
                autoLoadMore(position);
                loadMoreView.applyState(holder);
                break;
            case EMPTY_VIEW:
                break;
            default:
                // For an item this always returns early, because an item is never the last row
                // while the load-more row is shown.
                autoLoadMore(position);
                convert(holder, getItem(position - getHeaderLayoutCount()));
                break;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (this.recyclerView == null) {
            this.recyclerView = recyclerView;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Replaces any span lookup already set on the grid.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    // The load-more row and the empty view take the whole width.
                    if (type == LOADING_VIEW || type == EMPTY_VIEW) {
                        return gridManager.getSpanCount();
                    }
                    if (spanSizeLookup != null) {
                        // The caller's lookup receives a data position, not an adapter position.
                        return spanSizeLookup.getSpanSize(gridManager, position - getHeaderLayoutCount());
                    }
                    return 1;
                }
            });
        }
    }

    // ---- listeners ----

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void setOnItemChildClickListener(ItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    /** setOnItemClickListener under its short name. */
    public void setListener(OnItemClickListener2 listener) {
        setOnItemClickListener(listener);
    }

    /** The listener takes both the taps and the long presses. */
    public void setListener(OnItemClickListener listener) {
        // One object handles both taps and long presses; a long press is left unconsumed unless it
        // overrides onItemLongClick.
        setOnItemClickListener(listener);
        setOnItemLongClickListener(listener);
    }

    public void setItemClickListener(ItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    public void setItemChildClickListener(ItemChildClickListener listener) {
        setOnItemChildClickListener(listener);
    }

    public ItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    /** A tap on an item; position is the item's data position. */
    public interface OnItemClickListener2 {
        default void onItemClick(AdapterListeners adapter, View view, int position) {
            // An implementer overrides either onItemClick or onStoreItemClicked; if it overrides
            // neither, taps do nothing.
            onStoreItemClicked(adapter, view, position);
        }

        /** The same tap, under the name the GIF editor gives it. */
        default void onStoreItemClicked(AdapterListeners adapter, View view, int position) {
        }
    }

    /** A tap on an item; a long press is left unconsumed unless onItemLongClick is overridden. */
    public interface OnItemClickListener extends OnItemClickListener2, OnItemLongClickListener {
        @Override
        default boolean onItemLongClick(AdapterListeners adapter, View view, int position) {
            return false;
        }
    }

    /** A tap on an item, as OnItemClickListener2. */
    public interface ItemClickListener extends OnItemClickListener2 {
    }

    /** A long press on an item; true consumes it. */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(AdapterListeners adapter, View view, int position);
    }

    /** A tap on a child view registered with BaseViewHolder.addOnClickListener. */
    public interface ItemChildClickListener {
        default void onItemChildClick(AdapterListeners adapter, View view, int position) {
        }
    }

    /** The load-more row was reached: load the next page, then call loadMoreComplete or loadMoreEnd. */
    public interface OnLoadMoreListener {
        default void onLoadMoreRequested() {
            // If neither method is overridden, the request does nothing and loading stays true
            // until loadMoreComplete or loadMoreEnd is called.
            onLoadMore();
        }

        /** The same request, under the name the single game video list gives it. */
        default void onLoadMore() {
        }
    }

    /** Span count of the item at this data position in a grid. */
    public interface SpanSizeLookup {
        int getSpanSize(GridLayoutManager gridLayoutManager, int position);
    }
}
