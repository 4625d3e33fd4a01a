/*
 * Starts the service that handles the BootService action whenever this receiver gets a broadcast.
 */
package com.velmerix.weatherwidget3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * BootReceiverApp Class: Start the Update Data Service when boot completed
 *  
 */
public class BootReceiverApp extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent bootintent) {	    
		//Service
        Intent mServiceIntent = new Intent();  
        mServiceIntent.setAction("com.velmerix.weatherwidget3.BootService");
        // Limits the implicit intent to this app's package, so only its own service can handle the
        // action.
        mServiceIntent.setPackage(context.getPackageName());
        context.startService(mServiceIntent);	        
	}

}
