// Stand-in for com.expandable.recyclerview.listener.ChangeNotifier of an expandable RecyclerView
// library (not served on Maven Central): marks the listener that is told about rows inserted or
// removed when a group expands or collapses.
package com.expandable.recyclerview.listener

interface ChangeNotifier
