/*
 * Stand-in for the EasyRecyclerView library (com.jude:easyrecyclerview), which the registry doesn't
 * serve: a RecyclerView adapter over a list of data, with header and footer ItemViews and a last row
 * that shows "more" (and asks the listener for the next page when it comes into view), "no more" or
 * an error. Positions handed to the app (listeners, OnBindViewHolder, getViewType) are data
 * positions, headers excluded. Only the members the app calls.
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    public interface OnMoreListener {
        /** The "more" row came into view: load the next page. */
        void onMoreShow();

        void onMoreClick();
    }

    public interface OnErrorListener {
        void onErrorShow();

        void onErrorClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(int position);
    }

    /** View types of the last row; header and footer types count down below them. */
    private static final int TYPE_MORE = -0x10001;
    private static final int TYPE_NO_MORE = -0x10002;
    private static final int TYPE_ERROR = -0x10003;
    private static final int TYPE_ITEM_VIEW = -0x10010;

    private static final int STATUS_NONE = 0;
    private static final int STATUS_MORE = 1;
    private static final int STATUS_NO_MORE = 2;
    private static final int STATUS_ERROR = 3;

    private final List<T> mObjects;
    private final ArrayList<ItemView> headers = new ArrayList<>();
    private final ArrayList<ItemView> footers = new ArrayList<>();
    /** View types of the headers and footers in use. */
    private final Map<ItemView, Integer> itemViewTypes = new IdentityHashMap<>();
    private final Map<Integer, ItemView> itemViews = new HashMap<>();
    private int nextItemViewType = TYPE_ITEM_VIEW;
    private OnItemClickListener mItemClickListener;
    private OnItemLongClickListener mItemLongClickListener;

    private int moreRes, noMoreRes, errorRes;
    private OnMoreListener moreListener;
    private OnErrorListener errorListener;
    private int status = STATUS_NONE;
    /** Whether the last row is in the list (what RecyclerView was last told). */
    private boolean statusRowShown;
    /** False from asking for a page until data, resumeMore or clear arrives. */
    private boolean moreArmed = true;
    /** resumeMore came while the error row was on screen. */
    private boolean resumed;
    /** The last row's holder while it is on screen. */
    private BaseViewHolder shownStatusHolder;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RecyclerArrayAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public RecyclerArrayAdapter(Context context, List<T> objects) {
        mObjects = new ArrayList<>(objects);
    }

    // ---- data ----

    public List<T> getAllData() {
        return mObjects;
    }

    public int getCount() {
        return mObjects.size();
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    public void add(T object) {
        mObjects.add(object);
        notifyItemInserted(getHeaderCount() + mObjects.size() - 1);
        afterDataChange();
    }

    /**
     * Adds a page. An empty page means there is nothing more to load.
     */
    public void addAll(Collection<? extends T> collection) {
        int count = collection == null ? 0 : collection.size();
        if (count > 0) {
            int start = mObjects.size();
            mObjects.addAll(collection);
            notifyItemRangeInserted(getHeaderCount() + start, count);
        }
        if (moreRes != 0 || noMoreRes != 0) {
            setStatus(count > 0 ? STATUS_MORE : STATUS_NO_MORE);
        } else if (count == 0) {
            // The list's host learns that the page came back empty.
            notifyDataSetChanged();
        }
        moreArmed = true;
        afterDataChange();
        loadMoreIfShown();
    }

    public void addAll(T[] items) {
        addAll(Arrays.asList(items));
    }

    public void remove(int position) {
        mObjects.remove(position);
        notifyItemRemoved(getHeaderCount() + position);
        afterDataChange();
    }

    public void clear() {
        int count = mObjects.size();
        setStatus(STATUS_NONE);
        mObjects.clear();
        moreArmed = true;
        if (count > 0) {
            notifyItemRangeRemoved(getHeaderCount(), count);
        }
    }

    /** The last row appears with the first data and goes with the last. */
    private void afterDataChange() {
        int statusPosition = getHeaderCount() + mObjects.size() + footers.size();
        boolean shown = hasStatusRow();
        if (shown && !statusRowShown) {
            notifyItemInserted(statusPosition);
        } else if (!shown && statusRowShown) {
            notifyItemRemoved(statusPosition);
        }
        statusRowShown = shown;
    }

    // ---- headers and footers ----

    public void addHeader(ItemView view) {
        headers.add(view);
        notifyItemInserted(headers.size() - 1);
    }

    public void removeAllHeader() {
        int count = headers.size();
        forgetTypes(headers);
        headers.clear();
        if (count > 0) {
            notifyItemRangeRemoved(0, count);
        }
    }

    public void addFooter(ItemView view) {
        footers.add(view);
        notifyItemInserted(getHeaderCount() + mObjects.size() + footers.size() - 1);
    }

    public void removeAllFooter() {
        int count = footers.size();
        forgetTypes(footers);
        footers.clear();
        if (count > 0) {
            notifyItemRangeRemoved(getHeaderCount() + mObjects.size(), count);
        }
    }

    public int getHeaderCount() {
        return headers.size();
    }

    // ---- more / no more / error ----

    public void setMore(int res, OnMoreListener listener) {
        moreRes = res;
        moreListener = listener;
    }

    public void setNoMore(int res) {
        noMoreRes = res;
    }

    public void setError(int res, OnErrorListener listener) {
        errorRes = res;
        errorListener = listener;
    }

    /** Shows the error row; loading more waits for resumeMore or a tap. */
    public void pauseMore() {
        moreArmed = false;
        setStatus(STATUS_ERROR);
    }

    /**
     * Lets the "more" row ask for the next page again the next time it comes into view.
     */
    public void resumeMore() {
        moreArmed = true;
        if (moreRes != 0 && status == STATUS_ERROR && statusRowShown) {
            // The error row on screen stays until it is shown again, then gives way to "more".
            resumed = true;
        } else {
            setStatus(moreRes != 0 ? STATUS_MORE : STATUS_NONE);
            loadMoreIfShown();
        }
    }

    /** Shows the "no more" row: everything is loaded. */
    public void stopMore() {
        moreArmed = false;
        setStatus(STATUS_NO_MORE);
    }

    private void setStatus(int newStatus) {
        resumed = false;
        if (status == newStatus && (hasStatusRow() || mObjects.size() > 0)) {
            return;
        }
        status = newStatus;
        int statusPosition = getHeaderCount() + mObjects.size() + footers.size();
        boolean shown = hasStatusRow();
        if (shown && statusRowShown) {
            notifyItemChanged(statusPosition);
        } else if (shown) {
            notifyItemInserted(statusPosition);
        } else if (statusRowShown) {
            notifyItemRemoved(statusPosition);
        } else {
            // Nothing to show on an empty list, but the list's host learns that loading ended.
            notifyDataSetChanged();
        }
        statusRowShown = shown;
    }

    private int statusType() {
        switch (status) {
            case STATUS_MORE:
                return moreRes != 0 ? TYPE_MORE : 0;
            case STATUS_NO_MORE:
                return noMoreRes != 0 ? TYPE_NO_MORE : 0;
            case STATUS_ERROR:
                return errorRes != 0 ? TYPE_ERROR : 0;
            default:
                return 0;
        }
    }

    private boolean hasStatusRow() {
        return mObjects.size() > 0 && statusType() != 0;
    }

    /** Asks for the next page when the "more" row is on screen and no page is on its way. */
    private void loadMoreIfShown() {
        if (shownStatusHolder != null && shownStatusHolder.getItemViewType() == TYPE_MORE
                && status == STATUS_MORE && moreArmed && moreListener != null) {
            moreArmed = false;
            // Not during a layout pass: the listener may change the data at once.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Unless the page that came in meanwhile ended the list (stopMore).
                    if (status == STATUS_MORE) {
                        moreListener.onMoreShow();
                    }
                }
            });
        }
    }

    // ---- clicks ----

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mItemLongClickListener = listener;
    }

    // ---- what subclasses give ----

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public int getViewType(int position) {
        return 0;
    }

    @SuppressWarnings("unchecked")
    public void OnBindViewHolder(BaseViewHolder holder, int position) {
        holder.setData(getItem(position));
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        return headers.size() + mObjects.size() + footers.size() + (hasStatusRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return itemViewType(headers.get(position));
        }
        position -= headers.size();
        if (position < mObjects.size()) {
            return getViewType(position);
        }
        position -= mObjects.size();
        if (position < footers.size()) {
            return itemViewType(footers.get(position));
        }
        return statusType();
    }

    /** Each header or footer gets a view type of its own, so its view is never given to another. */
    private int itemViewType(ItemView view) {
        Integer type = itemViewTypes.get(view);
        if (type == null) {
            type = nextItemViewType--;
            itemViewTypes.put(view, type);
            itemViews.put(type, view);
        }
        return type;
    }

    private void forgetTypes(List<ItemView> views) {
        for (ItemView view : views) {
            Integer type = itemViewTypes.remove(view);
            if (type != null) {
                itemViews.remove(type);
            }
        }
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType <= TYPE_ITEM_VIEW) {
            View view = itemViews.get(viewType).onCreateView(parent);
            return new StateViewHolder(view != null ? view : new View(parent.getContext()));
        }
        switch (viewType) {
            case TYPE_MORE:
                return createStatusHolder(parent, moreRes);
            case TYPE_NO_MORE:
                return createStatusHolder(parent, noMoreRes);
            case TYPE_ERROR:
                return createStatusHolder(parent, errorRes);
            default:
                BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
                holder.ownerAdapter = this;
                return holder;
        }
    }

    private BaseViewHolder createStatusHolder(ViewGroup parent, int res) {
        final StateViewHolder holder = new StateViewHolder(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = holder.getItemViewType();
                if (type == TYPE_MORE && moreListener != null) {
                    moreListener.onMoreClick();
                } else if (type == TYPE_ERROR && errorListener != null) {
                    errorListener.onErrorClick();
                }
            }
        });
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onBindViewHolder(final BaseViewHolder holder, int position) {
        holder.ownerAdapter = this;
        int type = holder.getItemViewType();
        if (type <= TYPE_ITEM_VIEW) {
            itemViews.get(type).onBindView(holder.itemView);
            return;
        }
        if (type == TYPE_MORE || type == TYPE_NO_MORE || type == TYPE_ERROR) {
            return;
        }
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int dataPosition = holder.getAdapterPosition() - getHeaderCount();
                    if (mItemClickListener != null && dataPosition >= 0 && dataPosition < mObjects.size()) {
                        mItemClickListener.onItemClick(dataPosition);
                    }
                }
            });
        }
        if (mItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int dataPosition = holder.getAdapterPosition() - getHeaderCount();
                    return mItemLongClickListener != null && dataPosition >= 0 && dataPosition < mObjects.size()
                            && mItemLongClickListener.onItemLongClick(dataPosition);
                }
            });
        }
        OnBindViewHolder(holder, position - headers.size());
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int type = holder.getItemViewType();
        // Only the row that stands for the current status; a row on its way out is left alone.
        if ((type == TYPE_MORE || type == TYPE_ERROR || type == TYPE_NO_MORE) && type == statusType()) {
            shownStatusHolder = holder;
            if (type == TYPE_MORE) {
                loadMoreIfShown();
            } else if (type == TYPE_ERROR) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resumed) {
                            setStatus(STATUS_MORE);
                        } else if (errorListener != null) {
                            errorListener.onErrorShow();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder == shownStatusHolder) {
            shownStatusHolder = null;
        }
    }

    /** Holder of a header, a footer or the last row. */
    private static class StateViewHolder extends BaseViewHolder<Object> {
        StateViewHolder(View itemView) {
            super(itemView, true);
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
