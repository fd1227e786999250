/*
 * Builds a weekly coin report from a mission-detail broadcast: a list of daily totals grouped
 * under week titles, and a bar chart of weekly sums. The subscription created in onViewCreated
 * parses the mission's start and end dates. generateChartView then fills reportItems with per-day
 * totals, and populateChart folds those rows into chartData by week index. Week indexes are
 * 1-based counts from the start date's week, computed through startOfWeek and daysToWeeks.
 * computeChartStartWeek and totalWeeks limit the chart to at most six consecutive weeks.
 * Pull-to-refresh requests fresh data, and recycleViewTree detaches drawable callbacks when the
 * view is destroyed.
 */
package tw.com.BelteTia.Fragments.SharingLinks

import android.os.Bundle
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvevio.solvalix.R
import com.dalvevio.solvalix.test.databinding.SharingLinksMissionReportBinding
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.TimeUnit
import tw.com.BelteTia.Adapters.RewardAdapter
import tw.com.BelteTia.Adapters.RewardAdapter.RewardItem
import tw.com.BelteTia.CustomSDK.DebugLog
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils
import tw.com.BelteTia.Interfaces.VisibilityCallback
import tw.com.solvalix.messagescenter.MessageCenter
import tw.com.solvalix.messagescenter.MessageCenter2

class SharingLinksMissionReportFragment : Fragment(), VisibilityCallback {
    /**
     * RewardAdapter receives this same list object, so it is cleared and refilled in place.
     */
    private var reportItems: ArrayList<RewardItem>? = null
    private var adapter: RewardAdapter? = null
    /**
     * Weekly totals keyed by 1-based week index, cleared before each rebuild.
     */
    private var chartData: SparseIntArray? = null
    /**
     * The mission range comes from the latest message, and populateChart draws nothing while
     * either date is null.
     */
    private var startDate: Date? = null
    private var endDate: Date? = null
    private var mission_detail_subscription: MessageCenter? = null
    private var messageCenter: MessageCenter2? = null
    private lateinit var binding: SharingLinksMissionReportBinding
    /**
     * Walks the view tree and clears background and ImageView drawable callbacks, so drawables no
     * longer refer to these views. List views supply their children through reclaimViews; other
     * groups supply their direct children.
     */
    private fun recycleViewTree(view: View?) {
        val background = view?.background
        if (background != null) {
            background.callback = null
        }
        if (view is ImageView) {
            view.drawable?.callback = null
        } else if (view is ViewGroup) {
            if (view is AbsListView) {
                val rec = LinkedList<View>()
                view.reclaimViews(rec)
                for (child in rec) recycleViewTree(child)
            } else {
                val vg = view
                for (i in 0 until vg.childCount) recycleViewTree(vg.getChildAt(i))
                Runtime.getRuntime().gc()
            }
        }
    }

