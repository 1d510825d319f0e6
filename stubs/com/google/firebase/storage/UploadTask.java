// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage.UploadTask): the outcome of an upload
// (written when the upload was started); each listener added is called through the main looper.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class UploadTask {

    private final TaskSnapshot snapshot;
    private final Exception failure;

    UploadTask(Uri downloadUrl, Exception failure) {
        this.snapshot = failure == null ? new TaskSnapshot(downloadUrl) : null;
        this.failure = failure;
    }

    public UploadTask addOnSuccessListener(final OnSuccessListener<UploadTask.TaskSnapshot> listener) {
        if (failure == null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(snapshot));
        }
        return this;
    }

    public UploadTask addOnFailureListener(final OnFailureListener listener) {
        if (failure != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(failure));
        }
        return this;
    }

    public static class TaskSnapshot {
        private final Uri downloadUrl;

        TaskSnapshot(Uri downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        /** The file:// Uri of the stored bytes. */
        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
