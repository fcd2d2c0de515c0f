/*
 * Lets the user pick a PAN card picture by camera or gallery, then crops it, compresses it and
 * checks its size for the upload form. A click goes to choosePicture, which confirms storage
 * permissions or requests them under code 10015, and then launchIntent starts the camera (request
 * 1004) or a picker (request 1005). onActivityResult passes the returned uri to the presenter's
 * PhotoRequest listener, which opens the crop screen with request 203. The crop result comes back
 * through onActivityResult, is resolved to a file path and is handed to a CompressTask on the
 * shared executor. validateAndShow checks a finished file's size, updates the upload form and
 * closes this screen.
 */
package app.compress;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.base.BaseFragment;
import app.base.BasePresenter;
import app.crop.CropActivityResult;
import app.http.CardStore;
import app.util.PackageUtils;
import app.util.PhotoRequest;
import app.pancard.upload.ui.PanCardFragment;
import app.pancard.upload.ui.PanCardPresenter;
import app.pancard.upload.ui.PanCardView;
import app.pay.ui.permission.PermissionHelper;
import app.permission.CallbackRegistry;
import app.permission.PermissionCallback;
import app.util.Logger;
import app.util.TaskRunner;

import com.lanreza.paysdk.R;
import com.lanreza.paysdk.pancard.PanCardUploadActivity;
import com.lanreza.paysdk.pancard.crop.CropImageActivity;
import com.lanreza.paysdk.pancard.crop.CropImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;

/**
 * The presenter and this fragment reference each other: the presenter's constructor calls
 * setPresenter, and both read and write the presenter's photoCapture and activity fields.
 */
public class PanCardPicFragment extends BaseFragment implements View.OnClickListener, ResultListener<PanCardPicPresenter> {

    /**
     * Stays null until onActivityCreated builds a presenter; launchIntent and onActivityResult
     * return early while it is null.
     */
    public PanCardPicPresenter presenter;

    public LinearLayout cameraOption;
    public LinearLayout galleryOption;

    public TextView cancelButton;

    /**
     * Must be a PanCardUploadActivity.PicSelectCallback, because validateAndShow casts it to that
     * type to reach the form screen.
     */
    public PanCardPicCallback listener;

