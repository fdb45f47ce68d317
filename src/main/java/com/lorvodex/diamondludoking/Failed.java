/*
 * A single screen whose back button finishes the activity, returning to the one below it in the
 * back stack.
 */
package com.lorvodex.diamondludoking;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown when a payment was not completed.
 */
public class Failed extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failed);
        findViewById(R.id.btnBackId).setOnClickListener(v -> finish());
    }
}
