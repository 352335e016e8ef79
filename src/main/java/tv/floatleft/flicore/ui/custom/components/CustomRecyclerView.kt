/*
 * A RecyclerView that keeps its layout manager's state across save and restore and can advance
 * itself every 8 seconds. Saved state goes into a Bundle; on restore, the layout part is held
 * until setAdapter applies it, and focus is then moved onto the top item after a short delay. The
 * scroll listener reports the first visible position and records the scroll fraction. It also
 * drives autoScrollEnabled, whose setter starts or cancels the Handler loop. The loop advances
 * only when verticalContainer is set and that container's verticalScrollPercentage is exactly 0.
 * Detaching cancels the loop and attaching restarts it.
 */
package tv.floatleft.flicore.ui.custom.components

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import app.support.DeviceTypeChecker

open class CustomRecyclerView
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {
        val TAG: String = javaClass.simpleName

        private var currentPosition: Int = 0
        private var savedLayoutState: Parcelable? = null
        var leftScrollAnchor: Int = 0
        // Outer list whose scroll fraction gates auto-scroll. computeScrollFraction also reads
        // this container in place of this view's own scroll values.
        var verticalContainer: CustomRecyclerView? = null
        var positionChangeListener: OnPositionChangeListener? = null
        // Updated only on scroll state changes. Another instance reads it through its
        // verticalContainer to decide whether to advance.
        var verticalScrollPercentage: Float = 0f

        // Auto-scroll functionality
        private val autoScrollHandler = Handler()
        var autoScrollEnabled = false
            set(value) {
                // Enabling schedules the loop only where the device check allows it; disabling, or
                // enabling where it is disallowed, cancels every pending callback.
                // The value is kept so that attaching again restarts a loop that detaching ended.
                field = value
                if (value && !DeviceTypeChecker.isAutoScrollDisabled(context)) {
                    scheduleAutoScroll()
                    return
                }
                autoScrollHandler.removeCallbacksAndMessages(null)
            }

        interface OnPositionChangeListener {
            fun onPositionChanged(position: Int)
        }

        init {
            addOnScrollListener(object : OnScrollListener() {
                override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                    // getChildAt(0) is the first laid-out child, so the listener receives an
                    // adapter position, not a child index.
                    val firstVisiblePosition = rv.getChildAdapterPosition(rv.getChildAt(0))
                    positionChangeListener?.onPositionChanged(firstVisiblePosition)

                    when (newState) {
                        // Assigning goes through the setter. Idle and settling reschedule the loop
                        // with a fresh 8-second delay, and dragging cancels it.
                        SCROLL_STATE_IDLE -> autoScrollEnabled = true
                        SCROLL_STATE_DRAGGING -> autoScrollEnabled = false
                        SCROLL_STATE_SETTLING -> autoScrollEnabled = true
                    }
                    
                    verticalScrollPercentage = computeScrollFraction()
                }
            })
        }
        
        /**
         * Computes the fraction of vertical scroll.
         */
        private fun computeScrollFraction(): Float {
            // The container takes precedence. For example, offset 300, range 1300 and extent 700
            // give 300 / 600 = 0.5.
            verticalContainer?.let { container ->
                val offset = container.computeVerticalScrollOffset()
                val extent = container.computeVerticalScrollExtent()
                val range = container.computeVerticalScrollRange()
                return offset.toFloat() / (range - extent)
            }
            
            // Fallback to this view's own scroll info
            val offset = computeVerticalScrollOffset()
            val extent = computeVerticalScrollExtent()
            return offset.toFloat() / (computeVerticalScrollRange() - extent)
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            // Reassigning the same value runs the setter again. This restarts the loop that
            // onDetachedFromWindow cancelled.
            if (autoScrollEnabled) autoScrollEnabled = true
        }

        override fun onDetachedFromWindow() {
            // Pending runnables are dropped before detaching, but the autoScrollEnabled flag keeps
            // its value for the next attach.
            autoScrollHandler.removeCallbacksAndMessages(null)
            super.onDetachedFromWindow()
        }

        override fun onRestoreInstanceState(state: Parcelable?) {
            // Only Bundles in the shape written by onSaveInstanceState are unpacked. The layout
            // part waits in savedLayoutState until an adapter is set.
            if (state is Bundle) {
                savedLayoutState = state.getParcelable(KEY_LAYOUT_MANAGER_STATE)
                super.onRestoreInstanceState(state.getParcelable(KEY_SUPER_STATE))
            } else {
                super.onRestoreInstanceState(state)
            }
        }

        override fun onSaveInstanceState(): Parcelable {
            return Bundle().apply {
                putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState())
                layoutManager?.let { manager ->
                    putParcelable(KEY_LAYOUT_MANAGER_STATE, manager.onSaveInstanceState())
                }
            }
        }

        override fun setAdapter(adapter: Adapter<*>?) {
            super.setAdapter(adapter)
            // If no restored state is waiting, this does nothing.
            restoreSavedLayoutState()
        }

        private fun restoreSavedLayoutState() {
            if (savedLayoutState != null) {
                layoutManager?.onRestoreInstanceState(savedLayoutState)
                // Cleared so that a later setAdapter call does not reapply an old position.
                savedLayoutState = null
                
                postDelayed({
                    // Focus the first child when it is aligned to the top, otherwise the next one
                    val index = if (getChildAt(0)?.top == 0) 0 else 1
                    val view = layoutManager?.getChildAt(index)
                    if (view != null && hasFocus() && !view.hasFocus()) {
                        view.requestFocus()
                    }
                }, 100)
            }
        }

        private fun scheduleAutoScroll() {
            // With no adapter or no items, the loop ends without rescheduling. Only the setter
            // starts it again.
            val adapter = adapter ?: return
            if (adapter.itemCount > 0) {
                // Clears earlier posts so that at most one auto-scroll runnable is pending.
                autoScrollHandler.removeCallbacksAndMessages(null)
                autoScrollHandler.postDelayed({
                    val firstVisible = getChildAt(0)
                    val pos = getChildAdapterPosition(firstVisible)
                    val container = verticalContainer
                    if (container != null && container.verticalScrollPercentage == 0.toFloat()) {
                        currentPosition =
                            if (pos < 0) 0 else if (pos + 1 < adapter.itemCount) pos + 1 else 0
                        positionChangeListener?.onPositionChanged(currentPosition)
                        smoothScrollToPosition(currentPosition)
                    }
                    // The runnable reschedules itself whether or not it advanced, so the container
                    // check repeats every AUTO_SCROLL_DELAY_MS.
                    scheduleAutoScroll()
                }, AUTO_SCROLL_DELAY_MS)
            }
        }

        companion object {
            private const val KEY_SUPER_STATE = "saved-super-state"
            private const val KEY_LAYOUT_MANAGER_STATE = "saved-layout-manager-state"

            private const val AUTO_SCROLL_DELAY_MS = 8000L
        }
    }
