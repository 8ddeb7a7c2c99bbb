/*
 * Lets a signed-in user pick a photo from the gallery or take one with the camera, preview and
 * rotate it, and upload it for one numbered record. The launching intent supplies the record
 * number and a base name, which become the storage paths "/photos/<name>.jpg" and
 * "/photos/<name>_thumb.jpg". An upload is handed to MyUploadService, and the result comes back as
 * a local broadcast to a receiver that is registered only between onStart and onStop. A successful
 * full-photo upload reloads the stored photo and then starts a second upload, a 250x250 thumbnail
 * taken from the preview view. fileUri, downloadUrl and cameraPath are shared by all of these
 * steps and are kept across recreation through the saved instance state.
 */
package xyz.obviren.renthouse.firebase.test;

import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.StringResources;
import app.resources.AppUtils;
import app.resources.AuthSession;

import photo.PhotoCache;

import ads.ImageUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.auth.FirebaseAuth;

import java.io.File;

import xyz.obviren.renthouse.firebase.MyUploadService;

public class UploadPhotoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Stays -1 until onNewIntent receives a positive "no" extra; onNewIntent then uses a value
     * above zero to tell an already set-up screen apart from a fresh one.
     */
    private int recordNumber = -1;
    /**
     * Both names come from the intent's "name" extra: for example, "r12" gives "r12.jpg" and
     * "r12_thumb.jpg", and every storage call adds the "/photos/" prefix.
     */
    private String photoFileName = "";
    private String thumbFileName = "";
    // [START declare_references]
    private Uri downloadUrl = null;
    /**
     * The local image currently previewed and next to be uploaded; picks, rotations and upload
     * results all replace it.
     */
    private Uri fileUri = null;
    /**
     * Absolute path of the temp file the camera app writes into. It is saved with the instance
     * state because the activity may be recreated while the camera is in front, and uploadPhoto
     * uses its presence to choose how to correct the image.
     */
    private String cameraPath = null;
    private File cameraFile = null;
    private ImageView thumbnailView;
    private ImageView thumbView;
    private ImageView previewView;
    private TextView previewDetailText;
    private TextView downloadDetailText;
    // [END declare_references]

    private BroadcastReceiver uploadReceiver;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_fb_uploadphoto);

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Both the app's own flag and a current Firebase user are required; the early return keeps
        // the rest of setup from running on a finishing screen.
        if (!AuthSession.signedIn || FirebaseAuth.getInstance() == null
                || FirebaseAuth.getInstance().getCurrentUser() == null) {
            AppUtils.showMessage(this, this.getString(StringResources.str_no_login));
            finish();
            return;
        }

        // Click listeners
        findViewById(IdRes.buttonGallery).setOnClickListener(this);
        findViewById(IdRes.buttonCamera).setOnClickListener(this);
        findViewById(IdRes.buttonSignIn).setOnClickListener(this);
        findViewById(IdRes.buttonDownload).setOnClickListener(this);
        findViewById(IdRes.buttonDelete).setOnClickListener(this);
        findViewById(IdRes.buttonUpload).setOnClickListener(this);
        findViewById(IdRes.buttonRotate_left).setOnClickListener(this);
        findViewById(IdRes.buttonRotate_right).setOnClickListener(this);

        thumbnailView = findViewById(IdRes.iv1);
        thumbView = findViewById(IdRes.iv1_thumb);
        previewView = findViewById(IdRes.iv_preview);

        thumbnailView.setImageBitmap(null);
        thumbView.setImageResource(DrawableIds.ic_menu_gallery_small);
        previewView.setImageResource(DrawableIds.ic_menu_gallery_small);

        previewDetailText = findViewById(IdRes.tv_detail_preview);
        downloadDetailText = findViewById(IdRes.tv_detail_download);

        // Restore instance state
        if (savedInstanceState != null) {
            // These keys match those written in onSaveInstanceState; cameraFile is rebuilt from
            // the path because a File is not stored itself.
            fileUri = savedInstanceState.getParcelable("key_file_uri");
            downloadUrl = savedInstanceState.getParcelable("key_download_url");
            cameraPath = savedInstanceState.getString("key_camera_path");
            if (cameraPath != null) cameraFile = new File(cameraPath);
        }

        // handle intent
        this.onNewIntent(this.getIntent());

        // Only created here; registration waits for onStart.
        createUploadReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("RentHouse", "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        // 101 is the gallery request from openGallery and 100 the camera request from
        // launchCamera; other results are ignored.
        if (requestCode != 101 && requestCode != 100) {
            return;
        }

        // Get the file URI data from the intent
        try {
            if (resultCode == Activity.RESULT_OK) {
                // Cleared first so a pick that yields no URI leaves no stale image to upload.
                fileUri = null;
                previewDetailText.setText("-");
                downloadDetailText.setText("-");

                if (requestCode == 101) {
                    if (data != null && data.getData() != null) {
                        fileUri = data.getData();

                        // The picker's URI is replaced by the one ImageUtils.rotateUriToCache
                        // returns, so later rotations and uploads work on that result.
                        fileUri = ImageUtils.rotateUriToCache(this, fileUri, false, true);
                    }
                } else if (requestCode == 100) {
                    // The camera was told to write into cameraPath through EXTRA_OUTPUT, so the
                    // result intent's data is not read here.
                    if (cameraPath == null) {
                        Log.e("RentHouse", "Camera URI is null");
                        return;
                    }
                    fileUri = Uri.fromFile(new File(cameraPath));
                }

                if (fileUri == null)
                    return;

                ImageUtils.loadPhotoInto(this, fileUri, previewView, false, true, previewDetailText);

                findViewById(IdRes.layout_Preview_Upload).setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(this, "Taking picture or pick photo from gallery failed.", Toast.LENGTH_SHORT).show();
                findViewById(IdRes.layout_Preview_Upload).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "error: " + ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void openGallery() {
        // The chosen document comes back through onActivityResult with request code 101.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");
        startActivityForResult(intent, 101);
    }

    private void launchCamera() {
        Log.d("RentHouse", "launchCamera");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can handle image capture, nothing happens and no message is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            try {
                cameraFile = ImageUtils.createTempImageFile(this);
                if (cameraFile != null) {
                    // The camera app gets a content URI from FileProvider, whose authority is read
                    // from a string resource, pointing at the temp file.
                    Uri fi = FileProvider.getUriForFile(this,
                            this.getString(StringResources.file_provide),
                            cameraFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fi);
                    startActivityForResult(intent, 100);
                    // Results are delivered later on the main thread, so setting the path after
                    // starting the camera still happens before onActivityResult reads it.
                    cameraPath = cameraFile.getAbsolutePath();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(this, "error when take photo from camera: " + ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == IdRes.buttonGallery) {
            // Each new pick first deletes the previous camera temp file and clears cameraPath, so
            // a gallery photo is then treated as non-camera in uploadPhoto.
            clearCameraFile();
            openGallery();
        } else if (i == IdRes.buttonCamera) {
            clearCameraFile();
            launchCamera();
        } else if (i == IdRes.buttonDownload) {
            loadImages(true, true);
        } else if (i == IdRes.buttonDelete) {
            // The full photo is deleted only if deleting the thumbnail returned true, and local
            // state is cleared only when both calls return true.
            if (PhotoCache.deleteFile(this, "/photos/" + thumbFileName, false) &&
                    PhotoCache.deleteFile(this, "/photos/" + photoFileName, true)) {
                fileUri = null;
                downloadUrl = null;
                updateViews();
            }
        } else if (i == IdRes.buttonUpload) {
            uploadPhoto(false);
        } else if (i == IdRes.buttonRotate_left) {
            // The boolean picks the direction (true here for left, false for right); a null result
            // keeps the current fileUri.
            Uri newUri = ImageUtils.displayPhoto(this, fileUri, true, true, previewView, previewDetailText);
            if (newUri != null)
                fileUri = newUri;
        } else if (i == IdRes.buttonRotate_right) {
            Uri newUri = ImageUtils.displayPhoto(this, fileUri, false, true, previewView, previewDetailText);
            if (newUri != null)
                fileUri = newUri;
        }
    }

    /**
     * cameraFile is set to null only after a successful delete, so a file that could not be
     * deleted stays referenced.
     */
    private void clearCameraFile() {
        cameraPath = null;
        if (cameraFile != null && cameraFile.exists()) {
            if (cameraFile.delete()) {
                cameraFile = null;
            }
        }
    }

    /**
     * Each flag reloads one stored image; the view is blanked first, so a missing name leaves it
     * empty. The download layout is shown only when the full photo's load reports success.
     */
    private void loadImages(boolean loadThumb, boolean loadOriginal) {
        if (loadThumb) {
            thumbView.setImageBitmap(null);
            if (thumbFileName != null && !thumbFileName.trim().isEmpty())
                PhotoCache.loadImage(this, "/photos/" + thumbFileName, thumbView, false);
        }
        if (loadOriginal) {
            thumbnailView.setImageBitmap(null);
            if (photoFileName != null && !photoFileName.trim().isEmpty())
                if (PhotoCache.loadPhotoWithDetails(this, "/photos/" + photoFileName, thumbnailView, false, downloadDetailText,
                        findViewById(IdRes.pictureDownloadUri), true)) {
                    findViewById(IdRes.layoutDownload).setVisibility(View.VISIBLE);
                }
        }
    }

    /**
     * With isThumb false the full photo goes to photoFileName with a progress dialog; with isThumb
     * true a scaled copy of the preview goes to thumbFileName without one.
     */
    private void uploadPhoto(boolean isThumb) {
        if (fileUri == null) {
            Log.w("RentHouse", "File URI is null");
            return;
        }

        findViewById(IdRes.layoutStorage).setVisibility(View.GONE);
        findViewById(IdRes.layoutDownload).setVisibility(View.GONE);
        if (isThumb) {
            thumbView.setVisibility(View.GONE);
        } else {
            thumbnailView.setVisibility(View.GONE);
            downloadDetailText.setText("-");
        }

        Uri toUploadUri;
        try {

            if (isThumb) {
                // The thumbnail is taken from what previewView shows, so it includes any rotation
                // applied there.
                toUploadUri = ImageUtils.saveViewImageScaled(this, previewView, 250, 250);
                if (toUploadUri != null) {
                    uploadToPath(toUploadUri, thumbFileName, false, isThumb);
                }
                return;
            }

            // Passed on as need_show_notify, so full-photo uploads show the progress dialog.
            boolean topUpload = true;

            // An image that needs no downscaling for 1000x1000 is uploaded as it is.
            if (!ImageUtils.needsDownscale(this, fileUri, 1000.0F, 1000.0F)) {
                toUploadUri = fileUri;
                uploadToPath(toUploadUri, photoFileName, topUpload, isThumb);
                return;
            }

            // A non-empty cameraPath means the image came from the camera and goes through
            // loadCorrectedImage; gallery images go through rotateUriBy360.
            if (cameraPath != null && !cameraPath.trim().isEmpty()) {
                toUploadUri = ImageUtils.loadCorrectedImage(this, fileUri, false);
            } else {
                toUploadUri = ImageUtils.rotateUriBy360(this, fileUri);
            }
            if (toUploadUri != null) {
                uploadToPath(toUploadUri, photoFileName, topUpload, isThumb);

                // Each downscaled upload adds one more "*" before the current title.
                String s = this.getSupportActionBar().getTitle().toString();
                this.getSupportActionBar().setTitle("*" + s);
            }
        } catch (Exception ex) {
            Toast.makeText(this, "error: " + ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    // [START on_new_intent]
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // -1 is the default when the extra is absent, and any value of zero or less counts as no
        // record.
        int no = intent.getIntExtra("no", -1);
        String name = intent.getStringExtra("name");

        // MyUploadService's result notification brings no record: a screen already open keeps its own.
        if (no <= 0 && recordNumber > 0) return;
        // A screen without a record yet, or with a blank name, is closed.
        if (no <= 0 || name == null || name.trim().isEmpty()) {
            finish();
        }
        // For example, no=12 and name "r12" give the title "(12) r12.jpg".
        recordNumber = no;
        photoFileName = name + ".jpg";
        thumbFileName = name + "_thumb.jpg";

        String title = "(" + recordNumber + ") " + photoFileName;
        this.getSupportActionBar().setTitle(title);
    }
    // [END on_new_intent]

    // [START on_start_add_listener]
    @Override
    public void onStart() {
        // Refreshed on every start so the layout matches the current state after returning from
        // the camera, the gallery or a recreation.
        super.onStart();

        // Update UI
        updateViews();

        // Register receiver for uploads
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        // Paired with the unregister in onStop; broadcasts sent while the screen is stopped do not
        // reach this receiver.
        if (manager != null && uploadReceiver != null) {
            manager.registerReceiver(uploadReceiver, MyUploadService.getUploadIntentFilter());
        }
    }
    // [END on_start_add_listener]

    // [START on_stop_remove_listener]
    @Override
    public void onStop() {
        super.onStop();

        // Unregister upload receiver
        if (uploadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
        }
    }
    // [END on_stop_remove_listener]

    @Override
    protected void onDestroy() {
        // The upload result may never reach a destroyed screen, so its dialog goes with it.
        dismissProgress();
        super.onDestroy();
    }

    // [START on_save_instance_state]
    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Same keys as the restore in onCreate; cameraPath may be null and is then restored as
        // null.
        out.putParcelable("key_file_uri", fileUri);
        out.putParcelable("key_download_url", downloadUrl);
        out.putString("key_camera_path", cameraPath);
    }
    // [END on_save_instance_state]

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.menu_fb_upload_photo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow just closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // [START upload_from_uri]
    private synchronized void startUpload(final Uri src, final Uri dest, boolean need_show_notify, boolean isForThumb) {
        // A null source or destination, or no signed-in user, quietly skips the upload. For a full
        // photo downloadUrl is cleared so updateViews hides the old link while the service works;
        // dest looks like "/photos/r12.jpg".
        if (src == null || dest == null)
            return;
        Log.d("RentHouse", "uploadFromUri:src:" + src.toString());

        if (FirebaseAuth.getInstance() == null || FirebaseAuth.getInstance().getCurrentUser() == null)
            return;

        // Save the File URI
        fileUri = src;
        if (!isForThumb) {
            downloadUrl = null;
        }
        // Runs before the service starts so the buttons already reflect the new fileUri.
        updateViews();

        // Start MyUploadService to upload the file, so that the file is uploaded
        // even if this Activity is killed or put in the background
        startService(new Intent(this, MyUploadService.class)
                .putExtra("extra_file_uri", src)
                .putExtra("extra_server_dest_uri", dest)
                .putExtra("extra_need_show_notify", need_show_notify)
                .setAction("action_upload"));

        // Show loading spinner
        if (need_show_notify) showProgress(this.getString(StringResources.progress_uploading) + " " + dest.getLastPathSegment());
    }
    // [END upload_from_uri]

    private void uploadToPath(Uri src, String destName, boolean need_show_notify, boolean isForThumb) {
        // A blank destination name, for example before onNewIntent set one, skips the upload.
        if (src == null || destName == null || destName.trim().isEmpty())
            return;

        String imagePath = "/photos/" + destName;
        Uri dest = Uri.parse(imagePath);
        if (dest != null)
            startUpload(src, dest, need_show_notify, isForThumb);
    }

    /**
     * Chains the two uploads: a full-photo success loads the stored photo and calls
     * uploadPhoto(true); the thumbnail's own success then only reloads the thumbnail, since its
     * URL contains "_thumb", so the chain stops there. A failure clears fileUri, which hides the
     * upload and rotate buttons.
     */
    private void applyUploadResult(Intent intent, boolean success) {
        if (success) {
            downloadUrl = intent.getParcelableExtra("extra_download_url");

            fileUri = intent.getParcelableExtra("extra_file_uri");
            // The camera temp file is no longer needed once an upload succeeds; the thumbnail step
            // reads from previewView, not from that file.
            clearCameraFile();
            if (downloadUrl != null) {
                String fname = downloadUrl.getLastPathSegment();
                boolean isForThumb = fname.contains("_thumb");
                loadImages(isForThumb, !isForThumb);

                // After the full photo is uploaded, upload its thumbnail as well
                if (!isForThumb) {
                    uploadPhoto(true);
                }
            }
        } else {
            fileUri = null;
        }

        updateViews();
    }

    /**
     * Updates the UI after uploads in response to the user triggering a transfer, either
     * via User interaction with the dialog or by triggering an intent.
     */
    private void updateViews() {
        // Sign-in state alone decides whether the sign-in or the storage and download layouts are
        // shown.
        if (FirebaseAuth.getInstance() != null && FirebaseAuth.getInstance().getCurrentUser() != null) {
            findViewById(IdRes.layoutSignin).setVisibility(View.GONE);
            findViewById(IdRes.layoutStorage).setVisibility(View.VISIBLE);
            findViewById(IdRes.layoutDownload).setVisibility(View.VISIBLE);

        } else {
            findViewById(IdRes.layoutSignin).setVisibility(View.VISIBLE);
            findViewById(IdRes.layoutStorage).setVisibility(View.GONE);
            findViewById(IdRes.layoutDownload).setVisibility(View.GONE);
        }

        // With a download URL the rest is skipped, so the preview and buttons keep their state. A
        // thumbnail URL leaves the shown link unchanged.
        if (downloadUrl != null) {

            if (!downloadUrl.getLastPathSegment().contains("_thumb")) {
                TextView display = findViewById(IdRes.pictureDownloadUri);
                display.setText(downloadUrl.toString());
                findViewById(IdRes.layoutDownload).setVisibility(View.VISIBLE);
            }
            return;
        } else {
            // Without a URL the link text and both stored-image views are reset.
            TextView display = findViewById(IdRes.pictureDownloadUri);
            display.setText("");
            thumbnailView.setImageBitmap(null);
            thumbnailView.setVisibility(View.GONE);
            thumbView.setImageResource(DrawableIds.ic_menu_gallery_small);
        }

        // Upload and rotate are offered only while a local image is selected.
        if (fileUri == null) {
            previewView.setImageBitmap(null);
            previewView.setVisibility(View.GONE);
            findViewById(IdRes.buttonUpload).setVisibility(View.GONE);
            findViewById(IdRes.buttonRotate_left).setVisibility(View.GONE);
            findViewById(IdRes.buttonRotate_right).setVisibility(View.GONE);
        } else {
            findViewById(IdRes.buttonUpload).setVisibility(View.VISIBLE);
            findViewById(IdRes.buttonRotate_left).setVisibility(View.VISIBLE);
            findViewById(IdRes.buttonRotate_right).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the broadcast receiver for upload events.
     */
    private void createUploadReceiver() {
        // Any broadcast matching the service's filter first closes the progress dialog; completed
        // and error both go to applyUploadResult, with success true only for "upload_completed".
        uploadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dismissProgress();

                switch (intent.getAction()) {
                    case "upload_completed":
                    case "upload_error":
                        applyUploadResult(intent, "upload_completed".equals(intent.getAction()));
                        break;
                }
            }
        };
    }

    /**
     * One dialog is created and reused; later calls only change its message and show it again.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
        }

        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Dismisses only a dialog that exists and is showing, so calling it from both the receiver and
     * onDestroy is harmless.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
