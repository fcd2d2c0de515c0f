/*
 * Hosts the PAN card upload flow. onCreate reads isDebug, uid, user_source, mid and token from the
 * launching intent and copies them into the info form fragment's arguments. initUploadFragment
 * copies the same values into a location panel wired to fragmentCallback. Choices made in that
 * panel flow back through fragmentCallback into the form presenter's state or birthday, and the
 * form is then re-validated. currentPanel decides what the back key does. Activity results go to
 * the picture fragment when one is present, and permission results go to CardStore together with
 * the listeners held in CallbackRegistry.
 */
package com.lanreza.paysdk.pancard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.compress.PanCardPicFragment;
import lib.pay.core.feature.pancard.location.LocationPanel;
import app.pancard.upload.ui.PanCardFragment;
import app.pancard.upload.ui.PanCardPresenter;
import app.pay.ui.PermissionCallbacks;
import app.http.CardStore;
import app.permission.CallbackRegistry;

import com.lanreza.paysdk.R;
import com.lanreza.paysdk.base.BaseFragmentActivity;

import java.util.List;

public class PanCardUploadActivity extends BaseFragmentActivity implements PermissionCallbacks {
    // 0: info only, 1: picture panel shown, 2: location panel shown
    public int currentPanel = 0;
    /**
     * Set in onCreate and read by fragmentCallback to reach the form's presenter and view.
     */
    public PanCardFragment infoFragment;
    /**
     * When non-null, it receives every onActivityResult in place of the superclass.
     */
    public PanCardPicFragment subFragment;
    /**
     * Built by initUploadFragment and removed by the back key when currentPanel is 2.
     */
    public LocationPanel uploadFragment;
    public boolean isDebug = false;
    /**
     * Read from the "mid" extra and passed to both fragments under the same key.
     */
    public String merchantId; // mid
    public String token;
    public String uid;
    public String userSource;

    /**
     * Type 1 stores value as the presenter's state. Type 2 stores value as birthday and shows it
     * in the birth field. An empty value keeps the previous one but still re-runs validateForm.
     * Other types, or a missing fragment or presenter, are ignored.
     */
    public LocationPanel.LocationCallback fragmentCallback = new LocationPanel.LocationCallback() {
        public void onLocationSelected(int type, String value) {
            PanCardFragment panCardFragment = PanCardUploadActivity.this.infoFragment;
            if (panCardFragment != null) {
                if (type == 1) {
                    PanCardPresenter panCardPresenter = panCardFragment.presenter;
                    if (panCardPresenter != null) {
                        if (!TextUtils.isEmpty(value)) {
                            panCardPresenter.state = value;
                            // The presenter's view is cast to PanCardFragment to reach its state
                            // label and icon; the label shows value and the icon switches to its
                            // valid drawable.
                            PanCardFragment presenterView = (PanCardFragment) panCardPresenter.view;
                            if (presenterView != null) {
                                presenterView.stateText.setText(value);
                                presenterView.stateIcon.setImageResource(R.drawable.nemo_pay_ic_pan_card_location_valid);
                            }
                        }
                        // Runs even when value is empty, so the form's validity is rechecked after
                        // every type 1 selection.
                        panCardPresenter.validateForm();
                    }
                } else if (type == 2) {
                    PanCardPresenter panCardPresenter = panCardFragment.presenter;
                    if (panCardPresenter != null) {
                        if (!TextUtils.isEmpty(value)) {
                            panCardPresenter.birthday = value;
                            PanCardFragment presenterView = (PanCardFragment) panCardPresenter.view;
                            if (presenterView != null) {
                                presenterView.birthText.setText(value);
                                presenterView.birthIcon.setImageResource(R.drawable.nemo_pay_ic_pan_card_birth_valid);
                            }
                        }
                        panCardPresenter.validateForm();
                    }
                }
            }
        }
    };
    
    public PicSelectCallback subFragmentCallback = new PicSelectCallback();

    /** Lets the picture panel reach the form. */
    public class PicSelectCallback implements PanCardPicFragment.PanCardPicCallback {
        /**
         * Holds the enclosing activity, so code that has only this callback can read infoFragment
         * and the other fields.
         */
        public final PanCardUploadActivity outer = PanCardUploadActivity.this;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are not also passed to super here, so every request code goes only to the
        // picture fragment while it exists.
        if (subFragment != null) {
            subFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        // Example: with currentPanel 2, the back key removes uploadFragment, resets to 0 and
        // returns; a second back press reaches super and closes the activity.
        switch(currentPanel) {
            case 1: // sub upload
                PanCardPicFragment sf = subFragment;
                if (sf != null) {
                    // A failing commit, such as one made after the state was saved, is printed and
                    // ignored; currentPanel is still reset to 0.
                    try {
                        getSupportFragmentManager().beginTransaction().remove(sf).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reset even when sf was null, so the next back press falls through to the default
                // handling.
                currentPanel = 0;
                handled = true;
                break;
            case 2:
                LocationPanel uf = uploadFragment;
                if (uf != null) {
                    try {
                        getSupportFragmentManager().beginTransaction().remove(uf).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                currentPanel = 0;
                handled = true;
                break;
        }
        
        if (handled) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nemo_pay_act_pan_card_upload);

        // Get params
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave isDebug false and the four strings null.
            isDebug = intent.getBooleanExtra("isDebug", false);
            uid = intent.getStringExtra("uid");
            userSource = intent.getStringExtra("user_source");
            merchantId = intent.getStringExtra("mid");
            token = intent.getStringExtra("token");
        }

        // Each intent value is copied under the same key name, so the fragment reads the same
        // names the launcher used.
        if (infoFragment == null) {
            // Create fragment
            PanCardFragment fragment = new PanCardFragment();
            Bundle args = new Bundle();
            args.putBoolean("isDebug", isDebug);
            args.putString("uid", uid);
            args.putString("mid", merchantId);
            args.putString("token", token);
            args.putString("user_source", userSource);
            fragment.setArguments(args);
            infoFragment = fragment;
        }

        // Show the info fragment
        replaceFragmentSafely(infoFragment, R.id.pan_card_info_frame);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    	// A denial drops every registered listener, so a later onRequestPermissionsResult hands
    	// CardStore an empty array.
    	CallbackRegistry.Holder.instance.listeners.clear();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // toArray takes a snapshot of the listeners at call time and hands it to CardStore along
        // with the raw result.
        CardStore.handlePermissionResult(requestCode, permissions, grantResults,
        		CallbackRegistry.Holder.instance.listeners.toArray());
    }

    /**
     * Only the first call builds the panel; later calls keep the existing one and its callback.
     * The panel gets the same five values as the info fragment.
     */
    public final void initUploadFragment() {
        // Creat upload fragment
        if (uploadFragment == null) {
            LocationPanel panel = new LocationPanel();
            Bundle args = new Bundle();
            args.putBoolean("isDebug", isDebug);
            args.putString("mid", merchantId);
            args.putString("uid", uid);
            args.putString("token", token);
            args.putString("user_source", userSource);
            panel.setArguments(args);
            uploadFragment = panel;
            // init Callback
            panel.callback = fragmentCallback;
        }
    }

    /**
     * Returns for a null intent; otherwise the given intent itself is retargeted with setClass, so
     * all of its extras go along.
     */
    public static void launch(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        intent.setClass(context, PanCardUploadActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds nothing to the saved state beyond what the superclass stores.
        super.onSaveInstanceState(outState);
    }
}
