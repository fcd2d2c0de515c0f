/*
 * Each upload is one chain of tasks: putFile, then a download-URL lookup that runs only after the
 * upload has succeeded, then a single completion listener that reports to the script.
 */
package org.cocos2dx.javascript;

import android.net.Uri;
import android.util.Log;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;

/**
 * Uploads the player's files to cloud storage, in a folder per type, and hands the file's URL to the
 * script ('' when the upload fails).
 */
public class FirebaseStorageHelper {

    private static final String TAG = FirebaseStorageHelper.class.getSimpleName();

    public static void uploadFile(String type, File file) {
        final StorageReference reference = FirebaseStorage.getInstance().getReference().child(type + "/" + file.getName());
        reference.putFile(Uri.fromFile(file))
                .continueWithTask(upload -> {
                    if (!upload.isSuccessful()) {
                        // Rethrowing makes the chained task fail with the upload's own error, so
                        // no URL is fetched and the listener sees that failure.
                        throw upload.getException();
                    }
                    return reference.getDownloadUrl();
                })
                .addOnCompleteListener(url -> {
                    if (!url.isSuccessful()) {
                        Log.w(TAG, "upload failed: " + url.getException());
                    }
                    // The script is called exactly once per upload, with either the URL string or
                    // an empty string.
                    RunJsHelper.RunJS(RunJsHelper.ON_FILE_UPLOAD, url.isSuccessful() ? url.getResult().toString() : "");
                });
    }
}
