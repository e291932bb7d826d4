/*
 * Forces the asset font "fonts/Bad.ttf" on this view: each setTypeface(Typeface) call ignores its
 * argument and loads that font anew from assets.
 */
package com.cw.sdk.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTypeface(Typeface tf) {
        tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Bad.ttf");
        super.setTypeface(tf);
    }
}
