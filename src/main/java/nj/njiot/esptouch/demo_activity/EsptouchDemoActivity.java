/*
 * Shows the SSID of the Wi-Fi network the phone is on and takes a password for provisioning a
 * device over ESP-Touch. onCreate binds the views and a Wi-Fi helper, and onResume refreshes the
 * SSID each time the screen comes back. EsptouchAsyncTask2 runs the blocking EsptouchTask off the
 * UI thread behind a progress dialog whose cancel interrupts the task. When the run ends, it
 * reports success or failure in that same dialog.
 */
package nj.njiot.esptouch.demo_activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import nj.njiot.R;
import nj.njiot.esptouch.EsptouchTask;
import nj.njiot.esptouch.IEsptouchResult;
import nj.njiot.esptouch.IEsptouchTask;

public class EsptouchDemoActivity extends Activity implements View.OnClickListener {
    
    private static final String TAG = "EsptouchDemoActivity";

    private TextView mTvApSsid;

    private EditText mEdtApPassword;
    
    private EspWifiAdminSimple mWifiAdmin;
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.espwificonfig);
        mWifiAdmin = new EspWifiAdminSimple(this);
        mTvApSsid = (TextView)findViewById(R.id.tvApSssidConnected);
        mEdtApPassword = (EditText)findViewById(R.id.edtApPassword);
    }
    

    
    @Override
    public void onClick(View v)
    {
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // A null SSID is shown as an empty string rather than leaving the earlier text in place.
        String apSsid = mWifiAdmin.getWifiConnectedSsid();
        if (apSsid != null) 
        {
            mTvApSsid.setText(apSsid);
        } 
        else 
        {
            mTvApSsid.setText("");
        }
        // check whether the wifi is connected
        boolean isApSsidEmpty = TextUtils.isEmpty(apSsid);
    }
    
    private class EsptouchAsyncTask2 extends AsyncTask<String, Void, IEsptouchResult> {
        private ProgressDialog mProgressDialog;

        /**
         * Written on the background thread in doInBackground and read by the cancel listener on
         * the UI thread, so it is still null if the dialog is cancelled before the task is built.
         */
        private IEsptouchTask mEsptouchTask;

        @Override
        protected void onPreExecute() 
        {
            mProgressDialog = new ProgressDialog(EsptouchDemoActivity.this);
            mProgressDialog.setMessage("正在配置智能设备...");
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
            {
                @Override
                public void onCancel(DialogInterface dialog) 
                {
                    Log.i(TAG, "progress dialog is canceled");
                    if (mEsptouchTask != null) 
                    {
                        mEsptouchTask.interrupt();
                    }
                }
            });
            mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "等待...", new DialogInterface.OnClickListener() 
            {
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
                    // do nothing
                }
            });
            mProgressDialog.show();
            // The button exists only once the dialog is shown; it stays disabled until
            // onPostExecute enables it.
            mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }

        @Override
        protected IEsptouchResult doInBackground(String... params) 
        {
            // params must hold SSID, BSSID, password and a hidden-SSID flag in that order; only
            // the exact string YES marks the network as hidden, so yes or any other value means
            // visible.
            String apSsid = params[0];
            String apBssid = params[1];
            String apPassword = params[2];
            boolean isSsidHidden = params[3].equals("YES"); 
            mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword,isSsidHidden, EsptouchDemoActivity.this);
            // executeForResult blocks this worker thread until the run ends or interrupt is
            // called.
            return mEsptouchTask.executeForResult();
        }

        @Override
        protected void onPostExecute(IEsptouchResult result) 
        {
        	// After the run the positive button is relabelled and enabled so the result can
        	// be dismissed.
        	mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText("确定");
            // it is unnecessary at the moment, add here just to show how to use isCancelled()
            if (result.isCancelled()) 
            {
                return;
            }

            if (result.isSuc())
            	mProgressDialog.setMessage("配置成功!");            
            else
            	mProgressDialog.setMessage("配置失败!");
             
        }
        
         
    }
       
}
