/*
 * Builds one fixed-size ImageView per URL in imageList, loads each image through ImageManager, and
 * passes taps and long presses to the ItemClickListener with the item's current adapter position.
 * A view's size is fixed once, in onCreateViewHolder, so imageDirection only shapes new views.
 * onBindViewHolder only swaps the image, the play overlay and the two listeners. The list is held
 * by reference, so the owner must notify the adapter after changing it.
 */
package tw.com.BelteTia.CustomSDK.RecyclerView;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tw.com.BelteTia.CustomSDK.ImageManager;
import tw.com.BelteTia.Interfaces.ItemClickListener;

/**
 * Row of image thumbnails from their URLs. imageDirection 1 makes landscape thumbnails, other
 * values portrait ones. With hasVideo the first image is the video's poster and shows a play mark.
 */
public class ImageItemAdapter extends RecyclerView.Adapter<ImageItemAdapter.ViewHolder> {

    private final Context context;
    private final List<String> imageList;
    private final int imageDirection;
    private final boolean hasVideo;
    private final ItemClickListener listener;

    public ImageItemAdapter(Context context, List<String> imageList, int imageDirection, boolean hasVideo, ItemClickListener listener) {
        this.context = context;
        this.imageList = imageList;
        this.imageDirection = imageDirection;
        this.hasVideo = hasVideo;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Converts 200 by 112 density-independent pixels to pixels. At a density of 2.0 that gives
        // 400 by 224, and the int cast truncates any fraction.
        float density = context.getResources().getDisplayMetrics().density;
        int longSide = (int) (200 * density);
        int shortSide = (int) (112 * density);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // imageDirection 1 gives a landscape view (width longSide, height shortSide). Any other
        // value swaps the two sides to give portrait.
        imageView.setLayoutParams(imageDirection == 1
                ? new RecyclerView.LayoutParams(longSide, shortSide)
                : new RecyclerView.LayoutParams(shortSide, longSide));
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        ImageView imageView = (ImageView) holder.itemView;
        ImageManager.getInstance().showImage(imageList.get(position), imageView);
        // View.setForeground exists only from API 23, so older devices show no play mark. The
        // foreground is set to null for every other position because a recycled view may still
        // carry the mark from position 0.
        if (Build.VERSION.SDK_INT >= 23)
            imageView.setForeground(hasVideo && position == 0 ? context.getDrawable(android.R.drawable.ic_media_play) : null);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not captured at bind time, so it
                // stays right after items move. During a layout change it can be
                // RecyclerView.NO_POSITION (-1), which reaches the listener unchanged.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(v, holder.getAdapterPosition());
                // Returning true consumes the long press, so no click fires when the finger lifts.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
