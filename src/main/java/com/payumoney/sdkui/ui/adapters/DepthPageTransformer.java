package com.payumoney.sdkui.ui.adapters;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/*
* Scales ViewPager pages down as they move away from the centre
* */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static float MIN_SCALE = 0.9f;
    private static float HALF_SCALE = 0.5f;
    public boolean enabled = true;

    @Override
    public void transformPage(View view, float position) {
        // Scale never drops below 0.9. Position 0 gives 1.0, position 0.05 gives 0.95, and 0.5 or
        // more gives 0.9.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
