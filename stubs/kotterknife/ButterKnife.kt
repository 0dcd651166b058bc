// Stand-in for kotterknife (Jake Wharton's Kotlin view binding, not served on Maven Central):
// bindView gives a property that finds its view by id on first read and keeps it. A missing view
// throws IllegalStateException, as kotterknife's bindView does.
package kotterknife

import android.app.Activity
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

fun <V : View> View.bindView(id: Int): ReadOnlyProperty<View, V> =
    ViewBinding(id) { view: View -> view.findViewById<V>(id) }

fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> =
    ViewBinding(id) { activity: Activity -> activity.findViewById<V>(id) }

private class ViewBinding<in T, out V : View>(private val id: Int, private val find: (T) -> V?) : ReadOnlyProperty<T, V> {

    private var view: V? = null

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        view?.let { return it }
        val found = find(thisRef) ?: throw IllegalStateException("View ID $id for '${property.name}' not found.")
        view = found
        return found
    }
}
