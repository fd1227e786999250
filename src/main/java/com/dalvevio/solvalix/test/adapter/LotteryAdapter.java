/*
 * ListView adapter for lottery entries that also runs the ticket logic behind each row's button.
 * Ticket state lives in PreferenceStore: remain_ticket is the shared balance, "lottery_id" plus an
 * id counts plays per lottery, and get_additional_ticket marks that the rewarded-video bonus was
 * taken. getView picks the button by comparing the current time with the item's start, end and
 * close times. Play clicks, rewarded-video results and the LotteryListener calls all read and
 * write those keys. AdManager supplies the rewarded video, and the context must be an Activity for
 * it to be shown.
 */
package com.dalvevio.solvalix.test.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.manager.AdManager;
import com.dalvevio.solvalix.test.manager.PreferenceStore;
import com.dalvevio.solvalix.test.manager.SysManager;
import com.dalvevio.solvalix.test.service.items.LotteryData;
import com.dalvevio.solvalix.test.utils.DateFormatter;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.List;

import utils.AppLogger;

public class LotteryAdapter extends BaseAdapter {
    private Context context;
    private List<LotteryData.LotteryItem> lotteries;
    private LotteryListener listener;

    public interface LotteryListener {
        /**
         * isFirst marks the first play on a lottery, and isLast marks a play that leaves 29
         * tickets. noIncrement marks the play that spends the final ticket. show carries
         * get_additional_ticket at play time and is true when called from a video reward.
         */
        void onLotteryPlay(String lotteryId, boolean isFirst, boolean isLast, boolean noIncrement, boolean show);
    }

