/*
 * Lets the signed-in user pick, crop and upload a profile photo. Tapping the picture area requests
 * storage permission when write access is missing and launches an oval crop. The cropped image
 * returns through onActivityResult, where it is previewed and kept in uri. Pressing add uploads
 * that file to Firebase Storage as perfil/<uid>.jpg, fetches its download URL and writes it to the
 * user's avatarId field, with a blocking progress dialog shown until the write completes. Back and
 * outside taps don't close the dialog; only cancel or a completed write does.
 */
package dws.spotparty.dialogos;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import dws.spotparty.R;
import dws.spotparty.assistentes.CortarImagens;
import dws.spotparty.assistentes.InterpoladorAnimacao;

import java.util.Objects;

public class DialogoFotoPerfil extends DialogFragment {
    /**
     * Holds the cropped image set in onActivityResult. It stays null until a crop succeeds, and
     * add refuses to upload while it is null.
     */
    private Uri uri;
    /**
     * Shows a preview of the cropped image.
     */
    private CircleImageView iv;
    /**
     * Only animated when the pick area is tapped.
     */
    private ImageView iv2;

    public static DialogoFotoPerfil newInstance() {
        return new DialogoFotoPerfil();
    }

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together, although only the write permission is
     * checked before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The request is asynchronous: it returns at once, and the caller launches cropping in the
     * same click without waiting for the user's answer.
     */
    private static void verificaPermissao(Activity activity) {
        int permissao = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissao != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.dialogo_foto_perfil, container, false);
        final RelativeLayout click;
        Button cancelar, add;


        // Back presses and outside taps won't close this dialog.
        setCancelable(false);

        // requireNonNull throws a NullPointerException right away if the dialog has no window.
        Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        click = view.findViewById(R.id.click);
        iv = view.findViewById(R.id.iv);
        iv2 = view.findViewById(R.id.iv2);
        cancelar = view.findViewById(R.id.cancelar);
        add = view.findViewById(R.id.add);

        click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anim(iv2);
                // The cast requires the host context to be an Activity.
                verificaPermissao((Activity) getContext());
                // This fragment and an oval crop shape are passed to CortarImagens;
                // onActivityResult below handles CropImage's request code.
                CortarImagens.cortar(getContext(), DialogoFotoPerfil.this, true, CropImageView.CropShape.OVAL);

            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anim(v);
                // For example, pressing add before any crop leaves uri null and only shows the
                // snackbar.
                if (uri != null) {
                    processo(uri);
                } else {
                    Snackbar.make(v, "Selecione uma imagem.", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * Chains three asynchronous steps: upload, download-URL fetch and database write. One falha
     * listener handles failure of the first two and hides the progress dialog. The final write
     * closes both dialogs once it completes, whether it succeeded or not.
     */
    private void processo(final Uri uri) {
        StorageReference mStorageReference = FirebaseStorage.getInstance()
                .getReferenceFromUrl("gs://YOUR_FIREBASE_PROJECT.appspot.com");
        final ProgressDialog mProgressDialog;
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage("Carregando imagem...");
        mProgressDialog.setIndeterminate(true);
        // The dialog is not cancellable, so the user can't leave the spinner while the chain runs.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        final OnFailureListener falha = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mProgressDialog.dismiss();
                // getView() returns null once the fragment's view is gone, and the snackbar is
                // skipped then.
                if (getView() != null) {
                    Snackbar.make(getView(), "Falha ao carregar a imagem.", Snackbar.LENGTH_SHORT).show();
                }
            }
        };

        // The file name is fixed per uid, so each new upload replaces the previous photo instead
        // of adding a file.
        final StorageReference fotoRef = mStorageReference.child("perfil/" + Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid() + ".jpg");

        // Upload the image, then store its download URL as the user's avatar
        fotoRef.putFile(uri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The inner uri parameter shadows the method's uri: it is the download URL from
                // Storage, not the local cropped file.
                fotoRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_FIREBASE_PROJECT.firebaseio.com/users/"
                                + Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid())
                                .child("avatarId").setValue(uri.toString())
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // This runs on completion rather than on success, so both
                                        // dialogs close even when setValue failed.
                                        dismiss();
                                        mProgressDialog.dismiss();
                                    }
                                });

                    }
                }).addOnFailureListener(falha);

            }
        }).addOnFailureListener(falha);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // The preview and uri both take the cropped file, so add uploads exactly what is
            // shown.
            if (resultCode == Activity.RESULT_OK) {
                iv.setImageURI(result.getUri());
                uri = result.getUri();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                System.out.println("Falha ao carregar a imagem");
            }
        }
    }

    /**
     * Plays the image_click animation on the given view with an InterpoladorAnimacao built from
     * 0.2 and 20.
     */
    public void anim(View view) {
        final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.image_click);
        final InterpoladorAnimacao anima = new InterpoladorAnimacao(0.2, 20);
        animation.setInterpolator(anima);
        view.startAnimation(animation);
    }
}
