/*
 * Screen for creating a post: the user taps the image to pick and crop a photo, types a caption
 * under a live character counter, and flips a switch whose position becomes the post's comentario
 * flag. The crop result comes back through onActivityResult, which stores the cropped image's Uri
 * in a field that the send button checks along with the caption. Sending uploads the image to
 * Firebase Storage under an id built from the current time in seconds. It then fetches the image's
 * download URL and writes a Postagem record under the same id in Firebase Realtime Database before
 * closing the screen. A blocking progress dialog covers the whole chain and is dismissed either on
 * success or by the shared failure listener.
 */
package dws.spotparty.interfaces;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import dws.spotparty.R;
import dws.spotparty.assistentes.CortarImagens;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.objetos.Postagem;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

public class CriarPostagemActivity extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions; the permission result is not handled anywhere in
     * this class.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private ImageView iv;
    private ImageView iv2;
    private EditText desc;
    private TextView charCount;
    /**
     * Set only by a successful crop, and it stays null until one happens, which blocks sending.
     */
    private Uri uri;
    /**
     * Mirrors the switch, true only when it points RIGHT; it is written into the post as the
     * string "true" or "false".
     */
    private boolean COMP = false;

    /**
     * Verifica se a permissão de escrita está ativa e, se não estiver, solicita as permissões de armazenamento.
     */
    private static void verificaPermissao(Activity activity) {
        // Only the write permission is checked, but when it is missing both storage permissions
        // are requested together.
        int permissao = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissao != PackageManager.PERMISSION_GRANTED) {
            // requestPermissions returns without waiting for the user's answer, so the crop launch
            // that follows runs either way.
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Definindo os objetos na tela, como as Views e Interações dos usuários.
     *
     * @param savedInstanceState bundle resultante do processo anterior.
     */

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_criar_postagem);

        TextView enviar = findViewById(R.id.enviar);
        iv = findViewById(R.id.iv);
        iv2 = findViewById(R.id.iv2);
        desc = findViewById(R.id.legenda);
        charCount = findViewById(R.id.charCount);
        StickySwitch comp = findViewById(R.id.sticky_switch);


        // Makes the window background transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anim(iv2);
                verificaPermissao(CriarPostagemActivity.this);

                // The cropped result arrives later in onActivityResult under
                // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CortarImagens.cortar(CriarPostagemActivity.this, null, false, CropImageView.CropShape.RECTANGLE);
            }
        });

        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anim(v);
                // A caption of only spaces is not empty, so it passes this check.
                if (uri == null || desc.getText().toString().equals("")) {
                    Snackbar.make(v, "Selecione uma imagem e a descreva.", Snackbar.LENGTH_LONG).show();
                } else {
                    // Integer division truncates milliseconds to whole seconds, so 5999 ms becomes
                    // 5 and the id is "5". That string names both the stored image and the
                    // database record.
                    Long epoch = System.currentTimeMillis() / 1000;
                    processo(uri, String.valueOf(epoch));
                }
            }
        });

        // Sets the initial counter text, since the watcher only fires on later edits; 12
        // characters shows as "12/150".
        charCount.setText(String.format("%s/150", String.valueOf(desc.getText().length())));
        desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                charCount.setText(String.format("%s/150", String.valueOf(desc.getText().length())));
            }
        });

        comp.setOnSelectedChangeListener(new StickySwitch.OnSelectedChangeListener() {
            @Override
            public void onSelectedChange(@NotNull StickySwitch.Direction direction, @NotNull String s) {
                COMP = direction.equals(StickySwitch.Direction.RIGHT);
            }
        });
        // Starts the switch on the RIGHT side.
        comp.setDirection(StickySwitch.Direction.RIGHT);

        configuraBarra();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // Parsed before resultCode is checked, but its Uri is read only on RESULT_OK.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    iv.setImageURI(result.getUri());
                    uri = result.getUri();
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // On a crop error only a log line is printed, and any earlier uri is kept.
                    System.out.println("Falha ao carregar a imagem");
                }
                break;
        }
    }

    private void configuraBarra() {
        // Remove o Título padrão (Nome do Package)
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Inflated with a null parent because the view is handed straight to setCustomView.
        @SuppressLint("InflateParams") View v = LayoutInflater.from(this).inflate(R.layout.titulo_cursivo, null);
        TextView titulo = v.findViewById(R.id.title);
        titulo.setText(R.string.adicionar_fotos);

        getSupportActionBar().setCustomView(v);
        getSupportActionBar().setElevation(4);
    }

    private void processo(Uri uri, final String pid) {
        final Postagem postagem = new Postagem();
        final Calendar c = Calendar.getInstance(TimeZone.getDefault());
        // Calendar.MONTH is zero based, hence the +1; day 5 of month index 2 yields "5/3/" plus
        // the year, with no zero padding.
        final String data = c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);

        StorageReference storageRef = FirebaseStorage.getInstance().getReferenceFromUrl("gs://storage.example");
        final ProgressDialog progress = new ProgressDialog(this);

        progress.setMessage("Carregando imagem...");
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();

        // The image path reuses pid, so the image file and the record written at postagens/pid
        // share one id.
        final StorageReference ref = storageRef.child("postagens/" + pid + ".jpg");
        ref.putFile(uri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The download URL can only be requested once the upload has succeeded, which is
                // why this call is nested in the upload's success callback.
                ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        // This uri is the download URL and shadows the local file Uri parameter.
                        postagem.setConteudo(uri.toString());
                        postagem.setData(data);
                        // The caption is read when the upload finishes, not when send was pressed.
                        postagem.setDescricao(desc.getText().toString());
                        postagem.setEid("");

                        if (COMP)
                            postagem.setComentario("true");
                        else
                            postagem.setComentario("false");

                        postagem.setHora("");

                        postagem.setPid(pid);
                        // Throws NullPointerException inside the callback if no user is signed in,
                        // leaving the dialog showing.
                        postagem.setUid(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid());

                        FirebaseDatabase db = FirebaseDatabase.getInstance();
                        // This ref shadows the storage reference; the database path ends with the
                        // same pid as the image.
                        DatabaseReference ref = db.getReferenceFromUrl("https://database.example/postagens/" + pid);
                        // updateChildren writes the map's keys under the node. No listener is
                        // attached to this write, so the screen closes without waiting for it.
                        ref.updateChildren(postagem.toMap());

                        // The screen is closed only here, after both the upload and the URL
                        // lookup have succeeded; a failure of either dismisses the dialog and tells
                        // the user instead.
                        progress.dismiss();
                        finish();
                    }
                }).addOnFailureListener(falha(progress));
            }
        }).addOnFailureListener(falha(progress));

    }

    /**
     * One factory is used for both the upload stage and the URL stage, so either failure dismisses
     * the dialog and shows the same message while the screen stays open.
     */
    private OnFailureListener falha(final ProgressDialog progress) {
        return new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                progress.dismiss();
                Toast.makeText(CriarPostagemActivity.this, "Falha ao enviar a postagem.", Toast.LENGTH_LONG).show();
            }
        };
    }

    private void anim(View  view) {
        // Animação do Clique
        android.view.animation.Animation animation = AnimationUtils.loadAnimation(this, R.anim.image_click);
        // Replaces the interpolator defined in the loaded animation resource.
        animation.setInterpolator(new InterpoladorAnimacao(0.2, 20));
        view.startAnimation(animation);
    }

}
