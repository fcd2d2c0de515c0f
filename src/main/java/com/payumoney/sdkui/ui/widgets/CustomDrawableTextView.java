/*
 * Plain AppCompatTextView subclass with only the two-argument constructor, so it can be inflated
 * from layout XML but not built in code from a context alone.
 */
package com.payumoney.sdkui.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that the layouts give a compound drawable.
 */
public class CustomDrawableTextView extends AppCompatTextView {

    public CustomDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
