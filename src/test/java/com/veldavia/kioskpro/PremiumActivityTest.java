/*
 * Drives the premium purchase screen under Robolectric and checks what it writes to the shared
 * preferences file that the test also reads through prefs. In this build BillingProcessor.purchase
 * always answers with onBillingError, so a click on the buy button must leave premium unset. The
 * test then calls onProductPurchased directly to walk the success path.
 */
package com.veldavia.kioskpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.anjlab.android.iab.v3.PurchaseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.veldavia.kioskpro", Context.MODE_PRIVATE);

    @Test
    public void buyingUnpaidFailsAndAPurchaseStoresPremium() {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        Button buy = activity.findViewById(R.id.btn_billing);
        // The flag defaults to true when absent, so reading false proves that opening the screen
        // wrote it.
        assertFalse(prefs.getBoolean("firstrun", true));

        // The refused purchase must leave the button enabled so the user can retry.
        buy.performClick();
        assertFalse(prefs.getBoolean("premium", false));
        assertTrue(buy.isEnabled());

        // As the billing library does once the store reports the product bought.
        activity.onProductPurchased("premium_21dec2021", new PurchaseInfo());
        assertTrue(prefs.getBoolean("premium", false));
        assertEquals(activity.getString(R.string.purchased), ((TextView) activity.findViewById(R.id.titleLabel)).getText().toString());
        // GONE takes the button out of the layout, rather than just hiding it, once premium is
        // owned.
        assertEquals(View.GONE, buy.getVisibility());

        activity.findViewById(R.id.btn_close).performClick();
        // Close only has to finish the activity; no next screen is expected.
        assertTrue(activity.isFinishing());
    }
}
