/*
 * Wraps one view in a mutable, replaceable contentView property.
 */
package app.security

import android.view.View

open class ViewWrapper(var contentView: View)
