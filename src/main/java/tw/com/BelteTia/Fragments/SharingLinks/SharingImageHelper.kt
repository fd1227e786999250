/*
 * Saves or shares images chosen by URL, preferring copies already in Fresco's main disk cache and
 * falling back to HTTP downloads, each written as a JPEG under the app's external Pictures
 * directory plus AppConfig.imageDirectory. The public methods only post work to a Handler on the
 * application's calculation thread, so fetching, decoding and writing happen there, one task at a
 * time in posting order. Outcomes go out as Bundles through MessageCenter2 under the key "show_"
 * plus the context's class name plus "_dialog", with a "type" field telling error, init and
 * progress apart. Sharing passes file Uris to ImageSaver.shareImages, and sharedImagePaths is
 * rebuilt on each share run.
 */
package tw.com.BelteTia.Fragments.SharingLinks

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import com.facebook.binaryresource.FileBinaryResource
import com.facebook.cache.common.CacheKey
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.request.ImageRequest
import com.dalvevio.solvalix.R
import com.dalvevio.solvalix.test.AppConfig
import com.dalvevio.solvalix.test.MyApplication
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import tw.com.BelteTia.CustomSDK.DebugLog
import tw.com.BelteTia.CustomSDK.Display.ImageSaver
import tw.com.BelteTia.Fragments.SharingLinksMissionFragment
import tw.com.solvalix.messagescenter.MessageCenter2
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

class SharingImageHelper(activity: Context) {

    private val context: Context
    /**
     * Requires MyApplication.instance and its calculationThread to exist when the helper is built,
     * or the !! throws; every posted task runs serially on that thread's looper.
     */
    private val handler: Handler
    /**
     * Only read and written inside tasks on the handler thread, and cleared at the start of each
     * share run.
     */
    private val sharedImagePaths: MutableList<String>
    private val messageCenter: MessageCenter2

    init {
        this.context = activity
        handler = Handler(MyApplication.instance!!.calculationThread!!.looper)
        sharedImagePaths = ArrayList()
        // Delivery failures are only logged with the request code.
        messageCenter = MessageCenter2(activity) { requestCode ->
            DebugLog.error(TAG, "messageCenter error: $requestCode")
        }
    }

    /**
     * Returns at once; results arrive only as MessageCenter2 messages.
     */
    fun downloadImages(selectedImages: List<String>) {
        handler.post { downloadAndSaveImages(selectedImages, this@SharingImageHelper) }
    }

    /**
     * The callback runs on the handler thread, not the caller's, so UI work inside it must switch
     * threads itself.
     */
    fun loadBitmap(url: String, callback: ImageLoadCallback) {
        handler.post { fetchBitmap(url, callback) }
    }

    /**
     * Shares the selection through ImageSaver once files exist; failures arrive as error messages.
     */
    fun shareImages(selectedImages: List<String>) {
        handler.post { prepareSharedImages(selectedImages, this@SharingImageHelper) }
    }

    /**
     * Returns the written JPEG, or null when the content length is not positive, the body does not
     * decode to a bitmap, or any step throws.
     */
    private fun downloadBitmap(url: String): File? {
        var resultFile: File? = null
        try {
            val externalDir =
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            val myDir = File(externalDir?.absolutePath + AppConfig.imageDirectory)
            if (!myDir.exists()) {
                myDir.mkdirs()
            }
            // instrument wraps the connection for Firebase Performance Monitoring; the returned
            // object is still cast to HttpURLConnection.
            val connection = FirebasePerfUrlConnection.instrument(URL(url).openConnection()) as HttpURLConnection
            connection.setDoInput(true)
            connection.setUseCaches(false)
            connection.setConnectTimeout(100000)
            connection.setRequestProperty("Connection", "keep-Alive")
            connection.setRequestMethod("GET")
            // getContentLength gives -1 when the length is unknown, so a response without a
            // Content-Length header is refused even if it holds an image.
            val len = connection.getContentLength()
            if (len <= 0) {
                DebugLog.error(TAG, "len == 0")
                return resultFile
            }
            val bitmap = try {
                // use closes the stream and finally disconnects even when decoding throws; the
                // outer catch then logs and null is returned.
                connection.getInputStream().use { input -> BitmapFactory.decodeStream(input) }
            } finally {
                connection.disconnect()
            }
            if (bitmap == null) {
                DebugLog.error(TAG, "decode failed")
                return resultFile
            }
            val imageFile = File(myDir, getShortName(url))
            FileOutputStream(imageFile).use { out ->
                // JPEG matches the .jpg name from getShortName.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }
            // Assigned only after the write completes, so a failed write returns null.
            resultFile = imageFile
        } catch (e: Exception) {
            DebugLog.error(TAG, "downloadBitmap error: $e")
        }
        return resultFile
    }

    /**
     * Unlike downloadBitmap this has no catch: a failed decode or write throws to the caller,
     * whose catch then treats the selection as having no usable cached copy.
     */
    private fun saveBitmapAsJpg(sourcePath: String, imageUrl: String): File {
        val externalDir =
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val myDir = File(externalDir?.absolutePath + AppConfig.imageDirectory)
        if (!myDir.exists()) {
            myDir.mkdirs()
        }
        val bitmap = BitmapFactory.decodeFile(sourcePath)
        val imageFile = File(myDir, getShortName(imageUrl))
        // Written every time, so an older file with the same short name (".../a/photo.png" and
        // ".../b/photo.gif" both resolve to photo.jpg) is replaced rather than returned.
        FileOutputStream(imageFile).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
        }
        return imageFile
    }

