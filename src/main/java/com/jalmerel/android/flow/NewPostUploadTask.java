/*
 * Uploads one new post in stages: a key is taken from postsRef, the media goes to storage under
 * posts/{key}, and only after every upload succeeds are the meta, the id mappings and the post
 * itself written. Video mode uploads the video file and then, when present, the cover bitmap;
 * other modes upload the captured image. Each stage starts in the success callback of the one
 * before, and an upload failure logs and shows a toast, ending the chain with nothing written to
 * the database.
 */
package com.jalmerel.android.flow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.jalmerel.android.activity_fragment.CameraFragment;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.kossover.core.api.Models.FirePost;
import com.kossover.core.api.Models.FirePostMeta;
import com.kossover.core.flow.models.PostCreationData;
import com.kossover.core.utils.SharedPreferencesHelper;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import timber.log.Timber;

/**
 * Uploads a new post: stores the photo, or the video and its cover when there is one, then
 * writes the post, its meta and the id mappings.
 */
public class NewPostUploadTask {

    public enum PostType {
        POST, MESSAGE_POST
    }

    private final Activity activity;
    private final PostCreationData postCreationData;
    private final String storageBucket;
    private final DatabaseReference postsRef;

    public NewPostUploadTask(Activity activity, PostCreationData postCreationData, String storageBucket, DatabaseReference postsRef) {
        this.activity = activity;
        this.postCreationData = postCreationData;
        this.storageBucket = storageBucket;
        this.postsRef = postsRef;
    }

    public void uploadPost(String uploadName) {
        Timber.d("uploadPost " + uploadName);
        // push().getKey() makes the key locally, without a write, so the same key can name the
        // storage folder and every database entry.
        final String postKey = postsRef.push().getKey();
        final StorageReference postFolder = FirebaseStorage.getInstance(storageBucket).getReference().child("posts/" + postKey);

        // The capture mode is compared as a string to the enum's toString(); any other value,
        // including null, takes the image branch.
        if (CameraFragment.CaptureMode.VIDEO_MODE.toString().equals(postCreationData.getCaptureMode())) {
            upload(postFolder.child("video.mp4").putFile(postCreationData.getVideoFileUri()), new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot video) {
                    final String videoUrl = video.getDownloadUrl().toString();
                    // Without a cover the post is written with no cover and no thumbnail.
                    if (postCreationData.getVideoCoverImage() == null) {
                        writePost(postKey, videoUrl, null, FirePost.PostMediaType.VIDEO);
                        return;
                    }
                    // The cover is the editor's drawing and sticker layer over the video; PNG keeps it see-through.
                    upload(postFolder.child("cover.png").putBytes(compress(postCreationData.getVideoCoverImage(), Bitmap.CompressFormat.PNG)), new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot cover) {
                            writePost(postKey, videoUrl, cover.getDownloadUrl().toString(), FirePost.PostMediaType.VIDEO);
                        }
                    });
                }
            });
        } else {
            // The photo goes as JPEG at quality 90 under image.jpg; its download URL serves as
            // both the full and the thumbnail URL.
            upload(postFolder.child("image.jpg").putBytes(compress(postCreationData.getCapturedImage(), Bitmap.CompressFormat.JPEG)), new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot image) {
                    writePost(postKey, image.getDownloadUrl().toString(), null, FirePost.PostMediaType.IMAGE);
                }
            });
        }
    }

    private void upload(UploadTask uploadTask, OnSuccessListener<UploadTask.TaskSnapshot> onSuccess) {
        // The failure handling is shared by every stage; the toast uses the activity as its
        // context.
        uploadTask.addOnSuccessListener(onSuccess).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Timber.e(e);
                Toast.makeText(activity, "Failed to upload the story", Toast.LENGTH_LONG).show();
            }
        });
    }

    private static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 90 affects only JPEG; PNG is lossless and ignores it.
        bitmap.compress(format, 90, stream);
        return stream.toByteArray();
    }

    /**
     * The capture mode becomes the media type; the cover, when there is one, is also the thumbnail.
     */
    private void writePost(String postKey, String fullUrl, String coverUrl, FirePost.PostMediaType mediaType) {
        long now = System.currentTimeMillis();
        String userId = postCreationData.getUserId();
        String countryCode = SharedPreferencesHelper.getHomeCountry(activity);

        FirePost post = new FirePost();
        post.setKey(postKey);
        post.setAuthor(FirebaseUtil.getAuthor(activity));
        post.setFull_url(fullUrl);
        // Thumbnail choice: the cover when given, else the full URL for images, else null; e.g. a
        // video with a cover gets the cover as thumbnail, a bare video gets none.
        post.setThumb_url(coverUrl != null ? coverUrl : mediaType == FirePost.PostMediaType.IMAGE ? fullUrl : null);
        post.setCoverImageUrl(coverUrl);
        post.setPostMediaType(mediaType.toString());
        post.setPostType(postCreationData.getPostType());
        post.setCreationTime(now);

        FirePostMeta postMeta = new FirePostMeta();
        postMeta.setCountryCode(countryCode);
        // A Locale with an empty language and the country code gives the country's display name in
        // the device language; e.g. code FR gives France on an English device.
        postMeta.setLocation(new Locale("", countryCode).getDisplayCountry());
        postMeta.setCreationTime(now);

        // The meta and the mappings are sent before the post, so the post itself is the last entry
        // written; each write is separate and not awaited.
        FirebaseUtil.getPostsMetaRef().child(postKey).setValue(postMeta);
        FirebaseUtil.getAllPostsIdsRef().child(postKey).setValue(true);
        FirebaseUtil.getUserPostsIdsRef(userId).child(postKey).setValue(true);
        FirebaseUtil.getCountryCodePostsIdsRef(countryCode).child(postKey).setValue(true);
        postsRef.child(postKey).setValue(post);
    }
}
