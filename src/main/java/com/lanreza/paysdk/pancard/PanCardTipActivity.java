/*
 * Shows a tip screen before the PAN card upload. start builds the launch intent with mid and
 * isDebug. The upload button hands that same intent to PanCardUploadActivity and closes this
 * screen. The back icon or back key reports a null event to the listener held in PaySettings, then
 * closes.
 */
package com.lanreza.paysdk.pancard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.pay.settings.PaySettings;

import com.lanreza.paysdk.PanCardListener;
import com.lanreza.paysdk.R;
import com.lanreza.paysdk.base.BaseFragmentActivity;

public class PanCardTipActivity extends BaseFragmentActivity implements View.OnClickListener {

    public ImageView backButton;
    public TextView goToUploadButton;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_go_to_upload) {
            // Passes the intent this screen was started with, so mid and isDebug carry over;
            // launch retargets that same intent object to the upload activity.
            PanCardUploadActivity.launch(this, getIntent());
            finish();
        } else if (v.getId() == R.id.back_ic) {
            PanCardListener panCardListener = PaySettings.instance.panCardListener;
            if (panCardListener != null) {
                // A null event carries no card data, marking that the user left from this screen.
                panCardListener.onPanCardEvent(null);
            }
            finish();
        }
    }

    /** The back key leaves like the back icon, so the host hears null. */
    @Override
    public void onBackPressed() {
        onClick(backButton);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nemo_pay_act_pan_card_upload_tip);
        goToUploadButton = (TextView) findViewById(R.id.btn_go_to_upload);
        backButton = (ImageView) findViewById(R.id.back_ic);
        goToUploadButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }


    /**
     * Returns without starting anything when context is null or mid is null or empty.
     */
    public static void start(Context context, boolean isDebug, String mid) {
        if (context == null || TextUtils.isEmpty(mid)) {
            return;
        }
        Intent intent = new Intent(context, PanCardTipActivity.class);
        intent.putExtra("mid", mid);
        intent.putExtra("isDebug", isDebug);
        context.startActivity(intent);
    }
}
