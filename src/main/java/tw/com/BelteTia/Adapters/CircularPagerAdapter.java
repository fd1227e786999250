/*
 * Fills a ViewPager with one full-size ImageView per PurchaseInfo entry, reading the shared list
 * by reference so getCount follows its current size. Entries whose isVisible() is true show a
 * bundled default ad bitmap chosen by pageType and get no click action. Other entries load the
 * image named by getTitle() through the shared ImageManager and get a tap handler that branches on
 * the entry's channel. GAME_CENTER taps may first ask a guest to log in, then open getSubtitle()
 * in a browser (sending a play log through sendGameLog) or in FullScreenActivity. GAME_GOODIES
 * taps hand a task to the host, or open getFooter() in FullScreenActivity or a browser.
 */
package tw.com.BelteTia.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.FullScreenActivity;
import com.dalvevio.solvalix.test.MainActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.MyCardApi.GameCenterApi;
import tw.com.BelteTia.CustomSDK.DataStructures.PurchaseInfo;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.ImageManager;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Fragments.GameCenter.GameCenterFragment;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;

public class CircularPagerAdapter extends PagerAdapter {

    /**
     * Cast to Context when the login dialog is built, so the object passed in must be a Context as
     * well as a MainView, or a guest tap throws ClassCastException.
     */
    private MainView host;
    private ImageManager imageLoader;
    private Context context;
    private List<PurchaseInfo> items;
    /**
     * Only GAME_GOODIES is tested; every other value falls back to the game center default ad
     * drawable.
     */
    private GameCenterFragment.ScreenType pageType;

