package app.ui.expandable2

import com.expandable.recyclerview.list.GroupList
import com.expandable.recyclerview.listener.ChangeNotifier

/**
 * Ties the groups' list to the listener that is told about rows inserted or removed when a group
 * is toggled.
 */
class GroupToggler(val groupList: GroupList, val listener: ChangeNotifier?)
