/*
 * Stand-in for androidx recyclerview's GridLayoutManager: a vertical LinearLayoutManager that puts
 * spanCount items of equal width side by side in each row.
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        // A span count under 1 becomes 1 here; GridLayoutManager throws IllegalArgumentException
        // instead.
        span = Math.max(1, spanCount);
    }
}
