/*
 * Stand-in for androidx recyclerview's RecyclerView with its Adapter, ViewHolder, LayoutManager
 * and OnScrollListener: lays out the adapter's items that fall in view (through the layout
 * manager), reuses their views, scrolls by touch, by code and smoothly, and reports its scroll
 * state.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;
    private static final int SMOOTH_FRAMES = 10;
    private static final int FRAME_MS = 16;

    private Adapter<?> adapter;
    private LayoutManager layout;
    private int scrollState = SCROLL_STATE_IDLE;
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final Map<View, ViewHolder> holders = new HashMap<>();
    private final Map<Integer, ViewHolder> prepared = new HashMap<>();
    private final Map<Integer, ArrayDeque<ViewHolder>> pool = new HashMap<>();
    private final SmoothScroller smoothScroller = new SmoothScroller();
    private final int touchSlop;
    private float lastTouch;
    private boolean attaching;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) this.adapter.observers.remove(this);
        removeAllViews();
        holders.clear();
        prepared.clear();
        pool.clear();
        this.adapter = adapter;
        if (adapter != null) adapter.observers.add(this);
        if (layout != null) layout.forget(0, -1, true);
        requestLayout();
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        removeAllViews();
        holders.clear();
        this.layout = layout;
        if (layout != null) {
            // The manager is taken even if another list holds it, and a previous manager keeps
            // this list as its rv; RecyclerView throws IllegalArgumentException for a manager
            // already attached elsewhere and detaches the old one.
            layout.rv = this;
            layout.forget(0, -1, true);
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    public int getScrollState() {
        return scrollState;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    /** The adapter position of a child of this list, or NO_POSITION. */
    public int getChildAdapterPosition(View child) {
        // A view that is not a child of this list gives NO_POSITION here, where RecyclerView
        // throws IllegalArgumentException.
        ViewHolder holder = child == null ? null : holders.get(child);
        return holder == null ? NO_POSITION : holder.position;
    }

    /** Called when the scroll state changes, before the scroll listeners. */
    public void onScrollStateChanged(int state) {}

    /** Smooth scroll by the given distance. */
    public void smoothScrollBy(int dx, int dy) {
        if (dx != 0 || dy != 0) smoothScroller.start(dx, dy);
    }

    /** Smooth scroll until the item at the position is at the start of the list. */
    public void smoothScrollToPosition(int position) {
        // The item is brought to the start even when it is already fully in view; RecyclerView's
        // linear smooth scroller stops as soon as the item is fully shown and does not move one
        // that already is.
        if (layout != null && adapter != null) {
            int distance = layout.distanceTo(position);
            smoothScrollBy(layout.canScrollVertically() ? 0 : distance, layout.canScrollVertically() ? distance : 0);
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollByInternal(x, y);
    }

    /**
     * Only the vertical scrollbar values come from the layout manager; the horizontal ones stay
     * View's defaults here, while RecyclerView asks the layout manager for both.
     */
    public int computeVerticalScrollOffset() {
        return layout != null && layout.canScrollVertically() ? layout.scrollOffset() : 0;
    }

    public int computeVerticalScrollExtent() {
        return layout != null && layout.canScrollVertically() ? layout.viewport() : 0;
    }

    public int computeVerticalScrollRange() {
        return layout != null && layout.canScrollVertically() ? layout.scrollRange() : 0;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View intercepted = layout == null ? null : layout.onInterceptFocusSearch(focused, direction);
        return intercepted != null ? intercepted : super.focusSearch(focused, direction);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        // A focused item is scrolled fully into view, but not while the layout attaches its range:
        // focus moves off a removed child there, and the layout under way places the items.
        if (layout != null && holders.containsKey(child) && !attaching) {
            int distance = layout.distanceIntoView(child);
            if (distance != 0) scrollByInternal(layout.canScrollVertically() ? 0 : distance, layout.canScrollVertically() ? distance : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return trackTouch(event);
    }

    /**
     * Claims every touch, even with no layout manager set; RecyclerView returns false when it has
     * none.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackTouch(event);
        return true;
    }

    private boolean trackTouch(MotionEvent event) {
        if (layout == null) return false;
        boolean vertical = layout.canScrollVertically();
        float at = vertical ? event.getY() : event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = at;
                if (scrollState == SCROLL_STATE_SETTLING) {
                    smoothScroller.stop();
                    setScrollState(SCROLL_STATE_IDLE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int distance = (int) (lastTouch - at);
                if (scrollState != SCROLL_STATE_DRAGGING && Math.abs(distance) > touchSlop) {
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    lastTouch = at;
                    scrollByInternal(vertical ? 0 : distance, vertical ? distance : 0);
                }
                break;
            // Releasing a drag only goes idle: there is no fling here, where RecyclerView flings
            // with the release velocity.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollState == SCROLL_STATE_DRAGGING) setScrollState(SCROLL_STATE_IDLE);
                break;
        }
        return scrollState == SCROLL_STATE_DRAGGING;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        if (layout != null && adapter != null) {
            boolean vertical = layout.canScrollVertically();
            int crossMode = MeasureSpec.getMode(vertical ? widthSpec : heightSpec);
            int mainMode = MeasureSpec.getMode(vertical ? heightSpec : widthSpec);
            if (crossMode != MeasureSpec.EXACTLY || mainMode == MeasureSpec.UNSPECIFIED) {
                // Wrapping: the items' extent decides the size where the parent leaves it open.
                int crossPadding = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
                int mainPadding = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
                int crossSize = vertical ? width : height;
                int mainSize = vertical ? height : width;
                int[] content = layout.contentSize(
                        crossMode == MeasureSpec.UNSPECIFIED ? -1 : crossSize - crossPadding,
                        mainMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : mainSize - mainPadding);
                if (crossMode == MeasureSpec.UNSPECIFIED) crossSize = content[1] + crossPadding;
                else if (crossMode == MeasureSpec.AT_MOST) crossSize = Math.min(crossSize, content[1] + crossPadding);
                if (mainMode == MeasureSpec.UNSPECIFIED) mainSize = content[0] + mainPadding;
                width = vertical ? crossSize : mainSize;
                height = vertical ? mainSize : crossSize;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (layout != null) layout.forget(0, -1, false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layout != null) layout.layoutChildren();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Items get plain MarginLayoutParams here, where RecyclerView gives them its own
        // LayoutParams subclass through the layout manager.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams params) {
        return params instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) params) : new MarginLayoutParams(params);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams params) {
        return params instanceof MarginLayoutParams;
    }

    int scrollByInternal(int dx, int dy) {
        if (layout == null || adapter == null) return 0;
        int consumed = layout.scrollBy(layout.canScrollVertically() ? dy : dx);
        invalidate();
        return consumed;
    }

    void setScrollState(int state) {
        if (state == scrollState) return;
        scrollState = state;
        onScrollStateChanged(state);
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollStateChanged(this, state);
        }
    }

    int itemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The bound view for a position: the attached one, or one taken from the pool or created. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    View prepare(int position) {
        ViewHolder holder = null;
        for (ViewHolder attached : holders.values()) {
            if (attached.position == position) holder = attached;
        }
        if (holder == null) holder = prepared.get(position);
        if (holder == null) {
            int type = adapter.getItemViewType(position);
            ArrayDeque<ViewHolder> free = pool.get(type);
            holder = free != null && !free.isEmpty() ? free.pop() : ((Adapter) adapter).onCreateViewHolder(this, type);
            holder.viewType = type;
            prepared.put(position, holder);
            LayoutParams params = holder.itemView.getLayoutParams();
            if (!checkLayoutParams(params)) {
                holder.itemView.setLayoutParams(params == null ? generateDefaultLayoutParams() : generateLayoutParams(params));
            }
        }
        if (!holder.bound || holder.position != position) {
            holder.position = position;
            ((Adapter) adapter).onBindViewHolder(holder, position);
            holder.bound = true;
        }
        return holder.itemView;
    }

    /** Keeps exactly the items [from, to) as children, in position order. */
    void attachRange(int from, int to) {
        attaching = true;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            ViewHolder holder = holders.get(child);
            if (holder == null || holder.position < from || holder.position >= to) {
                removeViewInLayout(child);
                holders.remove(child);
                if (holder != null) recycle(holder);
            }
        }
        for (int position = from; position < to; position++) {
            ViewHolder holder = prepared.remove(position);
            if (holder != null) {
                addViewInLayout(holder.itemView, position - from, holder.itemView.getLayoutParams(), true);
                holders.put(holder.itemView, holder);
            }
        }
        for (ViewHolder holder : prepared.values()) recycle(holder);
        prepared.clear();
        attaching = false;
    }

    /**
     * Recycled holders are kept without limit and the adapter is not told; RecyclerView's pool
     * keeps five per view type by default and calls Adapter.onViewRecycled.
     */
    private void recycle(ViewHolder holder) {
        ArrayDeque<ViewHolder> free = pool.get(holder.viewType);
        if (free == null) pool.put(holder.viewType, free = new ArrayDeque<>());
        free.push(holder);
    }

    void dataChanged(int start, int count) {
        List<ViewHolder> all = new ArrayList<>(holders.values());
        all.addAll(prepared.values());
        for (ArrayDeque<ViewHolder> free : pool.values()) all.addAll(free);
        for (ViewHolder holder : all) {
            if (count < 0 || (holder.position >= start && holder.position < start + count)) holder.bound = false;
        }
        if (layout != null) layout.forget(start, count, false);
        requestLayout();
    }

    /**
     * Every smooth scroll takes SMOOTH_FRAMES steps FRAME_MS apart, whatever its length and with
     * no easing; RecyclerView's lasts longer for longer distances and eases out.
     */
    private final class SmoothScroller implements Runnable {
        private int dx;
        private int dy;
        private int frames;

        void start(int dx, int dy) {
            removeCallbacks(this);
            this.dx = dx;
            this.dy = dy;
            frames = SMOOTH_FRAMES;
            setScrollState(SCROLL_STATE_SETTLING);
            postDelayed(this, FRAME_MS);
        }

        void stop() {
            removeCallbacks(this);
        }

        @Override
        public void run() {
            int stepX = dx / frames;
            int stepY = dy / frames;
            dx -= stepX;
            dy -= stepY;
            frames--;
            boolean blocked = scrollByInternal(stepX, stepY) == 0 && (stepX != 0 || stepY != 0);
            if (frames > 0 && !blocked) {
                postDelayed(this, FRAME_MS);
            } else {
                setScrollState(SCROLL_STATE_IDLE);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int viewType;
        boolean bound;

        public ViewHolder(View itemView) {
            // A null itemView is accepted here; RecyclerView.ViewHolder throws
            // IllegalArgumentException for it.
            this.itemView = itemView;
        }
    }

    /**
     * Only whole-set and range-change notifications exist here; RecyclerView.Adapter also has
     * notifications for inserted, removed and moved items.
     */
    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView rv : new ArrayList<>(observers)) rv.dataChanged(0, -1);
        }

        public final void notifyItemRangeChanged(int start, int count) {
            for (RecyclerView rv : new ArrayList<>(observers)) rv.dataChanged(start, count);
        }
    }

    /**
     * Has no onScrolled, so listeners hear only state changes here; RecyclerView also calls
     * onScrolled with each scroll's dx and dy.
     */
    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}
    }

    /** Places the items of a RecyclerView. */
    public abstract static class LayoutManager {
        RecyclerView rv;

        public int getPosition(View view) {
            return rv == null ? NO_POSITION : rv.getChildAdapterPosition(view);
        }

        public View findViewByPosition(int position) {
            if (rv == null) return null;
            for (int i = 0; i < rv.getChildCount(); i++) {
                View child = rv.getChildAt(i);
                if (rv.getChildAdapterPosition(child) == position) return child;
            }
            return null;
        }

        public int getItemCount() {
            return rv == null ? 0 : rv.itemCount();
        }

        public View getChildAt(int index) {
            return rv == null ? null : rv.getChildAt(index);
        }

        /** A view returned here ends a focus search from inside the list. */
        public View onInterceptFocusSearch(View focused, int direction) {
            return null;
        }

        public abstract Parcelable onSaveInstanceState();

        public abstract void onRestoreInstanceState(Parcelable state);

        abstract boolean canScrollVertically();

        abstract void layoutChildren();

        abstract int scrollBy(int distance);

        abstract int distanceTo(int position);

        abstract int distanceIntoView(View child);

        abstract int scrollOffset();

        abstract int viewport();

        abstract int scrollRange();

        abstract int[] contentSize(int cross, int mainLimit);

        /** Drops measured sizes (count < 0: all); reset also goes back to the top. */
        abstract void forget(int start, int count, boolean reset);
    }
}
