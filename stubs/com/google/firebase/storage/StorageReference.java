// Stand-in for Firebase Storage's StorageReference (firebase-storage); not the vendor's code.
// A path inside the local bucket folder of the FirebaseStorage stand-in; getBytes() reads the
// file at that path and returns an already completed Task.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves objects from local files instead of Cloud Storage, so no request is made and no network
 * or permission failure can occur.
 */
public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** A reference below this one; slashes at the ends and doubled slashes are dropped. */
    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(storage, joined.toString());
    }

    /** Succeeds with the object's bytes; fails when it is missing or larger than the limit. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File file = new File(storage.bucketDir(), path);
        if (path.isEmpty() || !file.isFile()) {
            // A missing object fails with FileNotFoundException here, whereas Firebase fails with
            // a StorageException carrying an object-not-found error code.
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: /" + path + " (" + file + ")"));
        }
        if (file.length() > maxDownloadSizeBytes) {
            return Tasks.forException(new IOException("Object /" + path + " is " + file.length()
                    + " bytes, larger than the maximum of " + maxDownloadSizeBytes + " bytes"));
        }
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
            return Tasks.forResult(bytes);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
