package com.lanreza.paysdk.base;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.d_2;
import androidx.fragment.app.n;

import app.pay.sdk.util.Logger;

public class BaseFragmentActivity extends AppCompatActivity {
    public static final Logger.Tag logger = new Logger.Tag("BaseFragmentActivity");

    public boolean replaceFragmentSafely(d_2 fragment, int containViewId) {
        try {
            this.replaceFragment(fragment, containViewId);
        } catch (Exception e) {
            Logger.error(logger, e.getMessage());
        }

        return false;
    }

    public boolean replaceFragment(d_2 fragment, int containViewId) {
        try {
            n fragmentManager = this.getSupportFragmentManager().a();
            fragmentManager.b(containViewId, fragment);
            fragmentManager.c();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
}
