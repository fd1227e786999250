/*
 * SOAP task that labels its thread and lets SoapTask perform the request. After SoapTask's
 * onPostExecute has run, it forwards the inherited response to the fragment's onChange unless the
 * inherited failed flag is set. The fragment must implement ChangeListener, or the constructor's
 * cast throws ClassCastException.
 */
package tw.com.BelteTia.AsyncTasks;

import android.content.Context;

import androidx.fragment.app.Fragment;

import tw.com.BelteTia.CustomSDK.SOAP.ServiceConfig;
import tw.com.BelteTia.CustomSDK.SOAP.SoapParameter;
import tw.com.BelteTia.Interfaces.ChangeListener;

// UnusualMission
public class UnusualMissionTask extends SoapTask {
    private ChangeListener fragmentListener;
    public UnusualMissionTask(Context context, ServiceConfig client, Fragment fragment, SoapParameter parent){
        super(context, client, fragment, parent, "ConnectionTask_UnusualMission");
        fragmentListener = (ChangeListener)fragment;
    }
    @Override
    protected Void doInBackground(String... params){
        //Change AsyncTask Labels
        Thread.currentThread().setName("AsyncTask_ConnectionTask_UnusualMission");
        return super.doInBackground(params);
    }
    @Override
    protected void onPostExecute(Void param){
        super.onPostExecute(param);
        //Send Data To Fragment When Outbound Not Failed.
        if (!failed){
            fragmentListener.onChange(response);
        }
    }
}
