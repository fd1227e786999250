/*
 * Shows image thumbnails from a list of URI strings and reports a tap on a row to the caller's
 * onImageClick callback as that row's position.
 */
package tw.com.BelteTia.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalvevio.solvalix.test.databinding.SharingImagesWallItemBinding

class SharingLinkMissionDetailAdapter(private val images: List<String?>, private val onImageClick: (Int) -> Unit) : RecyclerView.Adapter<SharingLinkMissionDetailAdapter.ImageHolder>() {

    class ImageHolder(val binding: SharingImagesWallItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        return ImageHolder(SharingImagesWallItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        // The progress bar is hidden on every bind, so no row ever shows it.
        holder.binding.progressBar.visibility = View.GONE
        holder.binding.thumbnail.setImageURI(images[position])
        // The listener captures the position from this bind, so a tap reports the index into
        // images that the row was last bound with.
        holder.itemView.setOnClickListener { onImageClick(position) }
    }

    override fun getItemCount(): Int {
        return images.size
    }

    companion object {
        private const val TAG = "Adapter_SharingLinkMissionDetail"
        var selectedItems = ArrayList<Int>()

        private const val typeTitle = 1
        private const val typeData = 2
    }
}
