package tw.com.BelteTia.AsyncTasks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.api.ApiException;
import com.dalvevio.solvalix.test.api.HttpRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import tw.com.BelteTia.CustomSDK.FourStrings;
import tw.com.BelteTia.CustomSDK.MyVariants.LoadingDialog;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.FormCallback;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.SecureServices.StatusCallback;
import utils.AppLogger;
import utils.ServerSetting;

public class SecureRequestTask extends AsyncTask<String, Void, Void>
{
	private FormCallback dismissListener;
	private Context context;
	private MainView host;
	private StatusCallback secureCallback;
    private LoadingDialog progressDialog;
	private int callbackId;
	private String baseUrl = "";
	private String responseBody = "";
	private String path = "";
	private String plainText = "";
	private Boolean forceLogout = false;
	private Boolean showDialog = true;
	private Boolean keepDialogOpen = true;
	private FourStrings keyProvider;
	private int statusCode = 0;

	
	public SecureRequestTask(Activity activity, Context context, String function, String baseUrl, String plainText, FourStrings keyProvider, int callbackId, Boolean showDialog)
	{
		this.host = (MainView) context;
		this.secureCallback = (StatusCallback) activity;
		this.progressDialog = new LoadingDialog(context);
		this.path = function;
		this.plainText = plainText;
		this.keyProvider = keyProvider;
		this.callbackId = callbackId;
		this.baseUrl = baseUrl;
		this.context = context;
		this.showDialog = showDialog;
	}
	
	@Override
	protected Void doInBackground(String... params)
	{
        if (!TextUtils.isEmpty(params[0])){
            Thread.currentThread().setName("AsyncTask_" + params[0]);
        }

		String dataString = SdkUtils.DesCipher.encrypt(plainText, keyProvider.getSecond(), keyProvider.getFirst());

		HttpRequest httpRequest = new HttpRequest(ServerSetting.apply(baseUrl + path), dataString);
		InputStream input = null;

		try
		{
			httpRequest.postJson();
			int statusCode = httpRequest.getResponseCode();
			input = httpRequest.getResponseStream();
			StringBuilder response = new StringBuilder();

			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(input));
				String line;
				while ((line = reader.readLine()) != null)
				{
					response.append(line);
				}
			}
			catch (IOException e)
			{
				AppLogger.printException(e);
			}
			finally
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
					AppLogger.printException(e);
				}
			}

			AppLogger.logApi("result before > " + response.toString());
			this.statusCode = statusCode;
			this.responseBody = response.toString();

		}
		catch (IOException e)
		{
			AppLogger.printException(e);
			this.statusCode = 1001;
		}
		catch (ApiException e)
		{
			this.statusCode = e.getCode();
		}
		catch (Exception e)
		{
			AppLogger.printException(e);
			this.statusCode = 1000;
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		try
		{
			if (this.progressDialog.isShowing() && showDialog)
			{
				this.progressDialog.closeDialog();
			}
		}
		catch (Exception e) {

		}
		finally
		{
			progressDialog = null;
		}
		
		if (!forceLogout && this.statusCode == 200)
		{
			try
			{
				String decrypted = SdkUtils.DesCipher.decrypt(this.responseBody, this.keyProvider.getFourth(), this.keyProvider.getThird());
				this.secureCallback.onStatus(decrypted, this.callbackId);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		if (forceLogout)
		{
			this.host.scanNetworkAbnormalities();
		}
		
		if (statusCode != 200 && showDialog)
		{
			MaterialDialogWrapper dialog = new MaterialDialogWrapper(context);
			dialog.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(context.getResources().getString(R.string.dialog_title_hint))
					.setMessage(context.getResources().getString(R.string.Server_Busy_Error_Code) + statusCode)
					.setPositiveButton(context.getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface p1, int p2)
						{
							if(!keepDialogOpen)
								dismissListener.onFormStart();
						}
					})
					.setCancelable(false);
			dialog.showDialog();
		}
	}

	@Override
	protected void onPreExecute() 
	{
		if(showDialog)
		{
            progressDialog.setMessage("");
            progressDialog.show();
            progressDialog.setContentView(R.layout.loading);
        }
	}

}
