/*
 * Lets the user pick an image from the gallery, crop it to an oval, and upload a profile picture.
 * onCreate asks for storage permission when write access is missing, then launches the system
 * image picker in the same call. onActivityResult turns the returned content URI into a file path
 * through the media store, loads that file into the crop view, and registers a listener that saves
 * each completed crop beside the source file. processo uploads a given file to Firebase Storage
 * under the signed-in user's uid. Once the upload succeeds and the download URL arrives, it writes
 * that URL as avatarId on the user's database node.
 */
package dws.spotparty.interfaces;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImageView;

import dws.spotparty.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CarregarImagemActivity extends AppCompatActivity {
    /**
     * Request code that links the picker launched in onCreate to the check in onActivityResult;
     * results that carry any other request code are ignored.
     */
    private static final int SELECT_PHOTO = 100;

    // Storage Permissions variables
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Read and write are requested as a pair whenever verificaPermissao finds write access
     * missing.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set in onCreate after setContentView; onActivityResult and the crop listener both depend on
     * it being non-null.
     */
    private CropImageView cropImageView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carregar_imagem);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        // The permission request is asynchronous, so the picker below is started without waiting
        // for the user's answer.
        verificaPermissao(this);
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }

    /**
     * Gets the path from the DATA column of the first row of a MediaStore query. Returns null for
     * a null URI. If the resolver returns no cursor, the URI's own path is returned unchanged, so
     * a file URI for /x/a.jpg yields /x/a.jpg.
     */
    private String getRealPathFromURI(Uri contentUri) {
        if (contentUri == null) {
            return null;
        }
        String docId = contentUri.getPath();
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Reads only the first row, and closes the cursor right after reading it.
            cursor.moveToFirst();
            docId = cursor.getString(column_index);
            cursor.close();
        }
        return docId;
    }

    /**
     * resultCode is not checked; cancelling is detected only through the absent intent data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // The picker returns no data when the user cancels
        if (requestCode == SELECT_PHOTO && imageReturnedIntent != null) {
            String selectedImagePath = getRealPathFromURI(imageReturnedIntent.getData());
            // With no resolvable path the crop view stays empty and no crop listener is
            // registered.
            if (selectedImagePath == null) {
                return;
            }
            cropImageView.setCropShape(CropImageView.CropShape.OVAL);
            cropImageView.setImageUriAsync(Uri.fromFile(new File(selectedImagePath)));
            // Each completed crop is saved asynchronously to a path derived from the source path.
            cropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
                @Override
                public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                    // The cropped copy is written next to the source with "_crop" before the
                    // extension, e.g. /x/a.jpg becomes /x/a_crop.jpg. replace changes every ".jpg"
                    // in the path, not only the last one. A path without ".jpg" gets "_crop.jpg" appended.
                    cropImageView.saveCroppedImageAsync(Uri.fromFile(new File(selectedImagePath.contains(".jpg") ? selectedImagePath.replace(".jpg", "_crop.jpg") : selectedImagePath + "_crop.jpg")));
                }
            });
        }
    }

    /**
     * Static and parameterised by Activity so any screen can run the same check. Only
     * WRITE_EXTERNAL_STORAGE is tested. The answer arrives later in that activity's permission
     * callback under request code 1.
     */
    public static void verificaPermissao(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
    }

    /**
     * Stores the file at perfil/<uid>.jpg, so each user has a single profile image path and a new
     * upload replaces the previous object. Requires a signed-in user, because getCurrentUser() is
     * dereferenced directly.
     */
    public void processo(Uri file){
        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
        StorageReference storageRef = firebaseStorage.getReferenceFromUrl("gs://storage.example");
        StorageReference fotoRef = storageRef.child("perfil/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ".jpg");
        final UploadTask uploadTask = fotoRef.putFile(file);
        // The dialog is built now but only shown on the first progress event. Because it is not
        // cancelable, the user cannot close it; only the failure or success callback dismisses it.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Carregando imagem...");
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Runs on every progress event, so show is called repeatedly while the upload is
                // in progress.
                progress.show();
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                // A pause is only logged, and the dialog stays up.
                System.out.println("Upload is paused");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(CarregarImagemActivity.this, "Falha ao carregar a imagem", Toast.LENGTH_SHORT).show();
                progress.dismiss();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The dialog closes once the bytes are stored, before the download URL has been
                // fetched.
                progress.dismiss();
                // The download URL is fetched asynchronously
                taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUrl) {
                        // updateChildren changes only avatarId and leaves the other fields of the
                        // user node as they are. CombinacaoActivity reads this value through
                        // getAvatarId to load avatars.
                        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReferenceFromUrl("https://database.example/users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
                        Map<String, Object> map = new HashMap<>();
                        map.put("avatarId", downloadUrl.toString());
                        databaseReference.updateChildren(map);
                    }
                });
            }
        });
    }
}
