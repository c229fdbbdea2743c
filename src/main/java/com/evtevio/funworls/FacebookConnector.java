/*
 * Posts one text message to the signed-in user's feed through the Facebook SDK. The public entry
 * point checks the session first. If there is no valid session, it runs the SDK's authorize dialog
 * with the stored permissions before posting. The network request runs on a new thread, and its
 * result is handed back through a Handler bound to the thread that built the connector.
 */
package com.evtevio.funworls;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.facebook.android.Facebook;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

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
        // A no-argument Handler binds to the constructing thread's Looper, so the constructor must
        // run on a thread that has one.
        mHandler = new Handler();
        this.activity = activity;
    }

    /**
     * Signs in first when the session is not valid, then posts the message to the user's wall off
     * the UI thread. The outcome comes back through mHandler as a toast, and the activity finishes.
     */
    public void postMessageOnWall(final String message) {
        if (facebook.isSessionValid()) {
            postOnWall(message);
        } else {
            facebook.authorize(activity, permissions, new Facebook.DialogListener() {
                public void onComplete(Bundle values) {
                    postOnWall(message);
                }
            });
        }
    }

    private void postOnWall(final String message) {
        new Thread() {
            @Override
            public void run() {
                Bundle parameters = new Bundle();
                parameters.putString("message", message);
                boolean posted;
                try {
                    // Only a JSON reply carrying an "id" counts as sent; replies without one,
                    // network failures or unparsable text give false.
                    posted = new JSONObject(facebook.request("me/feed", parameters, "POST")).has("id");
                } catch (IOException e) {
                    posted = false;
                } catch (JSONException e) {
                    posted = false;
                }
                final String text = posted ? "Текст был успешно отправлен" : "Текст не был отправлен";
                // The toast and finish() touch the UI, so they are posted back rather than run on
                // this worker thread.
                mHandler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                        activity.finish();
                    }
                });
            }
        }.start();
    }
}
