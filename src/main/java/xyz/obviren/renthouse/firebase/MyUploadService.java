/*
 * Uploads files: an ACTION_UPLOAD start intent carries a local file Uri, a destination path and an
 * optional notify flag, and the file is put under that path in the default Firebase Storage
 * bucket. Byte progress feeds the base class's progress notification, and after the upload the
 * file's download URL is requested. The outcome goes out as a local broadcast, optionally with a
 * completion notification that opens UploadPhotoActivity; the base task count is raised before the
 * upload and lowered after it so the service stops once idle.
 */
package xyz.obviren.renthouse.firebase;

import app.resources.StringResources;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import xyz.obviren.renthouse.firebase.test.UploadPhotoActivity;

public class MyUploadService extends MyBaseTaskService {

    /**
     * Root reference of the default bucket, set in onCreate; each destination path is resolved as
     * a child of it.
     */
    private StorageReference storageRef;

    private boolean sendUploadBroadcast(Uri downloadUrl, Uri fileUri) {

        // The outcome is carried by the action alone: a null downloadUrl means failure. fileUri is
        // attached in both cases so a receiver can tell which file the broadcast is about.
        String action = downloadUrl != null ? ACTION_UPLOAD_COMPLETED : ACTION_UPLOAD_ERROR;

        Intent broadcast = new Intent(action)
                .putExtra(EXTRA_DOWNLOAD_URL, downloadUrl)
                .putExtra(EXTRA_FILE_URI, fileUri);

        return LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(broadcast);
    }

    /**
     * Receivers registering with this filter hear both outcomes sent by sendUploadBroadcast.
     */
    public static IntentFilter getUploadIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPLOAD_COMPLETED);
        filter.addAction(ACTION_UPLOAD_ERROR);

        return filter;
    }

    private void showUploadResultNotification(Uri downloadUrl, Uri fileUri, Uri serverDestUri) {

        // Hide the progress notification
        cancelNotification();

        // Show a notification
        Intent intent = new Intent(this, UploadPhotoActivity.class)
                .putExtra(EXTRA_DOWNLOAD_URL, downloadUrl)
                .putExtra(EXTRA_FILE_URI, fileUri)
                .putExtra(EXTRA_SERVER_DEST_URI, serverDestUri)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Success is inferred from a non-null download URL; serverDestUri is non-null here because
        // uploadFile returns early otherwise.
        boolean success = downloadUrl != null;
        String caption = success ? getString(StringResources.upload_success) : getString(StringResources.upload_failure);
        // Example: destination photos/a001.jpg gives the success or failure caption followed by ":
        // a001.jpg".
        String message = caption + ": " + serverDestUri.getLastPathSegment();
        showCompletedNotification(message, intent, success);
    }

    /*
    *  Source: fileUri
    *  Destination (on Firebase Cloud Storage): serverDestUri
    *  showNotify: true/false
    */
    private void uploadFile(final Uri fileUri, final Uri serverDestUri, final boolean showNotify) {

        // Check if this Uri is valid
        if (fileUri == null || serverDestUri == null || storageRef == null) {
            // Returns before onTaskStarted, so a rejected request leaves the task count unchanged.
            return;
        }

        // Mark task started
        onTaskStarted();

        // Show notification as upload progress
        if (showNotify) {
            String caption = getString(StringResources.progress_uploading) + "  " + fileUri.getLastPathSegment();
            // A total of 0 gives an empty bar at 0% until the first progress callback arrives.
            showProgressNotification(caption, 0, 0);
        }

        // Get a reference to the destination path in storage
        final StorageReference fileRef = storageRef.child(serverDestUri.toString());

        if (fileRef != null) {

            // Upload file to Firebase Storage

            fileRef.putFile(fileUri)
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {

                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

                            if (showNotify) {
                                // Update notification
                                String caption = getString(StringResources.progress_uploading) + " "
                                        + serverDestUri.getLastPathSegment();
                                // Called repeatedly as bytes go out; this caption names the
                                // destination file, while the first one named the source file.
                                showProgressNotification(caption, taskSnapshot.getBytesTransferred(),
                                        taskSnapshot.getTotalByteCount());
                            }
                        }
                    })
                    .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                        @Override
                        public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                            if (!task.isSuccessful()) {
                                // Rethrowing fails the chained task, so getDownloadUrl is skipped
                                // and the failure listener receives the upload's exception.
                                throw task.getException();
                            }

                            // Request the public download URL
                            return fileRef.getDownloadUrl();
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri downloadUrl) {

                            // Broadcast the result back
                            sendUploadBroadcast(downloadUrl, fileUri);

                            // Show a notification of finished upload
                            if (showNotify) {
                                // The broadcast and notification go out before onTaskFinished,
                                // since the count reaching zero calls stopSelf.
                                showUploadResultNotification(downloadUrl, fileUri, serverDestUri);
                            }

                            // Mark task completed
                            onTaskFinished();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {

                            // Upload failed
                            sendUploadBroadcast(null, fileUri);

                            // Show a notification of finished upload
                            if (showNotify) {
                                // Failures of both the upload and the download URL request land
                                // here; the notification reports failure because null is passed as
                                // the download URL.
                                showUploadResultNotification(null, fileUri, serverDestUri);
                            }

                            // Mark task completed
                            onTaskFinished();
                        }
                    });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize Storage
        storageRef = FirebaseStorage.getInstance().getReference();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Any exception here, such as from a null intent, is caught below: the stack trace is
            // printed and the progress notification cleared.
            if (ACTION_UPLOAD.equals(intent.getAction())) {
                Uri fileUri = intent.getParcelableExtra(EXTRA_FILE_URI);
                Uri destPath = intent.getParcelableExtra(EXTRA_SERVER_DEST_URI);

                // Notifications are shown unless the caller sets this extra to false.
                boolean showNotify = intent.getBooleanExtra(EXTRA_NEED_SHOW_NOTIFY, true);

                uploadFile(fileUri, destPath, showNotify);

            }
        } catch (Exception e) {
            e.printStackTrace();
            cancelNotification();
        }

        // If the process is killed before stopSelf, the system restarts the service and delivers
        // the same intent again, starting the upload anew.
        return START_REDELIVER_INTENT;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // intents.
        return null;
    }

    /**
     * Action and extra keys shared by callers, this service and broadcast receivers.
     */
    public static final String ACTION_UPLOAD = "action_upload";
    public static final String ACTION_UPLOAD_COMPLETED = "upload_completed";
    public static final String ACTION_UPLOAD_ERROR = "upload_error";

    public static final String EXTRA_FILE_URI = "extra_file_uri";
    public static final String EXTRA_SERVER_DEST_URI = "extra_server_dest_uri";
    public static final String EXTRA_NEED_SHOW_NOTIFY = "extra_need_show_notify";
    public static final String EXTRA_DOWNLOAD_URL = "extra_download_url";
}
