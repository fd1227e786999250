/*
 * Shows a payment screen: after the user re-enters a password, it fetches a one-time code from a
 * secure service and draws it as both a barcode and a QR code, along with the remaining points and
 * a five-minute countdown. onCreateView binds the views, then onViewCreated opens the password
 * dialog. That dialog's callback calls requestOtp, and a successful reply renders the codes and
 * starts the countdown Runnable on the main-thread handler. When the countdown reaches zero, a
 * timeout dialog offers a new password prompt. Message center results for MYQRCODE_RESULT are
 * shown only while isForeground is true, which each countdown tick keeps current.
 */
package tw.com.BelteTia.Fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.MyApplication;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.BelteTia.AsyncTasks.CodeImageTask;
import tw.com.BelteTia.AsyncTasks.CodeImageTask.CodeType;
import tw.com.BelteTia.AsyncTasks.CodeImageTask.OnLoadedListener;
import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.AbstractListener;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.CustomSDK.VerticalLabelView;
import tw.com.BelteTia.CustomSDK.MyCardApi.PayApi;
import tw.com.BelteTia.Fragments.UserSettings.ConfirmPasswordFragment;
import tw.com.BelteTia.Interfaces.ItemsCallback;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;
import tw.com.solvalix.messagescenter.MessageCenter;
import tw.com.solvalix.messagescenter.Result;
import tw.com.solvalix.messagescenter.ResultCallback;

public class MyQRCodeFragment extends Fragment implements View.OnClickListener {

  private View rootView;
  private LinearLayout zoomLayout, progressLayout;
  private ImageView remainIcon, barcodeImage, qrImage, refreshButton;
  private ProgressBar barcodeProgress, qrProgress;
  private TextView remainPointText, refreshTimeText, qrNumText;
  private Handler handler;
  private Dialog zoomDialog;
  private android.content.Context appContext;
  private ConfirmPasswordFragment userSettingsDialog;
  private MessageCenter messageCenter;
  /**
   * The hosting activity, cast to MainView in onCreateView; used to request permissions, open the
   * forgot-password screen and popBack out of this screen.
   */
  private MainView callback;
  private int lastRequestCode = -99, lastCoinCount = -99;
  /**
   * Written on each countdown tick: true only while the password dialog is absent or hidden, and
   * reset to false at timeout. It stays false until the first tick, so message center results
   * before any code is shown are ignored.
   */
  private boolean isForeground = false;

  /**
   * Sends the stored token, the entered password and the current time in whole seconds since the
   * epoch to the GetOTPKey service. A missing token is sent as an empty string. The callback
   * captures the same config because its handler supplies the key and IV used to decrypt the
   * reply.
   */
  private void requestOtp(String password) {
    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("DalveVio_Token", 0);
    long queryTime = new Date().getTime() / 1000L;
    String json = PayApi.buildPayRequest(sharedPreferences.getString("MyToken", ""), password, queryTime);
    SecureServiceConfig config = PayApi.createPayService(getActivity(), "GetOTPKey");
    DebugLog.info("P2G_27_MyQRCode", "sent");

    SdkUtils.executeTask(new SecureServiceTask(getActivity(), config, json, SecureServiceTask.RequestMode.BY_NAME_WITH_DES, "data",
    new SecureCallback() {
      // Handles the task reporting an exception: it shows the unstable-network message, whose
      // confirm button also leaves the screen, and hides the spinner.
      @Override
      public void onResult(String json, Boolean exception) {
        DebugLog.error("P2G_27_MyQRCode", "result=>" + json + ", hasException=" + exception);
        showMessageDialog(
          appContext.getResources().getString(R.string.dialog_title_hint),
          "E:" + appContext.getResources().getString(
            R.string.your_internet_is_unstable_try_again_later)
        );
        progressLayout.setVisibility(View.GONE);
      }

      @Override
      public void onError(String json) {
        DebugLog.verbose("P2G_27_MyQRCode", "CallBack result= " + json);

        try {
          JSONObject jSONObject = new JSONObject(json);
          int returnNo = jSONObject.optInt("ReturnNo", -99);
          String returnMsg = SdkUtils.getInstance().getLocalizedReturnMsg(jSONObject);

          if (returnNo == 1) {
            // ReturnData arrives DES-encrypted; decrypting it with the config handler's key and IV
            // yields the JSON that holds otp and wallets.
            String ReturnData_decrypted = SdkUtils.DesCipher.decrypt(
              jSONObject.optString("ReturnData"), config.getHandler().getDecryptKey(), config.getHandler().getDecryptIv()
            );
            DebugLog.info("P2G_27_MyQRCode", "CallBack decrypted");
            JSONObject data = new JSONObject(ReturnData_decrypted);

            // An empty or missing otp is treated as a failure, and the resulting dialog pops the
            // screen on confirm.
            if (data.optString("otp").equals("")) {
              showMessageDialog(
                appContext.getResources().getString(R.string.dialog_title_hint),
                "OTP:" + appContext.getResources().getString(R.string.json_exception_dialog_err)
              );
            } else {
              String otp = data.optString("otp");
              showBarcodes(otp);
              JSONArray wallets = data.optJSONArray("wallets");

              // Only the first wallet is shown; with an empty array the points views keep their
              // previous content.
              if (wallets.length() > 0) {
                JSONObject wallet = wallets.optJSONObject(0);
                showRemainPoints(wallet.optString("coinType"), wallet.optInt("coin"));
              }

              // The countdown restarts on every successful fetch, so a refresh resets the timer to
              // five minutes.
              startCountdown();
              progressLayout.setVisibility(View.GONE);
            }
          } else {
            showMessageDialog(
              getResources().getString(R.string.dialog_title_hint), returnMsg
            );
          }
        } catch (Exception e) {
          // Any JSON or decryption failure lands here and shows the generic parse-error dialog.
          DebugLog.error("P2G_27_MyQRCode", "CallBack erorr " + e.toString());
          showMessageDialog(
            appContext.getResources().getString(R.string.dialog_title_hint),
            "E:" + appContext.getResources().getString(
              R.string.json_exception_dialog_err)
          );
        }
      }
    }));
  }

