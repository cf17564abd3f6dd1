/*
 * Stand-in for the Facebook Android SDK's Facebook class, which this machine cannot have: only
 * the members that AscendantActivity calls. Its feed dialog is a plain AlertDialog that shows what
 * would be posted; nothing is sent anywhere.
 */
package com.facebook.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

    /**
     * The app ID is ignored, whereas the SDK's constructor throws IllegalArgumentException on
     * null.
     */
    public Facebook(final String appId) {
    }

    /**
     * Shows the post that the action would publish; the positive button completes it, the
     * negative one cancels it.
     */
    public void dialog(final Context context, final String action, final Bundle parameters, final DialogListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(action)
                .setMessage(parameters.getString("name") + "\n" + parameters.getString("caption") + "\n"
                        + parameters.getString("description") + "\n" + parameters.getString("link"))
                .setPositiveButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Completes with an empty Bundle, where the SDK's feed dialog passes back
                        // the post's values; onFacebookError and onError are never called.
                        listener.onComplete(new Bundle());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    /**
     * The stand-in keeps no session, so there is nothing to forget.
     */
    public void logout(final Context context) throws MalformedURLException, IOException {
    }

    public interface DialogListener {

        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
