/*
 * Carries the crop screen's outcome across an Intent as a Parcelable. writeToParcel writes the two
 * uris, the error as a Serializable and the sample size, and createFromParcel reads them back in
 * that same order straight into the constructor.
 */
package app.crop;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the crop screen returns: the source picture, the cropped file (uri), the error if it
 * failed, and the sample size it decoded the source with.
 */
public class CropActivityResult implements Parcelable {
    /**
     * Neither bitmap is set by the constructor or written to the parcel, so a result rebuilt from
     * a parcel has both null.
     */
    public Bitmap originalBitmap;
    public Uri originalUri;
    public Bitmap bitmap;
    public Uri uri;
    public Exception error;
    public int sampleSize;

    public CropActivityResult(Uri originalUri, Uri uri, Exception error, int sampleSize) {
        this.originalUri = originalUri;
        this.uri = uri;
        this.error = error;
        this.sampleSize = sampleSize;
    }

    @Override
    public String toString() {
        return "CropActivityResult{originalUri=" + originalUri + ", uri=" + uri + ", error=" + error + ", sampleSize=" + sampleSize + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(originalUri, flags);
        dest.writeParcelable(uri, flags);
        dest.writeSerializable(error);
        dest.writeInt(sampleSize);
    }

    public static final Creator<CropActivityResult> CREATOR = new Creator<CropActivityResult>() {
        @Override
        public CropActivityResult createFromParcel(Parcel in) {
            // The two readParcelable calls fill originalUri then uri, matching the write order;
            // swapping either side would swap the two uris.
            return new CropActivityResult(in.readParcelable(Uri.class.getClassLoader()), in.readParcelable(Uri.class.getClassLoader()),
                    (Exception) in.readSerializable(), in.readInt());
        }

        @Override
        public CropActivityResult[] newArray(int size) {
            return new CropActivityResult[size];
        }
    };
}
