/*
 * Builds one ImageView per GiftItem that keeps the image's aspect ratio. Each item's height is set
 * at bind time from its own data. Images load through ImageManager, and taps go to
 * OnItemClickListener with the holder's position at click time. The selected flag only changes
 * appearance through whatever state-dependent drawable the view ends up with.
 */
package tw.com.BelteTia.CustomSDK.RecyclerView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tw.com.BelteTia.CustomSDK.DataStructures.GiftItem;
import tw.com.BelteTia.CustomSDK.ImageManager;

/**
 * Row of product screenshots. Each GiftItem holds the image URL in title and the image height in
 * pixels in minValue; a selected item is drawn in the selected state when selectable is set.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final List<GiftItem> items;
    private final boolean selectable;
    private final OnItemClickListener listener;

    public ProductAdapter(Context context, List<GiftItem> items, boolean selectable, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.selectable = selectable;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // Adjusting view bounds with FIT_CENTER lets the WRAP_CONTENT width follow the image's
        // aspect ratio once the height is fixed. For example, a 300-pixel-high item is given a
        // width scaled from the image's proportions.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        GiftItem item = items.get(position);
        ImageView imageView = (ImageView) holder.itemView;
        // Layout params are replaced on every bind because heights differ per item, and a recycled
        // view would otherwise keep the previous item's height. A minValue of 0 or below falls
        // back to WRAP_CONTENT.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                item.minValue > 0 ? item.minValue : ViewGroup.LayoutParams.WRAP_CONTENT));
        // When selectable is false, every view is unselected whatever item.selected holds.
        imageView.setSelected(selectable && item.selected);
        ImageManager.getInstance().showImage(item.title, imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is taken at click time and can be NO_POSITION (-1) while a layout
                // change is running.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
