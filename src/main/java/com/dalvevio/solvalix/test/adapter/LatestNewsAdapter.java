/*
 * RecyclerView adapter that shows news items as cards with HTML text and a banner image; each item
 * is a LatestNewsData held in a Parcelable array. Binding hides the text or the image when its
 * value is empty. It forwards clicks and long clicks, with the item position, to the
 * ItemClickListener. joinContentIds builds a comma-separated string of the items' news ids.
 */
package com.dalvevio.solvalix.test.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.service.items.LatestNewsData;

import tw.com.BelteTia.Interfaces.ItemClickListener;

import utils.AppLogger;

public class LatestNewsAdapter extends RecyclerView.Adapter<LatestNewsAdapter.NewsViewHolder> {
    /**
     * Width-to-height ratio applied to every banner view, so a view 1024 px wide is 500 px tall.
     */
    public final float ITEM_ASPECT_RATIO = 2.048f;
    private Context context;
    /**
     * Every element is cast to LatestNewsData when read, so the array must hold only that type. A
     * null array counts as zero items.
     */
    private Parcelable[] items;
    private ItemClickListener listener;

    public LatestNewsAdapter(Context context,  Parcelable[] items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Appends each id followed by a comma, then drops the final comma: ids 5 and 7 give "5,7".
     * Returns null, not an empty string, when there are no items.
     */
    public String joinContentIds() {
        int length = getItemCount();
        if(length != 0) {
            String result = "";
            for(int i = 0; i < length; i++) {
                LatestNewsData contentData = (LatestNewsData) items[i];
                result += contentData.getNewsId() + ",";
            }
            return result.substring(0, result.length() - 1);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(LatestNewsAdapter.NewsViewHolder holder, final int position) {
        try{
            // Positions past the end of the array bind nothing. Any exception during binding is
            // logged instead of thrown.
            if (items != null && items.length > position) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position captured at bind time; it is not read again at
                        // click time.
                        listener.onItemClick(v, position);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        listener.onItemLongClick(v, position);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });

                LatestNewsData item = (LatestNewsData) items[position];
                String content = item.getContent();
                String imageUrl = item.getBanner();

                AppLogger.logError("content > " + content);
                AppLogger.logError("image > " + imageUrl);

                if (!TextUtils.isEmpty(content)) {
                    holder.contentView.setVisibility(View.VISIBLE);
                    // Decoded twice. The first pass turns escaped entities into markup text, and
                    // the second renders that markup as styled text with links.
                    holder.contentView.setText(Html.fromHtml(Html.fromHtml(content).toString()));
                } else {
                    holder.contentView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(imageUrl)) {
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageView.setImageURI(imageUrl);
                } else {
                    holder.imageView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            AppLogger.logError("LatestNewsRVAdapter");
            AppLogger.printException(e);
        }
    }

    @Override
    public LatestNewsAdapter.NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate a new card view
        View cardView = LayoutInflater.from(context).inflate(R.layout.rv_latest_news, parent, false);
        return new LatestNewsAdapter.NewsViewHolder(cardView);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length;
    }

    class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView contentView;
        SimpleDraweeView imageView;

        NewsViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_content);
            // Makes links in the rendered HTML respond to taps.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            imageView = itemView.findViewById(R.id.sdv_pic);
            imageView.setAspectRatio(ITEM_ASPECT_RATIO);
        }
    }
}
