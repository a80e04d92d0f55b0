/*
 * Checks whether an active network is connected or connecting, giving false if the check throws.
 */
package com.valnevel.setup;

import android.content.Context;
import android.net.ConnectivityManager;

class RushHourUtil {
    
    Context mContext;

    public RushHourUtil(Context context) {
        mContext = context;
    }
    public boolean isOnline() { 
        boolean status=false;
        try{
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                   // With no active network, getActiveNetworkInfo returns null; the resulting
                   // exception is caught below, giving false.
                   status= cm.getActiveNetworkInfo().isConnectedOrConnecting(); 
                    }catch(Exception ex){
           status=false;
            }    
        return status; 
    }
    

}
