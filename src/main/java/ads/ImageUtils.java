/*
 * Loads, rotates, downsizes, re-encodes and displays photos from content or file Uris, and hands
 * results on as JPEG files in the app cache. Loading for upload goes through
 * loadDownsampledBitmap, which reads the image bounds first, decodes with a sample size that
 * brings the longer side toward 1000 pixels, and applies the media store rotation. Rotation uses a
 * Matrix on a bitmap copy. Saving goes through saveBitmapToCache, which writes to one of two fixed
 * names, so each save overwrites the previous file of the same kind. loadPhotoInto shows such a
 * file through Glide with a center crop and rounded corners.
 */
package ads;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.MultiTransformation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.signature.ObjectKey;

public abstract class ImageUtils {

    /**
     * Package-private entry used by the Glide targets in loadPhotoInto to report the size of the
     * bitmap they received.
     */
    static void showImageSize(Bitmap bm, TextView txt_image_size) {
        ImageUtils.setDimensionText(bm, txt_image_size);
    }

    /**
     * 對圖片做旋轉的效果, 旋轉失敗時回傳原圖
     *
     * @param bm          需處理的圖片
     * @param orientation 旋轉角度
     */
    public static Bitmap rotateBitmap(Bitmap bm, int orientation) {
        if (bm == null) {
            return null;
        }

        // postRotate turns about the origin, and createBitmap then sizes the result to the rotated
        // bounds. A 90 degree turn of a 400x300 bitmap gives 300x400.
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);

        Bitmap rotatedBitmap = null;
        try {
            // The filter flag smooths pixels for angles that are not multiples of 90.
            rotatedBitmap = Bitmap.createBitmap(bm, 0, 0,
                    bm.getWidth(),
                    bm.getHeight(),
                    matrix,
                    true);
        }
        catch (OutOfMemoryError err) {
            // An out-of-memory error is caught so that the caller gets the unrotated input back
            // instead of a crash.
            err.printStackTrace();
        }


        if (rotatedBitmap == null) {
            rotatedBitmap = bm;
        }

        // The input is recycled only when a separate bitmap was made. When createBitmap failed or
        // handed back its own input, the result is the input and must stay usable. Callers must
        // use only the returned reference afterwards.
        if (bm != rotatedBitmap) {
            bm.recycle();
        }

