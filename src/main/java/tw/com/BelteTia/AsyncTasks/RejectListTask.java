package tw.com.BelteTia.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.SOAP.ServiceConfig;
import tw.com.BelteTia.CustomSDK.SOAP.SoapClient;
import tw.com.BelteTia.CustomSDK.SOAP.SoapParameter;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.MainView;
import utils.AppLogger;

public class RejectListTask extends AsyncTask<String, Void, Void> {


    private Context context;
    private ServiceConfig endpoint;
    private MainView host;

    public RejectListTask(Context context){
        this.context = context;
        host = (MainView)context;
        endpoint = new ServiceConfig("Reject_Data_Service/RunCommand", "RunCommand", "Reject_Data_Service", host.getBaseUrl() + "Reject_Data_Service/Reject_Invisble_Service.asmx");
    }


    @Override
    protected Void doInBackground(String... params) {
        if (!TextUtils.isEmpty(params[0])){
            Thread.currentThread().setName("AsyncTask_" + params[0]);
        }
        downloadRejectList();

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
    }

    public void downloadRejectList(){
        AppLogger.logApp("download_JingPing");
        JSONObject rejectInfo = new JSONObject();
        String result = "";
        try {
            String rejectSignString = SdkUtils.sha1(host.getMyGameId() + "Reject_Data_ServiceGETREJECTAPPLIST" + "Reject_Data_Service");

            rejectInfo.put("Cmd", "GETREJECTAPPLIST");
            rejectInfo.put("MemberID", host.getMyGameId());
            rejectInfo.put("SignString", rejectSignString);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        try {
            result = new SoapClient(endpoint, new SoapParameter("str", rejectInfo.toString())).call(host.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            String returnNo = jsonObject.getString("ReturnNo");
            String returnMsg = SdkUtils.getInstance().getLocalizedReturnMsg(jsonObject);
            String arrayStr = jsonObject.getString("ArrayStr");
            if (returnNo.equals("1")){
                handleRejectList(arrayStr);
            }
            else {
                DebugLog.error("JingPing", "Error: " + returnMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void handleRejectList(String arrayList){
        JSONArray rejectArrayList = new JSONArray();
        List<String> rejectArray = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(arrayList);
            for (int i = 0; i < jsonArray.length(); i++){
                DebugLog.error("JingPing", jsonArray.getString(i));
                AppLogger.logError("check app is exist or not, ");
                if (SdkUtils.doesPackageExist(jsonArray.getString(i), context)) {
                    if (!rejectArray.contains(jsonArray.getString(i))) {
                        rejectArrayList.put(jsonArray.getString(i));
                        rejectArray.add(jsonArray.getString(i));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        uploadRejectApps(rejectArrayList);
    }

    public void uploadRejectApps(JSONArray array){
        DebugLog.error("JingPing", "Contains: " + array);
        JSONObject uploadInfo = new JSONObject();
        String uploadResult = "";
        try {
            String rejectSignString = SdkUtils.sha1("Reject_Data_Service" + host.getMyGameId() + "Reject_Data_ServiceUPLOADREJECTAPPS");

            uploadInfo.put("Cmd", "UPLOADREJECTAPPS");
            uploadInfo.put("MemberID", host.getMyGameId());
            uploadInfo.put("ArrayList", array);
            uploadInfo.put("SignString", rejectSignString);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        DebugLog.error("JingPing", uploadInfo.toString());
        uploadResult = new SoapClient(endpoint, new SoapParameter("str", uploadInfo.toString())).call(host.getToken());
        DebugLog.verbose("JingPing", "Jing Ping Upload: " + uploadResult);
    }
}
