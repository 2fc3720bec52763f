/*
 * Sets a new password in two steps: the user types it, then types it again to confirm. The `step`
 * field decides which field is shown and what the button does. Text watchers enable the button
 * only once the visible field holds six or more characters. When both entries match, a salted hash
 * and a registered flag go into shared preferences, and the screen hands over to SettingsActivity.
 */
package com.veldavia.kioskpro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class SetupPasswordActivity extends AppCompatActivity {

    private Button nextstepbtn;
    private EditText ETstep1,ETstep2;
    // 0 = entering the new password, 1 = confirming it
    int step = 0;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_password);
        screenID();


        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The same preferences file is reopened when saving the password; `premium` defaults to
        // false, so the banner loads unless the flag was explicitly set.
        SharedPreferences settings = getApplicationContext().getSharedPreferences("com.veldavia.kioskpro", MODE_PRIVATE);
        boolean check_premium = settings.getBoolean("premium",false);
        if(!check_premium){
            mAdView.loadAd(adRequest);
        }

        nextstepbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First press only swaps fields; the button stays disabled until the ETstep2
                // watcher sees six or more characters, and ETstep1 keeps its text while hidden for
                // the later comparison.
                if(step == 0){
                    ETstep1.setVisibility(View.GONE);
                    ETstep2.setVisibility(View.VISIBLE);
                    nextstepbtn.setEnabled(false);
                    step = 1;
                    ETstep2.requestFocus();
                }
                else if(step == 1){
                    // Compares the exact raw text of both fields, so "secret1" and "secret1 "
                    // count as different.
                    if(ETstep1.getText().toString().equals(ETstep2.getText().toString())){
                        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("com.veldavia.kioskpro", MODE_PRIVATE).edit();
                        // A fresh 16-byte salt on every save means the same password stores a
                        // different string each time.
                        byte[] salt = new byte[16];
                        new SecureRandom().nextBytes(salt);
                        // Base64 output never contains ':', so the stored value splits cleanly at
                        // its single colon into a salt part and a hash part.
                        editor.putString("user_pw", Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + hashPassword(ETstep1.getText().toString(), salt));
                        editor.putBoolean("user_register",true);
                        // finish() removes this screen from the back stack, so Back does not
                        // return to password setup.
                        editor.apply();
                        Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                        startActivity(i);
                        finish();
                    }
                    else{
                        // On a mismatch, both entries are discarded and the user starts again from
                        // the first field.
                        step = 0;
                        ETstep1.setText("");
                        ETstep2.setText("");
                        ETstep1.setVisibility(View.VISIBLE);
                        ETstep2.setVisibility(View.GONE);
                        ETstep1.requestFocus();
                        nextstepbtn.setEnabled(false);
                        Toast.makeText(SetupPasswordActivity.this,getString(R.string.pw_passwordnotmatch),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        ETstep1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // More than five means at least six characters, so "abcde" leaves the button
                // disabled and "abcdef" enables it.
                if(ETstep1.getText().toString().length() >5){
                    nextstepbtn.setEnabled(true);
                }
                else{
                    nextstepbtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

        });

        ETstep2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same six-character rule for the confirmation field, so a too-short retype cannot
                // be submitted.
                if(ETstep2.getText().toString().length() >5){
                    nextstepbtn.setEnabled(true);
                }
                else{
                    nextstepbtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

        });
    }


    /**
     * Must run after setContentView, because the views are looked up in that layout.
     */
    private void screenID(){
        nextstepbtn = findViewById(R.id.nextstepbtn);
        ETstep1 = findViewById(R.id.ETstep1);
        ETstep2 = findViewById(R.id.ETstep2);
    }

    /**
     * PBKDF2 hash of the password with the given salt, in Base64. user_pw holds "salt:hash", both
     * in Base64, so the password itself is never stored.
     */
    static String hashPassword(String password, byte[] salt) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // 100000 iterations with a 256-bit key give a 32-byte hash, or 44 Base64 characters.
            // With the 24-character salt and the colon, user_pw is 69 characters long.
            byte[] hash = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 100000, 256)).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Rethrows the checked exception unchecked, so a missing algorithm makes the save fail
            // with a crash instead of storing anything.
            throw new IllegalStateException(e);
        }
    }
}
