/*
 * Shows a mission's images and sharing state, driven by broadcasts that MessageCenter
 * subscriptions receive after onViewCreated registers them. A mission-detail message replaces the
 * image URLs and orientations and refreshes the list. It also prefetches every image into Fresco's
 * disk cache, and ImageLoadSubscriber counts the outcomes so that a low-storage dialog can be
 * requested once all prefetches finish. A selection message rebuilds selectedImages from the
 * adapter's selected indexes. A step message updates the hint text and, in the share-link state,
 * shows the download link and hands the selection to SharingImageHelper.
 */
package tw.com.BelteTia.Fragments.SharingLinks

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest
import com.dalvevio.solvalix.R
import com.dalvevio.solvalix.test.SharingImagesWallActivity
import com.dalvevio.solvalix.test.databinding.PlaceholderBinding
import kotlin.properties.Delegates
import tw.com.BelteTia.Adapters.SharingLinkMissionDetailAdapter
import tw.com.BelteTia.CustomSDK.Display.ImageSaver
import tw.com.BelteTia.CustomSDK.DebugLog
import tw.com.BelteTia.Fragments.SharingLinksMissionFragment
import tw.com.BelteTia.Interfaces.P2G_Interface
import tw.com.solvalix.messagescenter.MessageCenter
import tw.com.solvalix.messagescenter.MessageCenter2

class SharingLinksMissionDetailFragment : Fragment(), View.OnClickListener {
    private var p2gInterface: P2G_Interface? = null
    private var messageCenter: MessageCenter2? = null
    private var signUp_subscription: MessageCenter? = null
    private var updateImages_subscription: MessageCenter? = null
    private var missionDetail_subscription: MessageCenter? = null
    private var helper: SharingImageHelper? = null
    private val remindImagesCount = 5
    /**
     * Values copied out of allImageUrls. They are shared when the step reaches the share-link
     * state and are also passed to the image wall activity.
     */
    private var selectedImages: MutableList<String?> = ArrayList()
    /**
     * The adapter receives this list object in setupViews, so the list is cleared and refilled in
     * place rather than reassigned.
     */
    private var allImageUrls: MutableList<String?> = ArrayList()
    private var selectedIndexes: MutableList<Int?> = ArrayList()
    private var orientations = ArrayList<Int>()
    /**
     * One subscriber is shared by every prefetch, so mSuccessful and mFailed accumulate across all
     * URLs.
     */
    private val loadSubscriber: ImageLoadSubscriber = ImageLoadSubscriber()
    /**
     * Handler() binds to the current thread's Looper, so posts run on the thread that constructed
     * the fragment.
     */
    private var handler: Handler? = Handler()
    private var text: String? = ""
    /**
     * Int.MIN_VALUE means no event status has been read yet, or the host returned null.
     */
    private var eventStatus = Int.MIN_VALUE
    /**
     * The completion check lives only in this counter's observer, so it runs when the last
     * prefetch to finish is a failure. For example, with 10 URLs and 8 successes, the 2nd failure
     * makes the sum 10, and ImageSaver is then asked about space for 2f * 2.
     */
    private var mFailed: Int by Delegates.observable(0) { property, oldValue, newValue ->
        DebugLog.warning(logTag, "fresco mFailed:$oldValue -> $newValue")
        // Warn about low storage once every image has finished loading
        if (mFailed + mSuccessful == allImageUrls.size && !ImageSaver.hasFreeSpace(activity, 2f * mFailed)) {
            val bundle = Bundle()
            bundle.putInt("type", SharingLinksMissionFragment.MSG_TYPE_ERROR)
            bundle.putString("error", getString(R.string.memory_leak))
            if (messageCenter != null) {
                // The dialog key is built from the host activity's class name, so only a receiver
                // registered under that exact key sees the request.
                messageCenter!!.sendMessage("show_" + requireActivity().javaClass.name + "_dialog", bundle)
            }
        }
    }
    private var mSuccessful: Int by Delegates.observable(0) { property, oldValue, newValue -> DebugLog.info(logTag, "fresco mSuccessful:$oldValue -> $newValue") }
    private var textLines: Int by Delegates.observable(0) { p, oldValue, newValue ->
        DebugLog.debug(logTag, "observable new $newValue, isEmpty ${binding.linkList.childCount == 0}")
    }
    /**
     * The runnable reads text when it runs, not when it is posted, so queued posts all show the
     * newest state string.
     */
    private val refreshRunnable: Runnable = Runnable {
        binding.textHint.text = text
    }
    private lateinit var binding: PlaceholderBinding

