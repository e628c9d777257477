@file:JvmName("RecyclerViewBindings")

package app.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * Binds the data to the recycler view's adapter.
 *
 * @param items The data to bind
 */
@Suppress("UNCHECKED_CAST")
fun RecyclerView.bindItems(items: List<Any>) {
    (adapter as AbstractEventAdapter<RecyclerView.ViewHolder>).setItems(items)
}
