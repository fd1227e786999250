/*
 * Callback pair reporting taps and long presses, each with the view and an integer position.
 */
package tw.com.BelteTia.Interfaces

import android.view.View

interface ItemClickListener {
    fun onItemClick(view: View, position: Int)
    fun onItemLongClick(view: View, position: Int)
}