    override fun onClick(v: View) {
        when (v.id) {
            // The save-all button downloads every known URL, skipping null entries.
            binding.saveAllBtn.id -> {
                helper?.downloadImages(allImageUrls.filterNotNull())
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_sharing_links_mission_detail, container, false)
    }

    override fun onDestroy() {
        if (signUp_subscription != null) {
            signUp_subscription!!.unregister()
        }
        if (updateImages_subscription != null) {
            updateImages_subscription!!.unregister()
        }
        if (missionDetail_subscription != null) {
            missionDetail_subscription!!.unregister()
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = PlaceholderBinding.bind(view)
        messageCenter = MessageCenter2(activity) { code -> DebugLog.error(logTag, "messageCenter error: $code") }
        // The host activity must implement P2G_Interface, otherwise this cast throws.
        p2gInterface = activity as P2G_Interface
        eventStatus = p2gInterface?.getEventStatus() ?: Int.MIN_VALUE
        helper = SharingImageHelper(requireActivity())
        // Unregistering first stops a recreated view from leaving an older subscription attached,
        // since the subscriptions are released only in onDestroy.
        signUp_subscription?.unregister()
        signUp_subscription = MessageCenter(activity) {
            val step = it.extras
            // Maps the state to hint text. For STATE_WAITING with d=2, h=3 and m=5 it builds "2",
            // then the day_space string, then "3:05".
            text = when (step.getInt("state")) {
                SharingLinksMissionFragment.STATE_IDLE -> getString(R.string.mission_preparing)
                SharingLinksMissionFragment.STATE_FINISHED -> getString(R.string.mission_finished)
                SharingLinksMissionFragment.STATE_WAITING -> step.getInt("d").toString() + getString(R.string.day_space) + String.format("%d:%02d", step.getInt("h"), step.getInt("m"))
                else -> getString(R.string.share_note)
            }
            handler?.post(refreshRunnable)
            if (step.getInt("state") == SharingLinksMissionFragment.STATE_SHARE_LINK) {
                val link = TextView(activity)
                link.text = step.getString("dlUrl")
                // The list is cleared first so that repeated share-link messages leave exactly one
                // link view.
                binding.linkList.removeAllViews()
                binding.linkList.addView(link)
                helper?.shareImages(selectedImages.filterNotNull())
            }
        }
        signUp_subscription!!.register("sign_up_mission_step")
        updateImages_subscription?.unregister()
        updateImages_subscription = MessageCenter(activity) {
            selectedImages.clear()
            // These indexes point into allImageUrls, so they only match while the adapter shows
            // that same list.
            for (index in SharingLinkMissionDetailAdapter.selectedItems) {
                selectedImages.add(allImageUrls[index])
            }
        }
        updateImages_subscription!!.register("update_selected_images")
        missionDetail_subscription?.unregister()
        missionDetail_subscription = MessageCenter(activity) {
            allImageUrls.clear()
            // Both array extras are required, because !! throws when either is absent.
            allImageUrls.addAll(it.extras.getStringArrayList("images")!!)
            orientations = it.extras.getIntegerArrayList("orientations")!!
            // The adapter holds allImageUrls itself, so notifying it is enough to show the new
            // URLs.
            binding.imageList.adapter?.notifyDataSetChanged()
            for (url in allImageUrls) {
                // CallerThreadExecutor runs the subscriber callbacks on whichever thread completes
                // each disk prefetch.
                Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(url), null).subscribe(loadSubscriber, CallerThreadExecutor.getInstance())
            }
        }
        missionDetail_subscription!!.register("mission_detail_callback")
        setupViews()
    }

    private fun setupViews() {
        binding.saveAllBtn.setOnClickListener(this)
        binding.imageList.layoutManager = LinearLayoutManager(requireContext())
        // Tapping an item opens the image wall at that position, with snapshots of the URL list
        // and the selection.
        binding.imageList.adapter = SharingLinkMissionDetailAdapter(allImageUrls) { position ->
            startActivity(Intent(activity, SharingImagesWallActivity::class.java)
                .putStringArrayListExtra("images", ArrayList(allImageUrls))
                .putIntegerArrayListExtra("orientations", orientations)
                .putStringArrayListExtra("selectedImages", ArrayList(selectedImages))
                .putExtra("pager", position)
                .putExtra("showFullImages", true))
        }
    }

    /**
     * Increments run under the fragment's monitor because callbacks can arrive on different
     * threads. Each increment triggers its counter's observer.
     */
    private inner class ImageLoadSubscriber : BaseDataSubscriber<Void>() {
        override fun onNewResultImpl(dataSource: DataSource<Void>) {
            synchronized(this@SharingLinksMissionDetailFragment) { mSuccessful++ }
        }

        override fun onFailureImpl(dataSource: DataSource<Void>) {
            synchronized(this@SharingLinksMissionDetailFragment) { mFailed++ }
        }
    }

    companion object {
        private val logTag = "SharingLinksMissionDetail"
    }
}
