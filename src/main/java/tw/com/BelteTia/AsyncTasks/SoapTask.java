package tw.com.BelteTia.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.dalvevio.solvalix.R;

import java.util.ArrayList;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyVariants.LoadingDialog;
import tw.com.BelteTia.CustomSDK.SOAP.ServiceConfig;
import tw.com.BelteTia.CustomSDK.SOAP.SoapClient;
import tw.com.BelteTia.CustomSDK.SOAP.SoapParameter;
import tw.com.BelteTia.Interfaces.MainView;

public class SoapTask extends AsyncTask<String, Void, Void>
{
	private ServiceConfig endpoint;
	private ArrayList<SoapParameter> parameters;
	private String requestTag = "";
	String response = "";
	Boolean failed = false;
    MainView listener;
    private LoadingDialog progressDialog;
	
	public SoapTask(Context context, ServiceConfig endpoint, Fragment fragment, SoapParameter parameter, String requestTag)
	{
		this(context, endpoint, fragment, requestTag);
		this.parameters = new ArrayList<>();
		this.parameters.add(parameter);
	}

	public SoapTask(Context context, ServiceConfig endpoint, Fragment fragment, String requestTag)
	{
		listener = (MainView) context;
		progressDialog = new LoadingDialog(context);

		this.endpoint = endpoint;
		this.requestTag = requestTag;
	}
	
	@Override
	protected Void doInBackground(String... params)
	{
		try
		{
			this.response = new SoapClient(this.endpoint, this.parameters).setThrowExceptions(true).call(this.listener.getToken());
		}
		catch (Exception e)
		{
			this.failed = true;
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		DebugLog.verbose("WebServices", this.requestTag + " Response: " + this.response);

		if (this.progressDialog.isShowing())
		{
			this.progressDialog.closeDialog();
		}

		if (this.failed)
		{
			this.listener.scanNetworkAbnormalities();
		}
	}

	@Override
	protected void onPreExecute()
	{
		progressDialog.setMessage("");
		progressDialog.show();
		progressDialog.setContentView(R.layout.loading);
	}
}
