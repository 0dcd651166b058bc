// Stand-in for the code that the Kotlin Android Extensions plugin (kotlin-android-extensions, no
// longer served) generated for layout fragment_order: the views of that layout as properties of a
// support Fragment, looked up in the fragment's view by id on each read.
package kotlinx.android.synthetic.main.fragment_order

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import com.lordador.securityapp.R
import com.lordador.securityapp.app.components.orders.OrderFooterView

val Fragment.recyclerView: RecyclerView
    get() = view!!.findViewById(R.id.recyclerView)

val Fragment.footer: OrderFooterView
    get() = view!!.findViewById(R.id.footer)
