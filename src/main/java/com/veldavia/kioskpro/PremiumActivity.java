/*
 * Sells a one-time premium unlock through the Play billing library and records the result in the
 * app's private shared preferences. onCreate binds views, clears the first-run flag and starts the
 * BillingProcessor. onBillingInitialized then wires the buy button and checks for an earlier
 * purchase, while onProductPurchased stores a new one and switches the screen to its purchased
 * state.
 */
package com.veldavia.kioskpro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;


public class PremiumActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    //LIBRARY
    private BillingProcessor bp;

    //UI
    private Button btn_billing,btn_close;
    TextView titleLabel,f1_Label,f2_Label;
    LottieAnimationView animationView;

    /**
     * Both purchase and getPurchaseInfo use this ID, so buying and the lookup always refer to the
     * same item.
     */
    String productID = "premium_21dec2021";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        // Views must be bound before billing starts, because every billing callback that runs code
        // uses btn_billing or the labels.
        screenID();

        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("com.veldavia.kioskpro", MODE_PRIVATE).edit();
        // Opening this screen is enough to mark the first run as seen.
        editor.putBoolean("firstrun", false);
        editor.apply();

        // This activity is the handler, so the library's callbacks arrive at the overrides below.
        bp = new BillingProcessor(this, getString(R.string.play_console_license), this);
        bp.initialize();

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void screenID(){
        btn_billing = findViewById(R.id.btn_billing);
        btn_close = findViewById(R.id.btn_close);
        titleLabel = findViewById(R.id.titleLabel);
        animationView = findViewById(R.id.animationView);
        f1_Label = findViewById(R.id.f1_Label);
        f2_Label = findViewById(R.id.f2_Label);
    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo purchaseInfo) {
          SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("com.veldavia.kioskpro", MODE_PRIVATE).edit();
          editor.putBoolean("premium", true);
          editor.apply();

        btn_billing.setEnabled(false);
        btn_billing.setText(getString(R.string.ispremium));
        titleLabel.setText(getString(R.string.purchased));
        animationView.setAnimationFromUrl("https://assets6.lottiefiles.com/packages/lf20_ajgfzwrc.json");
        animationView.playAnimation();
        // Hides the feature labels and the buy button so only the title and the animation remain.
        f1_Label.setVisibility(View.GONE);
        f2_Label.setVisibility(View.GONE);
        btn_billing.setVisibility(View.GONE);


    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

        /*
         * Called when BillingProcessor was initialized and it's ready to purchase
         */

        btn_billing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener is attached only once billing is initialized, so taps before then
                // do nothing.
                bp.purchase(PremiumActivity.this, ""+productID);
            }
        });


        // A non-null record means the item was already bought, so the flag is rewritten, but
        // unlike onProductPurchased the labels stay visible.
        if(bp.getPurchaseInfo(""+productID)!=null){
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("com.veldavia.kioskpro", MODE_PRIVATE).edit();
            editor.putBoolean("premium", true);
            editor.apply();

            btn_billing.setEnabled(false);
            btn_billing.setText(getString(R.string.ispremium));
        }
    }


    //LIBRARY
    @Override
    public void onDestroy() {
        // bp stays null if the activity is destroyed before onCreate created it.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }


}
