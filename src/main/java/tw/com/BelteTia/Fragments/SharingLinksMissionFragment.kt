/*
 * Shows one sharing-link mission: it loads the mission detail from a secure service, fills a
 * two-page pager and a single submit button, and re-checks the mission time window on a timer.
 * onViewCreated binds the views and runs setupViews, then creates the message centers and calls
 * loadMissionDetail. A parsed success stores the detail in fields and lists, sets the button text,
 * starts the refreshCountdown loop on the handler and broadcasts the detail on
 * "mission_detail_callback". Button taps choose an action by the button's current text and post
 * dialog requests on the "show_<activity class>_dialog" name, which dialogCenter also registers
 * and routes to onMessageCenterEvent; confirming sign-up calls requestShareLink to fetch the share
 * URL. onShow and onDestroy both unregister the receivers and stop the countdown.
 */
package tw.com.BelteTia.Fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dalvevio.solvalix.R
import com.dalvevio.solvalix.test.databinding.SharingLinksMissionBinding
import tw.com.BelteTia.Adapters.SharingLinksPagerAdapter
import tw.com.BelteTia.AsyncTasks.SecureServiceTask
import tw.com.BelteTia.CustomSDK.MyCardApi
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper
import tw.com.BelteTia.CustomSDK.DownloadProgressDialog
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils
import tw.com.BelteTia.Interfaces.P2G_Interface
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback
import tw.com.BelteTia.Interfaces.VisibilityCallback
import tw.com.solvalix.messagescenter.DebugLogger
import tw.com.solvalix.messagescenter.MessageCenter
import tw.com.solvalix.messagescenter.MessageCenter2
import tw.com.solvalix.messagescenter.Result
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class SharingLinksMissionFragment : Fragment(), View.OnClickListener, VisibilityCallback {

    /**
     * Only used for sending here: step states on "sign_up_mission_step", detail bundles on
     * "mission_detail_callback" and dialog requests on the activity-named dialog channel.
     */
    private var messageCenter: MessageCenter2? = null
    /**
     * Registered on "show_<activity class>_dialog" in onViewCreated; every result it receives goes
     * to onMessageCenterEvent.
     */
    private var dialogCenter: MessageCenter? = null
    /**
     * Registered on "retrieve_mission_detail"; decides between reloading the detail and replaying
     * the cached one.
     */
    private var missionCenter: MessageCenter? = null
    /**
     * One shared dialog that onMessageCenterEvent reconfigures and brings back with reshowDialog;
     * showMessage builds its own separate dialog each call.
     */
    private var messageDialog: MaterialDialogWrapper? = null
    /**
     * Configured by a MSG_TYPE_INIT event, shown and advanced by MSG_TYPE_PROGRESS events,
     * dismissed on completion or error.
     */
    private var progressDialog: DownloadProgressDialog? = null
    /**
     * Set in loadMissionDetail by casting the host activity, so the activity must implement
     * P2G_Interface or the cast throws; null until the first load.
     */
    private var activityListener: P2G_Interface? = null
    /**
     * Assigned only after a successful detail response, so every removal first checks
     * isInitialized to avoid an UninitializedPropertyAccessException.
     */
    private lateinit var runnable: Runnable
    private lateinit var binding: SharingLinksMissionBinding
    /**
     * Read from the "eventStatus" argument; 0 locks the button into the finished state both in
     * setupViews and on every countdown tick.
     */
    private var eventStatus: Int = 0
    /**
     * The [PagerAdapter] that will provide fragments representing each section.
     */
    private var pagerAdapter: SharingLinksPagerAdapter? = null
    /**
     * Remaining days, hours and minutes until endDate, recomputed on each countdown tick and sent
     * only in the STATE_WAITING step.
     */
    private var minutes: Int = 0
    private var hours: Int = 0
    private var daysLeft: Int = 0
    /**
     * Mission detail from the last successful response; gameName staying empty is how the mission
     * receiver tells that no detail has been loaded yet.
     */
    private var coinType: String? = null
    private var startDate: String? = null
    private var endDate: String? = null
    private var ruleDesc: String? = null
    private var rank: String? = null
    private var gameIcon: String? = null
    private var bonusDistribution: String? = null
    private var gameName: String? = null
    private var gameDesc: String? = null
    /**
     * Share URL, written both by the detail response and by the apply-share response; its
     * emptiness decides between the sign-up and share button texts.
     */
    private var dlUrl: String? = null
    /**
     * Integer detail values; both default to 0 when the response omits them.
     */
    private var coin: Int = 0
    private var sharePeople: Int = 0
    /**
     * Title and maximum from the last MSG_TYPE_INIT event; maxProgress stays -1 until such an
     * event arrives, and progress events are ignored while it is -1.
     */
    private var dialogTitle: String = ""
    private var maxProgress = -1
    /**
     * Stays Integer.MIN_VALUE until loadMissionDetail reads it from the listener; both requests
     * send it as its decimal string.
     */
    private var activityId = Integer.MIN_VALUE
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * countdown ticks run on that thread.
     */
    private val handler = Handler()

    /**
     * Parallel lists filled from one JSON element per index: picUrls[i] pairs with
     * orientations[i], and coinDates[i], coinTypes[i] and coins[i] describe the same reward. They
     * are cleared and refilled on each successful load and handed out in detail bundles.
     */
    private val picUrls = ArrayList<String>()
    private val orientations = ArrayList<Int>()
    private val coinDates = ArrayList<String>()
    private val coinTypes = ArrayList<String>()
    private val coins = ArrayList<String>()

    /**
     * Message types of the dialog channel and states of the sign-up mission step.
     */
    companion object {

        // Values of the "type" key on the dialog channel, dispatched in onMessageCenterEvent; a
        // missing key reads as 0 and matches none of them.
        val MSG_TYPE_INIT = 4

        val MSG_TYPE_PROGRESS = 5

        val MSG_TYPE_ERROR = 6

        // Sent only by onClick, to ask for a confirm dialog whose OK button acts on the bundled
        // "state".
        private val MSG_TYPE_SHOW_DIALOG = 7

        // Values of the "state" key sent on "sign_up_mission_step"; STATE_SUBMIT is also the
        // default state of a confirm dialog.
        val STATE_IDLE = 0

        private val STATE_SUBMIT = 1

        val STATE_SHARE_LINK = 2

        val STATE_FINISHED = 3

        val STATE_WAITING = 4

        // Log tag for every DebugLogger call in this fragment.
        val TAG: String = "P2G_26_Sharing_Links_Mission"
    }

    /**
     * Signs the user up and fetches the share URL; reached only from the OK button of a
     * STATE_SUBMIT confirm dialog. The response is parsed in the onError callback: returnNo 1 with
     * non-empty data stores the URL and switches the button to sharing, 2 locks the mission as
     * finished, and any other value shows the returned message.
     */
    private fun requestShareLink() {

        // A token missing from the private preferences is sent as an empty string rather than
        // aborting.
        val preference = requireActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE)
        // Fourteen digits, from the four-digit year down to seconds, with no separators;
        // Locale.ENGLISH keeps the digits Latin under any device locale.
        val df = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)

        val text = MyCardApi.MissionApi.buildApplyShareMissionRequest(
            preference.getString("MyToken", ""),
            activityId.toString(),
            df.format(SdkUtils.getServerCalendar(activity).time)
        )

        val config = MyCardApi.MissionApi.createMissionService(activity)

        // The task runs asynchronously, so the callbacks below fire after this method has
        // returned.
        SdkUtils.executeTask(
            SecureServiceTask(
                activity,
                config,
                text,
                object : SecureCallback {

                    // Only triggers the activity's network check; the response text is not used
                    // here.
                    override fun onResult(text: String, connectSuccess: Boolean?) {
                        activityListener?.scanNetworkAbnormalities()
                    }

                    // The response body arrives in this callback and is parsed here.
                    override fun onError(text: String) {
                        DebugLogger.info(TAG, "connectSuccess: $text")

                        try {
                            val context = JSONObject(text)
                            // A body without "returnNo" reads as -1 and ends in the generic
                            // failure branch.
                            val status = context.optInt("returnNo", -1)
                            if (status != 1) {
                                if (status != 2) {
                                    // 讀取失敗
                                    val message = context.optString("returnMsg", status.toString())
                                    // hideContent is false, so failures here keep the mission
                                    // screen open.
                                    showMessage(message, false)

                                } else {
                                    // 活動結束
                                    binding.tvSubmit.isEnabled = false
                                    binding.tvSubmit.isClickable = false
                                    binding.tvSubmit.setBackgroundResource(R.drawable.button_grey_selector)
                                    binding.tvSubmit.text = resources.getString(R.string.mission_finished)
                                    val dialogData = Bundle()
                                    dialogData.putInt("state", STATE_FINISHED)
                                    messageCenter?.sendMessage("sign_up_mission_step", dialogData)
                                }
                            } else {
                                // 讀取資料
                                dlUrl = context.optString("data", "")
                                if (TextUtils.isEmpty(dlUrl)) {
                                    // 讀取失敗
                                    val errorMsg = resources.getString(R.string.Information_Missing_Retry)
                                    showMessage(errorMsg, false)

                                } else {
                                    binding.tvSubmit.isEnabled = true
                                    binding.tvSubmit.isClickable = true
                                    binding.tvSubmit.setBackgroundResource(R.drawable.button_green_selector)
                                    binding.tvSubmit.text = resources.getString(R.string.share_link)
                                    val dialogData = Bundle()
                                    dialogData.putInt("state", STATE_SHARE_LINK)
                                    dialogData.putString("dlUrl", dlUrl)
                                    messageCenter?.sendMessage("sign_up_mission_step", dialogData)
                                }
                            }
                        } catch (e: JSONException) {
                            DebugLogger.error(TAG, e.message)
                            // 讀取失敗
                            val errorMsg = resources.getString(R.string.Information_Processing_Retry_Later)
                            showMessage(errorMsg, false)
                        }
                    }
                }
            ))
    }

    /**
     * Prepares the pager, the tab strip and the button; runs from onViewCreated after binding is
     * set and before the message centers exist.
     */
    private fun setupViews() {
        binding.viewPager.visibility = View.VISIBLE
        // The button starts grey with the preparing text until a detail response or a countdown
        // tick replaces it.
        binding.tvSubmit.setBackgroundResource(R.drawable.button_grey_selector)
        binding.tvSubmit.text = resources.getString(R.string.mission_preparing)

        // requireFragmentManager and requireActivity throw when the fragment is not attached.
        val manager = requireFragmentManager()
        val context = requireActivity()
        // Create the adapter that will return a fragment for each of the two primary sections of the activity.
        pagerAdapter = SharingLinksPagerAdapter(manager, context)

        // Set up the ViewPager with the sections adapter.
        binding.viewPager.adapter = pagerAdapter

        // Give the PagerSlidingTabStrip the ViewPager
        binding.tabStrip.setViewPager(binding.viewPager)

        // Set the pager with an onPageChangeListener
        binding.tabStrip.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Page 1 lists rewards; selecting it with no rewards posts a no_reward error on the
            // dialog channel, whose OK button sends the pager back to page 0.
            override fun onPageSelected(position: Int) {
                DebugLogger.info(TAG, "pageSelected:$position")

                if (position == 1) {
                    if (coinDates.size == 0) {
                        val dialogData = Bundle()
                        dialogData.putInt("type", MSG_TYPE_ERROR)
                        dialogData.putString("error", getString(R.string.no_reward))
                        messageCenter?.sendMessage(
                            "show_" + activity!!.javaClass.name + "_dialog",
                            dialogData
                        )
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        binding.tvSubmit.setOnClickListener(this)

        messageDialog = MaterialDialogWrapper(activity)
        progressDialog = DownloadProgressDialog(activity)

        // requireArguments throws without arguments; a missing "eventStatus" key reads as 0 and so
        // locks the button as finished.
        eventStatus = requireArguments().getInt("eventStatus")
        if (eventStatus == 0) {
            binding.tvSubmit.isEnabled = false
            binding.tvSubmit.isClickable = false
            binding.tvSubmit.setBackgroundResource(R.drawable.button_grey_selector)
            binding.tvSubmit.text = resources.getString(R.string.mission_finished)
            val dialogData = Bundle()
            dialogData.putInt("state", STATE_FINISHED)
            messageCenter?.sendMessage("sign_up_mission_step", dialogData)
        }
    }

    /**
     * Shows a one-button notice; with hideContent true the OK button also pops this screen through
     * the activity listener, as used for detail-load failures.
     */
    private fun showMessage(message: String?, hideContent: Boolean) {
        val dialog = MaterialDialogWrapper(activity)
        dialog.setTitle(resources.getString(R.string.dialog_title_hint))
            .setMessage(message)
            .setPositiveButton(resources.getString(R.string.confirm_button)) { _, _ ->
                if (hideContent) {
                    activityListener?.popBack()
                }
            }
        dialog.showDialog()
    }

    /**
     * Fetches the mission detail, stores it, sets the button text, starts the countdown and
     * broadcasts the detail. Called once from onViewCreated and again from the mission receiver.
     */
    private fun loadMissionDetail() {

        // A pending tick is cancelled before the runnable field is reassigned; otherwise the old
        // runnable could keep reposting itself, because refreshCountdown removes only the runnable
        // currently held in the field.
        if (::runnable.isInitialized) {
            handler.removeCallbacks(runnable)
        }

        activityListener = activity as P2G_Interface
        // Falls back to Integer.MIN_VALUE when the listener is null.
        activityId = if (activityListener != null) activityListener!!.getActivityId() else Integer.MIN_VALUE

        val preference = requireActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE)

        val df = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)

        val json = MyCardApi.MissionApi.buildGetShareMissionRequest(
            preference.getString("MyToken", ""),
            activityId.toString(),
            df.format(SdkUtils.getServerCalendar(activity).time)
        )

        // The request carries the user token, so its content stays out of the log.
        DebugLogger.info(TAG, "getSharingMission sent data")

        val config = MyCardApi.MissionApi.createMissionService(activity)

        SdkUtils.executeTask(
            SecureServiceTask(
                activity,
                config,
                json,
                object : SecureCallback {

                    override fun onResult(text: String, connectSuccess: Boolean?) {
                        activityListener?.scanNetworkAbnormalities()
                    }

                    override fun onError(text: String) {
                        DebugLogger.info(TAG, "connectSuccess: $text")
                        // A response that arrives after the fragment is detached is dropped, since
                        // resources and the view binding below need an attached fragment.
                        if (!isAdded) return

                        try {
                            val context = JSONObject(text)
                            val status = context.optInt("returnNo", -1)
                            if (status == 1) {
                                // 讀取資料
                                val data = context.getJSONObject("data")
                                // Defaults fill any missing key: coin type "M", rank "-", empty
                                // text for dates and descriptions.
                                coinType = data.optString("coinType", "M")
                                coin = data.optInt("coin", 0)
                                sharePeople = data.optInt("sharePeople", 0)
                                rank = data.optString("rank", "-")
                                startDate = data.optString("startDate", "")
                                endDate = data.optString("endDate", "")
                                ruleDesc = data.optString("ruleDesc", "")
                                gameIcon = data.optString("gameIcon", "")
                                // Read as an int and stored as text, so a missing or non-numeric
                                // value becomes "0".
                                bonusDistribution = data.optInt("bonusDistribution", 0).toString()
                                gameName = data.optString("gameName", "")
                                gameDesc = data.optString("gameDesc", "")
                                dlUrl = data.optString("dlUrl", "")

                                // getJSONArray throws when the key is absent, which fails the
                                // whole load through the catch block.
                                val pictures = data.getJSONArray("pictireList")
                                picUrls.clear()
                                orientations.clear()
                                for (i in 0 until pictures.length()) {
                                    val picture = pictures.get(i) as JSONObject
                                    picUrls.add(picture.optString("picUrl"))
                                    // A picture without an orientation is recorded as 0.
                                    orientations.add(picture.optInt("orientation"))
                                }

                                val rewards = data.getJSONArray("rewardList")
                                coinDates.clear()
                                coinTypes.clear()
                                coins.clear()
                                for (i in 0 until rewards.length()) {
                                    val reward = rewards.get(i) as JSONObject
                                    coinDates.add(reward.optString("coinDate"))
                                    coinTypes.add(reward.optString("coinType"))
                                    coins.add(reward.optString("coin"))
                                }

                                // Passes true only when at least one reward exists.
                                binding.viewPager.setSwipeable(coinDates.size > 0)

                                // With a URL present the button offers sharing; an empty URL
                                // switches the text to sign-up, and onClick chooses its action by
                                // this text.
                                binding.tvSubmit.isEnabled = true
                                binding.tvSubmit.isClickable = true
                                binding.tvSubmit.setBackgroundResource(R.drawable.button_green_selector)
                                binding.tvSubmit.text = resources.getString(R.string.share_link)
                                if (dlUrl == "") {
                                    binding.tvSubmit.isEnabled = true
                                    binding.tvSubmit.isClickable = true
                                    binding.tvSubmit.setBackgroundResource(R.drawable.button_green_selector)
                                    binding.tvSubmit.text = resources.getString(R.string.mission_submit)
                                }
                                // The first tick runs on the next turn of the looper and may still
                                // override the button for the finished or not-yet-started cases.
                                runnable = Runnable { refreshCountdown() }
                                handler.post(runnable)
                                // The loading indicator is hidden only on this success path.
                                binding.progressBar.visibility = View.GONE

                                // Carries the same keys as the cached replay sent by the mission
                                // receiver in onViewCreated.
                                val dialogData = Bundle()
                                dialogData.putString("coinType", coinType)
                                dialogData.putString("startDate", startDate)
                                dialogData.putString("endDate", endDate)
                                dialogData.putString("ruleDesc", ruleDesc)
                                dialogData.putString("rank", rank)
                                dialogData.putString("gameIcon", gameIcon)
                                dialogData.putString("bonusDistribution", bonusDistribution)
                                dialogData.putString("gameName", gameName)
                                dialogData.putString("gameDesc", gameDesc)
                                dialogData.putString("dlUrl", dlUrl)
                                dialogData.putInt("coin", coin)
                                dialogData.putInt("sharePeople", sharePeople)
                                dialogData.putStringArrayList("images", picUrls)
                                dialogData.putIntegerArrayList("orientations", orientations)
                                dialogData.putStringArrayList("coinDates", coinDates)
                                dialogData.putStringArrayList("coinTypes", coinTypes)
                                dialogData.putStringArrayList("coins", coins)
                                messageCenter?.sendMessage("mission_detail_callback", dialogData)

                            } else {
                                // 讀取失敗
                                val message = context.optString("returnMsg", status.toString())
                                // hideContent is true, so a failed detail load closes this screen
                                // once the user confirms.
                                showMessage(message, true)
                            }
                        } catch (e: JSONException) {
                            DebugLogger.error(TAG, e.message)
                            // 讀取失敗
                            val errorMsg = resources.getString(R.string.Information_Processing_Retry_Later)
                            // Unparseable detail also closes the screen on confirm.
                            showMessage(errorMsg, true)
                        }
                    }

                    // One countdown tick: it classifies the current server time against the
                    // mission window, updates the button and sends the matching step state.
                    private fun refreshCountdown() {
                        // Clears any queued copy so each tick leaves at most one pending post.
                        handler.removeCallbacks(runnable)

                        val format = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH)
                        val today = SdkUtils.getServerCalendar(activity).time

                        // Dates that fail to parse become null, and the countdown then stops
                        // without rescheduling.
                        val begin = try { format.parse(startDate) } catch (e: ParseException) { null }
                        val end = try { format.parse(endDate) } catch (e: ParseException) { null }
                        if (begin == null || end == null) {
                            DebugLogger.error(TAG, "invalid mission dates")
                            return
                        }
                        // Milliseconds left until the end. Example: 90,061,000 gives daysLeft 1
                        // and a 3,661,000 remainder, hours 1 and a 61,000 remainder, minutes 1,
                        // leftover 1,000.
                        val different = end.time - today.time
                        // 86,400,000 fits in an Int before the conversion to Long.
                        val daysInMilli = (1000 * 60 * 60 * 24).toLong()
                        val hoursInMilli = daysInMilli / 24
                        val minutesInMilli = hoursInMilli / 60
                        // Kotlin truncates toward zero, so a negative difference would give
                        // negative parts, but they are sent only in the waiting branch, where end
                        // is not before today.
                        daysLeft = (different / daysInMilli).toInt()
                        hours = (different % daysInMilli / hoursInMilli).toInt()
                        minutes = (different % daysInMilli % hoursInMilli / minutesInMilli).toInt()
                        val leftoverMillis = different % daysInMilli % hoursInMilli % minutesInMilli

                        DebugLogger.debug(TAG, "begin : $begin")
                        DebugLogger.debug(TAG, "today : $today")
                        DebugLogger.debug(TAG, "end : $end")
                        DebugLogger.debug(TAG, "different : $leftoverMillis")
                        DebugLogger.debug(TAG, String.format("%d days, %02d hours, %02d minutes", daysLeft, hours, minutes))

                        // Checks run in order: the eventStatus lock first, then not started
                        // (rechecked every 60 s), then ended (no further tick), then running
                        // (rechecked every 10 s). Instants equal to begin or end fall into the
                        // running branch.
                        if (eventStatus == 0) {
                            binding.tvSubmit.isEnabled = false
                            binding.tvSubmit.isClickable = false
                            binding.tvSubmit.setBackgroundResource(R.drawable.button_grey_selector)
                            binding.tvSubmit.text = resources.getString(R.string.mission_finished)
                            val dialogData = Bundle()
                            dialogData.putInt("state", STATE_FINISHED)
                            messageCenter?.sendMessage("sign_up_mission_step", dialogData)

                        } else if (begin.time > today.time) {
                            // 準備中
                            binding.tvSubmit.isEnabled = false
                            binding.tvSubmit.isClickable = false
                            binding.tvSubmit.setBackgroundResource(R.drawable.button_grey_selector)
                            binding.tvSubmit.text = resources.getString(R.string.mission_preparing)
                            val dialogData = Bundle()
                            dialogData.putInt("state", STATE_IDLE)
                            messageCenter?.sendMessage("sign_up_mission_step", dialogData)
                            // 60.toLong() binds first, so the product is a Long of 60,000 ms.
                            handler.postDelayed(runnable, 1000 * 60.toLong())
                        } else if (today.time > end.time) {
                            // 結束了
                            binding.tvSubmit.isEnabled = false
                            binding.tvSubmit.isClickable = false
                            binding.tvSubmit.setBackgroundResource(R.drawable.button_grey_selector)
                            binding.tvSubmit.text = resources.getString(R.string.mission_finished)
                            val dialogData = Bundle()
                            dialogData.putInt("state", STATE_FINISHED)
                            messageCenter?.sendMessage("sign_up_mission_step", dialogData)
                        } else {
                            val dialogData = Bundle()
                            dialogData.putInt("state", STATE_WAITING)
                            dialogData.putInt("d", daysLeft)
                            dialogData.putInt("h", hours)
                            dialogData.putInt("m", minutes)
                            messageCenter?.sendMessage("sign_up_mission_step", dialogData)
                            // Reschedules every 10,000 ms so the minutes shown stay current.
                            handler.postDelayed(runnable, 1000 * 10.toLong())
                        }
                    }
                }
            ))
    }

    /**
     * Handles events from the dialog channel by their "type" key; the fragment is passed in
     * explicitly and is always this instance.
     */
    private fun onMessageCenterEvent(fragment: SharingLinksMissionFragment, result: Result) {
        val state = result.extras.getInt("type")
        if (state == MSG_TYPE_INIT) {
            // Stores the title and maximum and prepares the progress dialog without showing it;
            // the first progress event shows it.
            dialogTitle = result.extras.getString("title", "")
            maxProgress = result.extras.getInt("MAX", -1)
            fragment.progressDialog?.updateProgress(maxProgress, 0)
            fragment.progressDialog?.setTitle(dialogTitle)
            fragment.progressDialog?.setCancelable(false)

        } else if (state == MSG_TYPE_PROGRESS) {
            val progress = result.extras.getInt("progress", -1)
            // Ignored until an INIT has set the maximum. Example: MAX 100 and progress 100 dismiss
            // the bar and show the download-finished dialog.
            if (maxProgress != -1) {
                fragment.progressDialog?.show()
                fragment.progressDialog?.updateProgress(maxProgress, progress)
                if (progress == maxProgress) {
                    fragment.progressDialog?.dismiss()
                    fragment.messageDialog?.setMessage(fragment.resources.getString(R.string.download_finished))
                        ?.setPositiveButton(fragment.resources.getString(R.string.confirm_button)) { _, _ ->
                            fragment.messageDialog?.dismissDialog()
                        }
                    fragment.messageDialog?.reshowDialog()
                }
            }

        } else if (state == MSG_TYPE_ERROR) {
            // Closes any progress dialog and shows the error with a non-cancelable OK button.
            val errorMsg = result.extras.getString("error", "error")
            fragment.progressDialog?.dismiss()
            fragment.messageDialog?.setTitle(fragment.resources.getString(R.string.dialog_title_hint))
                ?.setMessage(errorMsg)
                ?.setCancelable(false)
                ?.setPositiveButton(fragment.resources.getString(R.string.confirm_button)) { _, _ ->

                    if (errorMsg == fragment.requireActivity().getString(R.string.no_reward)) {
                        fragment.binding.viewPager.setCurrentItem(0)
                    }
                    fragment.messageDialog?.dismissDialog()
                }
            fragment.messageDialog?.reshowDialog()

        } else if (state == MSG_TYPE_SHOW_DIALOG) {
            // A missing title falls back to the hint title, a missing message to "(null)", and a
            // missing state to STATE_SUBMIT.
            val title = result.extras.getString("title", fragment.resources.getString(R.string.dialog_title_hint))
            val message = result.extras.getString("message", "(null)")
            val state2 = result.extras.getInt("state", STATE_SUBMIT)
            fragment.progressDialog?.dismiss()
            fragment.messageDialog?.setTitle(title)
                ?.setMessage(message)
                ?.setCancelable(false)
                ?.setPositiveButton(fragment.resources.getString(R.string.confirm_button)) { _, _ ->
                    when (state2) {
                        /**
                         * 我要報名
                         */
                        STATE_SUBMIT -> {
                            // The request is asynchronous, so the STATE_SUBMIT step below is sent
                            // before its response arrives.
                            fragment.requestShareLink()
                            val dialogData = Bundle()
                            dialogData.putInt("state", STATE_SUBMIT)
                            fragment.messageCenter?.sendMessage("sign_up_mission_step", dialogData)
                        }
                        /**
                         * 我要領取
                         */
                        STATE_SHARE_LINK -> {
                            val dialogData2 = Bundle()
                            dialogData2.putInt("state", STATE_SHARE_LINK)
                            // Forwards whatever URL is stored at the moment of confirming.
                            dialogData2.putString("dlUrl", fragment.dlUrl)
                            fragment.messageCenter?.sendMessage("sign_up_mission_step", dialogData2)
                        }
                        else            -> {
                        }
                    }
                    fragment.messageDialog?.dismissDialog()
                }
            fragment.messageDialog?.reshowDialog()
        }
    }

    /**
     * Tears down as the screen is left: both receivers are unregistered, the countdown stops, and
     * onDestroy is called on whatever the adapter returns for positions 0 and 1.
     */
    override fun onShow() {
        DebugLogger.info(TAG, "26_BACK")
        dialogCenter?.unregister()
        missionCenter?.unregister()
        if (::runnable.isInitialized) {
            handler.removeCallbacks(runnable)
        }
        pagerAdapter?.getItem(0)?.onDestroy()
        pagerAdapter?.getItem(1)?.onDestroy()
    }

    /**
     * Visibility changes need no handling here.
     */
    override fun setVisible(isVisible: Boolean?) {

    }

    override fun onHide() {

    }

    /**
     * The button's displayed text acts as its state, so every place that sets the text also
     * decides what a tap does; a null view maps to -1 and matches nothing.
     */
    override fun onClick(view: View?) {
        val id = view?.id ?: -1
        if (id == binding.tvSubmit.id) {
            // Before the mission starts a tap only reports the idle step.
            if (binding.tvSubmit.text == resources.getString(R.string.mission_preparing)) {
                val dialogData = Bundle()
                dialogData.putInt("state", STATE_IDLE)
                messageCenter?.sendMessage("sign_up_mission_step", dialogData)

            } else if (binding.tvSubmit.text == resources.getString(R.string.mission_submit)) {
                val dialogData = Bundle()
                dialogData.putInt("type", MSG_TYPE_SHOW_DIALOG)
                dialogData.putString("title", getString(R.string.share_warning))
                dialogData.putString("message", getString(R.string.share_note))
                dialogData.putInt("state", STATE_SUBMIT)
                messageCenter?.sendMessage(
                    "show_" + requireActivity().javaClass.name + "_dialog",
                    dialogData
                )

            } else if (binding.tvSubmit.text == resources.getString(R.string.share_link)) {
                // Sharing needs a stored URL; without one the user sees the missing-information
                // notice and the screen stays open.
                if (TextUtils.isEmpty(dlUrl)) {
                    // 讀取失敗
                    DebugLogger.error(TAG, "error status!")
                    val errorMsg = resources.getString(R.string.Information_Missing_Retry)
                    showMessage(errorMsg, false)
                } else {
                    val dialogData = Bundle()
                    dialogData.putInt("type", MSG_TYPE_SHOW_DIALOG)
                    dialogData.putString("title", getString(R.string.share_warning))
                    dialogData.putString("message", getString(R.string.share_note))
                    dialogData.putInt("state", STATE_SHARE_LINK)
                    messageCenter?.sendMessage(
                        "show_" + requireActivity().javaClass.name + "_dialog",
                        dialogData
                    )
                }
            } else if (binding.tvSubmit.text == resources.getString(R.string.mission_finished)) {
                val dialogData = Bundle()
                dialogData.putInt("state", STATE_FINISHED)
                messageCenter?.sendMessage("sign_up_mission_step", dialogData)
            }
        }
    }

    /**
     * Inflates through a cloned inflater wrapped in the AppCompat Light theme, so the layout is
     * styled by that theme rather than the activity's.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val builder = inflater.cloneInContext(
                ContextThemeWrapper(activity, com.facebook.R.style.Theme_AppCompat_Light)
        )
        return builder?.inflate(R.layout.p2g_26_sharing_links_mission, container, false)
    }

    /**
     * Repeats the onShow teardown so no receiver or countdown tick outlives the fragment.
     */
    override fun onDestroy() {
        dialogCenter?.unregister()
        missionCenter?.unregister()
        if (::runnable.isInitialized) {
            handler.removeCallbacks(runnable)
        }
        super.onDestroy()
    }

    /**
     * Order matters here: binding must exist before setupViews, the dialog receiver is registered
     * before any dialog request can be posted, and the first load comes last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = SharingLinksMissionBinding.bind(view)

        setupViews()

        // Send errors are only logged.
        messageCenter = MessageCenter2(activity) { errorCode ->
            DebugLogger.error(TAG, "messageCenter error: $errorCode")
        }

        // The channel name includes the activity's class name, matching the name used by onClick
        // and onPageSelected.
        dialogCenter = MessageCenter(activity) { result: Result ->
            onMessageCenterEvent(this@SharingLinksMissionFragment, result)
        }.also { it.register("show_" + requireActivity().javaClass.name + "_dialog") }

        // The mission detail loads once here, and again on each "retrieve_mission_detail" event.
        missionCenter = MessageCenter(activity) {

            // A successful event forces a fresh load; an unsuccessful one reloads only when no
            // detail is cached, otherwise it replays the cached detail without a network call.
            if (it.isSuccess) {
                loadMissionDetail()
            } else {
                if (TextUtils.isEmpty(gameName)) {
                    loadMissionDetail()
                } else {
                    val dialogData = Bundle()
                    dialogData.putString("coinType", coinType)
                    dialogData.putString("startDate", startDate)
                    dialogData.putString("endDate", endDate)
                    dialogData.putString("ruleDesc", ruleDesc)
                    dialogData.putString("rank", rank)
                    dialogData.putString("gameIcon", gameIcon)
                    dialogData.putString("bonusDistribution", bonusDistribution)
                    dialogData.putString("gameName", gameName)
                    dialogData.putString("gameDesc", gameDesc)
                    dialogData.putString("dlUrl", dlUrl)
                    dialogData.putInt("coin", coin)
                    dialogData.putInt("sharePeople", sharePeople)
                    dialogData.putStringArrayList("images", picUrls)
                    dialogData.putIntegerArrayList("orientations", orientations)
                    dialogData.putStringArrayList("coinDates", coinDates)
                    dialogData.putStringArrayList("coinTypes", coinTypes)
                    dialogData.putStringArrayList("coins", coins)
                    messageCenter?.sendMessage("mission_detail_callback", dialogData)
                }
            }
        }.also { it.register("retrieve_mission_detail") }
        loadMissionDetail()
    }
}
