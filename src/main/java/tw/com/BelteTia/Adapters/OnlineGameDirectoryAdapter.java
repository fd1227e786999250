/*
 * Fills a list of online games from string-keyed maps, each row holding a MissionItem widget that
 * is reset and then given a title, an icon and an icon type. Tapping the widget's button passes
 * the row's position to the ProgressListener given at construction. Inflated rows are recycled
 * through a view holder stored in each row's tag.
 */
package tw.com.BelteTia.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvevio.solvalix.R;

import java.util.HashMap;
import java.util.List;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.ImageManager;
import tw.com.BelteTia.CustomSDK.MissionItem;
import tw.com.BelteTia.Interfaces.ProgressListener;

public class OnlineGameDirectoryAdapter extends BaseAdapter {

    private ImageManager imageLoader;
    private List<HashMap<String, Object>> items;
    private Context context;
    /**
     * May be null; taps are then ignored.
     */
    private ProgressListener clickListener;

    public OnlineGameDirectoryAdapter(Context ctx, List<HashMap<String, Object>> entries, ProgressListener listener) {
        context = ctx;
        items = entries;
        imageLoader = ImageManager.getInstance();
        this.clickListener = listener;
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
     * Caches the MissionItem so a recycled row skips findViewById.
     */
    static class OnlineGameViewHolder {
        MissionItem missionItem;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        OnlineGameViewHolder holder;
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.entry_directory_for_onlinegame, parent, false);
            holder = new OnlineGameViewHolder();
            holder.missionItem = (MissionItem) view.findViewById(R.id.mi_item);
            view.setTag(holder);
            DebugLog.verbose("Adapter", "New View");
        } else {
            holder = (OnlineGameViewHolder) view.getTag();
            DebugLog.verbose("Adapter", "Recycled View");
        }

        // A null list or a position at or past the list size returns the row without binding any
        // data.
        if ((items == null) || (position + 1 > items.size()))
            return view;

        final HashMap<String, Object> item = items.get(position);
        // reset() runs before any value is set, so every bind starts from the widget's reset state
        // whatever the recycled row showed.
        holder.missionItem.reset();

        // Rows with neither name key get no title, icon, type or new click listener. SmallGameName
        // wins when both keys are present.
        if (item.containsKey("SmallGameName") || item.containsKey("GameName")) {
            if (item.containsKey("SmallGameName")) {
                holder.missionItem.setTitle(item.get("SmallGameName").toString());
            }
            else {
                holder.missionItem.setTitle(item.get("GameName").toString());
            }

            if (item.containsKey("SmallGameIcon") || item.containsKey("GameIcon")) {

                // SmallGameIcon is preferred over GameIcon, the same order as the title.
                if(item.containsKey("SmallGameIcon")) {
                    imageLoader.showImage(item.get("SmallGameIcon").toString(), holder.missionItem.getIconView());
                }
                else {
                    imageLoader.showImage(item.get("GameIcon").toString(), holder.missionItem.getIconView());
                }
            }

            if (item.containsKey("IconStatus")) {
                // Status "0" maps to icon type 0, "1" to 2, "2" to 1, and any other string to 0;
                // for example "1" calls setIconType(2).
                String iconStatus = item.get("IconStatus").toString();
                if (iconStatus.equals("0"))
                    holder.missionItem.setIconType(0);
                else if (iconStatus.equals("1"))
                    holder.missionItem.setIconType(2);
                else if (iconStatus.equals("2"))
                    holder.missionItem.setIconType(1);
                else
                    holder.missionItem.setIconType(0);
            }

            // The listener is replaced on every bind and captures this row's position, so a
            // recycled button reports the row it now shows.
            holder.missionItem.getButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onProgress(position);
                    }
                }
            });
        }

        return view;
    }
}