    /**
     * Runs on the caller's thread. An absent cache entry makes the cast throw, which is caught, so
     * null means either not cached or not decodable.
     */
    fun getBitmapFromCache(url: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val imageRequest = ImageRequest.fromUri(url)
            val cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest!!, null)
            val resource = ImagePipelineFactory.getInstance().mainFileCache.getResource(cacheKey)
            val filePath = (resource as FileBinaryResource).file.absolutePath
            bitmap = BitmapFactory.decodeFile(filePath)
        } catch (e: Exception) {
            DebugLog.error(TAG, "getBitmapFromCache error: $e")
        }
        return bitmap
    }

    /**
     * Keeps the last path segment up to its first dot and appends .jpg: ".../x/cat.photo.png"
     * gives "cat.jpg", while ".../img?id=5" has no dot and gives "img?id=5.jpg".
     */
    private fun getShortName(url: String): String {
        val urlArray = url.split("/").toTypedArray()
        val fileNameArray =
            urlArray[urlArray.size - 1].split(".").toTypedArray()
        return fileNameArray[0] + ".jpg"
    }

    /**
     * Asks the media scanner to index the file so gallery apps can list it; no completion callback
     * is given.
     */
    private fun scanFile(file: File) {
        MediaScannerConnection.scanFile(context, arrayOf(file.toString()), null, null)
    }

    /**
     * Implemented by callers of loadBitmap; both methods are called on the handler thread.
     */
    interface ImageLoadCallback {
        fun onImageReady(bitmap: Bitmap)
        fun onImageError(e: Exception?)
    }

    companion object {
        private const val TAG = "SharingImageHelper"
        private const val MAX_IMAGE_COUNT = 20
        private const val MAX_RETRY_COUNT = 3

        fun getMaxRetryCount(): Int {
            return MAX_RETRY_COUNT
        }

        /**
         * Cached copies are tried first. Checking free space and downloading happen only when some
         * selection had no cached copy that could be saved.
         */
        private fun prepareSharedImages(selectedImages: List<String>, helper: SharingImageHelper) {
            // An empty selection only reports the pick_out_images error; nothing is fetched.
            if (selectedImages.size == 0) {
                val bundle = Bundle()
                bundle.putInt("type", SharingLinksMissionFragment.MSG_TYPE_ERROR)
                bundle.putString("error", helper.context.getString(R.string.pick_out_images))
                helper.messageCenter.sendMessage("show_" + helper.context.javaClass
                    .name + "_dialog", bundle
                )
            } else {
                // The list is a field reused across runs, so earlier results must be dropped
                // first.
                helper.sharedImagePaths.clear()
                var filesystemPath: String
                for (imageUrl in selectedImages) {
                    try {
                        val imageRequest = ImageRequest.fromUri(imageUrl)
                        val cacheKey: CacheKey =
                            DefaultCacheKeyFactory.getInstance()
                                .getEncodedCacheKey(imageRequest!!, null)
                        val resource =
                            ImagePipelineFactory.getInstance().mainFileCache.getResource(cacheKey)
                        filesystemPath =
                            (resource as FileBinaryResource).file.absolutePath
                        // The returned file is ignored; the same directory and short name are
                        // rebuilt below, which name the file just written.
                        helper.saveBitmapAsJpg(filesystemPath, imageUrl)
                        val externalDir =
                            helper.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        val myDir = File(externalDir?.absolutePath + AppConfig.imageDirectory)
                        // Two selections sharing a short name write the same file, so this list
                        // can hold one path twice and the later image replaces the earlier.
                        val f = File(myDir, helper.getShortName(imageUrl))
                        filesystemPath = f.absolutePath
                        helper.sharedImagePaths.add(filesystemPath)
                    } catch (e: Exception) {
                        DebugLog.error(TAG, "shareImage error: $e")
                    }
                }
                // The cached copies are shared only when every selection had one; otherwise every
                // selection is downloaded below.
                if (helper.sharedImagePaths.size == selectedImages.size) {
                    val uriList = ArrayList<Uri>()
                    for (i in helper.sharedImagePaths.indices) {
                        val uri: Uri = Uri.fromFile(File(helper.sharedImagePaths[i]))
                        uriList.add(uri)
                    }
                    ImageSaver.shareImages(helper.context, ArrayList(uriList))
                } else {
                    // Two units for each selection without a cached copy: 5 such images give 10.0.
                    val leak =
                        !ImageSaver.hasFreeSpace(helper.context, (selectedImages.size - helper.sharedImagePaths.size) * 2.0f)
                    if (leak) {
                        val bundle = Bundle()
                        bundle.putInt("type", SharingLinksMissionFragment.MSG_TYPE_ERROR)
                        bundle.putString("error", helper.context.getString(R.string.memory_leak))
                        helper.messageCenter.sendMessage("show_" + helper.context.javaClass.name + "_dialog", bundle
                        )
                    } else {
                        helper.sharedImagePaths.clear()
                        for (i in selectedImages.indices) {
                            // Downloads run one after another on the handler thread; a null result
                            // only leaves that image out.
                            val f: File? = helper.downloadBitmap(selectedImages[i])
                            if (f != null) {
                                filesystemPath = f.absolutePath
                                helper.sharedImagePaths.add(filesystemPath)
                            }
                        }
                        // Only a total failure is reported; with partial success, say 3 of 5
                        // downloads, the 3 saved images are shared without an error.
                        if (helper.sharedImagePaths.size <= 0) {
                            val bundle = Bundle()
                            bundle.putInt("type", SharingLinksMissionFragment.MSG_TYPE_ERROR)
                            bundle.putString("error", "Failed to encode images.")
                            helper.messageCenter.sendMessage("show_" + helper.context.javaClass.name + "_dialog", bundle
                            )
                        } else {
                            ImageSaver.shareImages(helper.context, ArrayList(helper.sharedImagePaths.map { Uri.fromFile(File(it)) }))
                        }
                    }
                }
            }
        }

        /**
         * Sends the same GET as downloadBitmap but hands the bitmap to the callback instead of
         * writing a file, calling it from the handler thread.
         */
        private fun fetchBitmap(url: String, callback: ImageLoadCallback) {
            try {
                val connection = FirebasePerfUrlConnection.instrument(URL(url).openConnection()) as HttpURLConnection
                connection.setDoInput(true)
                connection.setUseCaches(false)
                connection.setConnectTimeout(100000)
                connection.setRequestProperty("Connection", "keep-Alive")
                connection.setRequestMethod("GET")
                val len = connection.getContentLength()
                if (len <= 0) {
                    DebugLog.error(TAG, "len == 0")
                    // A missing or unknown length is reported with a null exception.
                    callback.onImageError(null)
                    return
                }
                val bmp = try {
                    connection.getInputStream().use { input -> BitmapFactory.decodeStream(input) }
                } finally {
                    connection.disconnect()
                }
                // Exceptions thrown inside onImageReady are also caught below and reported through
                // onImageError.
                callback.onImageReady(bmp)
            } catch (e: Exception) {
                callback.onImageError(e)
            }
        }

        /**
         * Saves every selection to the images directory and scans it for the gallery, sending an
         * init message with MAX set to the selection count and then a progress message after each
         * saved image.
         */
        private fun downloadAndSaveImages(selectedImages: List<String>, helper: SharingImageHelper) {
            if (selectedImages.size == 0) {
                val bundle = Bundle()
                bundle.putInt("type", SharingLinksMissionFragment.MSG_TYPE_ERROR)
                bundle.putString("error", helper.context.getString(R.string.pick_out_images))
                helper.messageCenter.sendMessage("show_" + helper.context.javaClass.name + "_dialog", bundle)
            } else {
                val bundle = Bundle()
                bundle.putInt("type", SharingLinksMissionFragment.MSG_TYPE_INIT)
                bundle.putInt("MAX", selectedImages.size)
                bundle.putString("title", helper.context.resources.getString(R.string.image_downloading))
                helper.messageCenter.sendMessage("show_" + helper.context.javaClass.name + "_dialog", bundle)
                val externalDir =
                    helper.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                val myDir = File(externalDir?.absolutePath + AppConfig.imageDirectory)
                if (!myDir.exists()) {
                    myDir.mkdirs()
                }
                var progress = 0
                val cachedUrls = HashSet<String>()
                // One Bundle is reused for every progress message, only its "progress" value
                // changing between sends.
                val args = Bundle()
                args.putInt("type", SharingLinksMissionFragment.MSG_TYPE_PROGRESS)
                var filesystemPath: String
                for (imageUrl in selectedImages) {
                    try {
                        val imageRequest = ImageRequest.fromUri(imageUrl)
                        val cacheKey: CacheKey =
                            DefaultCacheKeyFactory.getInstance()
                                .getEncodedCacheKey(imageRequest!!, null)
                        val resource =
                            ImagePipelineFactory.getInstance().mainFileCache.getResource(cacheKey)
                        filesystemPath =
                            (resource as FileBinaryResource).file.absolutePath
                        val imageFile = helper.saveBitmapAsJpg(filesystemPath, imageUrl)
                        // Counts images saved from either source; it drives both the progress
                        // messages and the completion checks below.
                        progress += 1
                        cachedUrls.add(imageUrl)
                        args.putInt("progress", progress)
                        helper.messageCenter.sendMessage("show_" + helper.context.javaClass.name + "_dialog", args)
                        helper.scanFile(imageFile)
                    } catch (e: Exception) {
                        DebugLog.error(TAG, "downloadImage error: $e")
                    }
                }
                // When every image came from cache the run ends here; the last progress message,
                // equal to MAX, is the only sign of completion.
                if (progress >= selectedImages.size) {
                    return
                }
                val lowStorageSpace =
                    !ImageSaver.hasFreeSpace(helper.context, (selectedImages.size - progress) * 2.0f)
                if (lowStorageSpace) {
                    val errorBundle = Bundle()
                    errorBundle.putInt("type", SharingLinksMissionFragment.MSG_TYPE_ERROR)
                    errorBundle.putString("error", helper.context.getString(R.string.memory_leak))
                    helper.messageCenter.sendMessage("show_" + helper.context.javaClass.name + "_dialog", errorBundle
                    )
                } else {
                    // Skips URLs already saved from cache, so progress stays within MAX.
                    for (i in selectedImages.indices) {
                        if (selectedImages[i] in cachedUrls) {
                            continue
                        }
                        val f: File? = helper.downloadBitmap(selectedImages[i])
                        if (f != null) {
                            // Only successful downloads are scanned and counted; failures leave no
                            // message of their own.
                            helper.scanFile(f)
                            progress += 1
                            args.putInt("progress", progress)
                            helper.messageCenter.sendMessage("show_" + helper.context.javaClass.name + "_dialog", args)
                        }
                    }
                    // Any shortfall reports Download_Failed even though the rest were saved: 5
                    // selected, 2 cached and 2 of 3 downloads succeeding ends at 4 < 5.
                    if (progress < selectedImages.size) {
                        val errorBundle = Bundle()
                        errorBundle.putInt("type", SharingLinksMissionFragment.MSG_TYPE_ERROR)
                        errorBundle.putString("error", helper.context.getString(R.string.Download_Failed))
                        helper.messageCenter.sendMessage("show_" + helper.context.javaClass.name + "_dialog", errorBundle
                        )
                    }
                }
            }
        }
    }
}
