/*
 * Holds the state of the picture-selection screen: the fragment as its view, the host activity and
 * the PhotoRequest that launchIntent creates. When the camera or gallery returns an image,
 * resultCallback opens the crop screen with fixed 3:2 options under request code 203. The
 * fragment's onActivityResult then takes the cropped result from there.
 */
package app.compress;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.base.BaseFragment;
import app.base.BasePresenter;
import app.crop.CropOptions;
import app.util.PhotoRequest;
import app.util.Logger;

import com.lanreza.paysdk.pancard.crop.CropImageActivity;
import com.lanreza.paysdk.pancard.crop.CropImageView;

public class PanCardPicPresenter implements BasePresenter {
    public static final Logger.Tag LOG = new Logger.Tag("PanCardPicPresenter");

    /**
     * Always the PanCardPicFragment, because both the constructor and resultCallback cast it to
     * that type.
     */
    public ResultListener<PanCardPicPresenter> view;
    public PhotoRequest photoCapture;
    public Activity activity;

    // Opens the crop screen for a picked or captured photo
    public PhotoRequest.PhotoListener resultCallback = new PhotoRequest.PhotoListener() {
        @Override
        public void onPhotoResult(Uri uri) {
            ResultListener<PanCardPicPresenter> listener = PanCardPicPresenter.this.view;
            if (listener != null) {
                BaseFragment fragment = (PanCardPicFragment) listener;
                if (uri != null && fragment.activity != null) {
                    CropOptions options = new CropOptions();
                    options.guidelines = CropImageView.Guidelines.ON;
                    // The 3:2 ratio is fixed. The requested output of 512 by 341 matches it, since
                    // 512 × 2 / 3 ≈ 341.3.
                    options.aspectRatioX = 3;
                    options.aspectRatioY = 2;
                    options.fixAspectRatio = true;
                    options.cropShape = CropImageView.CropShape.RECTANGLE;
                    options.scaleType = CropImageView.ScaleType.CENTER;
                    options.outputRequestWidth = 512;
                    options.outputRequestHeight = 341;
                    options.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE;
                    options.autoZoomEnabled = true;
                    Activity host = fragment.activity;
                    options.validate();
                    options.validate();
                    Intent intent = new Intent();
                    intent.setClass(host, CropImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", uri);
                    bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
                    intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
                    // Request code 203 is the one PanCardPicFragment.onActivityResult checks for
                    // the crop result.
                    host.startActivityForResult(intent, 203);
                }
            }
        }
    };

    /**
     * Passing the fragment is enough to link both sides, because setPresenter stores this
     * presenter on it.
     */
    public PanCardPicPresenter(Activity activity, ResultListener<PanCardPicPresenter> view) {
        this.view = view;
        this.activity = activity;
        ((PanCardPicFragment) this.view).setPresenter(this);
    }

    @Override
    public void detach() {
        // Clears only the activity. The view and photoCapture stay set.
        this.activity = null;
    }
}
