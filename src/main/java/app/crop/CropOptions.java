/*
 * Holds the crop settings handed to the crop screen as a Parcelable, defaulting to a 1:1 ratio, a
 * rectangle, fit-center scaling and auto zoom. validate rejects ratios below 1 and negative
 * request sizes. The parcel holds ten ints in a fixed order, with enums as ordinals and booleans
 * as 1 or 0.
 */
package app.crop;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanreza.paysdk.pancard.crop.CropImageView;

/**
 * How the crop screen crops: guidelines, aspect ratio, shape, scale type and the output size.
 */
public class CropOptions implements Parcelable {
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
    public boolean fixAspectRatio;
    public CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
    public CropImageView.ScaleType scaleType = CropImageView.ScaleType.FIT_CENTER;
    public int outputRequestWidth;
    public int outputRequestHeight;
    public CropImageView.RequestSizeOptions outputRequestSizeOptions = CropImageView.RequestSizeOptions.NONE;
    public boolean autoZoomEnabled = true;

    public CropOptions() {
    }

    /** Refuses options the crop screen can't use. */
    public void validate() {
        // Example: aspectRatioX 0 or aspectRatioY -2 throws, while a request size of 0 passes
        // because only negative sizes are refused.
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        if (outputRequestWidth < 0 || outputRequestHeight < 0) {
            throw new IllegalArgumentException("Cannot set request size value to a number < 0.");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Enums go out as ordinals, so the order of the enum constants must be the same for writer
        // and reader, or a different constant is read back.
        dest.writeInt(guidelines.ordinal());
        dest.writeInt(aspectRatioX);
        dest.writeInt(aspectRatioY);
        dest.writeInt(fixAspectRatio ? 1 : 0);
        dest.writeInt(cropShape.ordinal());
        dest.writeInt(scaleType.ordinal());
        dest.writeInt(outputRequestWidth);
        dest.writeInt(outputRequestHeight);
        dest.writeInt(outputRequestSizeOptions.ordinal());
        dest.writeInt(autoZoomEnabled ? 1 : 0);
    }

    public static final Creator<CropOptions> CREATOR = new Creator<CropOptions>() {
        @Override
        public CropOptions createFromParcel(Parcel in) {
            CropOptions o = new CropOptions();
            // Each read must follow the order of writeToParcel exactly; values()[ordinal] throws
            // when an ordinal is out of range.
            o.guidelines = CropImageView.Guidelines.values()[in.readInt()];
            o.aspectRatioX = in.readInt();
            o.aspectRatioY = in.readInt();
            // Only 1 reads back as true, matching the 1 or 0 that was written.
            o.fixAspectRatio = in.readInt() == 1;
            o.cropShape = CropImageView.CropShape.values()[in.readInt()];
            o.scaleType = CropImageView.ScaleType.values()[in.readInt()];
            o.outputRequestWidth = in.readInt();
            o.outputRequestHeight = in.readInt();
            o.outputRequestSizeOptions = CropImageView.RequestSizeOptions.values()[in.readInt()];
            o.autoZoomEnabled = in.readInt() == 1;
            return o;
        }

        @Override
        public CropOptions[] newArray(int size) {
            return new CropOptions[size];
        }
    };
}
