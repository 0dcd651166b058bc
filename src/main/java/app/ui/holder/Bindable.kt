/*
 * Marker interface with no members; types implementing it can be held by a BindingHolder.
 */
package app.ui.holder

interface Bindable
