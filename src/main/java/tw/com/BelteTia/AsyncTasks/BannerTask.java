/*
 * Fetches a per-language JSON index of picture resources and keeps the cached banner,
 * advertisement and notification images in step with it. The constructor picks a language suffix
 * for the index file name. doInBackground then downloads the index as text into bannerResponse on
 * a worker thread. onPostExecute, on the UI thread, finds the entry for this app's package, sets
 * AppConfig.settingType from the ConfigStore launch mode, and compares each image's version with
 * the one saved in shared preferences. Each image is then left alone, fetched by a separate
 * ImageDownloader on the thread pool, or removed from the pictures directory.
 */
package tw.com.BelteTia.AsyncTasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.dalvevio.solvalix.test.AppConfig;
import com.dalvevio.solvalix.test.api.ApiException;
import com.dalvevio.solvalix.test.api.HttpRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.ConfigStore;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.DataStructures.TextTriplet;
import utils.AppLogger;
import utils.ServerSetting;

/**
 * The only input is an optional thread-name tag in params[0], and there is no progress or result
 * value. The index text reaches onPostExecute through the bannerResponse field instead.
 */
public class BannerTask
    extends AsyncTask<String, Void, Void>
{
  /**
   * Raw index body written by doInBackground and parsed by onPostExecute; AsyncTask runs the first
   * before the second. It keeps its initial empty value if the request fails before any reading.
   */
  private String bannerResponse = "";
  /**
   * Used for the package name, both preference files and the external pictures directory.
   */
  Context context;
  /**
   * Suffix inserted between "index" and ".htm" in the index file name.
   */
  private String language = "";

  /**
   * Runs on the thread that creates the task, so the locale is sampled when the task is built, not
   * when it executes. A language code containing "zh" gives an empty suffix and the name
   * "index.htm"; any other language gives "en-us", so a French device fetches "indexen-us.htm".
   */
  public BannerTask(Context context)
  {
    DebugLog.info("ConnectionTask_Tools_GetBanners", "run ConnectionTask Tools GetBanners");
    this.context = context;
    this.language = Locale.getDefault().getLanguage();
    if (this.language.contains("zh"))
    {
      this.language = "";
    }
    else
    {
      this.language.equals("in");
      this.language = "en-us";
    }
  }

  @Override
  protected Void doInBackground(String... params)
  {
    // params[0] is read without a length check, so the task must be executed with at least one
    // argument; a null or empty value only skips renaming the thread.
    if (!TextUtils.isEmpty(params[0])) {
      Thread.currentThread().setName("AsyncTask_" + params[0]);
    }
    // A package name containing "test" switches to the test resource host; both hosts use the same
    // file name built from language.
    String url = this.context.getPackageName().contains("test")
        ? AppConfig.testResourceUrl + "index" + this.language + ".htm"
        : AppConfig.resourceUrl + "index" + this.language + ".htm";
    HttpRequest request = new HttpRequest(ServerSetting.apply(url), null);
    try
    {
      request.getNoCache();
      request.getResponseCode();
      InputStream stream = request.getResponseStream();
      StringBuilder builder = new StringBuilder();
      try
      {
        // Lines are appended without their line breaks, so the stored body is the index joined
        // into one line; for JSON this is harmless, since newlines there are only whitespace.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        for (;;)
        {
          String line = reader.readLine();
          if (line == null) {
            break;
          }
          builder.append(line);
        }
      }
      catch (IOException e)
      {
        // A read failure is only logged, so whatever was read so far is still stored below;
        // onPostExecute returns early if that text doesn't parse.
        AppLogger.printException(e);
      }
      finally
      {
        // Closing in finally releases the stream even after a read error.
        try
        {
          stream.close();
        }
        catch (IOException e)
        {
          AppLogger.printException(e);
        }
      }
      AppLogger.logApi("result before > " + builder.toString());
      this.bannerResponse = builder.toString();
    }
    catch (IOException e)
    {
      // Failures in the request or while opening the stream skip the assignment, leaving
      // bannerResponse empty.
      AppLogger.printException(e);
    }
    catch (ApiException e)
    {
      AppLogger.printException(e);
    }
    catch (Exception e)
    {
      AppLogger.printException(e);
    }
    // Result type is Void, so null is the only possible return value.
    return null;
  }

  @Override
  protected void onPostExecute(Void result)
  {
    AppLogger.logDebug("Banner", "============================================================");
    AppLogger.logDebug("Banner", "Results: " + this.bannerResponse);
    String packageName = this.context.getPackageName();
    // Every version and URL starts as "", which later means no such image for this package.
    // optString also yields "" for a missing key, and if no entry matches the package, all stay ""
    // and the cached files for the current setting type are deleted.
    String advertisementVersion = "";
    String iecAdvertisement0Version = "";
    String advertisementUrl = "";
    String iecAdvertisementUrl = "";
    String bannerUrl = "";
    String notificationVersion = "";
    String iecBannerVersion = "";
    String iecBannerUrl = "";
    String iecBanner0Url = "";
    String notificationUrl = "";
    String iecAdvertisement0Url = "";
    String bannerVersion = "";
    String iecAdvertisementVersion = "";
    String iecBanner0Version = "";
    try
    {
      // An empty or non-JSON response throws here, so nothing is parsed and the cached files are
      // left as they are.
      JSONArray pictureResources = new JSONObject(this.bannerResponse).getJSONArray("PictureResources");
      // Expects an object whose "PictureResources" array holds one object per package; a missing
      // array also throws JSONException and ends the method.
      for (int i = 0; i < pictureResources.length(); i++)
      {
        // Only the first entry whose PackageName equals this app's package is used; the break
        // after the mode branches ignores later duplicates.
        if (!packageName.equals(pictureResources.getJSONObject(i).optString("PackageName"))) {
          continue;
        }
        ConfigStore configStore = new ConfigStore(this.context);
        bannerVersion = pictureResources.getJSONObject(i).optString("BannerVersion");
        bannerUrl = pictureResources.getJSONObject(i).optString("BannerURL");
        notificationVersion = pictureResources.getJSONObject(i).optString("NotificationVersion");
        notificationUrl = pictureResources.getJSONObject(i).optString("NotificationURL");
        AppLogger.logDebug("Banner", "Banner: " + bannerUrl + ", Version: " + bannerVersion);
        AppLogger.logDebug("Banner", "Notification: " + notificationUrl + ", Version: " + notificationVersion);
        AppLogger.logApp("ac.getLaunchWay() > " + configStore.getCurrentMode());
        // INSTALL splits on readMode(): 1 gives IEC_GREEN with the "New" keys, any other value
        // gives FMC like ORDINARY. A mode matching none of the three branches leaves
        // AppConfig.settingType as it was and reads only the banner and notification fields.
        if (configStore.getCurrentMode() == ConfigStore.ConfigMode.INSTALL)
        {
          if (configStore.readMode() == 1)
          {
            // AppConfig.settingType is static and is read again after the loop to choose which
            // image set to sync, so it has to be set here first.
            AppConfig.settingType = AppConfig.SettingType.IEC_GREEN;
            iecAdvertisement0Version = pictureResources.getJSONObject(i).optString("IECAdvertisementNewVersion");
            iecAdvertisement0Url = pictureResources.getJSONObject(i).optString("IECAdvertisementNewURL");
            AppLogger.logDebug("Banner", "IECAdvertisement0: " + iecAdvertisement0Url + ", Version: " + iecAdvertisement0Version);
            iecBanner0Version = pictureResources.getJSONObject(i).optString("IECBannerNewVersion");
            iecBanner0Url = pictureResources.getJSONObject(i).optString("IECBannerNewURL");
            AppLogger.logDebug("Banner", "IECBanner0: " + iecBanner0Url + ", Version: " + iecBanner0Version);
          }
          else
          {
            AppConfig.settingType = AppConfig.SettingType.FMC;
            advertisementVersion = pictureResources.getJSONObject(i).optString("AdvertisementVersion");
            advertisementUrl = pictureResources.getJSONObject(i).optString("AdvertisementURL");
            AppLogger.logDebug("Banner", "Advertisement: " + advertisementUrl + ", Version: " + advertisementVersion);
          }
        }
        else if (configStore.getCurrentMode() == ConfigStore.ConfigMode.ORDINARY)
        {
          AppConfig.settingType = AppConfig.SettingType.FMC;
          advertisementVersion = pictureResources.getJSONObject(i).optString("AdvertisementVersion");
          advertisementUrl = pictureResources.getJSONObject(i).optString("AdvertisementURL");
          AppLogger.logDebug("Banner", "Advertisement: " + advertisementUrl + ", Version: " + advertisementVersion);
        }
        else if (configStore.getCurrentMode() == ConfigStore.ConfigMode.IEC_QR_CODE)
        {
          AppConfig.settingType = AppConfig.SettingType.IEC;
          iecAdvertisementVersion = pictureResources.getJSONObject(i).optString("IECAdvertisementVersion");
          iecAdvertisementUrl = pictureResources.getJSONObject(i).optString("IECAdvertisementURL");
          AppLogger.logDebug("Banner", "IECAdvertisement: " + iecAdvertisementUrl + ", Version: " + iecAdvertisementVersion);
          iecBannerVersion = pictureResources.getJSONObject(i).optString("IECBannerVersion");
          iecBannerUrl = pictureResources.getJSONObject(i).optString("IECBannerURL");
          AppLogger.logDebug("Banner", "IECBanner: " + iecBannerVersion + ", Version: " + iecBannerUrl);
        }
        DebugLog.error("banner", "launch way:" + configStore.getCurrentMode().name());
        break;
      }
    }
    catch (JSONException e)
    {
      // Returning here means no preference or file is touched when parsing fails, including a
      // failure partway through the array.
      e.printStackTrace();
      return;
    }
    // Mode 0 is Context.MODE_PRIVATE. Saved versions and the "Yes" markers keyed by file name live
    // in this file.
    SharedPreferences preferences = this.context.getSharedPreferences("DalveVio", 0);
    // The "None" default never equals a non-empty server version, so a package with nothing stored
    // downloads on its first run.
    String savedBannerVersion = preferences.getString("BannerVersion", "None");
    String savedNotificationVersion = preferences.getString("NotificationVersion", "None");
    AppLogger.logDebug("Banner", "SD: Banner ID: " + savedBannerVersion);
    AppLogger.logDebug("Banner", "SD: Notification ID: " + savedNotificationVersion);
    // The last locale is only read here, under "locale". Its "" default means a device with no
    // stored locale counts as changed, which forces a fresh download of every image with a
    // non-empty version.
    SharedPreferences localePreferences = this.context.getSharedPreferences("DalveVio_locale", 0);
    String currentLanguage = Locale.getDefault().getLanguage();
    currentLanguage.equals("in");
    AppLogger.logDebug("ConnectionTask_Tools_GetBanners", "updateLanguage  splocale=" + localePreferences.getString("locale", "") + "  nowLocale=" + currentLanguage);
    // A locale change forces a download even at a matching version, since the index itself differs
    // per language; for example, stored "zh" and current "en" gives true.
    boolean localeChanged = !currentLanguage.equals(localePreferences.getString("locale", ""));
    // Looked up by package name; its label is concatenated straight onto the pictures path string
    // with no separator. It is dereferenced only in branches that build a file path.
    TextTriplet packageResource = AppConfig.bannerInfoMap.get(this.context.getPackageName());
    // The notification is synced for every setting type, before the type-specific images.
    if (!notificationVersion.equals(""))
    {
      // Here a matching version with an unchanged locale counts as present; the file on disk is
      // not checked.
      if ((notificationVersion.equals(savedNotificationVersion)) && (!localeChanged))
      {
        AppLogger.logDebug("Banner", "Notification Exists!!");
      }
      else
      {
        AppLogger.logDebug("Banner", "Download Notification ID: " + notificationVersion);
        // The "Yes" marker, keyed by file name, is written before the download starts. The
        // downloader gets the URL, file name, new version and the preference key that version is
        // compared under.
        preferences.edit().putString("notification.dat", "Yes").apply();
        // THREAD_POOL_EXECUTOR lets several downloads run at once instead of queuing behind other
        // AsyncTasks on the default serial executor.
        new ImageDownloader(this.context, notificationUrl, "notification.dat", notificationVersion, "NotificationVersion").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
      }
    }
    else
    {
      // An empty version means the index lists no notification for this package, so the marker is
      // removed and the cached file deleted; delete just returns false if the file is absent.
      preferences.edit().remove("notification.dat").apply();
      File directory = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + packageResource.label);
      AppLogger.logApp("notificationVersion dir >> " + directory.getPath());
      new File(directory, "notification.dat").delete();
    }
    AppLogger.logError("Setting type >> " + AppConfig.settingType);
    // Only the image set matching settingType is synced; files belonging to the other types are
    // left untouched.
    if (AppConfig.settingType == AppConfig.SettingType.FMC)
    {
      // The saved version is read under "AdvertisementVersion", the same key handed to the
      // downloader below.
      String savedVersion = preferences.getString("AdvertisementVersion", "None");
      AppLogger.logDebug("Banner", "SD: Advertisement ID: " + savedVersion);
      if (!advertisementVersion.equals(""))
      {
        // Version and locale both match, so the image is fetched only if its file is missing. For
        // example, saved "7", server "7", unchanged locale and a deleted file gives a new download
        // without rewriting the marker.
        if ((advertisementVersion.equals(savedVersion)) && (!localeChanged))
        {
          File directory = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + packageResource.label);
          AppLogger.logApp("AdvertisementVersion dir >> " + directory.getPath());
          if (new File(directory, "advertisement.dat").exists()) {
            AppLogger.logDebug("Banner", "Advertisement Exists!!");
          } else {
            new ImageDownloader(this.context, advertisementUrl, "advertisement.dat", advertisementVersion, "AdvertisementVersion").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
          }
        }
        else
        {
          AppLogger.logDebug("Banner", "Advertisement Banner ID: " + advertisementVersion);
          preferences.edit().putString("advertisement.dat", "Yes").apply();
          new ImageDownloader(this.context, advertisementUrl, "advertisement.dat", advertisementVersion, "AdvertisementVersion").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
      }
      else
      {
        // No advertisement version for this package: marker removed and any cached advertisement
        // file deleted.
        preferences.edit().remove("advertisement.dat").apply();
        File directory = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + packageResource.label);
        AppLogger.logApp("AdvertisementVersion dir >> " + directory.getPath());
        new File(directory, "advertisement.dat").delete();
      }
      // Compared with savedBannerVersion read before the notification check; the banner is synced
      // only under FMC.
      if (!bannerVersion.equals(""))
      {
        if ((bannerVersion.equals(savedBannerVersion)) && (!localeChanged))
        {
          File directory = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + packageResource.label);
          AppLogger.logApp("bannerVersion dir >> " + directory.getPath());
          if (new File(directory, "banner.dat").exists()) {
            AppLogger.logDebug("Banner", "Banner Exists!!");
          } else {
            new ImageDownloader(this.context, bannerUrl, "banner.dat", bannerVersion, "BannerVersion").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
          }
        }
        else
        {
          AppLogger.logDebug("Banner", "Download Banner ID: " + bannerVersion);
          preferences.edit().putString("banner.dat", "Yes").apply();
          new ImageDownloader(this.context, bannerUrl, "banner.dat", bannerVersion, "BannerVersion").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
      }
      else
      {
        // No banner version: marker removed and any cached banner file deleted.
        preferences.edit().remove("banner.dat").apply();
        File directory = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + packageResource.label);
        AppLogger.logApp("bannerVersion dir >> " + directory.getPath());
        new File(directory, "banner.dat").delete();
      }
    }
    else if (AppConfig.settingType == AppConfig.SettingType.IEC)
    {
      // IEC uses its own preference keys and file names, so syncing it never overwrites the FMC
      // advertisement or banner files.
      String savedVersion = preferences.getString("IECAdvertisementVersion", "None");
      AppLogger.logDebug("Banner", "SD: IECAdvertisement ID: " + savedVersion + "<=");
      if (!iecAdvertisementVersion.equals(""))
      {
        if ((iecAdvertisementVersion.equals(savedVersion)) && (!localeChanged))
        {
          File directory = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + packageResource.label);
          AppLogger.logApp("IECAdvertisementVersion dir >> " + directory.getPath());
          if (new File(directory, "IECAdvertisement.dat").exists()) {
            AppLogger.logDebug("Banner", "IECAdvertisement Exists!!");
          } else {
            new ImageDownloader(this.context, iecAdvertisementUrl, "IECAdvertisement.dat", iecAdvertisementVersion, "IECAdvertisementVersion").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
          }
        }
        else
        {
          AppLogger.logDebug("Banner", "IECAdvertisement Banner ID: " + iecAdvertisementVersion);
          preferences.edit().putString("IECAdvertisement.dat", "Yes").apply();
          new ImageDownloader(this.context, iecAdvertisementUrl, "IECAdvertisement.dat", iecAdvertisementVersion, "IECAdvertisementVersion").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
      }
      else
      {
        preferences.edit().remove("IECAdvertisement.dat").apply();
        File directory = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + packageResource.label);
        AppLogger.logApp("IECAdvertisementVersion dir >> " + directory.getPath());
        new File(directory, "IECAdvertisement.dat").delete();
      }
      // Same three outcomes for the IEC banner: keep, re-fetch if missing, or download anew after
      // a version or locale change.
      String savedBanner = preferences.getString("IECBannerVersion", "None");
      AppLogger.logDebug("Banner", "SD: IECBanner ID: " + savedBanner + "<=");
      if (!iecBannerVersion.equals(""))
      {
        if ((iecBannerVersion.equals(savedBanner)) && (!localeChanged))
        {
          File directory = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + packageResource.label);
          AppLogger.logApp("IECBannerVersion dir >> " + directory.getPath());
          if (new File(directory, "IECBanner.dat").exists()) {
            AppLogger.logDebug("Banner", "IECBanner Exists!!");
          } else {
            new ImageDownloader(this.context, iecBannerUrl, "IECBanner.dat", iecBannerVersion, "IECBannerVersion").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
          }
        }
        else
        {
          AppLogger.logDebug("Banner", "IECBanner Banner ID: " + iecBannerVersion);
          preferences.edit().putString("IECBanner.dat", "Yes").apply();
          new ImageDownloader(this.context, iecBannerUrl, "IECBanner.dat", iecBannerVersion, "IECBannerVersion").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
      }
      else
      {
        // No IEC banner version: marker removed and the cached file deleted.
        preferences.edit().remove("IECBanner.dat").apply();
        File directory = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + packageResource.label);
        AppLogger.logApp("IECBannerVersion dir >> " + directory.getPath());
        new File(directory, "IECBanner.dat").delete();
      }
    }
    else if (AppConfig.settingType == AppConfig.SettingType.IEC_GREEN)
    {
      // IEC_GREEN uses the "0" keys and file names, filled from the "New" fields of the index
      // entry.
      String savedVersion = preferences.getString("IECAdvertisement0Version", "None");
      AppLogger.logDebug("Banner", "SD: IECAdvertisement0 ID: " + savedVersion);
      if (!iecAdvertisement0Version.equals(""))
      {
        if ((iecAdvertisement0Version.equals(savedVersion)) && (!localeChanged))
        {
          File directory = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + packageResource.label);
          File imageFile = new File(directory, "IECAdvertisement0.dat");
          AppLogger.logApp("IECAdvertisementVersion dir >> " + directory.getPath());
          if (imageFile.exists()) {
            AppLogger.logDebug("Banner", "IECAdvertisement0 Exists!!");
          } else {
            new ImageDownloader(this.context, iecAdvertisement0Url, "IECAdvertisement0.dat", iecAdvertisement0Version, "IECAdvertisement0Version").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
          }
        }
        else
        {
          AppLogger.logDebug("Banner", "IECAdvertisement0 Banner ID: " + iecAdvertisement0Version);
          preferences.edit().putString("IECAdvertisement0.dat", "Yes").apply();
          new ImageDownloader(this.context, iecAdvertisement0Url, "IECAdvertisement0.dat", iecAdvertisement0Version, "IECAdvertisement0Version").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
      }
      else
      {
        preferences.edit().remove("IECAdvertisement0.dat").apply();
        File directory = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + packageResource.label);
        File imageFile = new File(directory, "IECAdvertisement0.dat");
        AppLogger.logApp("IECAdvertisementVersion dir >> " + directory.getPath());
        imageFile.delete();
      }
      // The IEC_GREEN banner follows the same keep, re-fetch or download rules under the
      // "IECBanner0Version" key.
      String savedBanner = preferences.getString("IECBanner0Version", "None");
      AppLogger.logDebug("Banner", "SD: IECBanner0 ID: " + savedBanner);
      if (!iecBanner0Version.equals(""))
      {
        if ((iecBanner0Version.equals(savedBanner)) && (!localeChanged))
        {
          File directory = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + packageResource.label);
          File imageFile = new File(directory, "IECBanner0.dat");
          AppLogger.logApp("IECBanner0Version dir >> " + directory.getPath());
          if (imageFile.exists()) {
            AppLogger.logDebug("Banner", "IECBanner0 Exists!!");
          } else {
            new ImageDownloader(this.context, iecBanner0Url, "IECBanner0.dat", iecBanner0Version, "IECBanner0Version").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
          }
        }
        else
        {
          AppLogger.logDebug("Banner", "IECBanner0 Banner ID: " + iecBanner0Version);
          preferences.edit().putString("IECBanner0.dat", "Yes").apply();
          new ImageDownloader(this.context, iecBanner0Url, "IECBanner0.dat", iecBanner0Version, "IECBanner0Version").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
      }
      else
      {
        // No IEC_GREEN banner version: marker removed and the cached file deleted.
        preferences.edit().remove("IECBanner0.dat").apply();
        File directory = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + packageResource.label);
        File imageFile = new File(directory, "IECBanner0.dat");
        AppLogger.logApp("IECBanner0Version dir >> " + directory.getPath());
        imageFile.delete();
      }
    }
  }
}
