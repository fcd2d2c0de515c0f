/*
 * Lets the user crop one picture and saves the crop as a JPEG in the cache directory. onCreate
 * reads the source and options, has decode load the picture once at a reduced sample size, then
 * builds a CropImageView above Cancel and Crop buttons. crop cuts the frame out of that decoded
 * bitmap, shrinks it if asked and saves it. Every outcome ends in finishWith, which sets the
 * result and closes the activity.
 */
package com.lanreza.paysdk.pancard.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.crop.CropActivityResult;
import app.crop.CropOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops a picture (extras CROP_IMAGE_EXTRA_BUNDLE with CROP_IMAGE_EXTRA_SOURCE and
 * CROP_IMAGE_EXTRA_OPTIONS) to the options' aspect ratio and output size. "Crop" returns
 * RESULT_OK with CROP_IMAGE_EXTRA_RESULT (a CropActivityResult whose uri is the cropped JPEG),
 * a failure returns 204 with its error, "Cancel" returns RESULT_CANCELED.
 */
public class CropImageActivity extends AppCompatActivity {
    public static final int RESULT_ERROR = 204;

    Uri source;
    CropOptions options;
    Bitmap picture;
    /**
     * Power of two the picture is shrunk by when decoded; starts at 1, is only doubled in decode,
     * and goes into every result.
     */
    int sampleSize = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
        source = bundle == null ? null : bundle.getParcelable("CROP_IMAGE_EXTRA_SOURCE");
        options = bundle == null ? null : bundle.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");
        if (options == null) {
            options = new CropOptions();
        }
        // A decode failure closes the activity before any view is built, so crop never runs
        // without a picture.
        try {
            picture = decode(source);
        } catch (Exception e) {
            finishWith(RESULT_ERROR, new CropActivityResult(source, null, e, sampleSize));
            return;
        }
        CropImageView view = new CropImageView(this);
        // Guidelines are drawn for both ON and ON_TOUCH; only OFF hides them.
        view.setImage(picture, options.aspectRatioX, options.aspectRatioY, options.guidelines != CropImageView.Guidelines.OFF);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> finishWith(RESULT_CANCELED, null));
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> crop());
        buttons.addView(cancel);
        buttons.addView(crop);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(view, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * Reads the stream twice: first only the size, then the picture at the chosen sample size,
     * reopening the uri because the first pass consumed its stream.
     */
    Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int want = Math.max(options.outputRequestWidth, options.outputRequestHeight) * 2;
        // Doubles sampleSize while the next halving still leaves the long side at least want.
        // Example: a 500x300 request gives want 1000, and a 4000-pixel side passes 4000/2 and
        // 4000/4 but not 4000/8, so the size stops at 4 and the picture decodes about 1000 pixels
        // long. A request of 0 leaves the size at 1.
        while (want > 0 && Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= want) {
            sampleSize *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sampleSize;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, decode);
            // A stream that isn't a decodable picture gives null; throwing here makes onCreate
            // report RESULT_ERROR.
            if (bitmap == null) {
                throw new IllegalArgumentException("Not a picture: " + uri);
            }
            return bitmap;
        }
    }

    void crop() {
        try {
            // With fixAspectRatio the crop is the largest centred rectangle of the ratio, the one
            // the view frames; otherwise the whole picture is kept.
            RectF rect = options.fixAspectRatio
                    ? CropImageView.cropRect(picture.getWidth(), picture.getHeight(), options.aspectRatioX, options.aspectRatioY)
                    : new RectF(0, 0, picture.getWidth(), picture.getHeight());
            Bitmap cropped = Bitmap.createBitmap(picture, (int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height());
            // Scales only when resizing is on, a width is requested and the crop exceeds either
            // side. The smaller ratio keeps the aspect and fits both limits: 1000x750 into 500x300
            // gives min(0.5, 0.4) = 0.4, so 400x300. Each side stays at least one pixel.
            if (options.outputRequestSizeOptions != CropImageView.RequestSizeOptions.NONE && options.outputRequestWidth > 0
                    && (cropped.getWidth() > options.outputRequestWidth || cropped.getHeight() > options.outputRequestHeight)) {
                float scale = Math.min(options.outputRequestWidth / (float) cropped.getWidth(), options.outputRequestHeight / (float) cropped.getHeight());
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, (int) (cropped.getWidth() * scale)),
                        Math.max(1, (int) (cropped.getHeight() * scale)), true);
            }
            File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            finishWith(RESULT_OK, new CropActivityResult(source, Uri.fromFile(out), null, sampleSize));
        } catch (Exception e) {
            finishWith(RESULT_ERROR, new CropActivityResult(source, null, e, sampleSize));
        }
    }

    void finishWith(int resultCode, CropActivityResult result) {
        // The result rides on the intent that started the activity; a null result, as for Cancel,
        // sends no data.
        setResult(resultCode, result == null ? null : getIntent().putExtra("CROP_IMAGE_EXTRA_RESULT", result));
        finish();
    }
}
