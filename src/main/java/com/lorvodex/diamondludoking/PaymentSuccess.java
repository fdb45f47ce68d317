/*
 * Confirms a top-up: it shows the "amt" extra as a rupee amount and offers a button back to the
 * main screen.
 */
package com.lorvodex.diamondludoking;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown when money was added; the amount comes in the extra "amt".
 */
public class PaymentSuccess extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra shows as "Rs. null added", because string concatenation turns null into
        // "null".
        setContentView(R.layout.activity_payment_success);
        ((TextView) findViewById(R.id.tvAmountId)).setText("Rs. " + getIntent().getStringExtra("amt") + " added");
        // CLEAR_TASK with NEW_TASK drops the whole back stack, so Back from the main screen cannot
        // return here or to earlier screens.
        findViewById(R.id.btnHomeId).setOnClickListener(v ->
                startActivity(new Intent(PaymentSuccess.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK)));
    }
}
