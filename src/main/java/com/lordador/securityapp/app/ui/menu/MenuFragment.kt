/*
 * Builds the side menu as seven top-level items, hands them to MenuListAdapter, and forwards item
 * clicks to the host. Settings and General are parent items with children. The Settings children
 * depend on whether fingerprint support is available. The host context must implement
 * OnMenuItemClickListener, and onAttach throws otherwise. Adapter clicks go through a local
 * wrapper that reads the listener field at click time, so once onDetach clears the field, clicks
 * are dropped. The layout, recycler view id and no-divider setting are supplied to
 * BaseListFragment through the overridden properties.
 */
package com.lordador.securityapp.app.ui.menu

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lordador.securityapp.R
import com.lordador.securityapp.app.components.base.BaseListFragment
import com.lordador.securityapp.app.fingerprint.FingerprintHandler
import app.config.environments.ServerConfig
import app.ui.menu.ChildMenuItem
import app.ui.menu.MenuListItem
import app.ui.menu.MenuListAdapter
import app.ui.menu.ParentMenuItem

class MenuFragment: BaseListFragment() {

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    var listener: MenuFragment.OnMenuItemClickListener? = null
    /**
     * Assigned only in onCreateView when an activity is present. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewAdapter: MenuListAdapter

    companion object {
        /**
         * 0 is the id of the Home item built in onCreateView.
         */
        fun getDefaultPosition(): Int { return 0 }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MenuFragment.OnMenuItemClickListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override val layoutResId: Int
        get() = R.layout.menu_fragment

    override val recyclerViewId: Int
        get() = R.id.menu_recyclerView

    override val hasDivider: Boolean
        get() = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val result = super.onCreateView(inflater, container, savedInstanceState)

        val fingerprintHandler = FingerprintHandler.getInstance()
        val settingsChildren: Array<ChildMenuItem?>

        // Without fingerprint support, the access-settings entry (id 8) is left out, so Settings
        // has two children instead of three. Ids 10 and 9 keep their order in both cases.
        if (fingerprintHandler.checkAvailability() === FingerprintHandler.State.NotAvailabe) {
            settingsChildren = arrayOfNulls(2)
            settingsChildren[0] = ChildMenuItem(10, getString(R.string.sidebar_changegesture), false)
            settingsChildren[1] = ChildMenuItem(9, getString(R.string.sidebar_changeapptimeout))
        } else {
            settingsChildren = arrayOfNulls(3)
            settingsChildren[0] = ChildMenuItem(8, getString(R.string.sidebar_changeaccesssettings))
            settingsChildren[1] = ChildMenuItem(10, getString(R.string.sidebar_changegesture), false)
            settingsChildren[2] = ChildMenuItem(9, getString(R.string.sidebar_changeapptimeout))
        }

        val generalChildren = arrayOfNulls<ChildMenuItem>(2)
        generalChildren[0] = ChildMenuItem(11, getString(R.string.sidebar_showimprint))
        generalChildren[1] = ChildMenuItem(12, getString(R.string.sidebar_showfaq))

        // Seven slots, each filled below. requireNoNulls when the adapter is built throws
        // IllegalArgumentException if any slot is left null.
        val menuItems = arrayOfNulls<MenuListItem>(7)
        val home = MenuListItem(0, getString(R.string.sidebar_home))
        // The Home icon depends on whether a server configuration exists.
        if (ServerConfig.isConfigured) {
            home.iconRes = R.drawable.menu_icon
        } else {
            home.iconRes = R.drawable.ic_applogo
        }
        menuItems[0] = home

        val settings = ParentMenuItem(1, getString(R.string.sidebar_settings))
        settings.iconRes = R.drawable.ic_settings
        // requireNoNulls turns Array<ChildMenuItem?> into Array<ChildMenuItem> and throws if an
        // entry is still null.
        settings.children = settingsChildren.requireNoNulls()
        menuItems[1] = settings

        val general = ParentMenuItem(2, getString(R.string.sidebar_general))
        general.iconRes = R.drawable.ic_info
        general.children = generalChildren.requireNoNulls()
        menuItems[2] = general

        val contact = MenuListItem(3, getString(R.string.sidebar_showcontact))
        contact.iconRes = R.drawable.ic_kontakt_light
        // Contact, Videos and Help set opensActivity. Home, Settings, General and Logout leave it
        // unset.
        contact.opensActivity = true
        menuItems[3] = contact
        val videos = MenuListItem(4, getString(R.string.sidebar_showvideos))
        videos.iconRes = R.drawable.ic_video
        videos.opensActivity = true
        menuItems[4] = videos
        val help = MenuListItem(5, getString(R.string.sidebar_showhelp))
        help.iconRes = R.drawable.ic_help
        help.opensActivity = true
        menuItems[5] = help

        val logout = MenuListItem(6, getString(R.string.sidebar_logout))
        logout.iconRes = R.drawable.ic_logout
        menuItems[6] = logout

        // The wrapper shadows the listener field, hence this@MenuFragment. It looks the field up
        // on each click instead of capturing its current value.
        val listener = object : MenuFragment.OnMenuItemClickListener {
            override fun onMenuItemClick(id: Int) {
                this@MenuFragment.listener?.onMenuItemClick(id)
            }
        }

        // If no activity is attached, the adapter is never created and viewAdapter stays
        // uninitialized.
        activity?.let {
            viewAdapter = MenuListAdapter(
                    menuItems.requireNoNulls(),
                    listener,
                    it
            )
            recyclerView.adapter = viewAdapter
        }

        return result
    }


    override fun onDetach() {
        super.onDetach()
        this.listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }




    /**
     * The host activity must implement this, and onAttach enforces it.
     */
    interface OnMenuItemClickListener {
        fun onMenuItemClick(id: Int)
    }
}
