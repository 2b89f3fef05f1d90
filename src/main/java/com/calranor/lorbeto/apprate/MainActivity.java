/*
 * Opens the app-store details page for the calling app's own package through a market URI, and
 * shows a long toast when no activity can handle it.
 */
package com.calranor.lorbeto.apprate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class MainActivity {
    public static void LaunchMarket(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
        	context.startActivity(goToMarket);
        } 
        catch (ActivityNotFoundException e) {
            // The message comes from a string resource, so this call needs a valid context.
            Toast.makeText(context, R.string.couldnt_launch_market, Toast.LENGTH_LONG).show();
        }
    }

}
