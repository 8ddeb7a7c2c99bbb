/*
 * Fills in the case number and file name before the base upload screen handles the intent. The
 * name is the path from getCachePath without its leading "/photos/" and trailing ".jpg", so it
 * keeps the "rent/" folder.
 */
package xyz.obviren.renthouse.rent.edit;

import photo.PhotoCache;

import android.content.Intent;

import xyz.obviren.renthouse.firebase.test.UploadPhotoActivity;

/**
 * The upload screen for photo slot "idx" (0..8) of the case the editor holds. UploadPhotoActivity
 * stores "/photos/" + name + ".jpg" and its "_thumb" twin, which here are the paths
 * PhotoCache.getCachePath("rent", ...) gives.
 */
public class Upload_Photo_Activity_firebase extends UploadPhotoActivity {
    @Override
    public void onNewIntent(Intent intent) {
        // A missing idx becomes -1, which getCachePath rejects, so the name is put as null; the
        // case number is the editor's static newCaseNo.
        String path = PhotoCache.getCachePath("rent", Addnew_or_Modify.newCaseNo, intent.getIntExtra("idx", -1), false);
        super.onNewIntent(intent.putExtra("no", Addnew_or_Modify.newCaseNo)
                .putExtra("name", path == null ? null : path.substring("/photos/".length(), path.length() - ".jpg".length())));
    }
}
