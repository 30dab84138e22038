/*
 * Shows a rate-this-app dialog once enough launches and enough time have passed since the first
 * launch, keeping its state in the private preferences file "apprater". launched is meant to run
 * on each launch: it bumps a counter, records the first-launch time and may open the dialog
 * through showRateDialog. That dialog shares the caller's preferences editor, so its "No, thanks"
 * button can set the dontshowagain flag that silences later launches. show opens the same dialog
 * without checking the counters.
 */
package com.syvito.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UIAppRateProvider {
    /**
     * Created by the first instance call; the title and package name given then are kept for the
     * process, and arguments to later calls are ignored.
     */
    private static UIAppRateProvider singleton = null;

    /**
     * When true, launched skips all counting and passes no editor, so "No, thanks" persists
     * nothing.
     */
    public static boolean TEST = false;

    public static int DAYS_UNTIL_PROMPT = 1;
    public static int LAUNCHES_UNTIL_PROMPT = 2;
    private String APP_TITLE;
    private String APP_PACKAGE_NAME;

    public static UIAppRateProvider instance(String app_title, String app_package_name) {
        if (singleton == null) {
            singleton = new UIAppRateProvider(app_title, app_package_name);
        }
        return singleton;
    }

    private UIAppRateProvider(String app_title, String app_package_name) {
        APP_TITLE = app_title;
        APP_PACKAGE_NAME = app_package_name;
    }


    public void launched(final Context context)
    {
        if (TEST){
            showRateDialog(context, null);
            return;
        }
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch is recorded yet; the current time is saved once and not
        // overwritten on later launches.
        if (date_firstLaunch == 0)
        {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if ((launch_count >= LAUNCHES_UNTIL_PROMPT)==true)
        {
            // With DAYS_UNTIL_PROMPT = 1 the wait is 86,400,000 ms, so with the defaults the
            // dialog first appears on a launch that is at least the second and at least a day
            // after the first. "Remind me later" records nothing, so each later launch past both
            // limits shows it again.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(context, editor);
            }
        }

        // The dialog does not block, so this commit runs right after it opens and saves the
        // counter and first-launch time; a later "No, thanks" click reuses this editor with its
        // own commit.
        editor.commit();
    }

    /**
     * Ignores the counters and the dontshowagain flag, but passes a real editor so "No, thanks"
     * still sets the flag.
     */
    public void show(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        showRateDialog(context, editor);
    }

    private void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Rate " + APP_TITLE);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(context);
        tv.setText("If you enjoy using " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!");
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        Button b1 = new Button(context);
        b1.setText("Rate " + APP_TITLE);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Opens the store page for the package given to instance; if nothing handles
                    // the URI the exception is swallowed and the dialog still closes.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PACKAGE_NAME)));
                } catch (ActivityNotFoundException e) {
                    // No app on this device handles store links.
                }
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(context);
        b2.setText("Remind me later");
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        Button b3 = new Button(context);
        b3.setText("No, thanks");
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }
}
