/*
 * Stand-in for androidx recyclerview's LinearLayoutManager: lays the items out in one line,
 * vertical or horizontal (never reversed here), from a scroll offset in pixels; GridLayoutManager
 * puts spanCount items side by side in each line.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private static final String KEY_POSITION = "position";
    private static final String KEY_OFFSET = "offset";

    private final int orientation;
    int span = 1;
    private int scroll;
    private int pendingPosition = RecyclerView.NO_POSITION;
    private int pendingOffset;
    private int lineCross;
    private final SparseIntArray lineSizes = new SparseIntArray();

    /**
     * Any orientation but VERTICAL lays out horizontally here; LinearLayoutManager throws
     * IllegalArgumentException for values other than HORIZONTAL and VERTICAL.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    /**
     * Saves a Bundle with the first attached item's position and scroll offset, not
     * LinearLayoutManager's SavedState, and onRestoreInstanceState ignores any state that is not
     * such a Bundle.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        View first = getChildAt(0);
        if (first != null) {
            int position = getPosition(first);
            state.putInt(KEY_POSITION, position);
            state.putInt(KEY_OFFSET, scroll - lineStart(position / span));
        }
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle && ((Bundle) state).containsKey(KEY_POSITION)) {
            pendingPosition = ((Bundle) state).getInt(KEY_POSITION);
            pendingOffset = ((Bundle) state).getInt(KEY_OFFSET);
            if (rv != null) rv.requestLayout();
        }
    }

    @Override
    boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    @Override
    void layoutChildren() {
        int lines = lines();
        int viewport = viewport();
        if (pendingPosition != RecyclerView.NO_POSITION && lines > 0) {
            scroll = lineStart(Math.min(pendingPosition / span, lines - 1)) + pendingOffset;
            pendingPosition = RecyclerView.NO_POSITION;
        }
        scroll = Math.max(0, scroll);
        int line = 0;
        int start = -scroll;
        while (line < lines && start + lineSize(line) <= 0) {
            start += lineSize(line);
            line++;
        }
        int first = line;
        int end = start;
        while (line < lines && end < viewport) {
            lineSizes.delete(line);
            end += lineSize(line);
            line++;
        }
        if (line == lines && end < viewport && scroll > 0) {
            // Past the last item: pull back so the list ends at its end.
            scroll -= Math.min(viewport - end, scroll);
            layoutChildren();
            return;
        }
        rv.attachRange(first * span, Math.min(getItemCount(), line * span));
        boolean vertical = canScrollVertically();
        int mainPadding = vertical ? rv.getPaddingTop() : rv.getPaddingLeft();
        int crossPadding = vertical ? rv.getPaddingLeft() : rv.getPaddingTop();
        int cell = crossSpace() / span;
        for (int l = first, at = mainPadding + start; l < line; at += lineSize(l), l++) {
            for (int i = 0; i < span && l * span + i < getItemCount(); i++) {
                View child = findViewByPosition(l * span + i);
                MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                int main = at + (vertical ? params.topMargin : params.leftMargin);
                int cross = crossPadding + i * cell + (vertical ? params.leftMargin : params.topMargin);
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                if (vertical) child.layout(cross, main, cross + width, main + height);
                else child.layout(main, cross, main + width, cross + height);
            }
        }
    }

    @Override
    int scrollBy(int distance) {
        int old = scroll;
        scroll = Math.max(0, scroll + distance);
        layoutChildren();
        return scroll - old;
    }

    @Override
    int distanceTo(int position) {
        return lineStart(Math.max(0, Math.min(position, getItemCount() - 1)) / span) - scroll;
    }

    @Override
    int distanceIntoView(View child) {
        MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
        boolean vertical = canScrollVertically();
        int start = vertical ? child.getTop() - params.topMargin : child.getLeft() - params.leftMargin;
        int end = vertical ? child.getBottom() + params.bottomMargin : child.getRight() + params.rightMargin;
        int low = vertical ? rv.getPaddingTop() : rv.getPaddingLeft();
        int high = low + viewport();
        if (start < low) return start - low;
        if (end > high) return Math.min(end - high, start - low);
        return 0;
    }

    @Override
    int scrollOffset() {
        return scroll;
    }

    @Override
    int viewport() {
        return canScrollVertically()
                ? rv.getHeight() - rv.getPaddingTop() - rv.getPaddingBottom()
                : rv.getWidth() - rv.getPaddingLeft() - rv.getPaddingRight();
    }

    /** Measured lines plus the unmeasured ones at the measured lines' average size. */
    @Override
    int scrollRange() {
        int known = 0;
        int measured = 0;
        for (int l = 0; l < lines(); l++) {
            int size = lineSizes.get(l, -1);
            if (size >= 0) {
                known += size;
                measured++;
            }
        }
        return measured == 0 ? 0 : known + (lines() - measured) * known / measured;
    }

    @Override
    int[] contentSize(int cross, int mainLimit) {
        int main = 0;
        int maxCross = 0;
        for (int l = 0; l < lines() && main < mainLimit; l++) {
            main += measureLine(l, cross);
            maxCross = Math.max(maxCross, lineCross);
        }
        return new int[] {Math.min(main, mainLimit), maxCross};
    }

    @Override
    void forget(int start, int count, boolean reset) {
        if (reset) {
            scroll = 0;
            pendingPosition = RecyclerView.NO_POSITION;
        }
        if (count < 0) {
            lineSizes.clear();
        } else {
            for (int l = start / span; l <= (start + count - 1) / span; l++) lineSizes.delete(l);
        }
    }

    private int lines() {
        return (getItemCount() + span - 1) / span;
    }

    private int crossSpace() {
        return canScrollVertically()
                ? rv.getWidth() - rv.getPaddingLeft() - rv.getPaddingRight()
                : rv.getHeight() - rv.getPaddingTop() - rv.getPaddingBottom();
    }

    private int lineStart(int line) {
        int start = 0;
        for (int l = 0; l < line; l++) start += lineSize(l);
        return start;
    }

    private int lineSize(int line) {
        int size = lineSizes.get(line, -1);
        if (size < 0) {
            size = measureLine(line, crossSpace());
            lineSizes.put(line, size);
        }
        return size;
    }

    /** Measures a line's items (cross < 0: no cross limit); returns the line's size along the list. */
    private int measureLine(int line, int cross) {
        boolean vertical = canScrollVertically();
        int size = 0;
        lineCross = 0;
        for (int position = line * span; position < Math.min(getItemCount(), (line + 1) * span); position++) {
            View child = rv.prepare(position);
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int mainMargins = vertical ? params.topMargin + params.bottomMargin : params.leftMargin + params.rightMargin;
            int crossMargins = vertical ? params.leftMargin + params.rightMargin : params.topMargin + params.bottomMargin;
            int crossSpec = spec(vertical ? params.width : params.height, cross < 0 ? -1 : cross / span - crossMargins, span > 1);
            int mainSpec = spec(vertical ? params.height : params.width, viewport() - mainMargins, false);
            if (params.height == LayoutParams.WRAP_CONTENT && vertical || params.width == LayoutParams.WRAP_CONTENT && !vertical) {
                mainSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            if (vertical) child.measure(crossSpec, mainSpec);
            else child.measure(mainSpec, crossSpec);
            size = Math.max(size, (vertical ? child.getMeasuredHeight() : child.getMeasuredWidth()) + mainMargins);
            lineCross = Math.max(lineCross, (vertical ? child.getMeasuredWidth() : child.getMeasuredHeight()) + crossMargins);
        }
        return size;
    }

    /** A child's measure spec from its layout size and the space it has (available < 0: open). */
    private static int spec(int size, int available, boolean fill) {
        if (size >= 0) return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        if (available < 0) return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int mode = size == LayoutParams.MATCH_PARENT || fill ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
        return View.MeasureSpec.makeMeasureSpec(Math.max(0, available), mode);
    }
}
