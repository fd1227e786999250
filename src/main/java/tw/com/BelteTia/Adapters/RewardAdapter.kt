/*
 * Binds reward rows into a RecyclerView, where each RewardItem is either a section title or a data
 * row showing a short date and a point amount followed by the bonus label. Both kinds share one
 * inflated layout. onBindViewHolder shows the title view or the data layout and hides the other,
 * so a recycled holder drops the previous row's visible part when it is bound as TITLE or DATA. A
 * null item list yields zero rows.
 */
package tw.com.BelteTia.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvevio.solvalix.R
import com.dalvevio.solvalix.test.MyApplication
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RewardAdapter(private val items: ArrayList<RewardAdapter.RewardItem>?) : RecyclerView.Adapter<RewardAdapter.RewardViewHolder>() {
    /**
     * Parses a yyyy/MM/dd string and reformats it as MM-dd, so month 5 and day 7 come out as
     * 05-07. A string that fails to parse falls back to the current date instead of propagating
     * the ParseException.
     */
    private fun formatDate(date : String?) : String {
        val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN)
        val newDate = try {
            sdf.parse(date)
        }catch (e: ParseException){
            Date()
        }

        val sdfTarget = SimpleDateFormat("MM-dd", Locale.TAIWAN)

        return sdfTarget.format(newDate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardViewHolder {
        return RewardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_sharinglinks_report, parent, false))
    }

    override fun onBindViewHolder(holder: RewardViewHolder, position: Int) {
        // A missing entry is replaced by a default RewardItem of type NONE, which binds nothing.
        val item = items?.get(position) ?: RewardItem()

        when(item.type) {
            RewardItemType.TITLE -> {
                holder.layout?.visibility = View.GONE
                holder.titleView?.visibility = View.VISIBLE
                holder.titleView?.text = item.title
            }

            RewardItemType.DATA -> {
                holder.titleView?.visibility = View.GONE
                holder.titleView?.text = ""

                holder.layout?.visibility = View.VISIBLE
                holder.dayView?.text = formatDate(item.day)

                val stringBuilder = StringBuilder()
                // Whole amounts print without a decimal part, so 12.0 shows as 12 while 12.5 stays
                // 12.5. A null point counts as 0 in both branches.
                if ((item.point ?: 0F) == (item.point ?: 0F).toInt().toFloat()) {
                    stringBuilder.append((item.point ?: 0F).toInt())
                } else {
                    stringBuilder.append(item.point ?: 0F)
                }
                // The label is read through the application context on every bind, not through the
                // holder's view context.
                stringBuilder.append(" " + MyApplication.getInstance().applicationContext.resources.getString(R.string.Bonus))

                holder.pointView?.text = stringBuilder.toString()
            }

            // NONE leaves the holder as it was, including whichever views a previous bind made
            // visible.
            RewardItemType.NONE -> {

            }
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    data class RewardItem(
        val type: RewardItemType = RewardItemType.NONE,
        val title: String? = "",
        val day: String? = "",
        val point: Float? = 0f
    )

    enum class RewardItemType {
        NONE, TITLE, DATA
    }

    inner class RewardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView? = view.findViewById(R.id.sharinglinks_list_title)
        val layout: LinearLayout? = view.findViewById(R.id.sharinglinks_list_ll)
        val dayView: TextView? = view.findViewById(R.id.sharinglinks_item_day)
        val pointView: TextView? = view.findViewById(R.id.sharinglinks_item_pt)
    }
}
