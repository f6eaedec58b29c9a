// Stand-in for Firebase Storage (not served here): one bucket, a folder under java.io.tmpdir.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    final File folder = new File(System.getProperty("java.io.tmpdir"), "spotparty-storage");

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** Every gs:// bucket the code names means this one folder; only the path counts. */
    public StorageReference getReferenceFromUrl(String url) {
        if (!url.startsWith("gs://")) throw new IllegalArgumentException("The storage Uri could not be parsed.");
        String rest = url.substring(5);
        int slash = rest.indexOf('/');
        return new StorageReference(this, slash < 0 ? "" : rest.substring(slash + 1));
    }
}
