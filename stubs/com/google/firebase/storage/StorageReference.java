// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage.StorageReference): a path in a bucket;
// uploads write the bytes to that path's file in the bucket's folder.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder builder = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                builder.append(builder.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(storage, builder.toString());
    }

    public UploadTask putBytes(byte[] bytes) {
        try {
            File file = storage.fileOf(path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            return new UploadTask(Uri.fromFile(file), null);
        } catch (Exception e) {
            return new UploadTask(null, e);
        }
    }

    /** Uploads the file a file:// (or plain path) Uri names. */
    public UploadTask putFile(Uri uri) {
        try {
            return putBytes(Files.readAllBytes(new File(uri.getPath()).toPath()));
        } catch (Exception e) {
            return new UploadTask(null, e);
        }
    }
}
