// Stand-in for Firebase Storage (firebase-storage); not the vendor's code.
// There is no server here: the bucket is a folder on this machine, the system property
// "firebase.storage.root" when set, else "firebase-storage" under the app's files dir.
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {

    static final String ROOT_PROPERTY = "firebase.storage.root";

    private static FirebaseStorage instance;

    private final Context context;

    private FirebaseStorage(Context context) {
        this.context = context;
    }

    /** One instance per application context of the default FirebaseApp. */
    public static synchronized FirebaseStorage getInstance() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        if (instance == null || instance.context != context) {
            instance = new FirebaseStorage(context);
        }
        return instance;
    }

    /** The reference to the bucket's root. */
    public StorageReference getReference() {
        // The real class also offers getReference(String) and getReferenceFromUrl(), and this stub
        // offers neither.
        return new StorageReference(this, "");
    }

    /** The bucket folder, looked up on each use so the property may be set at any time. */
    File bucketDir() {
        String root = System.getProperty(ROOT_PROPERTY);
        if (root != null && !root.isEmpty()) {
            return new File(root);
        }
        return new File(context.getFilesDir(), "firebase-storage");
    }
}
