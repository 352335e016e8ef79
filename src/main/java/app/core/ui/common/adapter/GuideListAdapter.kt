/*
 * Each group is one MediaItem, and its single child is that item's description. setItems and
 * setColor both call notifyDataSetChanged, so the list redraws with the new data or colour. Every
 * row is a plain TextView, built or reused in textView.
 */
package app.core.ui.common.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import app.content.model.MediaItem

/**
 * The guide as an expandable list: one group a channel (its title and what is on), which opens
 * onto the programme's description.
 */
class GuideListAdapter(private val context: Context) : BaseExpandableListAdapter() {

    private var items: List<MediaItem> = emptyList()
    private var textColor: Int = Color.WHITE

    fun setItems(items: List<MediaItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Takes a colour such as "#FFCC00"; one that does not parse leaves the colour as it is.
     */
    fun setColor(color: String) {
        textColor = runCatching { Color.parseColor(color) }.getOrDefault(textColor)
        notifyDataSetChanged()
    }

    override fun getGroupCount(): Int = items.size

    /**
     * Every group has exactly one child, the description, even when it is empty.
     */
    override fun getChildrenCount(groupPosition: Int): Int = 1

    override fun getGroup(groupPosition: Int): MediaItem = items[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): String = items[groupPosition].description

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    /**
     * Ids are positions, so they shift whenever setItems replaces the list; that is why they are
     * not stable.
     */
    override fun hasStableIds(): Boolean = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = false

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val item = getGroup(groupPosition)
        // E.g. title "News" with program "Weather" shows "News  ·  Weather"; an empty program
        // shows "News" alone.
        val text = if (item.program.isEmpty()) item.title else "${item.title}  ·  ${item.program}"
        // Groups indent 48 px and children 24 px; setPadding takes pixels.
        return textView(convertView, text, 48)
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View =
        textView(convertView, getChild(groupPosition, childPosition), 24)

    /**
     * Reuses convertView only when it is a TextView; any other view is replaced by a new one, and
     * padding, colour and text are always reapplied.
     */
    private fun textView(convertView: View?, text: String, startPadding: Int): TextView =
        ((convertView as? TextView) ?: TextView(context)).apply {
            setPadding(startPadding, 16, 16, 16)
            setTextColor(textColor)
            this.text = text
        }
}
