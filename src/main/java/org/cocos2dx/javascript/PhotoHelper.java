/*
 * Lets the game pick an image from the gallery or take one with the camera, then compresses the
 * image and uploads it. openChooseDialog shows the choice on the main thread. Each branch records
 * the target name and type, checks a permission through PermissionHelper, and starts an activity
 * for a result. The host activity must call init first and forward its results to
 * onActivityResult, which turns the result into a File and hands it to uploadImage. All state is
 * static and shared between these steps, so the most recent request's name, type and camera file
 * are the ones used.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class PhotoHelper {

    private static final String TAG = PhotoHelper.class.getSimpleName();

    /**
     * Request codes that onActivityResult compares against to choose the camera or album branch;
     * they must stay distinct from each other and from any other request code the host activity
     * forwards here.
     */
    public final static int ALBUM_CODE = 10001;
    public final static int CAMERA_CODE = 10002;

    /**
     * Shared by every method here; each public entry point returns without doing anything while it
     * is null.
     */
    private static Context mCtx;

    /**
     * The latest context is kept. It must be an Activity, because
     * openAlbum and openCamera cast it to start activities for a result.
     */
    public static void init(Context context) {
        mCtx = context;
    }

    /**
     * Posting to the main looper lets a caller on another thread, such as the game thread, show
     * the dialog; the two texts are the labels of the two items.
     */
    public static void openChooseDialog(String albumTxt, String cameraTxt, String type, String imageName) {

        if(mCtx == null) {
            return;
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mCtx)
                        .setItems(new String[]{ albumTxt, cameraTxt }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the item's index in the array above, so 0 is the album
                                // and 1 the camera; dismissing the dialog calls neither.
                                switch (which) {
                                    case 0:
                                        getPhotoFromAlbum(type, imageName);
                                        break;
                                    case 1:
                                        getPhotoFromCamera(type, imageName);
                                        break;
                                }
                            }
                        }).setCancelable(true).create().show();
            }
        });
    }

    public static void getPhotoFromAlbum(String type, String imageName) {

        if(mCtx == null) {
            return;
        }

        // Stored before the permission check because they are read later, when the picked image
        // comes back through onActivityResult and reaches uploadImage.
        mType = type;
        mImageName = imageName;
        PermissionHelper.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionHelper.PermissionResult() {
            @Override
            public void onPermissionResult(String permission, boolean isGranted) {
                // Results for any other permission are ignored; a denial shows a message and
                // starts nothing.
                if(Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                    if(isGranted) {
                        openAlbum();
                    } else {
                        DeviceHelper.showText("Please grant the storage permission");
                    }
                }
            }
        });
    }

    private static void openAlbum() {

        if(mCtx == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ((Activity) mCtx).startActivityForResult(intent, ALBUM_CODE);
    }

    /**
     * Hold the most recent request; a new request made before an earlier result arrives replaces
     * them, and the earlier image is then uploaded with the newer values.
     */
    private static String mType;
    private static String mImageName;

    public static void getPhotoFromCamera(String type, String imageName) {

        if(mCtx == null) {
            return;
        }

        mType = type;
        mImageName = imageName;
        PermissionHelper.checkPermission(Manifest.permission.CAMERA, new PermissionHelper.PermissionResult() {
            @Override
            public void onPermissionResult(String permission, boolean isGranted) {
                if(Manifest.permission.CAMERA.equals(permission)) {
                    if(isGranted) {
                        openCamera();
                    } else {
                        DeviceHelper.showText("Please grant the camera permission");
                    }
                }
            }
        });
    }

    /**
     * The camera writes into mFile through mImageUri; onActivityResult later reads mFile, since
     * the camera branch ignores the result intent.
     */
    private static Uri mImageUri;
    private static File mFile;

    private static void openCamera() {

        if(mCtx == null) {
            return;
        }

        // The same cache file name is reused for each capture, and any earlier file is deleted so
        // the camera writes into a fresh empty file; a failure here is only printed and the camera
        // still starts.
        mFile = new File(mCtx.getCacheDir(), "camera.jpg");
        try {
            if (mFile.exists()) {
                mFile.delete();
            }

            mFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mImageUri = Uri.fromFile(mFile);
        } else {
            mImageUri = FileProvider.getUriForFile(mCtx,
                    mCtx.getPackageName() + ".fileProvider", mFile);
        }
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        ((Activity) mCtx).startActivityForResult(intentCamera, CAMERA_CODE);
    }

    private static void uploadImage(File file) {

        // Without a recorded name or type nothing is uploaded.
        if(mCtx == null || mImageName == null || mType == null) {
            return;
        }

        String filePath = file.getName();
        // Keeps the source extension under the requested name. For example, ".../camera.jpg" with
        // name "avatar" becomes "<cacheDir>/avatar.jpg". A file name without a dot gives no extension.
        int dot = filePath.lastIndexOf(".");
        filePath = mCtx.getCacheDir().getAbsolutePath() + File.separator + mImageName + (dot < 0 ? "" : filePath.substring(dot));
        File newFile = new File(filePath);
        // An existing target is deleted so the compressed output starts fresh; otherwise its
        // parent directory is created if missing.
        if(!newFile.exists()) {
            newFile.getParentFile().mkdirs();
        } else {
            newFile.delete();
        }

        // The File returned here, not the one passed in, is what gets logged and uploaded.
        newFile = BitmapHelper.compressImage(mCtx, file, newFile, 1);
        Log.i(TAG, "newFileName: " + newFile.getName());

        Log.i(TAG, "old file length: " + file.length());
        Log.i(TAG, "new file length: " + newFile.length());

        FirebaseStorageHelper.uploadFile(mType, newFile);
    }

    /**
     * Content URIs are resolved through the media store, file URIs by their path, and any other
     * scheme gives null.
     */
    private static File getFileFromUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        File file = null;
        switch (scheme) {
            case ContentResolver.SCHEME_CONTENT:
                file = PhotoHelper.getFileFromContentUri(uri, context);
                break;
            case ContentResolver.SCHEME_FILE:
                file = new File(uri.getPath());
                break;
            default:
                break;
        }
        return file;
    }

    private static File getFileFromContentUri(Uri contentUri, Context context) {
        if (contentUri == null) {
            return null;
        }
        File file = null;
        String filePath;
        // DATA holds a file-system path. When the cursor has no row, lacks the column, or the
        // column is null or empty, the method returns null.
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(contentUri,
                filePathColumn, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            filePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();
            if (!TextUtils.isEmpty(filePath)) {
                file = new File(filePath);
            }
        }
        return file;
    }

    /**
     * The host activity must forward its results here. Other request codes and results that are
     * not RESULT_OK, such as a cancel, are ignored; the album branch uploads a file only if it
     * resolves and exists on disk.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(mCtx == null) {
            return;
        }

        if (requestCode == CAMERA_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Upload failures are printed here rather than thrown back into the activity's
                    // result handling.
                    uploadImage(mFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == ALBUM_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                File file = PhotoHelper.getFileFromUri(uri, mCtx);
                if (file != null && file.exists()) {
                    uploadImage(file);
                }
            }
        }
    }

}
