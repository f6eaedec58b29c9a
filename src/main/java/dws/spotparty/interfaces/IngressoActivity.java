/*
 * Shows one ticket for the event held in Referencias.item_evento and lets the user save it as an
 * image. onCreate fills the views: Picasso loads the event image, a listener on the signed-in
 * user's node fills name and cpf, a listener on the user's tempo node sets the date when a
 * purchase matches the event code, and Convert draws a QR code from the event's tempo. Both
 * listeners and their references are kept in fields so onDestroy can detach them. Tapping salva
 * captures the window into a JPEG under DCIM/SpotParty, has the media scanner index it, posts a
 * notification that uses the event image, and closes the activity.
 */
package dws.spotparty.interfaces;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import dws.spotparty.R;
import dws.spotparty.assistentes.Convert;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.objetos.Compra;
import dws.spotparty.objetos.Evento;
import dws.spotparty.objetos.Notificacao;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class IngressoActivity extends AppCompatActivity{

    /**
     * Each reference is stored beside its listener so onDestroy can remove exactly the listener
     * that was added to it.
     */
    private DatabaseReference usuarioRef;
    private ValueEventListener usuarioListener;
    private DatabaseReference tempoRef;
    private ValueEventListener tempoListener;
    // Picasso keeps targets only weakly, so the pending notification target is held here.
    private static Target notificacaoTarget;

    @Override
    public void onDestroy() {

        // Both fields are assigned in onCreate. Removing the listeners stops them from writing
        // into the views of an activity that is gone.
        usuarioRef.removeEventListener(usuarioListener);
        tempoRef.removeEventListener(tempoListener);
        super.onDestroy();

    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data){



    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be dropped before setContentView; Android throws if a window
        // feature is requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ingressos);


        // Asks the media scanner to index the DCIM/SpotParty folder path as JPEG content, with no
        // completion callback.
        MediaScannerConnection.scanFile(this, new String[] {new File(Environment.getExternalStorageDirectory().toString() + "/DCIM/SpotParty/").getPath()}, new String[] {"image/jpeg"}, null);


        //Titulo Personaliazdo
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The custom title shows the activity title in the titulo_cursivo layout, but the bar is
        // hidden right after, so the full-screen ticket shows no bar.
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.titulo_cursivo, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(getTitle());
        getSupportActionBar().setCustomView(v);
        getSupportActionBar().setElevation(4);
        getSupportActionBar().hide();

        final ImageView imagem = (ImageView) findViewById(R.id.item_image);
        final ImageView imgbg = (ImageView) findViewById(R.id.imgbg);
        final ImageView qrimage = (ImageView) findViewById(R.id.qr);
        final TextView nome = (TextView)findViewById(R.id.nome);
        final TextView cpf = (TextView)findViewById(R.id.cpf);
        final TextView data = (TextView)findViewById(R.id.data);
        final TextView local = (TextView)findViewById(R.id.local);
        final RelativeLayout salva = (RelativeLayout) findViewById(R.id.salva);

        salva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeScreenshot();
            }
        });

        // Referencias.item_evento must be set before this activity starts. It is read with no null
        // check, and its tempo feeds the QR generator.
        final Evento evento = Referencias.item_evento;
        final Convert geradorQR = new Convert(Referencias.item_evento.getTempo(), 1);


        // Picasso loads asynchronously, so both image views stay empty until the download
        // finishes. The background is 1000x600 and the main image 600x600.
        Picasso.with(this).load(evento.getImagem()).resize(1000,600).into(imgbg);
        Picasso.with(this).load(evento.getImagem()).resize(600,600).into(imagem);

        // Strips the "<br>" markup from the address. No space is added, so "Rua A<br>Centro"
        // becomes "Rua ACentro".
        local.setText(evento.getEnd().replace("<br>",""));

        final FirebaseDatabase mfirebaseDatabase = FirebaseDatabase.getInstance();
        // The path ends in the current user's uid, so a user must be signed in when this runs.
        usuarioRef = mfirebaseDatabase.getReferenceFromUrl("https://ticket-db.example/users/"+FirebaseAuth.getInstance().getCurrentUser().getUid());
        usuarioListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                // Expects the user node to hold both firstName and cpf. The text refreshes on
                // every change to the node while the listener is attached.
                nome.setText(dataSnapshot.child("firstName").getValue().toString());
                cpf.setText(dataSnapshot.child("cpf").getValue().toString());

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }


        };
        // This listener stays attached until onDestroy, so name and cpf refresh whenever the user node changes.
        usuarioRef.addValueEventListener(usuarioListener);

        tempoRef = mfirebaseDatabase.getReferenceFromUrl("https://ticket-db.example/tempo/"+FirebaseAuth.getInstance().getCurrentUser().getUid());
        tempoListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                // Scans every purchase of the user. When at least one has the event's code, the
                // date text is set from the event itself, not from the purchase. When none match,
                // the date view keeps its layout text.
                for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {


                    Compra compra = noteDataSnapshot.getValue(Compra.class);

                    if(compra.getCodigoEvento().equals(evento.getCodigo())){
                        data.setText(Referencias.item_evento.getData());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }


        };
        // Stays attached until onDestroy, so a new purchase for this event can still fill in the
        // date later.
        tempoRef.addValueEventListener(tempoListener);


        try {
            // The QR bitmap is 300x300. If encoding throws WriterException, only a stack trace is
            // logged and the QR view stays empty.
            qrimage.setImageBitmap(geradorQR.criarQR(BarcodeFormat.QR_CODE,300,300));
        } catch (WriterException e) {
            e.printStackTrace();
        }


    }

    public void voltar(View view){
        // Closes only this activity and returns to whatever started it.
        IngressoActivity.this.finish();
    }

    public void end(View view){
        // Shows a short snackbar with the Funcaonao string. Its "Action" button has no listener.
        Snackbar.make(view, R.string.Funcaonao, Snackbar.LENGTH_SHORT)
                .setAction("Action", null).show();
    }

    public void voltar2(View view) {

        // Uses the default back handling, which finishes this activity.
        super.onBackPressed();
    }

    // create bitmap screen capture
    private void takeScreenshot() {
        Date now = new Date();
        // The name has one-second resolution, so two saves in the same second write to the same
        // file and the second overwrites the first.
        CharSequence dataNome = DateFormat.format("yyyy-MM-dd_HH-mm-ss", now);

        try {
            // image naming and path  to include sd card  appending name you choose for file
            // create bitmap screen capture
            View v1 = getWindow().getDecorView().getRootView();
            // The drawing cache must be on to read the rendered pixels. The bitmap is copied
            // before the cache is switched off, because switching it off releases the cached
            // bitmap.
            v1.setDrawingCacheEnabled(true);


            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "/DCIM/SpotParty");
            boolean success = true;
            // mkdirs creates every missing parent folder. mPath is set only when the folder exists
            // or was just created.
            if (!folder.exists()) {
                success = folder.mkdirs();
            }
            String mPath = null;
            if (success) {
                // The file name is now formatted as yyyy-MM-dd_HH-mm-ss plus ".jpg".
                mPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/SpotParty/" + dataNome + ".jpg";
            }
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            File imageFile = new File(mPath);

            // The finally block closes the stream even if compress or flush throws.
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            try {
                int quality = 100;
                // A quality of 100 is the highest JPEG quality and gives the largest file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
            // Scanning the new file makes it appear in the gallery without waiting for a full
            // media scan.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[] {imageFile.getPath()}, new String[] {"image/jpeg"}, null);

            Notificacao notificacao = new Notificacao();
            // The code "1" becomes the notification id, so each new save replaces the previous
            // saved-ticket notification.
            notificacao.setCodigo("1");
            notificacao.setDescricao("Uma cópia de seu ingresso foi salvo na galeria.");
            notificacao.setTitulo("Ingresso Salvo");
            notificacao.setImagem(Referencias.item_evento.getImagem());
            showNotificacao(notificacao);

                // The activity closes right after the image load starts. The notification is
                // posted later from the static target.
                finish();

        } catch (Throwable e) {
            // Any failure during capture, write or notification is only logged. finish is then
            // skipped, so the ticket stays on screen.
            e.printStackTrace();
        }
    }
    public void showNotificacao(final Notificacao notificacao) {

        // The code must be a numeric string. The id it gives lets a later notify call replace this
        // notification.
        final int id = Integer.parseInt(notificacao.getCodigo());

        final Notification.Builder builder = new Notification.Builder(IngressoActivity.this);

        // The builder starts with the app icon as its large icon. It is built and posted only when
        // the event image loads, so that image replaces the icon.
        Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);

        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(notificacao.getTitulo());
        builder.setContentText(notificacao.getDescricao());
        builder.setLargeIcon(originalBitmap);
        builder.setDefaults(0);




        Target target = new Target() {

            @Override
            public void onBitmapLoaded (Bitmap bitmap, Picasso.LoadedFrom from){
                // Clears the static field only if it still points to this target, so a newer
                // pending target is not dropped.
                if (notificacaoTarget == this) notificacaoTarget = null;
                // DEFAULT_ALL turns on the default sound, vibration and lights for the final
                // notification.
                builder.setLargeIcon(bitmap)
                        .setDefaults(Notification.DEFAULT_ALL);

                NotificationManager notificationManager = (NotificationManager) IngressoActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(id, builder.build());

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // If the image fails to load, no notification is posted at all.
                if (notificacaoTarget == this) notificacaoTarget = null;
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // Each call replaces the field, so only the most recent pending notification stays
        // strongly held.
        notificacaoTarget = target;
        Picasso.with(IngressoActivity.this).load(notificacao.getImagem()).into(target);
    }

    private void openScreenshot(File imageFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(imageFile);
        intent.setDataAndType(uri, "image/*");
        startActivity(intent);
    }

}
