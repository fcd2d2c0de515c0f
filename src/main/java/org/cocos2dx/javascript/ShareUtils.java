/*
 * Opens the Android share sheet for plain text, offering either every app that accepts it or only
 * apps whose package names contain the given fragments.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    /**
     * Any exception while starting the chooser is printed and not thrown.
     */
    public static void shareText(Activity act,String sharePs, String shareContent) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareContent);
            act.startActivity(Intent.createChooser(intent, sharePs));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike shareText, exceptions from starting the activity reach the caller.
     */
    public static void shareTextPartial(Context context, String sharePs, String shareContent, String... packageName) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("text/plain");

        List<LabeledIntent> intents = new ArrayList<>();

        if (packageName != null && packageName.length > 0) {
            PackageManager pm = context.getPackageManager();
            // Lists every activity that accepts the plain-text send intent, before the text is
            // attached.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);
            if (resInfo != null && resInfo.size() > 0) {
                for (String aPackageName : packageName) {
                    for (ResolveInfo info : resInfo) {
                        String targetPackage = info.activityInfo.packageName;
                        // Matching is by substring, and the break keeps one target per fragment,
                        // the first in query order; two fragments that match the same app add it
                        // twice.
                        if (targetPackage.contains(aPackageName)) {
                            Intent targetShareIntent = new Intent(Intent.ACTION_SEND);
                            targetShareIntent.setType("text/plain");
                            targetShareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                            targetShareIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                            intents.add(new LabeledIntent(targetShareIntent, info.activityInfo.packageName, info.loadLabel(pm), info.icon));
                            break;
                        }
                    }
                }
            }
        }

        if (intents.size() > 0) {
            // The last match becomes the chooser's main intent and the rest are added as initial
            // entries; with three matches, the third is the main intent and the first two are
            // extras.
            Intent chooserIntent = Intent.createChooser(intents.remove(intents.size() - 1), sharePs);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new LabeledIntent[intents.size()]));

            context.startActivity(chooserIntent);
        } else {
            // Used when no fragment was given or none matched: an ordinary chooser over all apps.
            share.putExtra(Intent.EXTRA_TEXT, shareContent);
            context.startActivity(Intent.createChooser(share, sharePs));
        }
    }

}