    public LotteryAdapter(Context context, List<LotteryData.LotteryItem> lotteries, LotteryListener listener) {
        this.context = context;
        this.lotteries = lotteries;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if(lotteries != null) {
            return lotteries.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return lotteries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when none is recycled. Its holder is stored as the tag, so
        // recycled rows skip the view lookups.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_lottery, null);
            LotteryViewHolder viewHolder = new LotteryViewHolder();
            viewHolder.thumbnail = convertView.findViewById(R.id.ivThumb);
            viewHolder.totalView = convertView.findViewById(R.id.tvTotal);
            viewHolder.titleView = convertView.findViewById(R.id.tvLotteryTitle);
            viewHolder.divider = convertView.findViewById(R.id.v1);
            viewHolder.periodTitleView = convertView.findViewById(R.id.tvPeriodTitle);
            viewHolder.periodView = convertView.findViewById(R.id.tvPeriod);
            viewHolder.closeView = convertView.findViewById(R.id.tvClose);
            viewHolder.actionButton = convertView.findViewById(R.id.btn);
            convertView.setTag(viewHolder);
        }
        final LotteryData.LotteryItem item = lotteries.get(position);
        AppLogger.logApp(item.toString());

        LotteryViewHolder holder = (LotteryViewHolder) convertView.getTag();
        holder.thumbnail.setImageURI(Uri.parse(item.picUrl));
        holder.titleView.setText(item.title);

        holder.periodView.setText(DateFormatter.format(item.startTime) + "~" + DateFormatter.format(item.endTime));
        holder.closeView.setText(DateFormatter.format(item.closeTime));
        // Plays recorded so far for this lottery, or 0 if it was never played.
        int total = PreferenceStore.getDefaultStore(context).getInt("lottery_id" + item.lotteryId, 0);
        holder.totalView.setText(Html.fromHtml(context.getString(R.string.lottery_list_item_total, total)));
        long currentTime = System.currentTimeMillis();

        // The comparisons are strict, so at exactly startTime or exactly endTime the row falls
        // through to the winner branch.
        if(currentTime > item.startTime && currentTime < item.endTime) {
            holder.actionButton.setText(R.string.lottery_list_btn_play);
            // Play
            if(PreferenceStore.getDefaultStore(context).getInt("remain_ticket", 0) > 0) {
                // The balance is read again inside the click, because it can change after this row
                // was bound.
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(PreferenceStore.getDefaultStore(context).getInt("remain_ticket", 0) <= 0) {
                            return;
                        }
                        // Each play adds one to this lottery's count and takes one ticket from the
                        // shared balance; both are written back at once.
                        int value = PreferenceStore.getDefaultStore(context).getInt("lottery_id" + item.lotteryId, 0);
                        value++;
                        PreferenceStore.getDefaultStore(context).putInt("lottery_id" + item.lotteryId, value);
                        int remainTicket = PreferenceStore.getDefaultStore(context).getInt("remain_ticket", 0);
                        remainTicket -= 1;
                        PreferenceStore.getDefaultStore(context).putInt("remain_ticket", remainTicket);
                        boolean add30 = PreferenceStore.getDefaultStore(context).getBoolean("get_additional_ticket", false);

                        // Example: with 1 ticket left, the click leaves 0 and calls
                        // onLotteryPlay(id, false, false, true, add30). It then starts loading a
                        // rewarded video for the bonus offer.
                        if(remainTicket == 0) {
                            // last Ticket
                            AppLogger.logApp("last ticket");
                            listener.onLotteryPlay(item.lotteryId, false, false, true, add30);
                            AdManager.getInstance(context).loadRewardedVideo();
                        } else {
                            // last is true only when this play leaves exactly 29 tickets, as when
                            // a balance of 30 drops to 29. isFirst is true when this lottery's
                            // count has just become 1.
                            boolean last = (remainTicket == 29);
                            if (value == 1) {
                                listener.onLotteryPlay(item.lotteryId, true, last, false, add30);
                            } else {
                                listener.onLotteryPlay(item.lotteryId, false, last, false, add30);
                            }
                        }
                    }
                });
                holder.actionButton.setEnabled(true);
            } else { // remainTicket <= 0 need add to 30 tickets
                // The balance is 0 or below here. If the bonus was already taken, the play button
                // stays disabled; otherwise the row offers a rewarded video.
                boolean get30 = PreferenceStore.getDefaultStore(context).getBoolean("get_additional_ticket", false);
                if(get30) {
                    holder.actionButton.setText(R.string.lottery_list_btn_play);
                    holder.actionButton.setEnabled(false);
                } else {
                    // Loading here gives the video time to become ready before the user confirms
                    // the dialog.
                    if(!AdManager.getInstance(context).isRewardedVideoReady()) {
                        AdManager.getInstance(context).loadRewardedVideo();
                    }
                    holder.actionButton.setText(R.string.lottery_list_btn_get_additional_ticket);
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            new AlertDialog.Builder(context, R.style.MaterialThemeDialog)
                                    .setTitle(R.string.lottery_dlg_get_additional_msg)
                                    .setPositiveButton(R.string.lottery_dlg_get_additional_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();

                                            // The rewarded listener is replaced on every confirm,
                                            // so the reward goes to the lottery of the row
                                            // confirmed last.
                                            if(AdManager.getInstance(context).isRewardedVideoReady()) {
                                                AdManager.getInstance(context).setRewardedListener(new LevelPlayRewardedVideoManualListener() {
                                                    @Override
                                                    public void onAdClicked(Placement placement, AdInfo adInfo) {
                                                        AppLogger.logApp("onAdClicked");
                                                    }

                                                    @Override
                                                    public void onAdClosed(AdInfo adInfo) {
                                                        AppLogger.logApp("onAdClosed");
                                                    }

                                                    @Override
                                                    public void onAdLoadFailed(IronSourceError ironSourceError) {
                                                        AppLogger.logApp("onAdLoadFailed");
                                                    }

                                                    @Override
                                                    public void onAdOpened(AdInfo adInfo) {
                                                        AppLogger.logApp("onAdOpened");
                                                    }

                                                    @Override
                                                    public void onAdReady(AdInfo adInfo) {
                                                        AppLogger.logApp("onAdReady");
                                                    }

                                                    @Override
                                                    public void onAdRewarded(Placement placement, AdInfo adInfo) {
                                                        AppLogger.logApp("onAdRewarded");
                                                        // The reward calls onLotteryPlay with show true,
                                                        // marks the bonus as taken and adds 30 to this
                                                        // lottery's play count. remain_ticket is not changed
                                                        // here.
                                                        listener.onLotteryPlay(item.lotteryId, false, false, false, true);
                                                        PreferenceStore.getDefaultStore(context).putBoolean("get_additional_ticket", true);
                                                        int value = PreferenceStore.getDefaultStore(context).getInt("lottery_id" + item.lotteryId, 0);
                                                        value+=30;
                                                        PreferenceStore.getDefaultStore(context).putInt("lottery_id" + item.lotteryId, value);
                                                    }

                                                    @Override
                                                    public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                                                        AppLogger.logApp("onAdShowFailed");
                                                        SysManager.showToast(context, false, context.getString(R.string.lottery_dlg_get_additional_no_ad_msg));
                                                    }
                                                });
                                                // The cast requires the adapter's context to be an
                                                // Activity; any other Context type throws
                                                // ClassCastException here.
                                                AdManager.getInstance(context).showRewardedVideo((Activity) context);
                                            } else {
                                                // When no video is ready, a load is started and a
                                                // toast reports that no ad is available. Confirming
                                                // again later can show the video once it has loaded.
                                                AdManager.getInstance(context).loadRewardedVideo();
                                                SysManager.showToast(context, false, context.getString(R.string.lottery_dlg_get_additional_no_ad_msg));
                                            }
                                        }
                                    }).setNegativeButton(R.string.lottery_dlg_get_additional_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create().show();
                        }
                    });
                    holder.actionButton.setEnabled(true);
                }
            }
        } else if(currentTime < item.startTime) {
            // Play Disable
            holder.actionButton.setText(R.string.lottery_list_btn_play_disable);
            // Before startTime, the button shows the disabled label and cannot be pressed.
            holder.actionButton.setEnabled(false);
        } else {
            // winner
            if(item.winners != null && item.winners.length != 0 && currentTime >= item.closeTime) {
                // After endTime, the winner button is enabled only when winners is non-empty and
                // closeTime has passed. Between endTime and closeTime it is shown but stays
                // disabled.
                holder.actionButton.setEnabled(true);
            } else {
                holder.actionButton.setEnabled(false);
            }
            holder.actionButton.setText(R.string.lottery_list_btn_winner);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SysManager.showToast(context, true, "show winner");
                    // Passes this lottery's title and winners array to the winner screen.
                    SysManager.startLocalLotteryWinnerActivity(context, item.title, item.winners);
                }
            });
        }

        return convertView;
    }

    /**
     * Holds the row's views, found once at inflation and reused through the row tag.
     */
    public class LotteryViewHolder {
        public SimpleDraweeView thumbnail;
        public TextView totalView;
        public TextView titleView;
        public View divider;
        public TextView periodTitleView;
        public TextView periodView;
        public TextView closeView;
        public Button actionButton;

    }
}