    /**
     * Sorts the file at path into three outcomes by size: 0 or 1 byte gives the empty error, more
     * than 2 MiB gives the too-large error, and anything else is stored as the form's picture. For
     * example, 1,500,000 bytes is accepted, while 3,000,000 bytes shows the large error. The
     * screen is closed in all three cases.
     */
    public void validateAndShow(String path) {

        if (listener != null) {
            PanCardUploadActivity.PicSelectCallback callback = (PanCardUploadActivity.PicSelectCallback)listener;
            // Each link from the callback to the form presenter is null-checked, so a missing form
            // screen skips straight to closing this one.
            PanCardFragment screen = callback.outer.infoFragment;
            if (screen != null) {
                PanCardPresenter formPresenter = screen.presenter;
                if (formPresenter != null) {

                    boolean empty;
                    try {
                        // If the size cannot be read, the file is treated as empty.
                        if (CardStore.getFileSize(path) > 1) {
                            empty = false;
                        } else {
                            empty = true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        empty = true;
                    }

                    if (empty) {
                        // Errors appear only while no earlier picture path is stored, so a
                        // rejected new pick leaves an accepted one on screen.
                        if (formPresenter.view != null && TextUtils.isEmpty(formPresenter.picturePath)) {
                            ((PanCardFragment) formPresenter.view).picError
                                    .setText(R.string.pan_card_pic_upload_tip_empty_err);
                            ((PanCardFragment) formPresenter.view).picError.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A size that cannot be read counts as too large
                        boolean large = true;
                        try {
                            // The limit is 2 * 1024 * 1024 = 2,097,152 bytes, and a file of
                            // exactly that size passes.
                            if (CardStore.getFileSize(path) <= 2 * 1024 * 1024) {
                                large = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (large) {
                            if (formPresenter.view != null && TextUtils.isEmpty(formPresenter.picturePath)) {
                                ((PanCardFragment) formPresenter.view).picError
                                        .setText(R.string.pan_card_pic_upload_tip_large_err);
                                ((PanCardFragment) formPresenter.view).picError.setVisibility(View.VISIBLE);
                            }
                        } else {
                            PanCardView<PanCardPresenter> panCardView = formPresenter.view;
                            if (panCardView != null) {
                                // The path is stored only while the form view exists, but
                                // validateForm below still runs without it.
                                formPresenter.picturePath = path;
                                ((PanCardFragment) panCardView).picText.setText(path);
                                ((PanCardFragment) panCardView).picIcon
                                        .setImageResource(R.drawable.nemo_pay_ic_pan_card_img_valid);
                                ((PanCardFragment) formPresenter.view).picError.setVisibility(View.INVISIBLE);

                            }

                            formPresenter.validateForm();
                        }
                    }
                }

            }
        }

        // Closes the picker screen whatever the outcome above.
        if (this.activity != null) {
            this.activity.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // -1 selects the camera and -2 selects the gallery; launchIntent branches on these same
        // values.
        int type;
        if (v.getId() == R.id.pan_card_pic_camera) {
            type = -1;
        }
        else if (v.getId() == R.id.pan_card_pic_gallery) {
            type = -2;
        }
        else {
            // Cancel closes the screen, and any other view id is ignored. Neither starts a picture
            // request.
            if (v.getId() == R.id.pan_card_pic_cancel && this.activity != null) {
                this.activity.onBackPressed();
            }
            return;
        }

        choosePicture(type);
    }

    public void setPresenter(BasePresenter presenter) {
        this.presenter = (PanCardPicPresenter)presenter;
    }


    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // choosePicture and launchIntent read activity, so it must be set before any click is
        // handled.
        this.activity = this.getActivity();
        // The presenter's constructor registers itself here through setPresenter, so the new
        // object does not need to be assigned.
        if (this.presenter == null) {
            new PanCardPicPresenter(this.activity, this);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.nemo_pay_pan_card_pic_select_frm, container, false);
    }

    @Override
    public void onDestroy() {
        if (this.presenter != null) {
            // detach only clears the presenter's activity field. onActivityResult fetches the
            // activity again from the view when needed.
            this.presenter.detach();
        }

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Each option view is wired to this fragment's onClick, which sorts the clicks by view id.
        this.cameraOption = (LinearLayout)view.findViewById(R.id.pan_card_pic_camera);
        this.galleryOption = (LinearLayout)view.findViewById(R.id.pan_card_pic_gallery);
        this.cancelButton = (TextView)view.findViewById(R.id.pan_card_pic_cancel);
        ImageView sampleImage = (ImageView)view.findViewById(R.id.pan_card_pic_sample_im);
        this.cameraOption.setOnClickListener(this);
        this.galleryOption.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    /**
     * Launches at once when both storage permissions are held. Otherwise it registers a callback
     * for code 10015 with one runnable for grant and one for denial, then asks through
     * PermissionHelper, showing a rationale first if the system says one is due.
     */
    public final void choosePicture(int type) {
        // A final copy so the onGranted runnable can pass the same picture type to launchIntent.
        final int outerType = type;

        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (CardStore.hasPermissions(this.activity, permissions)) {
            launchIntent(type);
            return;
        }

        final Runnable onGranted = new Runnable() {
            @Override
            public void run() {
                launchIntent(outerType);
            }
        };

        // Opens the app's system settings page so the user can grant the permission there
        final Runnable onDenied = new Runnable() {
            @Override
            public void run() {
                Activity activity = PanCardPicFragment.this.activity;
                if (activity != null) {
                    try {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // GINGERBREAD is API 9 and FROYO is API 8, so every API level takes one of
                        // the two branches. The newer one opens the app details page through a
                        // package uri.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            intent.setAction("android.intent.action.VIEW");
                            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
                        }
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        CallbackRegistry registry = CallbackRegistry.Holder.instance;
        PermissionCallback callback = new PermissionCallback(10015, onGranted, onDenied);
        // The callback is added only when the shared list does not already contain an equal one.
        if (!registry.listeners.contains(callback)) {
            registry.listeners.add(callback);
        }

        Activity activity = PanCardPicFragment.this.activity;
        String rationale = activity.getString(R.string.storage_permission_msg);

        PermissionHelper helper = PermissionHelper.forActivity(activity);
        // The default rationale text is used when the storage message comes back null.
        String message = rationale == null
                ? helper.getContext().getString(R.string.rationale_ask) : rationale;
        String positive = helper.getContext().getString(android.R.string.ok);
        String negative = helper.getContext().getString(android.R.string.cancel);
        String[] requested = permissions.clone();
        // Checks again through the helper's context. If a permission is missing, it shows a
        // rationale dialog when any permission needs one and otherwise requests directly. Both
        // paths use code 10015.
        if (!CardStore.hasPermissions(helper.getContext(), requested.clone())) {
            String[] toRequest = requested.clone();
            boolean showRationale = false;
            for (String permission : toRequest) {
                if (helper.shouldShowRationale(permission)) {
                    showRationale = true;
                    break;
                }
            }
            if (showRationale) {
                helper.showRationale(message, positive, negative, "", 0, 10015, toRequest);
                return;
            }
            helper.requestPermissions(10015, toRequest);
            return;
        }

        // Already granted: report every permission as granted (0) to the host
        Object host = helper.host;
        String[] granted = requested.clone();
        // One PERMISSION_GRANTED entry per requested permission, which is two entries here.
        int[] results = new int[granted.length];
        for (int i = 0; i < granted.length; i++) {
            results[i] = PackageManager.PERMISSION_GRANTED;
        }
        CardStore.handlePermissionResult(10015, granted, results, host);
    }

    /**
     * Creates the presenter's PhotoRequest on first use and links its listener to the presenter's
     * resultCallback. It returns silently when the presenter or activity is missing or the host
     * activity is finishing. Type -1 starts the camera with request 1004 and type -2 starts a
     * picker with request 1005; any other value does nothing.
     */
    public final void launchIntent(int type) {
        PanCardPicPresenter presenter = this.presenter;
        if (presenter == null) {
            return;
        }
        Activity activity = this.activity;
        if (presenter.photoCapture == null) {
            if (activity == null) {
                return;
            }

            presenter.photoCapture = new PhotoRequest(activity);
            presenter.photoCapture.listener = presenter.resultCallback;
        }

        PhotoRequest request = presenter.photoCapture;
        Activity host = request.activity;
        if (host == null || host.isFinishing()) {
            return;
        }

        if (type == -1) {
            File file = CardStore.createImageFile(host);
            // Kept on the request because the 1004 result carries no uri, and onActivityResult
            // builds the uri from this file.
            request.file = file;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            int sdk = Build.VERSION.SDK_INT;
            // From API 29 MediaStore refuses a _data path, so the FileProvider carries the output.
            if (sdk < Build.VERSION_CODES.M || sdk >= Build.VERSION_CODES.Q) {
                Uri uri;
                if (sdk >= Build.VERSION_CODES.N) {
                    try {
                        uri = FileProvider.getUriForFile(host,
                                host.getApplicationContext().getPackageName() + ".fileProvider", file);
                    } catch (Exception e) {
                        uri = Uri.parse("file://" + file.toString());
                    }
                } else {
                    uri = Uri.parse("file://" + file.toString());
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            } else {
                // On API 23 to 28 the output goes to a new MediaStore row whose _data column
                // points at the file; with an empty path no EXTRA_OUTPUT is set.
                String absolutePath = file.getAbsolutePath();
                ContentValues values = new ContentValues(1);
                if (!TextUtils.isEmpty(absolutePath)) {
                    values.put("_data", absolutePath);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
                }
            }
            // The camera app is pinned by package only when it is installed; otherwise any camera
            // handler can answer.
            if (PackageUtils.isPackageInstalled(host, "com.android.camera")) {
                intent.setPackage("com.android.camera");
            }
            try {
                // If no camera can handle the intent, the exception is printed and nothing further
                // happens.
                host.startActivityForResult(intent, 1004);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (type == -2) {
            // The pick intent is pinned to the first of three gallery packages found installed,
            // checked in a fixed order. Each later check runs only when the earlier package is
            // absent, so its flag stays false otherwise.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            boolean hasMiuiGallery = PackageUtils.isPackageInstalled(host, "com.miui.gallery");
            boolean hasGallery3d = false;
            boolean hasGooglePhotos = false;
            if (hasMiuiGallery) {
                intent.setPackage("com.miui.gallery");
            } else {
                hasGallery3d = PackageUtils.isPackageInstalled(host, "com.android.gallery3d");
                if (hasGallery3d) {
                    intent.setPackage("com.android.gallery3d");
                } else {
                    hasGooglePhotos = PackageUtils.isPackageInstalled(host, "com.google.android.apps.photos");
                    if (hasGooglePhotos) {
                        intent.setPackage("com.google.android.apps.photos");
                    }
                }
            }
            try {
                // If the pick intent fails to start, the catch block retries with the same package
                // pin and request code, so the result arrives in the same 1005 branch.
                host.startActivityForResult(intent, 1005);
            } catch (Exception e) {
                e.printStackTrace();
                // Fall back to the document picker when the pick intent cannot be started
                Intent fallback = new Intent();
                fallback.addCategory(Intent.CATEGORY_OPENABLE);
                fallback.setType("image/*");
                // Before KITKAT the fallback uses GET_CONTENT. From KITKAT it uses OPEN_DOCUMENT
                // with read and write uri grants.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    fallback.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    fallback.setAction("android.intent.action.OPEN_DOCUMENT");
                    fallback.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    fallback.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                if (hasMiuiGallery) {
                    fallback.setPackage("com.miui.gallery");
                } else if (hasGallery3d) {
                    fallback.setPackage("com.android.gallery3d");
                } else if (hasGooglePhotos) {
                    fallback.setPackage("com.google.android.apps.photos");
                }
                try {
                    host.startActivityForResult(fallback, 1005);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PanCardPicPresenter presenter = this.presenter;
        if (presenter == null) {
            return;
        }

        Logger.debug(PanCardPicPresenter.LOG, "request code:" +requestCode + ", result code:" + resultCode + ", data:" + data);
        PhotoRequest photoCapture = presenter.photoCapture;
        // Camera and picker results are ignored unless they succeeded and a PhotoRequest exists,
        // which launchIntent creates.
        if (photoCapture != null && resultCode == Activity.RESULT_OK) {

            if (requestCode == 1004) {
                photoCapture.mode = -1;
                try {
                    if (photoCapture.listener != null) {
                        // The camera writes into the file chosen in launchIntent, so that file's
                        // uri is forwarded instead of anything from data.
                        photoCapture.listener.onPhotoResult(Uri.fromFile(photoCapture.file));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 1005 && data != null && photoCapture.activity != null) {
                Uri picked = data.getData();
                if (photoCapture.listener != null) {
                    photoCapture.listener.onPhotoResult(picked);
                }
            }
        }

        // The crop result is checked regardless of resultCode, because RESULT_ERROR still carries
        // a result object to log.
        if (requestCode == 203) {
            CropActivityResult result = data != null ?  (CropActivityResult)data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT") : null;
            if (result == null) {
                return;
            }

            Logger.debug(PanCardPicPresenter.LOG, "data:" + result.toString());
            Logger.debug(PanCardPicPresenter.LOG, "bitmaP:" + result.bitmap);
            Logger.debug(PanCardPicPresenter.LOG, "origin bitmapt:" + result.originalBitmap);
            Logger.debug(PanCardPicPresenter.LOG, "oriign uri:" + result.originalUri);
            Logger.debug(PanCardPicPresenter.LOG, "sample size:" + result.sampleSize);
            Logger.debug(PanCardPicPresenter.LOG, "uri:" + result.uri);
            Logger.debug(PanCardPicPresenter.LOG, "is suc:" + (result.error == null));

            if (resultCode == Activity.RESULT_OK) {

                Logger.info(PanCardPicPresenter.LOG, "Cropping successful, Sample: " + result.sampleSize);
                if (presenter.view != null) {

                    // Gets the activity again through the view when detach has cleared the
                    // presenter's field.
                    if (presenter.activity == null) {
                        presenter.activity = ((PanCardPicFragment) presenter.view).getActivity();
                    }

                    // Crop output is usually a uri, and CompressTask receives it as a file system
                    // path.
                    String realPath = getFileRealPath(presenter.activity, result.uri);

                    CompressTask task = new CompressTask(presenter, realPath);
                    ExecutorService executor = TaskRunner.executor;
                    // If the shared executor is null, the task is dropped and no compression runs.
                    if (executor != null) {
                        executor.submit(task);
                    }
                }
            }
            else if (resultCode == CropImageActivity.RESULT_ERROR) {
                Logger.debug(PanCardPicPresenter.LOG, "Cropping failed: " + result.error);
            }


        }
    }

    // Resolves a content, document or file uri to a path on the file system, or null
    private static String getFileRealPath(Context context, Uri uri) {
        if (context == null) {
            Log.e("FileUtil", "getFileRealPath current activity is null.");
            return null;
        }
        if (uri == null) {
            Log.e("FileUtil", "getFileRealPath uri is null.");
            return null;
        }
        // From KITKAT, document uris are resolved by provider authority. A document uri from any
        // other authority falls through to the generic query at the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    // For example, the id "primary:DCIM/a.jpg" becomes the external storage
                    // directory plus "/DCIM/a.jpg". A volume other than "primary" falls through to
                    // the generic query.
                    String[] parts = DocumentsContract.getDocumentId(uri).split(":");
                    if ("primary".equalsIgnoreCase(parts[0])) {
                        return Environment.getExternalStorageDirectory() + "/" + parts[1];
                    }
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    String documentId = DocumentsContract.getDocumentId(uri);
                    // The document id is parsed as a number and appended to the public downloads
                    // uri, then the helper looks up the file path for that row. An id that is not
                    // a number throws NumberFormatException.
                    return CardStore.getDataColumn(context,
                            ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                    Long.valueOf(documentId).longValue()), null, null);
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // For example, the id "image:42" selects the images table and queries for
                    // _id=42. An unknown type prefix selects the external files table.
                    String[] parts = DocumentsContract.getDocumentId(uri).split(":");
                    String mediaType = parts[0];
                    Uri contentUri = "image".equals(mediaType)
                            ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : "video".equals(mediaType)
                            ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : "audio".equals(mediaType)
                            ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Files.getContentUri("external");
                    return CardStore.getDataColumn(context, contentUri, "_id=?", new String[]{parts[1]});
                }
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }

        String path = null;
        // The generic path reads the _data column from the first row of a content uri, or uses the
        // path of a file uri. Any other scheme returns null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex("_data"));
                }
                cursor.close();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * An empty type that is used only to declare the listener field; validateAndShow casts that
     * field to a concrete callback.
     */
    public interface PanCardPicCallback {


    }

}
