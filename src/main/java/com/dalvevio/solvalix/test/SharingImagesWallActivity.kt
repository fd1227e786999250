/*
 * Shows a set of image paths in a swipeable pager, with a page counter, a selection badge and
 * buttons to download or share. The page picks are held as indexes in the shared
 * SharingLinkMissionDetailAdapter.selectedItems list and mirrored here as paths in selectedImages,
 * which SharingImageHelper receives. Progress and error dialogs are driven by messages on the
 * "show_<class name>_dialog" channel, which this activity also posts to itself. onCreate runs
 * setupViewPager before building the helpers and receiver. onResume sets the selector tag that
 * clicks read. onDestroy reports the final selection through MessageCenter2.
 */
package com.dalvevio.solvalix.test

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.dalvevio.solvalix.R
import com.dalvevio.solvalix.test.databinding.SharingImagesWallBinding
import tw.com.BelteTia.Adapters.SharingImagesPagerAdapter
import tw.com.BelteTia.Adapters.SharingLinkMissionDetailAdapter
import tw.com.BelteTia.CustomSDK.DebugLog
import tw.com.BelteTia.CustomSDK.DownloadProgressDialog
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper
import tw.com.BelteTia.Fragments.SharingLinks.SharingImageHelper
import tw.com.BelteTia.Fragments.SharingLinksMissionFragment
import tw.com.solvalix.messagescenter.MessageCenter
import tw.com.solvalix.messagescenter.MessageCenter2
import tw.com.solvalix.messagescenter.Result

