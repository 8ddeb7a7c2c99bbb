/*
 * Finds, shows and deletes listing photos kept in Firebase Storage. getCachePath builds a path
 * from the listing type, case number and slot through CacheFileNamer. The three public load
 * methods all end in load, which asks Storage for a download URL asynchronously. On success it
 * hands the URL to ImageUtils for display, optionally fills the URL text and binds the full-screen
 * viewer; on failure it hides the view. Listeners are registered with the activity, so they are
 * dropped when it stops.
 */
package photo;

import ads.CacheFileNamer;
import ads.ImageUtils;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;

import xyz.obviren.renthouse.func.viewer.ImageViewActivity_Glide;

/**
 * The listing photos in Firebase Storage: where each one lies, showing it with Glide, deleting it.
 * The upload screens store them under the same paths.
 */
public abstract class PhotoCache {

    /**
     * type is "rent", "salehouse" or "rent_userrequest", index the slot 0..8. For example
     * ("rent", 12, 0, true) gives "/photos/rent/000000000012A_thumb.jpg". Null for a case number
     * of 0 or less or a slot outside 0..8.
     */
    public static String getCachePath(String type, int caseNo, int index, boolean isThumb) {
        String name = CacheFileNamer.buildFileName(caseNo, index, isThumb);
        // A null name from CacheFileNamer passes through as a null path, which load and deleteFile
        // then refuse.
        return name == null ? null : "/photos/" + type + "/" + name;
    }

    /**
     * Asks storage for the download URL and loads it into the view; the view is hidden when the
     * photo is not there. cached false skips Glide's caches. False when no load could start.
     */
    public static boolean loadImage(Activity activity, String path, ImageView view, boolean cached) {
        // Goes through loadPhotoWithDetails with no text views and no scale effect, so only the
        // image is shown.
        return loadPhotoWithDetails(activity, path, view, cached, null, null, false);
    }

    /**
     * loadImage for a listing's detail screen: once the download URL is known, a tap on the photo
     * opens the full-screen viewer with it.
     */
    public static boolean loadImageWithViewer(Activity activity, String path, ImageView view, boolean cached) {
        return load(activity, path, view, cached, null, null, false, true);
    }

    /**
     * loadImage that also writes the download URL into urlText and, with scaleEffect (the image
     * loaded as a bitmap), its size into sizeText.
     */
    public static boolean loadPhotoWithDetails(Activity activity, String path, ImageView view,
            boolean cached, TextView sizeText, TextView urlText, boolean scaleEffect) {
        return load(activity, path, view, cached, sizeText, urlText, scaleEffect, false);
    }

    private static boolean load(final Activity activity, String path, final ImageView view, final boolean cached,
            final TextView sizeText, final TextView urlText, final boolean scaleEffect, final boolean viewer) {
        // Checked up front because a true result only means the request was sent; a missing photo
        // shows up later, as a hidden view.
        if (activity == null || path == null || path.trim().isEmpty() || view == null) {
            return false;
        }
        FirebaseStorage.getInstance().getReference().child(path).getDownloadUrl()
                .addOnSuccessListener(activity, new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri url) {
                        // The loading itself, the cache choice and the size text are left to
                        // ImageUtils.
                        ImageUtils.loadPhotoInto(activity, url, view, cached, scaleEffect, sizeText);
                        if (urlText != null) {
                            urlText.setText(url.toString());
                        }
                        if (viewer) {
                            // The full-screen tap is bound only once the download URL is known.
                            ImageViewActivity_Glide.bindFullscreenClick(activity, view, url.toString());
                        }
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Any failure, not only a missing file, hides the view, and nothing
                        // reaches the caller.
                        view.setVisibility(View.GONE);
                    }
                });
        return true;
    }

    /**
     * Deletes the stored photo; clearCache also drops the images Glide holds in memory. False when
     * the delete could not start or is already known to have failed (no such photo).
     */
    public static boolean deleteFile(Activity activity, String path, boolean clearCache) {
        if (activity == null || path == null || path.trim().isEmpty()) {
            return false;
        }
        // The delete runs asynchronously, so the task is usually still pending here and the method
        // answers true.
        Task<Void> task = FirebaseStorage.getInstance().getReference().child(path).delete();
        if (clearCache) {
            // Only Glide's memory cache is cleared here, and this happens before the delete has
            // finished.
            Glide.get(activity).clearMemory();
        }
        // True while the task is pending or after success; false only when it has already finished
        // without success.
        return !task.isComplete() || task.isSuccessful();
    }
}
