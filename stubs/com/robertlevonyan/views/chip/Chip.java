// Stand-in for the MaterialChipView library's Chip (com.robertlevonyan.views.chip), which no
// registry here serves. Written from its callers (item_chat, Adapter_Chat): a plain text chip.
package com.robertlevonyan.views.chip;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class Chip extends AppCompatTextView {

    public Chip(Context context) {
        super(context);
    }

    public Chip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
