/*
 * Shows a dialog without a title that the user cannot cancel, holding a progress bar and a
 * "progress/max percent%" line. The views are looked up in onCreate, so updateProgress calls made
 * before the dialog is first shown skip the bar and text but still compute the percentage.
 */
package tw.com.BelteTia.CustomSDK

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import com.dalvevio.solvalix.R

class DownloadProgressDialog(context: Context?) : Dialog(context!!) {
    private var progressBar: ProgressBar? = null
    private var progressTextView: TextView? = null
    private var titleView: TextView? = null

    fun updateProgress(max: Int, progress: Int) {
        progressBar?.max = max
        progressBar?.progress = progress
        // Integer division truncates: progress 3 of max 8 gives 37.
        val percent = 100 * progress / max
        progressTextView?.text =
            java.lang.String.format("%d/%d  %d%s", progress, max, percent, "%")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.download_progress_dialog)
        setCancelable(false)
        progressBar = findViewById<View>(R.id.pb) as ProgressBar
        progressTextView = findViewById<View>(R.id.tv_progress) as TextView
        titleView = findViewById<View>(R.id.tv_title) as TextView
    }
}
