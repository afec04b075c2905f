/*
 * Backs an ExpandableListView with quiz titles as groups and their winner names as children. Group
 * order follows the title list. Children are found in the map by the group's title. Each row view
 * is inflated only when no recycled view is offered, and its text is rebound on every call.
 */
package com.zalrino.app.user.main.home.student_quiz.quiz_results

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.zalrino.app.user.R

/**
 * Quiz winners grouped by quiz: each title is a group, its winner names are the children.
 */
class CustomExpandableListAdapter(val context: Context, val expandableListTitle: List<String>,
                                  val expandableListDetail: HashMap<String, List<String>>) : BaseExpandableListAdapter() {

    // A title without an entry in the map has no children.
    private fun children(groupPosition: Int): List<String> =
            expandableListDetail[expandableListTitle[groupPosition]] ?: emptyList()

    override fun getGroupCount(): Int = expandableListTitle.size

    override fun getChildrenCount(groupPosition: Int): Int = children(groupPosition).size

    override fun getGroup(groupPosition: Int): Any = expandableListTitle[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): Any = children(groupPosition)[childPosition]

    /**
     * Ids are plain positions, and hasStableIds returns false, so an id does not follow its item
     * if the lists change.
     */
    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    /**
     * Child ids repeat across groups (each group's first child is 0); they are only unique within
     * a group.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        // A recycled view is reused as is, and its text is overwritten below, so it never shows a
        // stale title.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.list_group, parent, false)
        // getGroup returns the title String, so this cast holds.
        view.findViewById<TextView>(R.id.listTitle).text = getGroup(groupPosition) as String
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.list_item, parent, false)
        view.findViewById<TextView>(R.id.expandedListItem).text = getChild(groupPosition, childPosition) as String
        return view
    }

    /**
     * Returning true lets child rows be clicked and selected.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true
}
