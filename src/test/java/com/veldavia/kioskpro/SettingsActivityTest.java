/*
 * Exercises the settings screen under Robolectric by clicking its views and checking both the
 * widgets and the preferences they persist. Each test builds a fresh activity through open().
 * Robolectric resets preferences between tests, so each test starts empty unless it commits values
 * first, and a reopen within one test reads back what the first instance stored. The "premium"
 * flag picks the free or premium path. For free users, the "web_watchedad" and "app_watchedad"
 * counters gate the two save buttons until three rewards are earned.
 */
package com.veldavia.kioskpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics gives bitmaps real pixel data, so the logo bytes saved by the home-logo test can
 * be decoded back into an image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {
    /**
     * The tests seed values and read results straight from the file the screens write to.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.veldavia.kioskpro", Context.MODE_PRIVATE);

    private SettingsActivity open() {
        // setup() takes the activity through create, start and resume and makes it visible, so
        // isShown and findViewById work at once.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    private void click(View view) {
        view.performClick();
        // Idling runs messages posted by the click, such as RewardedAd.load's callback or a dialog
        // dismissal, before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String startedClass(Activity activity) {
        // Each call consumes one entry from Robolectric's queue of started intents; with nothing
        // started it fails with a NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launchTypeIsStoredAndRestored() {
        SettingsActivity activity = open();
        // With no "type" stored, neither the web panel nor the app panel is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.web_screen).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.app_screen).getVisibility());

        click(activity, R.id.btn_application);
        assertEquals("app", prefs.getString("type", null));
        assertTrue(activity.findViewById(R.id.app_screen).isShown());
        click(activity, R.id.btn_website);
        assertEquals("web", prefs.getString("type", null));
        assertFalse(activity.findViewById(R.id.app_screen).isShown());

        // The new instance must restore "web", the last choice made, as the checked button with
        // its panel visible.
        SettingsActivity reopened = open();
        assertTrue(((CompoundButton) reopened.findViewById(R.id.btn_website)).isChecked());
        assertTrue(reopened.findViewById(R.id.web_screen).isShown());
    }

    @Test
    public void threeRewardsUnlockSaveAndSavingResetsTheCount() {
        // Seeding "web" makes the web panel visible, so its buttons can be clicked.
        prefs.edit().putString("type", "web").commit();
        SettingsActivity activity = open();
        String watchAd = activity.getString(R.string.settings_watchad);
        assertEquals(watchAd + " (0/3)", text(activity, R.id.btn_web_watchad));

        // Save must stay disabled before each of the three rewards, with the label counting 0/3,
        // 1/3, 2/3. After the third it reads 3/3, save is enabled and the watch-ad row is gone.
        for (int i = 0; i < 3; i++) {
            assertFalse(activity.findViewById(R.id.btn_web_save).isEnabled());
            click(activity, R.id.btn_web_watchad);
        }
        assertEquals(3, prefs.getInt("web_watchedad", 0));
        assertEquals(watchAd + " (3/3)", text(activity, R.id.btn_web_watchad));
        assertTrue(activity.findViewById(R.id.btn_web_save).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.web_watchad_layout).getVisibility());

        // The app panel keeps its own counter, so the three web rewards leave it at 0 and one
        // click takes it to 1.
        click(activity, R.id.btn_app_watchad);
        assertEquals(1, prefs.getInt("app_watchedad", 0));
        assertEquals(watchAd + " (1/3)", text(activity, R.id.btn_app_watchad));

        ((EditText) activity.findViewById(R.id.web_link)).setText("https://example.org");
        // Turning on the stay-on-domain option is what makes web_samedomain save as true.
        click(activity, R.id.web_staydomain);
        // A successful save spends the rewards: the counter returns to 0 and save is disabled
        // again until three more are earned.
        click(activity, R.id.btn_web_save);
        assertEquals("https://example.org", prefs.getString("web_url", null));
        assertTrue(prefs.getBoolean("web_samedomain", false));
        assertEquals(0, prefs.getInt("web_watchedad", -1));
        assertEquals(watchAd + " (0/3)", text(activity, R.id.btn_web_watchad));
        assertFalse(activity.findViewById(R.id.btn_web_save).isEnabled());
    }

    @Test
    public void urlWithoutSchemeIsRefused() {
        // With three rewards already banked, save is enabled and only the URL check can refuse it.
        prefs.edit().putInt("web_watchedad", 3).commit();
        SettingsActivity activity = open();
        ((EditText) activity.findViewById(R.id.web_link)).setText("example.org");
        // "example.org" has no scheme, so the no-URL toast appears and web_url stays unset.
        click(activity, R.id.btn_web_save);
        assertEquals(activity.getString(R.string.settings_prompt_nourl), ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("web_url", null));
    }

    @Test
    public void pickedAppIsSaved() {
        // Registering a package labelled "Browser" gives the app picker a known entry to find and
        // select.
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.browser";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        prefs.edit().putInt("app_watchedad", 3).commit();
        SettingsActivity activity = open();

        // Saving before any app is picked shows the not-selected toast instead of writing
        // anything.
        click(activity, R.id.btn_app_save);
        assertEquals(activity.getString(R.string.home_notselectappyet), ShadowToast.getTextOfLatestToast());

        click(activity, R.id.selectapplicationLayout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter apps = dialog.getListView().getAdapter();
        // The position of "Browser" is searched for rather than assumed, because other installed
        // packages may come first. If the label were missing, the loop would run past the end of
        // the adapter and throw.
        int browser = 0;
        while (!"Browser".equals(apps.getItem(browser))) {
            browser++;
        }
        // While the picker is open its row is disabled, so a second dialog cannot be opened on top
        // of it.
        assertFalse(activity.findViewById(R.id.selectapplicationLayout).isEnabled());
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        assertTrue(activity.findViewById(R.id.selectapplicationLayout).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        click(activity, R.id.selectapplicationLayout);
        // Cancelling takes a different route from the negative button but must restore the same
        // state. The looper is idled so the dismissal is handled before the checks.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.selectapplicationLayout).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        click(activity, R.id.selectapplicationLayout);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking the found position selects the app, and the selected-app label then shows its
        // name.
        dialog.getListView().performItemClick(null, browser, browser);
        assertEquals(activity.getString(R.string.settings_app_selected) + ": Browser", text(activity, R.id.app_label_selectedapp));
        click(activity, R.id.btn_app_save);
        assertEquals("org.example.browser", prefs.getString("app_packagename", null));
        assertEquals("Browser", prefs.getString("app_packageappname", null));
        // Saving the app also resets the app reward counter to 0.
        assertEquals(0, prefs.getInt("app_watchedad", -1));
    }

    @Test
    public void freeUserPremiumSwitchesFlipBackAndOpenPremium() {
        SettingsActivity activity = open();
        // Without premium, each switch flips back off and opens the premium screen. Each pass
        // consumes one started intent, so the check matches that click.
        for (int id : new int[]{R.id.app_staysticky_switch, R.id.hidesettingbtn_switch}) {
            click(activity, id);
            assertFalse(((CompoundButton) activity.findViewById(id)).isChecked());
            assertEquals(PremiumActivity.class.getName(), startedClass(activity));
        }
        // Neither refused switch writes its key at all.
        assertFalse(prefs.contains("staysticky"));
        assertFalse(prefs.contains("hidesettingbtn"));
    }

    @Test
    public void stayStickyNeedsOverlayPermission() {
        prefs.edit().putBoolean("premium", true).commit();
        SettingsActivity activity = open();
        CompoundButton sticky = activity.findViewById(R.id.app_staysticky_switch);

        // Without the overlay permission the switch refuses to stay on and asks for the system
        // overlay-permission screen instead.
        ShadowSettings.setCanDrawOverlays(false);
        click(activity, R.id.app_staysticky_switch);
        assertFalse(sticky.isChecked());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(prefs.getBoolean("staysticky", false));

        ShadowSettings.setCanDrawOverlays(true);
        click(activity, R.id.app_staysticky_switch);
        assertTrue(sticky.isChecked());
        assertTrue(prefs.getBoolean("staysticky", false));

        click(activity, R.id.hidesettingbtn_switch);
        assertTrue(prefs.getBoolean("hidesettingbtn", false));

        // SDK_INT 22 is below the level where the overlay permission exists, so the switch works
        // even though canDrawOverlays is false. The two clicks turn it off and then on again.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        ShadowSettings.setCanDrawOverlays(false);
        click(activity, R.id.app_staysticky_switch);
        click(activity, R.id.app_staysticky_switch);
        assertTrue(sticky.isChecked());
        assertTrue(prefs.getBoolean("staysticky", false));
    }

    @Test
    public void premiumUserPicksAndRemovesHomeLogo() {
        prefs.edit().putBoolean("premium", true).commit();
        SettingsActivity activity = open();

        // The positive button in the logo dialog starts an image pick, and the result is handed
        // back as a gallery URI.
        click(activity, R.id.sethomelogoLayout);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // Idling lets any work posted from the result handler finish before the stored logo is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The logo is stored as Base64 text of image bytes; decoding those bytes back into a
        // bitmap proves an image was saved.
        byte[] logo = Base64.decode(prefs.getString("logo", ""), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(logo, 0, logo.length));
        assertEquals(activity.getString(R.string.homelogochanged), text(activity, com.google.android.material.R.id.snackbar_text));

        click(activity, R.id.sethomelogoLayout);
        // The negative button removes the "logo" key entirely rather than storing an empty value.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(prefs.contains("logo"));
        assertEquals(activity.getString(R.string.homelogoremoved), text(activity, com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void customLogoChooserLandsInTheSameResult() {
        SettingsActivity activity = open();
        click(activity, R.id.customlogoLayout);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a GET_CONTENT intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // A cancelled result with null data must store no logo.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertFalse(prefs.contains("logo"));
    }

    @Test
    public void freeUserHomeLogoRowOpensPremium() {
        SettingsActivity activity = open();
        // For free users the home-logo row skips the dialog and opens the premium screen.
        click(activity, R.id.sethomelogoLayout);
        assertEquals(PremiumActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void rowsOpenHomeSettingsPasswordAndPremium() {
        SettingsActivity activity = open();
        click(activity, R.id.sethomelauncherLayout);
        // The home-launcher row opens the system home settings.
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        click(activity, R.id.changepwLayout);
        assertEquals(SetupPasswordActivity.class.getName(), startedClass(activity));
        // Both the password row and the premium row finish settings, so a second activity has to
        // be built for the premium check.
        assertTrue(activity.isFinishing());

        activity = open();
        click(activity, R.id.premiumLayout);
        assertEquals(PremiumActivity.class.getName(), startedClass(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void premiumUserSeesNoAdsAndSavesWithoutThem() {
        prefs.edit().putBoolean("premium", true).commit();
        SettingsActivity activity = open();
        // For premium users the banner and the upsell row are hidden and both saves are enabled
        // with zero rewards.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.premiumLayout1).getVisibility());
        assertEquals(activity.getString(R.string.ispremium), text(activity, R.id.premiumLabel));
        assertTrue(activity.findViewById(R.id.btn_web_save).isEnabled());
        assertTrue(activity.findViewById(R.id.btn_app_save).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.app_watchad_layout).getVisibility());
    }
}
