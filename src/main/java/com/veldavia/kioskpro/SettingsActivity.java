/*
 * Lets the user choose the kiosk's launch target and set premium-only options. onCreate runs its
 * steps in a fixed order: it binds views through screenID, starts a rewarded-ad load with
 * setupads, reads the premium flag with reload, fills the fields from stored preferences, and then
 * attaches every listener. Each target keeps a counter of earned rewards that playAds raises and
 * each successful save sets back to zero. checkWebAdsWatched and checkAppAdsWatched turn that
 * counter into enabled or disabled save and watch buttons. onResume calls reload again, so a
 * premium purchase made elsewhere takes effect when the user comes back.
 */
package com.veldavia.kioskpro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen for the kiosk launch target, either a web URL or an installed app, plus premium
 * options. All settings go to the "com.veldavia.kioskpro" shared preferences; free users must watch
 * adsRequired rewarded ads before each save.
 */
public class SettingsActivity extends AppCompatActivity {
    private RadioButton btn_website, btn_application;
    private TextView app_label_selectedapp;
    private Switch web_staydomain, app_staysticky_switch, hidesettingbtn_switch;
    private Button btn_web_save, btn_app_save, btn_web_watchad, btn_app_watchad;
    private LinearLayout web_screen, app_screen, selectapplicationLayout, customlogoLayout, web_watchad_layout, app_watchad_layout, changepwLayout, app_btn, premiumLayout, sethomelogoLayout,
            premiumLayout1, sethomelauncherLayout, mainLayout;
    private EditText web_link;
    private TextView premiumLabel;
    private AdView mAdView, mAdView1, mAdView2;
    private RewardedAd mRewardedAd;
    /**
     * The app picked in the dialog but not yet saved. These stay null until a list item is chosen,
     * and btn_app_save refuses to save while packageName is null.
     */
    String packageName, packageAppName;
    /**
     * Rewards needed before a save is allowed. reload sets it to 0 for premium users, which makes
     * the check watchedAds < adsRequired false at once.
     */
    int adsRequired = 3;
    private final String TAG = "SettingsActivity";
    /**
     * A copy of the "premium" preference that reload refreshes, so each handler checks the value
     * read on the last create or resume.
     */
    boolean premium = false;
    /**
     * customlogoLayout's chooser uses it too, so both pickers land in the same branch of
     * onActivityResult.
     */
    public static final int PICK_IMAGE = 1;  // Used for select photo from gallery

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must run right after setContentView, because reload and every later step use the fields
        // it assigns.
        screenID();

        mAdView = findViewById(R.id.adView);
        mAdView1 = findViewById(R.id.adView1);
        mAdView2 = findViewById(R.id.adView2);
        // Starts loading a rewarded ad now, so one can be ready by the time the user first taps a
        // watch button.
        setupads();

        // Runs before the two ad checks below, so that for premium users they already see
        // adsRequired as 0 and enable saving.
        reload();

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.veldavia.kioskpro", Context.MODE_PRIVATE);

        // Stored values are applied before the listeners are attached further down, so restoring a
        // switch here writes nothing back and opens no screen.
        web_link.setText(prefs.getString("web_url", null));
        web_staydomain.setChecked(prefs.getBoolean("web_samedomain", false));
        hidesettingbtn_switch.setChecked(prefs.getBoolean("hidesettingbtn", false));
        String appLabel = prefs.getString("app_packageappname", null);
        if (appLabel != null) {
            app_label_selectedapp.setText(getString(R.string.settings_app_selected) + ": " + appLabel);
        }

        // Besides the ad gate, this restores the radio buttons and which target panel is visible
        // from the stored "type".
        checkWebAdsWatched();
        checkAppAdsWatched();

        sethomelogoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Premium users get a dialog to pick a gallery image or remove the stored logo.
                // Others are sent to PremiumActivity without finishing, and the onResume reload
                // picks up a purchase when they return.
                if (premium) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);

                    builder.setTitle(getString(R.string.settings_chooselogo)).setMessage(getString(R.string.settings_logorecommend)).
                            setPositiveButton(getString(R.string.chooseimagefromgallery), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent pickIntent = new Intent(Intent.ACTION_PICK);
                                    pickIntent.setType("image/*");

                                    startActivityForResult(pickIntent, PICK_IMAGE);
                                }
                            })
                            .setNegativeButton(getString(R.string.remove), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.veldavia.kioskpro", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("logo", null);
                                    // Removing the key means a later read of "logo" returns
                                    // whatever default its reader passes.
                                    editor.remove("logo");
                                    editor.apply();

                                    Snackbar snackbar = Snackbar
                                            .make(mainLayout, getString(R.string.homelogoremoved), Snackbar.LENGTH_SHORT);
                                    snackbar.show();
                                }
                            })
                            .show();
                } else {
                    Intent launchIntent = new Intent(SettingsActivity.this, PremiumActivity.class);
                    startActivity(launchIntent);
                }
            }
        });

        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent launchIntent = new Intent(SettingsActivity.this, PremiumActivity.class);
                startActivity(launchIntent);
                // Finishes this screen, so returning from PremiumActivity creates it again and
                // reads the premium flag afresh.
                SettingsActivity.this.finish();
            }
        });

        // Only premium users can change this; otherwise the toggle is put back and PremiumActivity
        // opens. On API 23 and later, turning it on also needs overlay permission; without it the
        // switch is put back and the overlay permission screen opens, and the user toggles again
        // after granting. Below API 23 no permission is needed and the setting is stored.
        app_staysticky_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (premium) {
                    if (isChecked) {
                        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(getApplicationContext())) {
                            SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.veldavia.kioskpro", MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("staysticky", isChecked);
                            editor.apply();
                        } else {
                            // Putting the switch back from inside its own listener does not fire
                            // the listener a second time, since CompoundButton does not notify
                            // again while it is still notifying. Nothing is stored here.
                            app_staysticky_switch.setChecked(!isChecked);
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            startActivity(intent);
                        }
                    } else {
                        SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.veldavia.kioskpro", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("staysticky", false);
                        editor.apply();
                    }
                } else {
                    // The switch is put back and "staysticky" is left unchanged, so a free user
                    // cannot change the stored value by toggling.
                    app_staysticky_switch.setChecked(!isChecked);

                    Intent launchIntent = new Intent(SettingsActivity.this, PremiumActivity.class);
                    startActivity(launchIntent);
                }
            }
        });

        hidesettingbtn_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (premium) {
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.veldavia.kioskpro", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("hidesettingbtn", isChecked);
                    editor.apply();
                } else {
                    // Same put-back as for the stay-sticky switch: "hidesettingbtn" is stored only
                    // for premium users.
                    hidesettingbtn_switch.setChecked(!isChecked);

                    Intent launchIntent = new Intent(SettingsActivity.this, PremiumActivity.class);
                    startActivity(launchIntent);
                }
            }
        });

        btn_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                web_screen.setVisibility(View.VISIBLE);
                app_screen.setVisibility(View.GONE);

                SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.veldavia.kioskpro", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // The launch type is written as soon as a radio button is tapped. It is not held
                // back by the ad gate, which only applies to the URL and app values.
                editor.putString("type", "web");
                editor.apply();
            }
        });

        btn_application.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                web_screen.setVisibility(View.GONE);
                app_screen.setVisibility(View.VISIBLE);

                SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.veldavia.kioskpro", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("type", "app");
                editor.apply();
            }
        });

        btn_web_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (web_link.getText().toString().length() > 0 && web_link.getText().toString().contains("http") && web_link.getText().toString().contains("://")) {
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.veldavia.kioskpro", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("web_url", web_link.getText().toString());
                    editor.putBoolean("web_samedomain", web_staydomain.isChecked());
                    // Resets the counter to zero, so after a free user saves, the next save needs
                    // adsRequired new rewards again, three by default.
                    editor.putInt("web_watchedad", 0);
                    editor.apply();

                    // Locks the save button again straight away, because the counter was just
                    // reset.
                    checkWebAdsWatched();
                    Toast.makeText(SettingsActivity.this, getString(R.string.settings_saved), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SettingsActivity.this, getString(R.string.settings_prompt_nourl), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_web_watchad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // playAds only shows the ad. The counter rises later, in its reward callback,
                // which runs both checks again. So the check on the next line shows the count from
                // before this ad.
                playAds("web");
                checkWebAdsWatched();
            }
        });

        btn_app_watchad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAds("app");
                checkAppAdsWatched();
            }
        });

        sethomelauncherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system screen for choosing the default home app. The stored
                // preferences are not touched.
                Intent setLauncher = new Intent(Settings.ACTION_HOME_SETTINGS);
                startActivity(setLauncher);
            }
        });


        final List<ApplicationInfo> packages;

        final List<String> packagesNameList = new ArrayList<String>();

        // The installed-app list is read once, when the screen is created. Each dialog opening
        // reuses this snapshot, so apps installed while the screen is open do not appear until it
        // is created again.
        packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo appInfo : packages) {
            Log.d(TAG, "Installed package :" + appInfo.packageName);
        }

        selectapplicationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables the row and shows the loading overlay so the dialog cannot be opened
                // twice. The cancel button, back or outside cancel, and choosing an item are each
                // followed by re-enabling it.
                selectapplicationLayout.setEnabled(false);
                loading.setVisibility(View.VISIBLE);
                final AlertDialog.Builder builderSingle = new AlertDialog.Builder(SettingsActivity.this);
                builderSingle.setTitle(getString(R.string.selectapp));

                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                        SettingsActivity.this,
                        android.R.layout.select_dialog_singlechoice);

                for (ApplicationInfo appInfo : packages) {
                    PackageManager packageManager = getApplicationContext().getPackageManager();

                    String name = null;

                    try {
                        // Looks up each package again to get its display label. A package removed
                        // since the snapshot throws NameNotFoundException and is left out, because
                        // name stays null.
                        name = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(appInfo.packageName,
                                PackageManager.GET_META_DATA));
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Only entries whose label was found are listed. The adapter and
                    // packagesNameList are appended together, so position which in the dialog
                    // gives the matching package name.
                    if (name != null) {
                        arrayAdapter.add(name);
                        packagesNameList.add(appInfo.packageName);
                    }
                }
                builderSingle.setNegativeButton(
                        getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectapplicationLayout.setEnabled(true);
                                loading.setVisibility(View.GONE);
                                dialog.dismiss();
                            }
                        });
                builderSingle.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        selectapplicationLayout.setEnabled(true);
                        loading.setVisibility(View.GONE);
                    }
                });

                builderSingle.setAdapter(
                        arrayAdapter,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String strName = arrayAdapter.getItem(which);
                                // The choice is kept only in these fields and on screen until
                                // btn_app_save stores it. Leaving the screen first loses it.
                                packageName = packagesNameList.get(which);
                                packageAppName = strName;

                                app_label_selectedapp.setText(getString(R.string.settings_app_selected) + ": " + strName);

                                // Shows the save row for the new selection. A successful save
                                // hides it again.
                                app_btn.setVisibility(View.VISIBLE);
                                selectapplicationLayout.setEnabled(true);
                                loading.setVisibility(View.GONE);
                            }
                        });
                builderSingle.show();
            }
        });

        btn_app_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.veldavia.kioskpro", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                // Guards against saving before any app has been picked in this session. A label
                // stored earlier does not count, because packageName is filled only by the dialog.
                if (packageName != null) {
                    editor.putString("app_packagename", packageName);
                    editor.putString("app_packageappname", packageAppName);
                    // Resets the app counter just as the web save does, so the next app save needs
                    // a full set of rewards again.
                    editor.putInt("app_watchedad", 0);
                    editor.apply();

                    checkAppAdsWatched();
                    Toast.makeText(SettingsActivity.this, getString(R.string.settings_saved), Toast.LENGTH_SHORT).show();
                    app_btn.setVisibility(View.GONE);
                } else {
                    Toast.makeText(SettingsActivity.this, getString(R.string.home_notselectappyet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        customlogoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Uses the same request code as the gallery pick, so the result is handled in the
                // same way. This chooser is not checked against the premium flag.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
            }
        });

        changepwLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent launchIntent = new Intent(getApplicationContext(), SetupPasswordActivity.class);
                startActivity(launchIntent);
                // Finishes this screen so that, after the password change, the user comes back to
                // a newly created settings screen.
                SettingsActivity.this.finish();
            }
        });
    }

    /**
     * Makes the app save button usable only once the counter reaches adsRequired. For example,
     * with 1 reward out of 3, save is disabled and the watch button reads "(1/3)". With 3 or more,
     * save is enabled and the watch row is hidden.
     */
    private void checkAppAdsWatched() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.veldavia.kioskpro", MODE_PRIVATE);

        int watchedAds = prefs.getInt("app_watchedad", 0);

        if (watchedAds < adsRequired) {
            btn_app_save.setEnabled(false);
            btn_app_watchad.setEnabled(true);
            btn_app_watchad.setText(getString(R.string.settings_watchad) + " (" + watchedAds + "/" + adsRequired + ")");
            app_watchad_layout.setVisibility(View.VISIBLE);
        } else {
            // The label always shows adsRequired twice here, so a count above the limit still
            // reads as "(3/3)".
            btn_app_watchad.setText(getString(R.string.settings_watchad) + " (" + adsRequired + "/" + adsRequired + ")");
            btn_app_save.setEnabled(true);
            btn_app_watchad.setEnabled(false);
            app_watchad_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows an ad that was loaded earlier. The setupads call does not make one ready at once,
     * because it only starts a new asynchronous load for the next tap. If nothing has loaded yet,
     * only a log line is written and the counter stays the same.
     */
    private void playAds(final String type) {
        setupads();
        if (mRewardedAd != null) {
            mRewardedAd.show(SettingsActivity.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    Log.d(TAG, "The user earned the reward.");

                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.veldavia.kioskpro", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();

                    // Only the counter for the given type goes up by one. A type other than "web"
                    // or "app" writes nothing.
                    if (type.equals("web")) {
                        int watchedAds = prefs.getInt("web_watchedad", 0);
                        editor.putInt("web_watchedad", watchedAds + 1);
                        editor.apply();
                    }

                    if (type.equals("app")) {
                        int watchedAds = prefs.getInt("app_watchedad", 0);
                        editor.putInt("app_watchedad", watchedAds + 1);
                        editor.apply();
                    }
                    // Both checks run again because the reward arrives after the button handler
                    // has returned, and the screen must show the new count.
                    checkAppAdsWatched();
                    checkWebAdsWatched();
                }
            });
        } else {
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
        }
    }

    /**
     * Results arrive through callbacks. On success the ad is kept in mRewardedAd; a failed load
     * leaves it null, so playAds logs and shows nothing.
     */
    private void setupads() {
        AdRequest adRequest = new AdRequest.Builder().build();
        String adid = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        RewardedAd.load(this, adid, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, loadAdError.getMessage());
                mRewardedAd = null;
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                mRewardedAd = rewardedAd;
                Log.d(TAG, "Ad was loaded.");

                mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.d(TAG, "Ad was shown.");
                        // Clearing the ad once it is shown stops the same ad from being shown
                        // twice. A later playAds has nothing to show until a new load succeeds.
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                        Log.d(TAG, "Ad failed to show.");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        Log.d(TAG, "Ad was dismissed.");
                    }
                });
            }
        });
    }

    private void checkWebAdsWatched() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.veldavia.kioskpro", MODE_PRIVATE);

        // A missing "type" reads as "null", which unchecks both radio buttons and hides both
        // panels. Any other stored value leaves the current state as it is.
        String launchType = prefs.getString("type", "null");
        if (launchType.equals("web")) {
            btn_website.setChecked(true);
            btn_application.setChecked(false);
            web_screen.setVisibility(View.VISIBLE);
            app_screen.setVisibility(View.GONE);
        } else if (launchType.equals("app")) {
            btn_website.setChecked(false);
            btn_application.setChecked(true);
            web_screen.setVisibility(View.GONE);
            app_screen.setVisibility(View.VISIBLE);
        } else if (launchType.equals("null")) {
            btn_website.setChecked(false);
            btn_application.setChecked(false);
            web_screen.setVisibility(View.GONE);
            app_screen.setVisibility(View.GONE);
        }

        // Same gate as checkAppAdsWatched, using the web counter and the web buttons.
        int watchedAds = prefs.getInt("web_watchedad", 0);
        if (watchedAds < adsRequired) {
            btn_web_save.setEnabled(false);
            btn_web_watchad.setEnabled(true);
            btn_web_watchad.setText(getString(R.string.settings_watchad) + " (" + watchedAds + "/" + adsRequired + ")");
            web_watchad_layout.setVisibility(View.VISIBLE);
        } else {
            btn_web_watchad.setText(getString(R.string.settings_watchad) + " (" + adsRequired + "/" + adsRequired + ")");
            btn_web_save.setEnabled(true);
            btn_web_watchad.setEnabled(false);
            web_watchad_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Encodes the bitmap as PNG and returns the bytes as Base64 text so they can be stored as a
     * string preference. The DEFAULT flag inserts line breaks into the output, so whatever decodes
     * it must accept them.
     */
    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Both image pickers end here, because the gallery pick and the chooser opened from
     * customlogoLayout both use request code PICK_IMAGE. Either way the chosen
     * image replaces the "logo" preference. The result code is checked first, since a cancelled
     * pick returns no data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, and results that are not RESULT_OK, do nothing beyond
        // this super call.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {  // Did we actually select an image
            if (requestCode == PICK_IMAGE) {  // Do we have the correct request
                Uri imageUri = data.getData();
                try {
                    // Loads the picked image as a bitmap, and a null result is turned into an
                    // IOException. Either way a failure shows the "not changed" snackbar and
                    // leaves the stored logo as it was.
                    Bitmap bmp = android.provider.MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    if (bmp == null) {
                        throw new IOException("Not an image: " + imageUri);
                    }
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.veldavia.kioskpro", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("logo", BitMapToString(bmp));
                    editor.apply();

                    Snackbar snackbar = Snackbar
                            .make(mainLayout, getString(R.string.homelogochanged), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } catch (IOException e) {
                    Log.i("TAG", "Some exception " + e);
                    Snackbar.make(mainLayout, getString(R.string.homelogonotchanged), Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void screenID() {
        btn_website = findViewById(R.id.btn_website);
        btn_application = findViewById(R.id.btn_application);
        web_screen = findViewById(R.id.web_screen);
        app_screen = findViewById(R.id.app_screen);
        btn_web_save = findViewById(R.id.btn_web_save);
        btn_app_save = findViewById(R.id.btn_app_save);
        web_link = findViewById(R.id.web_link);
        web_staydomain = findViewById(R.id.web_staydomain);
        btn_web_watchad = findViewById(R.id.btn_web_watchad);
        web_watchad_layout = findViewById(R.id.web_watchad_layout);
        selectapplicationLayout = findViewById(R.id.selectapplicationLayout);
        app_label_selectedapp = findViewById(R.id.app_label_selectedapp);
        loading = findViewById(R.id.loading);
        customlogoLayout = findViewById(R.id.customlogoLayout);
        btn_app_watchad = findViewById(R.id.btn_app_watchad);
        app_watchad_layout = findViewById(R.id.app_watchad_layout);
        changepwLayout = findViewById(R.id.changepwLayout);
        app_btn = findViewById(R.id.app_btn);
        hidesettingbtn_switch = findViewById(R.id.hidesettingbtn_switch);
        premiumLayout = findViewById(R.id.premiumLayout);
        premiumLayout1 = findViewById(R.id.premiumLayout1);
        premiumLabel = findViewById(R.id.premiumLabel);
        sethomelauncherLayout = findViewById(R.id.sethomelauncherLayout);
        sethomelogoLayout = findViewById(R.id.sethomelogoLayout);
        app_staysticky_switch = findViewById(R.id.app_staysticky_switch);
        mainLayout = findViewById(R.id.mainLayout);
    }

    /**
     * The overlay shown while the app list dialog is open.
     */
    RelativeLayout loading;

    @Override
    protected void onResume() {
        super.onResume();
        reload();
    }

    private void reload() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.veldavia.kioskpro", MODE_PRIVATE);
        // Re-read on every create and resume, so the premium state and the ad gate follow the
        // stored flag.
        premium = prefs.getBoolean("premium", false);
        boolean staysticky = prefs.getBoolean("staysticky", false);

        // In onCreate this runs before the listener is attached. On resume, a changed value fires
        // the listener, which repeats the premium and overlay permission checks.
        app_staysticky_switch.setChecked(staysticky);

        if (!premium) {

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView1.loadAd(adRequest);
            mAdView2.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
            mAdView1.setVisibility(View.GONE);
            mAdView2.setVisibility(View.GONE);

            // With 0 required rewards, both checks enable saving at once. This field is lowered
            // only here, and nothing in this class raises it again.
            adsRequired = 0;

            premiumLayout1.setVisibility(View.GONE);

            premiumLabel.setText(getString(R.string.ispremium));
        }
    }
}
