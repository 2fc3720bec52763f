/*
 * Walks the two-step password setup: a first entry, a matching confirmation, then storage in
 * preferences. open() builds a fresh activity and caches its two fields and the next button, so it
 * must run before those fields are touched. The stored "user_pw" value is a Base64 salt and a hash
 * joined by a colon. The test checks it by recomputing the hash with the activity's own
 * hashPassword.
 */
package com.veldavia.kioskpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupPasswordActivityTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.veldavia.kioskpro", Context.MODE_PRIVATE);
    /**
     * The activity and the view fields below stay null until open() assigns them.
     */
    private SetupPasswordActivity activity;
    private EditText step1, step2;
    private Button next;

    private void open() {
        activity = Robolectric.buildActivity(SetupPasswordActivity.class).setup().get();
        step1 = activity.findViewById(R.id.ETstep1);
        step2 = activity.findViewById(R.id.ETstep2);
        next = activity.findViewById(R.id.nextstepbtn);
    }

    @Test
    public void registersPasswordAndOpensSettings() {
        open();
        // A free user's banner has had loadAd called on it, which sets its text to "Ad".
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());

        step1.setText("kiosk1");
        next.performClick();
        assertTrue(step2.isShown());
        assertFalse(step1.isShown());
        // After the first step the confirmation field is still empty, so next starts disabled.
        assertFalse(next.isEnabled());
        step2.setText("kiosk1");
        next.performClick();

        // Splitting on the colon gives the salt at index 0 and the hash at index 1. The salt is
        // decoded with NO_WRAP, and rehashing "kiosk1" with it must give the same hash.
        String[] saltAndHash = prefs.getString("user_pw", "").split(":");
        assertEquals(SetupPasswordActivity.hashPassword("kiosk1", Base64.decode(saltAndHash[0], Base64.NO_WRAP)), saltAndHash[1]);
        assertTrue(prefs.getBoolean("user_register", false));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextNeedsSixCharactersAndMismatchStartsOver() {
        open();
        // Five characters keep next disabled and six enable it; the same rule applies to the
        // confirmation field.
        step1.setText("kiosk");
        assertFalse(next.isEnabled());
        step1.setText("kiosk1");
        assertTrue(next.isEnabled());
        next.performClick();
        step2.setText("kiosk");
        assertFalse(next.isEnabled());
        step2.setText("kiosk2");
        next.performClick();

        // A mismatch clears both fields and returns to step one with next disabled. It shows a
        // toast, stores nothing and leaves the activity open.
        assertEquals("", step1.getText().toString());
        assertEquals("", step2.getText().toString());
        assertTrue(step1.isShown());
        assertFalse(step2.isShown());
        assertFalse(next.isEnabled());
        assertEquals(activity.getString(R.string.pw_passwordnotmatch), ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("user_pw", null));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void premiumUserGetsNoBanner() {
        prefs.edit().putBoolean("premium", true).commit();
        open();
        // A premium user's banner is never loaded, so its text stays empty.
        assertEquals("", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
    }
}