    public CircularPagerAdapter(Context context,ViewPager vp, List<PurchaseInfo> items,MainView host,GameCenterFragment.ScreenType pageType) {
        this.host = host;
        this.imageLoader  = ImageManager.getInstance();
        this.context = context;
        this.items = items;
        this.pageType = pageType;
    }


    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View)object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the key object, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(View view, final int position) {

        // The title string, not getImageUrl(), is what showImage loads for this page.
        String img = items.get(position).getTitle();

        ImageView iv = new ImageView(view.getContext());
        iv.setScaleType(ImageView.ScaleType.FIT_XY);

        // A true flag selects the local default ad, and the image loader and click listener are
        // skipped entirely.
        if(items.get(position).isVisible()) {
            // Default ad image without click action
            if(pageType == GameCenterFragment.ScreenType.GAME_GOODIES)
                iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.gamegoodies_default_ad));
            else
                iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.gamecenter_default_ad));
        }
        else {
            imageLoader.showImage(img,iv);
            // The listener captures only the position and looks the entry up again at tap time, so
            // it acts on whatever the list holds at that index when tapped.
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    PurchaseInfo ipi = items.get(position);
                    if(ipi.getChannel() == PurchaseInfo.Channel.GAME_CENTER) {
                        // Only a ready entry tapped by a guest is stopped here. The dialog's
                        // confirm button passes US_Login_Account to the host, and the return skips
                        // all navigation below.
                        if(ipi.isReady() && host.isGuest()) {
                            MaterialDialogWrapper mdw = new MaterialDialogWrapper((Context) host);
                            mdw.setTitle(context.getResources().getString(R.string.login_button))
                                    .setMessage(String.format(context.getResources().getString(R.string.nm_pleaseLogin2play)))
                                    .setPositiveButton(context.getResources().getString(R.string.confirm_button),new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            host.setClickCallback(MainActivity.LoginTarget.US_Login_Account);
                                        }
                                    });
                            mdw.showDialog();
                            return;
                        }

                        // getImageUrl() is used here as an action code: "1" opens the subtitle in
                        // a browser, "2" opens it in FullScreenActivity, and any other value does
                        // nothing.
                        if(ipi.getImageUrl().equals("1")){
                            Intent itt = new Intent(Intent.ACTION_VIEW,Uri.parse(ipi.getSubtitle()));
                            context.startActivity(itt);
                            // The play log is sent after the browser is started, with the status
                            // as nowSn and "3" as the source type; the "2" branch sends no log.
                            sendGameLog(String.valueOf(ipi.getStatus()),"3");
                        }else if(ipi.getImageUrl().equals("2")){
                            // Every value FullScreenActivity needs rides as a string extra, taken
                            // from the entry's generic getters under keys such as url, nowSn,
                            // appid and orientation.
                            Intent intent = new Intent();
                            intent.putExtra("url", ipi.getSubtitle());
                            intent.putExtra("nowSn", String.valueOf(ipi.getStatus()));
                            intent.putExtra("sourceType", "3");
                            intent.putExtra("autoLogin", ipi.getActionUrl());
                            intent.putExtra("factoryID",ipi.getCategory());
                            intent.putExtra("appid",ipi.getCode());
                            intent.putExtra("appkey",ipi.getMessage());
                            intent.putExtra("orientation",ipi.getLink());
                            intent.setClass(context, FullScreenActivity.class);
                            context.startActivity(intent);
                        }
                    } else if(ipi.getChannel() == PurchaseInfo.Channel.GAME_GOODIES){
                        // The same getImageUrl() field acts as the goodies action code: "1", "2"
                        // or "3".
                        String itemType = ipi.getImageUrl();
                        if (itemType.equals("1")){
                            Bundle args = new Bundle();
                            args.putInt("taskID",ipi.getStatus());
                            // The host receives result code 39, the remark text and a bundle whose
                            // int "taskID" is the entry's status.
                            host.onResultReceived(39,ipi.getRemark(),args);
                        }else if(itemType.equals("2") && !ipi.getFooter().equals("")){
                            Intent FullScreenItent = new Intent();
                            FullScreenItent.setClass(context, FullScreenActivity.class);
                            FullScreenItent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            FullScreenItent.putExtra("url",ipi.getFooter());
                            context.startActivity(FullScreenItent);
                        }else if(itemType.equals("3") && !ipi.getFooter().equals("")){
                            Intent UrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ipi.getFooter()));
                            UrlIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(UrlIntent);
                        }
                    }
                }
            });
        }
        ((ViewPager) view).addView(iv, 0);

        return iv;
    }

    /**
     * Returns early on null or empty nowSn. In the shown call it comes from String.valueOf of the
     * status, which is never empty. The token is read from prefs "DalveVio_Token", key
     * "MyToken", with an empty string if absent. The time is a 14-digit local stamp.
     */
    private void sendGameLog(String nowSn,String sourceType){
        // Sends the game start log
        if(nowSn == null || nowSn.equals("")) return;
        // Token and timestamp are read at send time, so each tap uses the token currently stored.
        SharedPreferences sp = context.getSharedPreferences("DalveVio_Token",Context.MODE_PRIVATE);
        final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String token = sp.getString("MyToken","");
        // The request combines serial, source type, token and the formatted current time;
        // createGameService gets false as its second argument.
        String request = GameCenterApi.buildGamePlayLogRequest(nowSn,sourceType,token,dateFormat.format(new Date()));
        SecureServiceConfig config = GameCenterApi.createGameService(context,false);
        DebugLog.verbose("Adapter_CircularPager","startGameLog  Sending");
        // The task runs through SdkUtils.executeTask, and both callbacks only log, so a failed log
        // never reaches the user or changes the UI.
        SdkUtils.executeTask(new SecureServiceTask(context, config, request, new SecureCallback() {
            @Override
            public void onResult(String result, Boolean hasException) {
                DebugLog.error("Adapter_CircularPager","startGameLog result=>"+result+", hasException="+hasException);
            }
            @Override
            public void onError(String error) {
                DebugLog.verbose("Adapter_CircularPager","startGameLog result= "+error);
            }
        }));
    }

}
