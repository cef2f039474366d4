package adapter

import android.view.View

/**
 * Told which item of a list was tapped, with its row and position.
 */
interface OnItemClickListener<T> {
    /**
     * view is the tapped row, and position is its index in the adapter.
     */
    fun onItemClick(item: T, view: View, position: Int)
}
