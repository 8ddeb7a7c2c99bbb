// Stand-in for Firebase Cloud Storage's StorageReference (firebase-storage): a path under the
// FirebaseStorage stand-in's folder. Uploads write the file there, the download URL is its file://
// Uri (which Glide loads) with the file's last change as its token, delete removes it.
package com.google.firebase.storage;

import android.app.Application;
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
    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    /** "photos/a.jpg", "/photos/a.jpg" and "photos//a.jpg" name the same object. */
    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(part);
            }
        }
        return new StorageReference(root, joined.toString());
    }

    private File file() {
        return new File(root, path);
    }

    public UploadTask putFile(Uri uri) {
        try {
            InputStream in = "file".equals(uri.getScheme()) || uri.getScheme() == null
                    ? new FileInputStream(uri.getPath())
                    : application().getContentResolver().openInputStream(uri);
            // The whole file is copied before this returns, so the task is already finished, while
            // a real upload runs in the background and can be paused or cancelled.
            return store(in);
        } catch (Exception e) {
            return new UploadTask(Tasks.forException(e), null);
        }
    }

    private UploadTask store(InputStream in) {
        File file = file();
        long count = 0;
        try (InputStream input = in) {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = input.read(buffer)) > 0; count += n) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException | RuntimeException e) {
            file.delete();
            return new UploadTask(Tasks.forException(e), null);
        }
        UploadTask.TaskSnapshot snapshot = new UploadTask.TaskSnapshot(count, count);
        return new UploadTask(Tasks.forResult(snapshot), snapshot);
    }

    /** Like a real download URL's token, the query changes when the stored file does. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        return file.isFile()
                ? Tasks.forResult(Uri.fromFile(file).buildUpon().appendQueryParameter("t", "" + file.lastModified()).build())
                : Tasks.forException(notFound());
    }

    public Task<Void> delete() {
        return file().delete() ? Tasks.forResult(null) : Tasks.forException(notFound());
    }

    private Exception notFound() {
        // A FileNotFoundException takes the place of the real StorageException with its
        // object-not-found code, so code that checks for that code will not find it here.
        return new FileNotFoundException("Object does not exist at location: /" + path);
    }

    /** Content Uris (gallery picks) are read through the running app's ContentResolver. */
    private static Application application() throws ReflectiveOperationException {
        return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
