// Stand-in for Firebase Storage's StorageReference: a file path in the local bucket folder.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path + "/" + pathString);
    }

    File file() {
        return new File(storage.folder, path);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, uri);
    }

    /** A file:// Uri of the stored copy; like the real call, it completes later on the main thread. */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        File f = file();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (f.isFile()) source.setResult(Uri.fromFile(f));
            else source.setException(new FileNotFoundException("Object does not exist at location: " + path));
        });
        return source.getTask();
    }
}
