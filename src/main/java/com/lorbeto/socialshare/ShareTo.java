/*
 * Opens the Android share chooser for one file plus text, and can narrow it to the first installed
 * app whose package or activity name contains targetName. IsInstalled looks up a package name and
 * returns 1 or 0. Share goes through a lazily created single instance.
 */
package com.lorbeto.socialshare;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.List;

public class ShareTo {
	private static ShareTo _instance = null;
	
	private ShareTo() {
		
	}
	
	public static ShareTo getInstance() {
		if (_instance == null) {
			_instance = new ShareTo();
		}
		return _instance;
	}

	public static int IsInstalled(Context context, String packageName) {
		// A null or empty name reports 0 without asking the package manager.
		if(packageName == null || "".equals(packageName)) {
			return 0;
		} 
		try {
		    // GET_UNINSTALLED_PACKAGES also finds apps that were removed but still keep their
		    // data. A NameNotFoundException means 0.
		    context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
		    return 1;
		} catch (PackageManager.NameNotFoundException e) {
		    return 0;
		}
	}
	
	public static void Share(Context context, String targetName, String mimeType, String filePath, String text) {
		ShareTo.getInstance().createShareIntent(context, targetName, mimeType, filePath, text);
	}
	
	public void createShareIntent(Context context, String targetName, String mimeType, String filePath, String text) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType(mimeType);
		
		Log.i("Unity", "createShareIntent " + filePath);
		  
		Uri uri = Uri.fromFile(new File(filePath));
		Log.i("Unity", "uri:" + uri.toString());

		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		
		// The match result is ignored. Without a match, the chooser lists every handler for the
		// MIME type.
		initShareIntent(targetName, shareIntent, context);
		context.startActivity(Intent.createChooser(shareIntent, "Share to"));

	}
	
	private boolean initShareIntent(String targetName, Intent i, Context context) {
		  boolean found = false;
		  List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(i, 0);

		  if (!list.isEmpty() && targetName != null && !"".equals(targetName)) {
		    // find activity by name, if set        
		    for (ResolveInfo info : list) {
		      // Both names are lowercased before the substring test but targetName is not, so it
		      // must be given in lowercase to match.
		      if (info.activityInfo.packageName.toLowerCase().contains(targetName) || info.activityInfo.name.toLowerCase().contains(targetName)) {
		        // Setting the package limits the chooser to the first matching app. The loop stops
		        // there.
		        i.setPackage(info.activityInfo.packageName);
				Log.i("Unity", "packageName:" + info.activityInfo.packageName);
		        found = true;
		        break;
		      }
		    }
		  }
		  return found;

	  }
}
