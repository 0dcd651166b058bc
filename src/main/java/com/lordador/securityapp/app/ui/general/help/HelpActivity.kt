/*
 * Builds the expandable help list from help_itemN_title and help_itemN_text string resources and
 * shows it in a RecyclerView driven by MenuAdapter. Lookup starts at N = 1 and ends at the first
 * missing title. A missing body yields an empty child rather than a skipped group. The toolbar
 * title is set in onPostCreate, after the base class step.
 */
package com.lordador.securityapp.app.ui.general.help

import app.ui.expandable2.model.ExpandableGroup
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.DefaultItemAnimator
import com.lordador.securityapp.R
import com.lordador.securityapp.app.components.base.BaseActivtyWithAuthentication
import app.ui.expandable.MenuAdapter
import app.ui.expandable.TitleParcel
import app.shared.SharedContext
import java.util.Arrays

class HelpActivity: BaseActivtyWithAuthentication() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recyclerview)

        val groups = mutableListOf<ExpandableGroup>()

        // Indices run from 1 to 199 at most. For example, with help_item1 and help_item2 defined
        // and help_item3 missing, the loop breaks at i = 3 and two groups are shown.
        for (i in 1 until 200) {
            val titleId = resources.getIdentifier("help_item${i}_title", "string", packageName)
            if (titleId <= 0) {
                break
            }

            val title = SharedContext.getString(titleId)

            val tid = resources.getIdentifier("help_item${i}_text", "string", packageName)

            if (tid > 0) {
                val text = SharedContext.getString(tid)
                val tpl = TitleParcel(text)
                groups.add(ExpandableGroup(title,  Arrays.asList(tpl)))
            } else {
                val tpl = TitleParcel("")
                groups.add(ExpandableGroup(title,  Arrays.asList(tpl)))
            }

        }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val animator: RecyclerView.ItemAnimator = DefaultItemAnimator()
        recyclerView.itemAnimator = animator

        // All four item animations last 100 ms.
        animator.addDuration = 100
        animator.moveDuration = 100
        animator.removeDuration = 100
        animator.changeDuration = 100
        val adapter = MenuAdapter(groups)

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        showTitleResource(R.string.help_title)
    }

}
