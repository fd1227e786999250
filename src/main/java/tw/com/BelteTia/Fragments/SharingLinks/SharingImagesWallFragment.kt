/*
 * Shows one image, named by the "url" argument, as a thumbnail whose aspect ratio follows the
 * bitmap. When Fresco's disk cache already holds the URL, the cached file is decoded on the main
 * thread; otherwise, or when that decode yields nothing, a spinner shows while
 * SharingImageHelper.loadBitmap downloads on its background thread, and the result returns to the
 * UI thread through runOnUiThread.
 */
package tw.com.BelteTia.Fragments.SharingLinks

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.facebook.drawee.backends.pipeline.Fresco
import com.dalvevio.solvalix.R
import com.dalvevio.solvalix.test.databinding.SharingImagesWallItemBinding
import tw.com.solvalix.messagescenter.DebugLogger

class SharingImagesWallFragment : Fragment() {

    /**
     * Set in onViewCreated before loadBitmap is called, so callbacks that reach showBitmapOnUi
     * find it initialised.
     */
    private lateinit var binding: SharingImagesWallItemBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sharing_images_wall_item, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = SharingImagesWallItemBinding.bind(view)

        val arg: Bundle? = this.arguments
        // A missing "url" argument is not handled and ends in an exception below.
        val url = arg?.getString("url")
        // A new helper, with its own MessageCenter2, is built for each view creation.
        val sharingImageHelper = SharingImageHelper(requireActivity())
        val uri = Uri.parse(url)
        val imagePipeline = Fresco.getImagePipeline()
        // The check returns a DataSource; if its lookup has not finished yet, hasResult is false
        // and the network path is taken even for a cached image.
        val _diskCached = imagePipeline.isInDiskCache(uri)
        if (_diskCached.hasResult()
            && (_diskCached.getResult() == java.lang.Boolean.TRUE
                )
            ) {
            val bitmap = sharingImageHelper.getBitmapFromCache(url!!)
            if (bitmap != null) {
                DebugLogger.info(TAG, "Display the cache file")
                // Height over width: a 600 px high, 800 px wide bitmap gives 0.75.
                binding.thumbnail.aspectRatio = bitmap.height.toFloat() / bitmap.width
                binding.thumbnail.setImageBitmap(bitmap)
            } else {
                DebugLogger.info(TAG, "Display the image directly")
                binding.progressBar.visibility = View.VISIBLE
                sharingImageHelper.loadBitmap(url, object : SharingImageHelper.ImageLoadCallback {
                    override fun onImageReady(bitmap: Bitmap) {
                        // The callback arrives on the helper's thread; if the fragment is no
                        // longer attached, activity is null and the bitmap is dropped.
                        activity?.runOnUiThread {
                            showBitmapOnUi(this@SharingImagesWallFragment, bitmap)
                        }
                    }

                    override fun onImageError(e: Exception?) {
                        // On failure only the spinner is hidden; the thumbnail stays empty and
                        // nothing is retried.
                        e?.printStackTrace()
                        activity?.runOnUiThread {
                            binding.progressBar.visibility = View.GONE
                        }
                    }
                })
            }
        } else {
            DebugLogger.info(TAG, "Display the image directly")
            binding.progressBar.visibility = View.VISIBLE
            sharingImageHelper.loadBitmap(url!!, object : SharingImageHelper.ImageLoadCallback {
                override fun onImageReady(bitmap: Bitmap) {
                    activity?.runOnUiThread {
                        showBitmapOnUi(this@SharingImagesWallFragment, bitmap)
                    }
                }

                override fun onImageError(e: Exception?) {
                    e?.printStackTrace()
                    activity?.runOnUiThread {
                        binding.progressBar.visibility = View.GONE
                    }
                }
            })
        }
    }

    private fun showBitmapOnUi(fragment: SharingImagesWallFragment, bitmap: Bitmap) {
        val binding: SharingImagesWallItemBinding = fragment.binding

        binding.progressBar.visibility = View.GONE
        binding.thumbnail.aspectRatio = bitmap.height.toFloat() / bitmap.width
        binding.thumbnail.setImageBitmap(bitmap)
    }

    companion object {
        private const val TAG: String = "Frag_sharing_images_wall"
    }
}