  /**
   * Looks up the views in rootView, so it must run after inflation, and registers this fragment as
   * click listener for the refresh button, barcode, number text and zoom area. progressLayout
   * starts visible, so a spinner shows until a code arrives or the prompt is cancelled.
   */
  private void bindViews() {
    //標記資訊
    remainIcon = rootView.findViewById(R.id.myqrcode_remain_ic);
    remainPointText = rootView.findViewById(R.id.myqrcode_remain_point);
    refreshButton = rootView.findViewById(R.id.myqrcode_refresh);
    refreshButton.setOnClickListener(this);
    refreshTimeText = rootView.findViewById(R.id.myqrcode_refresh_time);

    //條碼資訊
    barcodeImage = rootView.findViewById(R.id.myqrcode_barcode);
    barcodeImage.setOnClickListener(this);
    barcodeProgress = rootView.findViewById(R.id.myqrcode_barcode_progress);
    qrNumText = rootView.findViewById(R.id.myqrcode_num);
    qrNumText.setOnClickListener(this);
    zoomLayout = rootView.findViewById(R.id.myqrcode_zoom);
    zoomLayout.setOnClickListener(this);

    //QR條碼資訊
    progressLayout = rootView.findViewById(R.id.myqrcode_progress);
    progressLayout.setVisibility(View.VISIBLE);
    qrImage = rootView.findViewById(R.id.myqrcode_qr);
    qrProgress = rootView.findViewById(R.id.myqrcode_qr_progress);
  }

