/*
 * Shows the picture fitted on black, with a white frame over the largest centred rectangle of the
 * stored aspect ratio, split into thirds when guidelines is set. cropRect computes that rectangle,
 * both here on screen and in CropImageActivity on the bitmap.
 */
package com.lanreza.paysdk.pancard.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Shows the picture to crop with the crop frame: the largest centred rectangle of the aspect
 * ratio, with its guidelines.
 */
public class CropImageView extends ImageView {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    public enum CropShape {
        RECTANGLE, OVAL
    }

    public enum ScaleType {
        FIT_CENTER, CENTER, CENTER_CROP, CENTER_INSIDE
    }

    public enum RequestSizeOptions {
        NONE, SAMPLING, RESIZE_INSIDE, RESIZE_FIT, RESIZE_EXACT
    }

    final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    int aspectX = 1;
    int aspectY = 1;
    boolean guidelines;

    public CropImageView(Context context) {
        super(context);
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(Color.WHITE);
        // The stroke is 3 density-independent pixels, converted with the screen density.
        frame.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        setBackgroundColor(Color.BLACK);
    }

    public void setImage(Bitmap bitmap, int aspectX, int aspectY, boolean guidelines) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.guidelines = guidelines;
        setImageBitmap(bitmap);
    }

    /** The crop rectangle of a width x height picture. */
    public static RectF cropRect(int width, int height, int aspectX, int aspectY) {
        // Tries full width first and falls back to full height when that is too tall. Example:
        // 400x300 at 1:1 gives h = 400 > 300, so 300x300 and the rect (50, 0, 350, 300).
        float w = width;
        float h = w * aspectY / aspectX;
        if (h > height) {
            h = height;
            w = h * aspectX / aspectY;
        }
        return new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        RectF image = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        // Maps the drawable's own size through the image matrix to find where the fitted picture
        // lies in the view, so the frame sits on the picture and not on the black bars.
        getImageMatrix().mapRect(image);
        RectF crop = cropRect((int) image.width(), (int) image.height(), aspectX, aspectY);
        // cropRect works from origin 0, so the rectangle is shifted to the picture's top-left
        // corner.
        crop.offset(image.left, image.top);
        canvas.drawRect(crop, frame);
        if (guidelines) {
            // i = 1 and 2 give the lines at one and two thirds across and down.
            for (int i = 1; i < 3; i++) {
                float x = crop.left + crop.width() * i / 3;
                float y = crop.top + crop.height() * i / 3;
                canvas.drawLine(x, crop.top, x, crop.bottom, frame);
                canvas.drawLine(crop.left, y, crop.right, y, frame);
            }
        }
    }
}