    /**
     * Picks the first week index to chart so that at most six bars end at the relevant week. With
     * ten active weeks, a finished mission starts at 10 - 5 = 5. A running mission now in week 8
     * starts at 3, and one in week 3 is clamped to 1.
     */
    private fun computeChartStartWeek(startDate: Date, endDate: Date): Int {
        val df = SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN)
        val sd = startOfWeek(startDate)
        val ed = startOfWeek(endDate)
        val diff = ed.time - sd.time
        var activeWeeks =
            TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).daysToWeeks()
        // Six weeks or fewer fit entirely, so the chart starts at the first week.
        if (activeWeeks <= 6) {
            DebugLog.debug(TAG, "chart starts from the 1st week")
            return 1
        }
        val today = startOfWeek(
            SdkUtils.getServerCalendar(activity).time
        )
        // Today's week is before the end week, so the mission is still running and the window ends
        // at the current week.
        if (today.time - ed.time < 0) {
            val period =
                TimeUnit.DAYS.convert(today.time - sd.time, TimeUnit.MILLISECONDS).daysToWeeks()
            DebugLog.debug(
                TAG,
                "activity starts from " + df.format(sd) + " . " + df.format(today) + " is the first day of this week, activeWeeks " + activeWeeks + ", period " + period
            )
            var startWeek = weeksBetween(sd, today)
            startWeek -= 5
            if (startWeek < 1) {
                DebugLog.debug(TAG, "chart starts from the 1st week}")
                return 1
            }
            DebugLog.debug(TAG, "chart starts from the " + (weeksBetween(sd, today) - 5) + "st week}")
            return startWeek
        }
        DebugLog.info(
            TAG,
            "activity starts from " + df.format(sd) + " . " + df.format(today) + " is the first day of this week, activeWeeks " + activeWeeks + ", period " + activeWeeks
        )
        // Otherwise the end week has been reached, and the window ends at it.
        activeWeeks -= 5
        DebugLog.info(TAG, "chart starts from the " + activeWeeks + "st week}")
        return activeWeeks
    }

    /**
     * Turns a day count between week starts into a 1-based week index: 0 days gives 1, 7 gives 2,
     * and 13 gives 2.
     */
    private fun Long.daysToWeeks(): Int = 1 + (this / 7).toInt()
    /**
     * Both dates are aligned to their week start first, so the weekday within a week does not
     * change the index.
     */
    private fun weeksBetween(sd1: Date, sd2: Date?): Int {
        val sd = startOfWeek(sd1)
        val xd = startOfWeek(sd2)
        val diff = xd.time - sd.time
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).daysToWeeks()
    }

    /**
     * Number of bars to draw: the weeks the range spans, capped at six to match
     * computeChartStartWeek's window.
     */
    private fun totalWeeks(startDate: Date?, endDate: Date?): Int {
        val sd = startOfWeek(startDate)
        val ed = startOfWeek(endDate)
        val diff = ed.time - sd.time

        val allWeeksInt = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).daysToWeeks()

        DebugLog.debug(TAG, "total weeks:${allWeeksInt}")
        return if (allWeeksInt > 6) {
            6
        } else {
            allWeeksInt
        }
    }

    /**
     * Labels the Sunday-to-Saturday week that contains date. DAY_OF_WEEK runs from 1 for Sunday to
     * 7 for Saturday, so a Wednesday (4) moves back 3 days and then forward 6 days to its
     * Saturday.
     */
    private fun getWeekString(date: Date): String {
        val calendar = GregorianCalendar()
        calendar.time = date
        val df = SimpleDateFormat("MM-dd", Locale.TAIWAN)
        val startWeek = calendar[Calendar.DAY_OF_WEEK]
        calendar.add(Calendar.DAY_OF_YEAR, 1 - startWeek)
        var rangePeriod = df.format(calendar.time) + "(" + requireActivity().resources.getString(R.string.sunday) + ") ~ "
        calendar.add(Calendar.DAY_OF_YEAR, 6)
        rangePeriod += df.format(calendar.time) + "(" + requireActivity().resources.getString(R.string.saturday) + ")"
        return rangePeriod
    }

    /**
     * Turns the parallel date and coin lists into adapter rows. The first time a date's week
     * appears, it adds a title entry marked with NO_VALUE; then it adds the date's coins to that
     * day's total. LinkedHashMap keeps insertion order, so each title precedes the first day of
     * its week in input order. Unparseable dates count as today, and non-numeric coins count as 0.
     */
    private fun generateChartView(dates: ArrayList<String?>?, coins: ArrayList<String?>?) {
        val temp = LinkedHashMap<String, Float>()
        if (dates != null) {
            for ((i, date) in dates.withIndex()) {
                val df = SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN)
                val d: Date? = try {
                    df.parse(date)
                } catch (ignored: ParseException) {
                    Date()
                }
                val dateStr = getWeekString(d ?: Date())
                if (!temp.containsKey(dateStr)) {
                    temp[dateStr] = NO_VALUE
                }
                // Day keys use yyyy/MM/dd, which populateChart parses back, and they cannot
                // collide with the week-title keys.
                val dateString = df.format(d)
                if (!temp.containsKey(dateString)) {
                    temp[dateString] = coins?.get(i)?.toFloatOrNull() ?: 0f
                } else {
                    temp[dateString] = temp.getValue(dateString) + (coins?.get(i)?.toFloatOrNull() ?: 0f)
                }
            }
        }
        reportItems?.clear()
        for ((key, value) in temp) {
            reportItems?.apply {
                if (value == NO_VALUE) add(
                    RewardItem(
                        type = RewardAdapter.RewardItemType.TITLE,
                        title = key
                    )
                )
                else add(
                    RewardItem(
                        type = RewardAdapter.RewardItemType.DATA,
                        day = key,
                        point = value
                    )
                )
            }
        }
        adapter?.notifyDataSetChanged()
        // The chart is derived from the rows just built, so it must run after the list update.
        populateChart(startDate, endDate, totalWeeks(startDate, endDate))
    }

    /**
     * For each week index in the window, sums the points of DATA rows whose day falls in that week
     * and stores the sum in chartData. Each point is truncated to Int before it is added, and
     * weeks without rows get 0.
     */
    private fun populateChart(
        startDate: Date?,
        endDate: Date?,
        totalWeeks: Int
    ) {
        if (startDate == null || endDate == null) return
        binding.sharingReportBarChart.clear()
        val rewardItemList = reportItems?.toList()
        val df = SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN)
        val startWeek = computeChartStartWeek(startDate, endDate)
        DebugLog.info(
            TAG,
            "Start from the " + startWeek + " st week, total weeks = " + totalWeeks
        )
        // endWeek is exclusive, so exactly totalWeeks bars are filled; for example, start 5 with 6
        // weeks covers 5 to 10.
        val endWeek = startWeek + totalWeeks
        for (i in startWeek until endWeek) {
            var total = 0
            rewardItemList?.let {
                for (rewardItem in rewardItemList) {
                    DebugLog.warning(TAG, "RewardItem:$rewardItem")
                    if (rewardItem.type == RewardAdapter.RewardItemType.DATA && weeksBetween(
                            startDate,
                            df.parse(rewardItem.day)
                        ) == i
                    ) {
                        total += (rewardItem.point ?: 0f).toInt()
                    }
                }
            }
            DebugLog.debug(TAG, "You got $total in the $i st week")
            chartData?.put(i, total)
        }
        binding.sharingReportBarChart.setData(chartData)
        binding.sharingReportBarChart.invalidate()
    }

    /**
     * Moves the date to the first day of its week as the default locale's calendar defines it,
     * keeping the time of day. getWeekString labels, by contrast, always start on Sunday.
     */
    private fun startOfWeek(sd: Date?): Date {
        val calendar = GregorianCalendar()
        calendar.time = sd
        val day = calendar.firstDayOfWeek
        calendar[Calendar.DAY_OF_WEEK] = day
        return calendar.time
    }

    /**
     * Unregisters and re-registers on the same key each time the fragment is shown. It does
     * nothing before onViewCreated has created the subscription.
     */
    override fun onShow() {
        DebugLog.info(TAG, "26_BACK")
        if (mission_detail_subscription != null) {
            mission_detail_subscription!!.unregister()
            mission_detail_subscription!!.register("mission_detail_callback")
        }
    }

    override fun setVisible(visible: Boolean?) {
    }

    override fun onHide() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_sharing_links_mission_report, container, false)
    }

    /**
     * Releases drawable callbacks and the subscription before the view goes away; onViewCreated
     * creates them again.
     */
    override fun onDestroyView() {
        recycleViewTree(view)
        if (mission_detail_subscription != null) {
            mission_detail_subscription!!.unregister()
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = SharingLinksMissionReportBinding.bind(view)
        chartData = SparseIntArray()
        reportItems = ArrayList()
        adapter = RewardAdapter(reportItems!!)
        binding.rewardList.layoutManager =
            LinearLayoutManager(requireContext())
        binding.rewardList.itemAnimator = DefaultItemAnimator()
        binding.rewardList.adapter = adapter
        binding.refreshLayout.setColorSchemeResources(R.color.red)
        // messageCenter is read when the listener fires, so creating it on the next line is early
        // enough.
        binding.refreshLayout.setOnRefreshListener { messageCenter?.sendFlag("retrieve_mission_detail", true) }
        messageCenter = MessageCenter2(activity) { }
        mission_detail_subscription = MessageCenter(activity) {
            // Any reply stops the refresh spinner, whether or not a pull started it.
            if (binding.refreshLayout.isRefreshing) {
                binding.refreshLayout.isRefreshing = false
            }
            DebugLog.info(TAG, "Client Thread: " + Thread.currentThread().name)
            val extras = it.extras
            val dates = extras.getStringArrayList("coinDates")
            val coins = extras.getStringArrayList("coins")
            var startDate = extras.getString("startDate")
            var endDate = extras.getString("endDate")
            val reasons = extras.getStringArrayList("coinTypes")
            val df = SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN)
            // Both dates must be present in yyyy/MM/dd form; a missing or malformed value throws
            // here, before anything is rebuilt.
            this.startDate = df.parse(startDate)
            this.endDate = df.parse(endDate)
            DebugLog.info(TAG, "startDate $startDate endDate $endDate")
            // Clearing stops weeks from an earlier window from staying in the chart.
            chartData?.clear()
            generateChartView(dates, coins)
        }
        mission_detail_subscription!!.register("mission_detail_callback")
    }

    companion object Companion {
        private val TAG = "SharingLinksMissionReport"
        /**
         * Sentinel that marks week-title entries in generateChartView's map.
         */
        private val NO_VALUE = -9999.0f
    }
}
