/*
 * Binds a list of string-keyed maps to rows built from adapter_exchange_detail, reusing inflated
 * rows through a view holder stored in each row's tag. Each row reads the keys "icon", "title",
 * "pay", "char" and "type" and sets or clears the matching child view. getItem gives null and
 * getItemId gives 0, so row data is reachable only through the list passed to the constructor.
 */
package tw.com.BelteTia.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvevio.solvalix.R;

import java.util.HashMap;
import java.util.List;

public class ExchangeDetailAdapter extends BaseAdapter {

    /**
     * Held by reference, so changes to the caller's list show up after notifyDataSetChanged
     * without a new adapter.
     */
    private List<HashMap<String, Object>> items;
    private Context ctx;

    public ExchangeDetailAdapter(Context ctx, List<HashMap<String, Object>> entires) {
        items = entires;
        this.ctx = ctx;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ExchangeDetailViewHolder holder;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_exchange_detail, parent, false);
            holder = new ExchangeDetailViewHolder();
            holder.icon = (SimpleDraweeView) view.findViewById(R.id.exchange_item_icon);
            // An aspect ratio of 1.0 keeps the drawee square whatever the layout width.
            holder.icon.setAspectRatio(1.0f);
            holder.charIcon = (ImageView) view.findViewById(R.id.exchange_item_char);
            holder.payTypeIcon = (ImageView) view.findViewById(R.id.exchange_item_pay_type);
            holder.titleView = (TextView) view.findViewById(R.id.exchange_item_title);
            holder.payView = (TextView) view.findViewById(R.id.exchange_item_pay);

            view.setTag(holder);
        } else {
            holder = (ExchangeDetailViewHolder) view.getTag();
        }

        HashMap<String, Object> item = items.get(position);

        if (item.containsKey("icon")) {
            // The value is turned into a string with toString() and loaded as an image URI; the
            // null branch below clears a recycled row's previous image.
            holder.icon.setImageURI(item.get("icon").toString());
        } else {
            holder.icon.setImageURI((String) null);
        }

        // A missing "char" or an unknown char value clears the marker. A missing icon,
        // title, pay or type clears what the recycled row showed before.
        if (item.containsKey("char")) {
            // "hot" shows the red marker and "new" the green one; matching is exact and
            // case-sensitive.
            if (item.get("char").toString().equals("hot")) {
                holder.charIcon.setImageResource(R.drawable.exchange_char_red);
            } else if (item.get("char").toString().equals("new")) {
                holder.charIcon.setImageResource(R.drawable.exchange_char_green);
            } else {
                holder.charIcon.setImageResource(android.R.color.transparent);
            }
        } else {
            holder.charIcon.setImageResource(android.R.color.transparent);
        }

        if (item.containsKey("title")) {
            holder.titleView.setText(item.get("title").toString());
        } else {
            holder.titleView.setText("");
        }

        if (item.containsKey("pay")) {
            String payValue = item.get("pay").toString();
            holder.payView.setText(payValue);
        } else {
            holder.payView.setText("");
        }

        if (item.containsKey("type")) {
            // "m" selects the mpoint icon and "b" the bpoint icon.
            if (item.get("type").toString().equals("m")) {
                holder.payTypeIcon.setImageResource(R.drawable.mpoint);
            } else if (item.get("type").toString().equals("b")) {
                holder.payTypeIcon.setImageResource(R.drawable.bpoint);
            }
        } else {
            holder.payTypeIcon.setImageResource(android.R.color.transparent);
        }

        return view;
    }

    /**
     * Caches the five child views on first inflation so findViewById runs only once per row.
     */
    class ExchangeDetailViewHolder {
        SimpleDraweeView icon;
        ImageView charIcon;
        ImageView payTypeIcon;
        TextView titleView;
        TextView payView;
    }
}
