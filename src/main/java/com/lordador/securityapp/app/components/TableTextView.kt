/*
 * Lays out tab-separated text as a vertical stack. Runs of multi-column lines are aligned as table
 * rows, and single-part lines sit as plain text between them. setText parses the input into data,
 * one list of parts per line, then rebuilds every child view from that list.
 */
package com.lordador.securityapp.app.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.lordador.securityapp.R

class TableTextView : LinearLayout
{
        // Holds the parsed rows of the last setText call. Once the layout pass has run, each blank
        // line is stored as a single " " entry.
        val data : ArrayList<ArrayList<String>> = ArrayList()

        constructor(context: Context) : this(context, null)
        constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

        constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
        {
                orientation = LinearLayout.VERTICAL
        }

        private fun createTextView(text : String) : TextView
        {
                val textView = TextView(context, null, R.style.notification_details_infotext, R.style.notification_details_infotext)
                textView.setId(View.generateViewId())
                // Trimming drops whitespace around each cell, and the trailing space keeps
                // adjacent columns from touching.
                textView.text = "${text.trim()} "
                return textView
        }

        fun setText(text : String)
        {
                data.clear()

                // Lines become rows, tab-separated parts become columns
                for (line in text.split("\n"))
                {
                        val newLine = ArrayList<String>()
                        // Whitespace-only lines, including a lone tab, produce an empty row rather
                        // than empty cells.
                        if (line.trim().isNotEmpty())
                        {
                                for (tab in line.split('\t'))
                                {
                                        newLine.add(tab)
                                }
                        }
                        data.add(newLine)
                }

                removeAllViews()
                // Consecutive multi-part rows share one TableLayout so their columns line up. A
                // single-part row resets this to null, so the next multi-part row opens a new
                // table. Example: "A\tB\nC\tD\n\nE" gives one table with rows A B and C D, then a
                // text view of " ", then one of "E ".
                var tableView : TableLayout? = null
                data.forEach()
                {
                        if (it.size == 0)
                                it.add(" ")
                        if (it.size <= 1)
                        {
                                addView(createTextView(it[0]), LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
                                tableView = null
                        }
                        else
                        {
                                if (tableView == null)
                                {
                                        tableView = TableLayout(context)
                                        addView(tableView, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
                                }
                                val tableRow = TableRow(context)
                                tableView!!.addView(tableRow)
                                it.forEach()
                                {
                                        tableRow.addView(createTextView(it), TableRow.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
                                }
                        }
                }
        }
}