  /**
   * Asks the host activity for WRITE_SETTINGS and clears the first-run flag once a list of denied
   * permissions or an empty result comes back. On denial, a non-cancelable dialog either leaves
   * the screen (positive button) or asks again (negative button); onClear also asks again, so the
   * request repeats until it is answered.
   */
  private void checkWriteSettingsPermission() {
    final SharedPreferences prefs = appContext.getSharedPreferences("isFirstTime", Context.MODE_PRIVATE);
    final String[] permissions = new String[] {Manifest.permission.WRITE_SETTINGS};
    callback.requestPermissions(permissions, new ItemsCallback() {
      @Override
      public void onItemsLoaded(@Nullable List<String> deniedPermissions) {
        prefs.edit().putBoolean("isFirstTimeRun:android.permission.WRITE_SETTINGS", false).apply();
        MaterialDialogWrapper mdPermission = new MaterialDialogWrapper(getActivity());
        mdPermission.setIcon(android.R.drawable.ic_dialog_alert)
          .setTitle(appContext.getResources().getString(R.string.dialog_title_attention))
          .setCancelable(false)
          .setMessage(appContext.getResources().getString(R.string.permission_request_write_settings))
          .setPositiveButton(
            appContext.getResources().getString(R.string.yes),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                DebugLog.error("P2G_27_MyQRCode", "denied permissions");
                callback.popBack();
              }
            }
          )
          .setNegativeButton(
            appContext.getResources().getString(R.string.no),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                checkWriteSettingsPermission();
              }
            }
          );
        mdPermission.showDialog();
      }

      @Override
      public void onEmpty() {prefs.edit().putBoolean("isFirstTimeRun:android.permission.WRITE_SETTINGS", false).apply();}

      @Override
      public void onClear() {checkWriteSettingsPermission();}
    });
  }

  /**
   * Opens ConfirmPasswordFragment with the spinner showing. isRefresh is true for the refresh
   * button and false for the first prompt and the timeout prompt. Only when it is false does
   * cancelling or a wrong password pop the screen, so an abandoned refresh keeps the current code.
   */
  private void showPasswordDialog(final boolean isRefresh) {
    progressLayout.setVisibility(View.VISIBLE);
    userSettingsDialog = new ConfirmPasswordFragment();
    ((ConfirmPasswordFragment) userSettingsDialog).setCallback(
      new AbstractListener() {
        // Stays true until a password is entered, submitted or rejected; onDismiss uses it to tell
        // a plain cancel from a dismissal that follows a result.
        boolean awaitingResult = true;

        @Override
        public void onEvent(String password, @Nullable String data) {
          awaitingResult = false;
          // Both images are cleared before the new request, so the previous code is not shown
          // while the new one loads.
          releaseBarcodeImages();
          requestOtp(password);
        }

        @Override
        public void onForgotPassword() {callback.showForgotPassword();}

        @Override
        public void onSubmitted() {
          awaitingResult = false;
          ((ConfirmPasswordFragment) userSettingsDialog).dismissAllowingStateLoss();
        }

        @Override
        public void onDismiss() {
          // Example: if the first prompt is closed without a password, awaitingResult is true and
          // isRefresh is false, so the screen pops; if a refresh prompt is closed, only the
          // spinner is hidden.
          if (awaitingResult && !isRefresh) {callback.popBack();}
          if (awaitingResult) {progressLayout.setVisibility(View.GONE);}
        }

        @Override
        public void onVerifyFailed() {
          awaitingResult = false;
          DebugLog.error("P2G_27_MyQRCode", "password wrong!");
          if (!isRefresh) {callback.popBack();}
          progressLayout.setVisibility(View.GONE);
        }

        @Override
        public DismissMode getDismissMode() {return DismissMode.BY_CALLER;}
      }
    );
    FragmentManager fmManager = getActivity().getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fmManager.beginTransaction();
    ((ConfirmPasswordFragment) userSettingsDialog).show(fragmentTransaction,
      "Exchange_SuccessPage");
  }

  /**
   * Detaches the drawable callbacks and clears both images. The null checks let it run from
   * onDestroy even when bindViews never ran after a restore.
   */
  private void releaseBarcodeImages() {
    if (barcodeImage != null && barcodeImage.getDrawable() != null) {
      barcodeImage.getDrawable().setCallback(null);
      barcodeImage.setImageBitmap(null);
    }

    if (qrImage != null && qrImage.getDrawable() != null) {
      qrImage.getDrawable().setCallback(null);
      qrImage.setImageBitmap(null);
    }
  }

  /**
   * Coin type B selects the bpoint icon; any other value, including an empty string, selects
   * mpoint.
   */
  private void showRemainPoints(String coinType, int coinCount) {
    if (coinType.equals("B")) {remainIcon.setImageResource(R.drawable.bpoint);}
    else { remainIcon.setImageResource(R.drawable.mpoint);}

    remainPointText.setText(String.valueOf(coinCount));
  }

  /**
   * Sets the number text and starts two CodeImageTasks on the thread pool: a barcode as wide as
   * the screen and 128 high, and a square QR code. Each task hides its own progress bar when its
   * listener fires.
   */
  private void showBarcodes(String number) {
    qrNumText.setText(number);
    // QR code side: two thirds of the screen width, scaled by 0.33
    Point screenSize = SdkUtils.getScreenSize(getActivity());
    // The int part divides first, so a 1080-pixel width gives 1080*2/3 = 720, times 0.33 = 237.6,
    // which the int cast below turns into 237.
    float qrsize = screenSize.x*2/3*0.33f;
    barcodeProgress.setVisibility(View.VISIBLE);
    qrProgress.setVisibility(View.VISIBLE);
    DebugLog.info("P2G_27_MyQRCode", "screen x: " + screenSize.x
      + "  qrsize: " + qrsize + "  barsize: " + screenSize.x);
    CodeImageTask task = new CodeImageTask(
      barcodeImage, number, screenSize.x, 128,
      0, CodeType.BARCODE
    );
    task.setListener(new OnLoadedListener() {
      @Override
      public void onLoaded() {barcodeProgress.setVisibility(View.GONE);}
    });
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    CodeImageTask qr_task = new CodeImageTask(
      qrImage, number, (int) qrsize, (int) qrsize, 0, CodeType.QRCODE
    );
    qr_task.setListener(new OnLoadedListener() {
      @Override
      public void onLoaded() {qrProgress.setVisibility(View.GONE);}
    });
    qr_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Every message dialog leaves the screen on confirm, including the success message from the
   * message center.
   */
  private void showMessageDialog(String title, String msg) {
    MaterialDialogWrapper mdOk = new MaterialDialogWrapper(getActivity());
    mdOk.setCancelable(false);
    mdOk.setIcon(android.R.drawable.ic_dialog_alert).setTitle(title)
      .setMessage(msg).setPositiveButton(
        appContext.getResources().getString(R.string.confirm_button),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            callback.popBack();
            progressLayout.setVisibility(View.GONE);
          }
        }
      );
    mdOk.showDialog();
  }

  /**
   * Closes any visible password dialog first so two prompts never stack. It then offers either a
   * fresh prompt with isRefresh false, where cancelling leaves the screen, or closing the screen.
   */
  private void showTimeoutDialog() {
    if (userSettingsDialog != null && userSettingsDialog.isVisible()) {
      ((ConfirmPasswordFragment) userSettingsDialog).dismissAllowingStateLoss();
      userSettingsDialog = null;
    }

    MaterialDialogWrapper mdOk = new MaterialDialogWrapper(getActivity());
    mdOk.setCancelable(false);
    mdOk.setIcon(android.R.drawable.ic_dialog_alert)
      .setTitle(appContext.getResources().getString(R.string.dialog_title_hint))
      .setMessage(appContext.getResources().getString(R.string.timeout))
      .setPositiveButton(
        appContext.getResources().getString(R.string.dialog_title_update),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {showPasswordDialog(false);}
        }
      ).setNegativeButton(
        appContext.getResources().getString(R.string.close_button),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {callback.popBack();}
        }
      );
    mdOk.showDialog();
  }

  /**
   * Seconds left on the current code; startCountdown sets it to 300 and each tick decrements it by
   * one.
   */
  int secondsLeft = 0;
  private Runnable countdownTask = new Runnable() {
    // Zero-pads to two digits: 5 becomes 05, while 12 stays 12.
    private String pad(int integer) {return integer < 10 ? "0" + integer : String.valueOf(integer);}

    @Override
    public void run() {
      // Recomputed on every tick, so message center results are suppressed while a password dialog
      // is open.
      isForeground = (userSettingsDialog == null || !userSettingsDialog.isVisible());
      // The decrement comes before display, so the first tick after startCountdown shows 04:59,
      // not 05:00.
      secondsLeft --;
      String minuteText = pad(secondsLeft / 60);
      // Remainder seconds: for 65, 65/60 = 1 minute and 65 - 60 = 5 seconds, shown as 01:05.
      String secondText = pad(secondsLeft - (secondsLeft / 60) * 60);
      refreshTimeText.setText(String.format(Locale.TAIWAN, "%s:%s", minuteText, secondText));

      // At zero the Runnable is not reposted, so ticking stops until startCountdown runs again.
      // The zoom dialog is closed as well, so the expired barcode no longer stays on screen.
      if (secondsLeft <= 0) {
        isForeground = false;
        showTimeoutDialog();
        handler.removeCallbacks(this);
        if (zoomDialog != null) {
          zoomDialog.dismiss();
          zoomDialog = null;
        }
      } else {handler.postDelayed(this, 1000);}
    }
  };

  /**
   * Builds a non-cancelable, untitled dialog holding a larger barcode whose first dimension comes
   * from the screen height. The number label is filled only after the image loads. zoomDialog is
   * kept in a field so the countdown and onDestroy can close it.
   */
  private void showZoomDialog(final String number) {
    zoomDialog = new Dialog(getContext());
    zoomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    zoomDialog.setCancelable(false);
    zoomDialog.setContentView(R.layout.myqrcode_zoom);
    final ProgressBar progress = zoomDialog.findViewById(R.id.myqrcode_zoom_progress);
    progress.setVisibility(View.VISIBLE);
    final ImageView zoomImage = zoomDialog.findViewById(R.id.myqrcode_zoom_barcode);
    Point screenSize = SdkUtils.getScreenSize(getActivity());
    CodeImageTask task = new CodeImageTask(zoomImage,
      number, screenSize.y, 192, 90, CodeType.BARCODE
    );
    task.setListener(new OnLoadedListener() {
      @Override
      public void onLoaded() {
        progress.setVisibility(View.GONE);
        VerticalLabelView qrNumText = zoomDialog.findViewById(R.id.myqrcode_zoom_num);
        qrNumText.setText(number);
      }
    });
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    ImageView closeImage = zoomDialog.findViewById(R.id.myqrcode_zoom_x);
    closeImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {zoomDialog.dismiss();}
    });
    zoomDialog.show();
  }

  /**
   * removeCallbacks comes first so that a refresh never leaves two countdown Runnables posted,
   * which would tick twice per second.
   */
  private void startCountdown() {
    handler.removeCallbacks(countdownTask);
    secondsLeft = 60 * 5; //300 seconds(5 minutes)
    handler.post(countdownTask);
  }

  @Override
  public void onClick(View view) {
    // The zoom view takes its number from the text currently shown in qrNumText, not from a stored
    // value.
    if (view == refreshButton) {showPasswordDialog(true);}
    else if (view == zoomLayout || view == qrNumText || view == barcodeImage
    ) {showZoomDialog(qrNumText.getText().toString());}
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.p2g_27_my_qrcode, container, false);
    DebugLog.error("P2G_27_MyQRCode", "onCreateView");
    callback = (MainView) getActivity();
    // When recreated from saved state, the screen pops back instead of restoring, which leaves
    // handler, appContext and the views unset; onViewCreated also returns early in that case.
    if (savedInstanceState != null) {
      callback.popBack();
    } else {
      appContext = MyApplication.getInstance().getApplicationContext();
      messageCenter = new MessageCenter(getActivity(), new ResultCallback() {
        @Override
        public void onResult(Result result) {
          // A result is shown only when it carries extras and isForeground is true; a missing
          // title or msg falls back to the hint title and the transaction-completed text.
          if (result.getExtras() != null && isForeground) {
            BaseBundle data = result.getExtras();
            String title = data.getString("title",
              appContext.getResources().getString(R.string.dialog_title_hint));
            String message = data.getString("msg",
              appContext.getResources().getString(R.string.transaction_completed));
            showMessageDialog(title, message);
          }
        }
      });
      messageCenter.register("MYQRCODE_RESULT");
      // The permission dialogs use only callback and appContext, and both are set before this
      // call.
      checkWriteSettingsPermission();
      bindViews();
      // The handler is bound to the main looper so countdown ticks can update refreshTimeText.
      handler = new Handler(Looper.getMainLooper());
    }

    return rootView;
  }

  /**
   * Tears down everything that can outlive the view: bitmaps, a visible password dialog, pending
   * countdown ticks, the zoom dialog and the message center registration. handler and
   * messageCenter are null-checked because they stay unset after a restored start.
   */
  @Override
  public void onDestroy() {
    releaseBarcodeImages();
    if (userSettingsDialog != null && userSettingsDialog.isVisible()) {
      ((ConfirmPasswordFragment) userSettingsDialog).dismissAllowingStateLoss();
      userSettingsDialog = null;
    }

    if (handler != null) {handler.removeCallbacks(countdownTask);}
    if (zoomDialog != null) {
      zoomDialog.dismiss();
      zoomDialog = null;
    }
    if (messageCenter != null) {messageCenter.unregister();}
    super.onDestroy();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    DebugLog.error("P2G_27_MyQRCode", "onViewCreated");
    if (savedInstanceState != null) {
      return;
    }
    // A fresh start opens the password prompt with isRefresh false, so cancelling it leaves the
    // screen.
    showPasswordDialog(false);
  }
}
