/*
 * Shows game categories from a list of string-keyed maps, each row giving "TypeName (GameCount)"
 * and an icon loaded from "TypeIcon" through the shared ImageManager. Inflated rows are recycled
 * through a view holder stored in the row's tag.
 */
package tw.com.BelteTia.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevio.solvalix.R;

import java.util.HashMap;
import java.util.List;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.ImageManager;

public class GameCategoryAdapter extends BaseAdapter {

    private ImageManager imageLoader;
    private List<HashMap<String, Object>> items;
    private Context context;

    public GameCategoryAdapter(Context ctx, List<HashMap<String, Object>> entries) {
        context = ctx;
        items = entries;
        imageLoader = ImageManager.getInstance();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Holds the two child views so a recycled row skips findViewById.
     */
    static class GameCategoryViewHolder {
        TextView description;
        ImageView icon;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        GameCategoryViewHolder holder;
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_game_center_category, parent, false);
            holder = new GameCategoryViewHolder();
            holder.description = (TextView) view.findViewById(R.id.CateDesc);
            holder.icon = (ImageView) view.findViewById(R.id.CateImg);
            view.setTag(holder);
            DebugLog.verbose("Adapter", "New View");
        } else {
            holder = (GameCategoryViewHolder) view.getTag();
            DebugLog.verbose("Adapter", "Recycled View");
        }

        // A null list or a position at or past the list size returns the row without binding any
        // data.
        if ((items == null) || (position + 1 > items.size()))
            return view;

        final HashMap<String, Object> item = items.get(position);

        // Both keys are needed; TypeName "Action" with GameCount 12 gives the text "Action (12)".
        if (item.containsKey("TypeName") && item.containsKey("GameCount")) {
            String desc = item.get("TypeName").toString() + " (" + item.get("GameCount").toString() + ")";
            holder.description.setText(desc);
        }

        if (item.containsKey("TypeIcon")) {
            // The icon value is passed as a string to showImage, which loads it into the row's
            // ImageView.
            imageLoader.showImage(item.get("TypeIcon").toString(), holder.icon);
        }

        return view;
    }
}
