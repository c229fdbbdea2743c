package com.evtevio.funworls;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.facebook.android.Facebook;

public class FacebookConnector {
    private Facebook facebook;
    private String[] permissions;
    private Context context;
    private Activity activity;
    private Handler mHandler;

    public FacebookConnector(String appId , Activity activity, Context context , String[] permissions) {
        facebook = new Facebook(appId);
        this.context = context;
        this.permissions = permissions;
        // The Handler binds to the constructing thread's Looper, so construct this on a Looper
        // thread such as the UI thread.
        mHandler = new Handler();
        this.activity = activity;
    }

}