class SharingImagesWallActivity : FragmentActivity(), View.OnClickListener {
    private var sharingLinks: SharingImageHelper? = null
    private var messageReceiver: MessageCenter? = null
    private var messageSender: MessageCenter2? = null
    private var progressDialog: DownloadProgressDialog? = null
    private var myVariants: MaterialDialogWrapper? = null
    private val logTag = "SharingImagesWallActivity"
    private lateinit var binding: SharingImagesWallBinding
    private var title = ""
    /**
     * Stays -1 until an MSG_TYPE_INIT message supplies "MAX"; progress messages are ignored while
     * it is -1.
     */
    private var maxImages = -1
    private var selectedImages = ArrayList<String>()
    private var images = ArrayList<String>()
    private var startPosition = 0
    /**
     * Index of the last page shown, so the counter's total is lastIndex + 1.
     */
    private var lastIndex = -1
    private var orientations = ArrayList<Int>()
    private fun setupViewPager(isSingleMode: Boolean) {
        // In multi mode the pager is capped at SharingImageHelper.getMaxRetryCount() pages, while
        // single mode shows every image. For example, with 5 images in single mode lastIndex ends
        // as 4 and the counter reads up to "5/5".
        lastIndex = if (isSingleMode) images.size else if (images.size > SharingImageHelper.getMaxRetryCount()) SharingImageHelper.getMaxRetryCount() else images.size
        // Turns the page count into an index. With an empty image list it becomes -1, both loops
        // below run zero times, and the counter reads "1/0".
        lastIndex -= 1
        val pageImages = ArrayList<String>()
        for (i in 0..lastIndex) {
            pageImages.add(images[i])
        }
        // Multi mode appends the shown pages to the list that already came in through the
        // "selectedImages" extra.
        if (!isSingleMode) {
            for (i in 0..lastIndex) {
                selectedImages.add(images[i])
            }
        }
        val mAdapter = SharingImagesPagerAdapter(
            supportFragmentManager,
            pageImages
        )
        binding.vpContent.adapter = mAdapter
        // The start page is set before the listener is attached, so onPageSelected does not fire
        // for it; the counter is filled in by hand below.
        binding.vpContent.currentItem = startPosition
        binding.vpContent.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
            override fun onPageSelected(i: Int) {
                binding.tvPages.text = String.format("%d/%d", i + 1, lastIndex + 1)
                updateSelector(i)
            }

            override fun onPageScrollStateChanged(i: Int) {}
        })
        val currentItem = binding.vpContent.currentItem
        binding.tvPages.text = String.format("%d/%d", currentItem + 1, lastIndex + 1)
        binding.ivShareImage.setOnClickListener(this)
        binding.ivDownloadImage.setOnClickListener(this)
        binding.btSelector.setOnClickListener(this)
        // Both dialogs are created only here, so the receiver built later in onCreate finds them
        // non-null.
        myVariants = MaterialDialogWrapper(this)
        progressDialog = DownloadProgressDialog(this)
    }

    /**
     * Returns the 1-based place of index in the selection order, or 0 when it is absent.
     */
    private fun getThumbOrdinal(selectedItems: ArrayList<Int>, index: Int): Int {
        return selectedItems.indexOf(index) + 1
    }

    /**
     * The ordinal argument is really a page index and is turned into a selection place. For
     * example, with selectedItems [3, 0] and index 0, the place is 2 and drawable "red2" is
     * loaded.
     */
    private fun setThumbDrawable(imageView: ImageView?, ordinal: Int?) {
        if (imageView == null) return
        val bd = imageView.drawable
        // Detaches the old drawable's callback so it no longer holds the view after it is
        // replaced.
        if (bd != null) bd.callback = null
        imageView.setImageDrawable(null)

        // Numbered badge for the selection order, or the empty selector when not selected
        val thumbId = if (ordinal == null) R.drawable.selector_white else resources.getIdentifier(
            "red" + getThumbOrdinal(SharingLinkMissionDetailAdapter.selectedItems, ordinal),
            "drawable",
            packageName
        )
        imageView.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                thumbId
            )
        )
    }

    /**
     * Shows the badge or the empty selector for the page. It also stores the page index in the
     * button's tag, which onClick relies on.
     */
    private fun updateSelector(position: Int) {
        DebugLog.debug(
            logTag,
            "updateSelector index " + position + " Thumbs " + getThumbOrdinal(
                SharingLinkMissionDetailAdapter.selectedItems,
                position
            )
        )
        if (SharingLinkMissionDetailAdapter.selectedItems.contains(position)) {
            setThumbDrawable(binding.btSelector, position)
        } else {
            setThumbDrawable(binding.btSelector, null)
        }
        binding.btSelector.tag = position
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == binding.btSelector.id) {
            // The cast assumes updateSelector has already tagged the button; onResume and page
            // changes take care of that.
            val index = v.tag as Int
            // 創建/移除已選取序列
            if (!SharingLinkMissionDetailAdapter.selectedItems.contains(index)) {
                SharingLinkMissionDetailAdapter.selectedItems.add(index)
                setThumbDrawable(binding.btSelector, index)
            } else {
                SharingLinkMissionDetailAdapter.selectedItems.remove(index)
                setThumbDrawable(binding.btSelector, null)
            }
            // Rebuilds the paths in selection order. Indexes [2, 0] give images[2] and then
            // images[0].
            selectedImages.clear()
            for (i in SharingLinkMissionDetailAdapter.selectedItems) {
                selectedImages.add(images[i])
            }
            if (messageSender != null) {
                // Posts the current page so the listener on "update_selected_images" can sync with
                // the changed shared selection.
                messageSender!!.sendMessage("update_selected_images", binding.vpContent.currentItem)
            }
        } else if (id == binding.ivDownloadImage.id) {
            // An empty selection is reported by posting an MSG_TYPE_ERROR bundle to this
            // activity's own dialog channel. The receiver in onCreate then shows it.
            if (selectedImages.size == 0) {
                val bundle = Bundle()
                bundle.putInt("type", SharingLinksMissionFragment.MSG_TYPE_ERROR)
                bundle.putString("error", getString(R.string.pick_out_images))
                if (messageSender != null) {
                    messageSender!!.sendMessage(
                        "show_" + SharingImagesWallActivity::class.java.name + "_dialog",
                        bundle
                    )
                }
                return
            }
            if (sharingLinks != null) sharingLinks!!.downloadImages(
                selectedImages
            )
        } else if (id == binding.ivShareImage.id) {
            if (sharingLinks != null) sharingLinks!!.shareImages(
                selectedImages
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SharingImagesWallBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val extras = intent.extras
        // The !! calls make "images", "orientations" and "selectedImages" required extras; if any
        // is missing, onCreate throws.
        images = extras!!.getStringArrayList("images")!!
        startPosition = extras.getInt("pager", 0)
        val isSingleMode = extras.getBoolean("showFullImages")
        orientations = extras.getIntegerArrayList("orientations")!!
        selectedImages = extras.getStringArrayList("selectedImages")!!
        // Must come before the receiver is set up, because it creates the dialogs that the
        // receiver uses.
        setupViewPager(isSingleMode)
        sharingLinks = SharingImageHelper(this)
        messageSender = MessageCenter2(this) { errorCode ->
            DebugLog.error(
                logTag,
                "messageCenter error: " + errorCode
            )
        }
        // Each message on the dialog channel carries a "type" that picks init, progress or error
        // handling.
        messageReceiver = MessageCenter(this) { result: Result ->
            val arguments = result.extras
            val type = arguments.getInt("type")
            if (type == SharingLinksMissionFragment.MSG_TYPE_INIT) {
                title = arguments.getString("title", "")
                maxImages = arguments.getInt("MAX", -1)
                // INIT only configures the progress dialog; it is first shown by a progress
                // message.
                progressDialog?.updateProgress(maxImages, 0)
                progressDialog?.setTitle(title)
                progressDialog?.setCancelable(false)
            } else if (type == SharingLinksMissionFragment.MSG_TYPE_PROGRESS) {
                val progress = arguments.getInt("progress", -1)
                if (maxImages != -1) {
                    progressDialog?.show()
                    progressDialog?.updateProgress(maxImages, progress)
                    // With MAX 3, progress 1 and 2 update the bar, and progress 3 swaps it for the
                    // download-finished dialog.
                    if (progress == maxImages) {
                        progressDialog?.dismiss()
                        myVariants?.setMessage(resources.getString(R.string.download_finished))
                            ?.setPositiveButton(
                                resources.getString(R.string.confirm_button)
                            ) { _: DialogInterface?, _: Int -> myVariants?.dismissDialog() }
                        myVariants?.reshowDialog()
                    }
                }
            } else if (type == SharingLinksMissionFragment.MSG_TYPE_ERROR) {
                // Any open progress dialog is closed before the error dialog replaces its content.
                progressDialog?.dismiss()
                myVariants?.setIcon(android.R.drawable.ic_dialog_alert)
                    ?.setTitle(resources.getString(R.string.dialog_title_hint))
                    ?.setMessage(arguments.getString("error"))
                    ?.setPositiveButton(
                        resources.getString(R.string.confirm_button)
                    ) { _: DialogInterface?, _: Int -> myVariants?.dismissDialog() }
                myVariants?.reshowDialog()
            }
        }
        // Registration comes last, after every handler dependency exists.
        messageReceiver!!.register("show_" + SharingImagesWallActivity::class.java.name + "_dialog")
    }

    override fun onDestroy() {
        // Syncs the paths with the shared index list one last time before the final update is
        // sent.
        selectedImages.clear()
        for (i in SharingLinkMissionDetailAdapter.selectedItems) {
            selectedImages.add(images[i])
        }
        if (messageSender != null) {
            messageSender!!.sendMessage("update_selected_images", binding.vpContent.currentItem)
        }
        // Unregistered before super.onDestroy so no dialog message reaches a destroyed activity.
        if (messageReceiver != null) messageReceiver!!.unregister()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back finishes the activity, and the key is still passed to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) finish()
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        // Refreshes the badge each time the activity returns, since the shared selection list
        // lives outside this activity.
        updateSelector(binding.vpContent.currentItem)
        super.onResume()
    }
}