        return rotatedBitmap;
    }


    /**
     * 將圖片以 JPEG 存到 App 的快取目錄, 回傳圖片的 Uri, 失敗回傳 null
     */
    public static Uri saveBitmapToCache(Activity atv, Bitmap bitmap, boolean isThumbnail) {
        if (atv == null || bitmap == null) {
            return null;
        }

        Uri Uri_cache = null;
        // Only two fixed names are used, so each call replaces the previous full-size or thumbnail
        // file. A Uri returned earlier then points at the new content.
        String fileName = "tmp_cache_bmp.jpg";
        if (isThumbnail) {
            fileName = "tmp_cache_bmp" + "_" + "thumb" + ".jpg";
        }

        try {
            // write bitmap to a file
            File fCache = new File(atv.getCacheDir(), fileName);
            // createNewFile returns false when the file already exists. That result is ignored
            // because FileOutputStream truncates the old file anyway.
            fCache.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // The JPEG is encoded fully into memory at quality 85 before the file is opened, so
            // the file is only truncated once the bytes are ready.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
            byte[] bitmapdata = bos.toByteArray();

            try (FileOutputStream fos = new FileOutputStream(fCache)) {
                fos.write(bitmapdata);
                fos.flush();
            }

            Uri_cache = Uri.fromFile(fCache);
        }
        catch (Exception ex) {
            // Any exception, such as an IOException from creating or writing the file, turns into
            // a null result.
            ex.printStackTrace();
            return null;
        }

        if (Uri_cache != null) {
            return Uri_cache;
        }

        return null;
    }


    /**
     * 建立用來暫存圖片的系統空間，回傳建立成功的空間位置。若系統記憶體不足或其他原因，會拋出例外回應
     *
     * @throws IOException
     */
    public static File createTempImageFile(Activity atv) throws IOException {
        if (atv == null) {
            return null;
        }

        // getExternalFilesDir can return null when shared storage is unavailable. With a null
        // directory, createTempFile falls back to the system temporary directory.
        File fd_pictures = atv.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Each call creates a new empty file whose name puts a generated unique part between the
        // prefix and the suffix.
        fd_pictures = File.createTempFile(
                "tmp_cache_bmp",    //prefix
                ".jpg",             //suffix
                fd_pictures);

        return fd_pictures;
    }


    /**
     * 旋轉圖片並存到快取, 若有 {@link ImageView} 則顯示旋轉後的圖片
     */
    public static Uri displayPhoto(final Activity atv, Uri uri, boolean rotateLeft, boolean scaleImageFirst, final ImageView showView, final TextView txt_image_size) {
        if (atv == null || uri == null) {
            return null;
        }

        try {
            queryOrientation(atv, uri);
            getExifOrientation(uri.getEncodedPath());

            // Rotation here is always a quarter turn: left gives -90 and right gives 90. The
            // rotated image replaces the shared full-size cache file.
            Uri uri_new = ImageUtils.rotateUriToCache(atv, uri, rotateLeft, false);
            if (uri_new != null) {
                if (showView != null) {
                    // cached is false because the cache file name is reused. That way Glide skips
                    // its memory cache and keys the disk cache on the file's modification time, so
                    // the newly rotated content appears.
                    loadPhotoInto(atv, uri_new, showView, false, scaleImageFirst, txt_image_size);
                }
                return uri_new;
            }
            else {
                showView.setVisibility(View.GONE);
                return null;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Failures from decoding or rotating are shown to the user as a short toast, and null
            // is returned.
            Toast.makeText(atv, "error: " + ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }

        return null;
    }



    /**
     * 對圖片做旋轉 90 或 270 度的效果
     */
    public static Uri rotateUriToCache(Activity atv, Uri uri, boolean rotateLeft, boolean doNothing) throws IOException {
        if (atv == null || uri == null) {
            return null;
        }

        //loading bmp and get orientation
        Bitmap old_bmp = MediaStore.Images.Media.getBitmap(atv.getContentResolver(), uri);

        Bitmap new_bmp = null;
        Matrix matrix = new Matrix();
        // doNothing uses a full 360 degree turn. That keeps the orientation, but the image still
        // goes through createBitmap and a JPEG re-encode into the cache.
        if (doNothing) {
            matrix.postRotate(360);
        }
        else {
            if(rotateLeft) {
                matrix.postRotate(-90);
            }
            else {
                matrix.postRotate(90);
            }
        }
        // For a quarter turn the width and height swap, so 4000x3000 becomes 3000x4000.
        new_bmp = Bitmap.createBitmap(old_bmp, 0, 0, old_bmp.getWidth(), old_bmp.getHeight(), matrix, true);

        // write bitmap to a file
        Uri Uri_new = saveBitmapToCache(atv, new_bmp, false);
        if (Uri_new == null) {
            // A failed save is reported both to the user and to the log before null is returned.
            Toast.makeText(atv, "error at create file", Toast.LENGTH_SHORT).show();
            Log.e("RentHouse", "error at create_new_temp_file()...");
            return null;
        }

        // old_bmp is recycled only after the save succeeds, since the rotated copy was made from
        // it.
        if (!old_bmp.isRecycled()) {
            old_bmp.recycle();
        }

        return Uri_new;
    }



    /**
     * Converts the EXIF orientation tag to a clockwise angle in degrees: ROTATE_90 gives 90,
     * ROTATE_180 gives 180 and ROTATE_270 gives 270. Every other value gives 0, including a
     * missing tag, the normal value and the mirrored values. -1 is returned only when the file at
     * the path cannot be read.
     */
    public static int getExifOrientation(String filePath) {
        int exifOrientation = -1;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e1) {
            e1.printStackTrace();
            return exifOrientation;
        }

        int degree = 0;
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: {
                degree = 90;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_180: {
                degree = 180;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_270: {
                degree = 270;
                break;
            }
        }

        return degree;
    }



    /**
     * Reads the media store orientation column for the Uri. It returns the stored degrees only
     * when exactly one row comes back. Otherwise it returns -1, including when the provider
     * returns no cursor; try-with-resources accepts the null cursor and skips closing it.
     */
    public static int queryOrientation(final Context context, final Uri imageUri) {
        final String[] projection = new String[]{MediaStore.Images.ImageColumns.ORIENTATION};
        try (final Cursor cursor = context.getContentResolver().query(imageUri, projection, null, null, null)) {
            if (cursor != null && cursor.getCount() == 1){
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
        }
        return -1;
    }

    /**
     * Produces a normalized cache copy of the image. The image is loaded through
     * loadDownsampledBitmap, which shrinks it, applies the media store rotation and re-encodes it.
     * It is then given a full turn that keeps the pixels in place and saved to the shared
     * full-size cache file.
     */
    public static Uri rotateUriBy360(Activity atv, Uri uri) {
        if (atv == null || uri == null) {
            return null;
        }

        // 執行此行，若圖檔過大時，容易造成 OutOfMemory 錯誤
        try {
            Bitmap bmp_res = null;

            bmp_res = loadDownsampledBitmap(atv, uri);
            if (bmp_res == null) {
                //error at showing image
                return null;
            }

            // The result is reassigned because rotateBitmap may recycle its argument and return a
            // different bitmap.
            bmp_res = ImageUtils.rotateBitmap(bmp_res, 360);
            if (bmp_res == null) {
                //error at showing image
                return null;
            }

            Uri Uri_new = saveBitmapToCache(atv, bmp_res, false);
            if (Uri_new == null) {
                Log.e("RentHouse", "error at create_new_temp_file()...");
                return null;
            }

            return Uri_new;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 使用 Android 的 UI 繪圖元件，從已選取的圖片與修正方向後，取出原始圖片，準備輸出 & 上傳
     *
     * @param doNothing 不做應用程式方向修正
     */
    public static Uri loadCorrectedImage(Activity atv, Uri uri, boolean doNothing) {
        if (atv == null || uri == null) {
            return null;
        }

        try {
            // The EXIF angle is -1 when the path is unreadable and 0 when no turn is needed. Only
            // a positive value triggers the rotation below.
            int orientation = getExifOrientation(uri.getPath());

            Bitmap bmp_res = null;

            bmp_res = loadDownsampledBitmap(atv, uri);
            if (bmp_res == null) {
                //error at showing image
                return null;
            }

            // doNothing skips the EXIF correction, but the image is still downsampled, re-encoded
            // and saved.
            if (!doNothing && orientation > 0) {
                bmp_res = rotateBitmap(bmp_res, orientation);
                if (bmp_res == null) {
                    //error at showing image
                    return null;
                }
            }

            Uri Uri_new = saveBitmapToCache(atv, bmp_res, false);
            if (Uri_new == null) {
                Log.e("RentHouse", "error at create_new_temp_file()...");
                return null;
            }

            return Uri_new;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }



    /**
     * 將 {@link ImageView} 的圖片內容縮放後另存為縮圖, 回傳 Uri
     */
    public static Uri saveViewImageScaled(Activity atv, ImageView srv_iv, int shortest_edge, int longest_edge) {
        if (atv == null || srv_iv == null) {
            return null;
        }

        try {
            // A null drawable, or one that is not a BitmapDrawable, throws here; the catch below
            // turns that into a null result.
            Bitmap bmp_res = ((BitmapDrawable) srv_iv.getDrawable()).getBitmap();

            // recycle is false because the ImageView still draws from this bitmap.
            Bitmap bmp_small = scaleBitmap(bmp_res, shortest_edge, longest_edge, false);
            if (bmp_small == null) {
                //error at showing image
                return null;
            }

            // The image is saved under the thumbnail name, so the full-size cache file is left
            // untouched.
            Uri Uri_new = saveBitmapToCache(atv, bmp_small, true);
            if (Uri_new == null) {
                Log.e("RentHouse", "error at create_new_temp_file()...");
                return null;
            }

            return Uri_new;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }


    /**
     * 圖片較長邊超過上限的 1.25 倍以上時回傳 true
     */
    public static boolean needsDownscale(Activity atv, Uri uri, float max_width, float max_height) throws IOException {
        if (atv == null || uri == null) {
            return false;
        }

        InputStream input = atv.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        // A bounds-only decode reads just the header and fills outWidth and outHeight without
        // allocating pixels.
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();

        int width_tmp = onlyBoundsOptions.outWidth;
        int height_tmp = onlyBoundsOptions.outHeight;
        // The bounds stay at -1 when the stream is not a decodable image, and that case is treated
        // as needing no downscale.
        if (width_tmp == -1 || height_tmp == -1) {
            return false;
        }

        // The ratio comes from the longer edge against its matching limit: landscape compares
        // width with max_width, and otherwise height is compared with max_height. Example:
        // 2000x1500 with max_width 1280 gives 1.5625, so the result is true. 1500x1500 with
        // max_height 1280 gives about 1.17, so the result is false.
        float ratio = 1.0f;
        if (width_tmp > height_tmp && width_tmp > max_width) {
            ratio = width_tmp / max_width;
        }
        else if (width_tmp <= height_tmp && height_tmp > max_height) {
            ratio = height_tmp / max_height;
        }

        if (ratio < 1.0f) {
            ratio = 1.0f;
        }

        // The 1.25 threshold lets an image up to 25 percent over its limit through unchanged.
        return ratio >= 1.25f;
    }



    /**
     * Decodes an image so that its longer side is reduced toward 1000 pixels and turns it upright
     * using the media store orientation. It then re-encodes the image as JPEG at quality 85 and
     * decodes it again. The Uri is opened twice because the bounds-only decode consumes the first
     * stream.
     */
    public static Bitmap loadDownsampledBitmap(final Context context, final Uri uri) throws IOException {
        if (context == null || uri == null) {
            return null;
        }

        InputStream input = context.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();

        //check image must be downsized or not
        int orientation = queryOrientation(context, uri);
        int min_size = 1000;    //compress longest image edge to 1000
        int width_tmp = 0;
        int height_tmp = 0;

        // while rotate by right angle, need check size here
        if (orientation == 90 || orientation == 270) {
            width_tmp = onlyBoundsOptions.outHeight;
            height_tmp = onlyBoundsOptions.outWidth;
        }
        else {
            width_tmp = onlyBoundsOptions.outWidth;
            height_tmp = onlyBoundsOptions.outHeight;
        }

        input = context.getContentResolver().openInputStream(uri);

        Bitmap resizedBitmap = null;
        if (width_tmp > min_size || height_tmp > min_size) {
            float difference_factor =
                    Math.max(width_tmp / (float) min_size, height_tmp / (float) min_size);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // The factor is truncated to an int, and BitmapFactory rounds the sample size down to
            // a power of two. Example: 4032x3024 gives 4.032, sample size 4, and a decode of about
            // 1008x756. 1999x1000 gives 1.999, which truncates to 1, so that image decodes at full
            // size.
            bitmapOptions.inSampleSize = (int) difference_factor;
            resizedBitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        } else {
            resizedBitmap = BitmapFactory.decodeStream(input);
        }
        input.close();
        // Data that is no image decodes to null; callers read null as a failed load.
        if (resizedBitmap == null) {
            return null;
        }

        // orientation is -1 when unknown, so only a positive stored angle causes a rotation.
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true);
        }

        // re-encode as JPEG and decode again
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
        byte[] bitmapdata = bos.toByteArray();
        bos.close();

        return BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
    }

    /**
     * 將原始圖片依目標值等比例縮放, 兩個比例皆以原圖寬度計算, 取較小者
     */
    public static Bitmap scaleBitmap(Bitmap bmp_org, int short_length, int long_length, boolean recycle) {
        if (bmp_org == null || bmp_org.isRecycled() || short_length <= 0 || long_length <= 0) {
            return null;
        }

        // Width and height are used as they are, whatever the image's shape.
        float org_shorter_edge = bmp_org.getWidth();
        float org_longer_edge = bmp_org.getHeight();

        float ratio = 1;

        float ratio_1 = long_length / org_shorter_edge;
        float ratio_2 = short_length / org_shorter_edge;
        // Example: 1000x1500 with short_length 200 and long_length 400 gives ratios 0.4 and 0.2,
        // so 0.2 is kept and the result is 200x300.
        ratio = ratio_1 > ratio_2 ? ratio_2 : ratio_1;

        int small_width = (int) (org_shorter_edge * ratio);
        // Truncation can give 0 for a very thin image, for example 1000x2 scaled to width 200.
        // createScaledBitmap then throws IllegalArgumentException.
        int small_height = (int) (org_longer_edge * ratio);

        Bitmap bmp_small = Bitmap.createScaledBitmap(bmp_org, small_width, small_height, true);

        if (recycle) {
            if (bmp_org.isRecycled() == false) {
                bmp_org.recycle();
            }
        }

        return bmp_small;
    }


    private static void setDimensionText(Bitmap bm, TextView image_size_txt) {
        String txt = "";
        // The text view is left unchanged when the bitmap is null or recycled, or when there is no
        // text view.
        if (bm != null && bm.isRecycled() == false && image_size_txt != null) {
            txt = "width,height= "
                    + bm.getWidth()
                    + "x"
                    + bm.getHeight();

            image_size_txt.setText(txt + "");
        }
    }



    /**
     * 以置中裁切加圓角載入圖片到 {@link ImageView}, cached 為 false 時略過記憶體快取
     */
    public static void loadPhotoInto(Activity activity, Uri uri, final ImageView view, boolean cached, boolean scaleEffect, final TextView sizeTxtView) {
        // When an input is missing, the view is hidden if there is one.
        if (activity == null || uri == null || view == null) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            return;
        }

        // Four request shapes follow. When cached is true, Glide's default caching is used. When
        // it is false, the memory cache is skipped and the disk cache is keyed on the file's
        // modification time. scaleEffect decodes into a bitmap target that sets the bitmap on the
        // view and reports its size; otherwise Glide loads straight into the view.
        if (cached) {
            if (scaleEffect) {
                Glide
                        .with(activity)
                        .asBitmap()
                        .load(uri)
                        .apply(new RequestOptions()
                                .transform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCorners(16))))
                        .into(new CustomTarget() {
                            @Override
                            public void onResourceReady(Object o, Transition transition) {
                                onBitmapReady((Bitmap) o, transition);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }

                            public void onBitmapReady(Bitmap resource, Transition transition) {
                                view.setVisibility(View.VISIBLE);
                                showImageSize(resource, sizeTxtView);
                                view.setImageBitmap(resource);
                                view.requestLayout();
                            }
                        })
                ;
            }
            else {
                Glide
                        .with(activity)
                        .load(uri)
                        .apply(RequestOptions
                                .bitmapTransform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCorners(16)))
                        )
                        .into(view);
            }
        }
        else {
            if (scaleEffect) {
                // File.lastModified returns 0 when the Uri path names no existing file. Such Uris,
                // content Uris for example, all get the same signature.
                Glide
                        .with(activity)
                        .asBitmap()
                        .load(uri)
                        .apply(new RequestOptions()
                                .transform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCorners(16))))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        // A file rewritten under the same name, as each rotation is, gets a new disk cache key.
                        .signature(new ObjectKey(new File(uri.getPath()).lastModified()))
                        .skipMemoryCache(true)
                        .into(new CustomTarget() {
                            @Override
                            public void onResourceReady(Object o, Transition transition) {
                                onBitmapReady((Bitmap) o, transition);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }

                            // Unlike the cached branch, this target does not set visibility; the
                            // last line of the method makes the view visible when the request is
                            // issued.
                            public void onBitmapReady(Bitmap resource, Transition transition) {
                                showImageSize(resource, sizeTxtView);
                                view.setImageBitmap(resource);
                                view.requestLayout();
                            }
                        })
                ;
            }
            else {
                Glide
                        .with(activity)
                        .load(uri)
                        .apply(RequestOptions
                                .bitmapTransform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCorners(16)))
                        )
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        // A file rewritten under the same name, as each rotation is, gets a new disk cache key.
                        .signature(new ObjectKey(new File(uri.getPath()).lastModified()))
                        .skipMemoryCache(true)
                        .into(view);
            }
        }

        // This runs as soon as the request is issued, before any image arrives, so the view shows
        // its previous content until Glide delivers.
        view.setVisibility(View.VISIBLE);
    }
}
