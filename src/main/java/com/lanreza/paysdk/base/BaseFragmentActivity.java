/*
 * Base activity for the SDK's screens. Every subclass's window gets FLAG_SECURE in onCreate, which
 * blocks screenshots and keeps the content off non-secure displays. Two helpers swap a fragment
 * into a container view and report the outcome as a boolean instead of throwing.
 */
package com.lanreza.paysdk.base;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util.Logger;

public class BaseFragmentActivity extends AppCompatActivity {
    public static final Logger.Tag logger = new Logger.Tag("BaseFragmentActivity");

    /**
     * Delegates to replaceFragment, which catches its own exceptions. Anything that still reaches
     * here is logged through the class tag, and false is returned.
     */
    public boolean replaceFragmentSafely(Fragment fragment, int containViewId) {
        try {
            return this.replaceFragment(fragment, containViewId);
        } catch (Exception e) {
            Logger.error(logger, e.getMessage());
        }

        return false;
    }

    public boolean replaceFragment(Fragment fragment, int containViewId) {
        try {
            // The transaction uses commit(), not commitAllowingStateLoss(). A call made after the
            // activity state is saved therefore throws, and that is caught below and turned into
            // false.
            FragmentTransaction fragmentManager = this.getSupportFragmentManager().beginTransaction();
            fragmentManager.replace(containViewId, fragment);
            fragmentManager.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set after super.onCreate, so it is in place before a subclass such as
        // WebLoginActivity calls setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
}
