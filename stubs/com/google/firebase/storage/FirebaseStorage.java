// Stand-in for Firebase Cloud Storage's FirebaseStorage (firebase-storage): the bucket is a folder on
// this machine, system property "storage.dir" (default java.io.tmpdir + "/renthouse-storage").
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return instance;
    }

    /** The root; the folder is read from the setting each time, so it can be changed. */
    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("storage.dir",
                System.getProperty("java.io.tmpdir") + "/renthouse-storage")), "");
    }
}
