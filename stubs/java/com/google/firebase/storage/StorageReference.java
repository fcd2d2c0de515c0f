// Stand-in for Firebase Cloud Storage's object reference (cloud storage can't be had here): putFile
// copies a local file into the stand-in's folder, and getDownloadUrl answers the stored file's URL, or
// fails when nothing is stored at that path.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final File bucket;
    private final String path;

    StorageReference(File bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(bucket, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public Task<StorageReference> putFile(Uri uri) {
        File stored = new File(bucket, path);
        stored.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(uri.getPath()); OutputStream out = new FileOutputStream(stored)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return Tasks.forResult(this);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Uri> getDownloadUrl() {
        File stored = new File(bucket, path);
        return stored.isFile() ? Tasks.forResult(Uri.fromFile(stored)) : Tasks.forException(new FileNotFoundException(path));
    }
}
