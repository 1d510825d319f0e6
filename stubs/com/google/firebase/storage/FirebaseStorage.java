// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage.FirebaseStorage): a bucket kept as a folder
// under the folder named by the system property firebase.storage.dir (default java.io.tmpdir/firebase-storage).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    /** bucketUrl is e.g. "gs://name.appspot.com"; the bucket's folder is named after the part behind the scheme. */
    public static FirebaseStorage getInstance(String bucketUrl) {
        return new FirebaseStorage(bucketUrl.replaceFirst("^[a-z]+://", "").replaceAll("/+$", ""));
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    File fileOf(String path) {
        File storageDir = new File(System.getProperty("firebase.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath()));
        return new File(new File(storageDir, bucket), path);
    }
}
