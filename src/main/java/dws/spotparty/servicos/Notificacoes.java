/*
 * Keeps the signed-in user's notifications in step with the realtime database while the process
 * lives. Each onStartJob sets Broadcast's alarm, detaches every listener recorded in the static
 * escutas map and registers fresh ones. Listeners that spot a new event, local event, update or
 * bug-report state build a Notificacao and pass it to EnviarNotificacao.enviar, storing a key in
 * the default SharedPreferences so it is sent once per key. The listener on pending notificacoes
 * entries shows each as a system notification and then sets its status to 1, which drops it from
 * that listener's query. Start and stop also write the user's online and alive fields, and
 * localiza writes the most accurate last known coordinates to the user's node.
 */
package dws.spotparty.servicos;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import dws.spotparty.R;
import dws.spotparty.assistentes.EnviarNotificacao;
import dws.spotparty.assistentes.PreferenciasJSON;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.assistentes.VerificaData;
import dws.spotparty.interfaces.CombinacaoActivity;
import dws.spotparty.interfaces.EditarEventoActivity;
import dws.spotparty.interfaces.EventoActivity;
import dws.spotparty.interfaces.EventoLocalActivity;
import dws.spotparty.interfaces.FalhasActivity;
import dws.spotparty.interfaces.GrupoActivity;
import dws.spotparty.interfaces.MainActivity;
import dws.spotparty.interfaces.MensagemActivity;
import dws.spotparty.interfaces.PerfilActivityPreCarragamento;
import dws.spotparty.interfaces.PostagemActivity;
import dws.spotparty.interfaces.SplashActivity;
import dws.spotparty.objetos.Atualizacao;
import dws.spotparty.objetos.Erro;
import dws.spotparty.objetos.Evento;
import dws.spotparty.objetos.EventoLocal;
import dws.spotparty.objetos.Notificacao;
import dws.spotparty.objetos.Usuario;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Job service that, on each start, replaces the realtime database listeners of the previous start
 * with new ones for the signed-in user and turns their changes into system notifications. It also
 * receives location updates as a LocationListener.
 */
public class Notificacoes extends JobService implements LocationListener {
    /**
     * Default database instance, set in onStartJob and used for the relative references such as
     * notificacoes and eventos.
     */
    private FirebaseDatabase mDatabase;
    /**
     * A new Broadcast is created on every start, and its alarm is set with this service as
     * context.
     */
    private Broadcast broadcast;
    /**
     * Default preferences hold one boolean per item already sent. Keys are a bare codigo,
     * "codigo*state" for bug reports or "atualizacao*version" for updates.
     */
    private SharedPreferences sharedPreferences;
    /**
     * This service, stored in onStartJob so the anonymous listeners and notificacaoBuilder can
     * build notifications and PendingIntents with it.
     */
    private Context context;
    private FirebaseAuth firebaseAuth;
    /**
     * Maps every attached listener to the query it is attached to. It is static, so a later
     * service instance's removeEscutas also detaches listeners that an earlier instance
     * registered. The key is the listener object itself, so each registration needs a fresh
     * listener.
     */
    private static final Map<ValueEventListener, Query> escutas = new HashMap<>();
    /**
     * Codigos of the user's own local events whose image-loaded post has already played sound and
     * vibration. It is static, so this lasts for the process across job starts, and nothing shown
     * ever clears it.
     */
    private static final Set<String> eventosAvisados = new HashSet<>();
    /**
     * Current inner listener on the erros node. escutaFalhas keeps it here so it can detach the
     * old one before attaching its replacement.
     */
    private ValueEventListener falhasListener;
    /**
     * Current inner listener on the user's own node, which isAlive replaces in the same way as
     * falhasListener.
     */
    private ValueEventListener aliveListener;
    /**
     * Holds Picasso targets until their load ends, because Picasso keeps only a weak reference to
     * a Target. Each callback removes its own entry.
     */
    private final Set<Target> alvos = new HashSet<>();
    // Location updates come at most once a minute, as often as Broadcast's alarm.
    static final long INTERVALO_LOCALIZACAO = 60000;

    /**
     * Returning false tells the dispatcher the job is already done. The database listeners stay
     * attached after the job ends and are detached only by the next start's removeEscutas.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        this.broadcast = new Broadcast();
        this.broadcast.setAlarm(this);
        this.context = this;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.mDatabase = FirebaseDatabase.getInstance();
        this.firebaseAuth = FirebaseAuth.getInstance();
        Log.i("DWSD", "CREATE");
        // All listeners are registered inside one try block. If one call throws, for example
        // because there is no signed-in user, every registration after it is skipped, including
        // localiza(). The listeners of the previous start are removed first.
        removeEscutas();
        // Registration order matters because an exception ends the block. escutaEventos runs first
        // and localiza runs last, so a failure in any earlier step also skips the location
        // request.
        try {
            escutaEventos();
            escutaAtualizacao();
            escutaMeusEventosLocais();
            escutaEventosLocais();
            escutaFalhas();
            isAlive();
            setupNotificacaoListener();
            localiza(true);
        } catch (Exception e) {

        }

        // This runs in its own try block, so the user is marked online with "1" even when listener
        // registration failed. With no signed-in user, getUid throws and the write is skipped.
        try {
            DatabaseReference db = FirebaseDatabase.getInstance().getReferenceFromUrl("https://realtime-db.example/users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
            Map<String, Object> childUpdates = new HashMap<>();
            childUpdates.put("online", "1");
            db.updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                }
            });
        } catch (Exception e) {

        }

        // The job reports no pending work. All further activity happens in the listener callbacks.
        return false;
    }

    /**
     * Returning false asks the dispatcher not to retry the job.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        try {
            // Writes online "3" and alive false as two separate updateChildren calls. With no
            // signed-in user, the first line throws and neither write is made.
            DatabaseReference db = FirebaseDatabase.getInstance().getReferenceFromUrl("https://realtime-db.example/users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
            Map<String, Object> childUpdates = new HashMap<>();
            childUpdates.put("online", "3");
            db.updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                }
            });

            // While the inner isAlive listener is still attached, this alive=false change fires
            // it, and it writes alive back to true.
            Map<String, Object> childUpdate = new HashMap<>();
            childUpdate.put("alive", false);
            db.updateChildren(childUpdate).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                }
            });
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * The Location passed in is ignored. localiza(false) reads the last known location of every
     * enabled provider again and picks the best one, without requesting updates a second time.
     */
    @Override
    public void onLocationChanged(Location location) {
        localiza(false);
    }

    /**
     * Unregisters this service from the location updates requested by localiza(true). Database
     * listeners remain recorded in the static escutas map until the next start removes them.
     */
    @Override
    public void onDestroy() {
        ((LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    /**
     * Required by LocationListener. Provider status changes need no action here.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    // *******************************************************************************
    // LISTENER PARA NOVAS NOTIFICACOES
    // *******************************************************************************

    private boolean alReadyNotified(String codigo) {
        // A key that was never saved reads as false, so an item counts as new until
        // saveNotificacaoKey stores its key. Keys from every listener share the same preferences
        // file.
        return sharedPreferences.getBoolean(codigo, false);
    }

    /**
     * apply() updates the in-memory preferences at once and writes them to disk in the background,
     * so a later check in the same process already sees the key.
     */
    private void saveNotificacaoKey(String codigo) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(codigo, true);
        editor.apply();
    }

    /**
     * Attaches the listener and records its query. Every listener registered this way can later be
     * detached by desfaz or removeEscutas.
     */
    private void escuta(Query consulta, ValueEventListener listener) {
        consulta.addValueEventListener(listener);
        escutas.put(listener, consulta);
    }

    /**
     * A null or unknown listener finds no entry, because HashMap accepts a null key and returns
     * null, so nothing is detached. This covers the first call from escutaFalhas or isAlive, when
     * the field is still null.
     */
    private void desfaz(ValueEventListener listener) {
        Query consulta = escutas.remove(listener);
        if (consulta != null) consulta.removeEventListener(listener);
    }

    /**
     * Detaches every recorded listener from its query and then empties the map, so no stale entry
     * stays behind for desfaz.
     */
    private void removeEscutas() {
        for (Map.Entry<ValueEventListener, Query> e : escutas.entrySet()) {
            e.getValue().removeEventListener(e.getKey());
        }
        escutas.clear();
    }

    /**
     * Listens to notificacoes/<uid> filtered to status 0, and each change delivers every pending
     * entry again. A shown entry gets status 1 from flagNotificacaoAsSent and drops out of the
     * query. An entry whose preference is not "1" keeps status 0 and is checked again on every
     * later change.
     */
    private void setupNotificacaoListener() {
        escuta(mDatabase.getReference().child("notificacoes").child(firebaseAuth.getCurrentUser().getUid()).orderByChild("status").equalTo(0), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot notificacoes : dataSnapshot.getChildren()) {
                    if (notificacoes != null) {
                        Notificacao notificacao = notificacoes.getValue(Notificacao.class);
                        if (notificacao.getStatus() == 0) {
                            // Several types share one switch: evento_pago and evento_local use
                            // configEvento, and grupo, mensagem and chat use configMensagem. A
                            // type not listed is shown without any preference check.
                            switch (notificacao.getTipo()) {
                                case "atualizacao":
                                    if (PreferenciasJSON.getPref(context, "loginPrefs", "configAtualizacao").equals("1")) {
                                        showNotificacao(notificacao, true);
                                    }
                                    break;
                                case "evento_pago":
                                    if (PreferenciasJSON.getPref(context, "loginPrefs", "configEvento").equals("1")) {
                                        showNotificacao(notificacao, true);
                                    }
                                    break;
                                case "evento_local":
                                    if (PreferenciasJSON.getPref(context, "loginPrefs", "configEvento").equals("1")) {
                                        showNotificacao(notificacao, true);
                                    }
                                    break;
                                case "grupo":
                                    if (PreferenciasJSON.getPref(context, "loginPrefs", "configMensagem").equals("1")) {
                                        showNotificacao(notificacao, true);
                                    }
                                    break;
                                case "mensagem":
                                    if (PreferenciasJSON.getPref(context, "loginPrefs", "configMensagem").equals("1")) {
                                        showNotificacao(notificacao, true);
                                    }
                                    break;
                                case "chat":
                                    if (PreferenciasJSON.getPref(context, "loginPrefs", "configMensagem").equals("1")) {
                                        showNotificacao(notificacao, true);
                                    }
                                    break;
                                case "seguidor":
                                    if (PreferenciasJSON.getPref(context, "loginPrefs", "configSeguidor").equals("1")) {
                                        showNotificacao(notificacao, true);
                                    }
                                    break;
                                case "combinacao":
                                    if (PreferenciasJSON.getPref(context, "loginPrefs", "configCombinacao").equals("1")) {
                                        showNotificacao(notificacao, true);
                                    }
                                    break;
                                case "comentario":
                                    if (PreferenciasJSON.getPref(context, "loginPrefs", "configComentario").equals("1")) {
                                        showNotificacao(notificacao, true);
                                    }
                                    break;
                                case "erro":
                                    if (PreferenciasJSON.getPref(context, "loginPrefs", "configErro").equals("1")) {
                                        showNotificacao(notificacao, true);
                                    }
                                    break;
                                default:
                                    showNotificacao(notificacao, true);
                                    break;
                            }

                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Builds notifications about the user's bug reports from the erros node. The user snapshot
     * supplies the nickname that decides which reports belong to this user.
     */
    private void escutaFalhas() {
        // Every change to the user's own node replaces the listener on the erros node.
        DatabaseReference mUsuario = FirebaseDatabase.getInstance().getReferenceFromUrl("https://realtime-db.example/users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        final DatabaseReference mdFalhas = FirebaseDatabase.getInstance().getReferenceFromUrl("https://realtime-db.example/erros/");
        escuta(mUsuario, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Read once per change of the user node and captured by the inner listener, so the
                // nickname match uses the value current when that listener was created.
                final Usuario usuario = dataSnapshot.getValue(Usuario.class);
                desfaz(falhasListener);
                escuta(mdFalhas, falhasListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot falhas : dataSnapshot.getChildren()) {
                            Erro erro = falhas.getValue(Erro.class);
                            // A report matches when its nick equals the nickname after every "@"
                            // is removed. For example, nick "@ana" becomes "ana" and matches
                            // nickname "ana".
                            if (usuario.getNickname().equals(erro.getNick().replace("@", ""))) {
                                // Only states other than "0" and "3" go on. With the labels below,
                                // that gives "Em análise" for "1" and "Corrigido" for "2".
                                if (!erro.getCorrigido().equals("0") && !erro.getCorrigido().equals("3")) {
                                    // The key joins codigo and state. A report moving from "1" to
                                    // "2" produces the new key "X*2", so it notifies once for each
                                    // state it reaches.
                                    if (!alReadyNotified(erro.getCodigo() + "*" + erro.getCorrigido())) {
                                        String status = "";
                                        switch (erro.getCorrigido()) {
                                            case "1":
                                                status = "Em análise";
                                                break;
                                            case "2":
                                                status = "Corrigido";
                                                break;
                                            case "3":
                                                status = "Implementado";
                                                break;
                                        }
                                        // The title is the report date followed by the state
                                        // label. The first four characters of the codigo are
                                        // dropped, and the rest becomes the notification codigo,
                                        // which later code parses as an int. For example, "ABCD17"
                                        // becomes "17".
                                        Notificacao notificacao = EnviarNotificacao.criarNotificacao(erro.getData() + ": " + status, "Um erro que você enviou mudou de estado.", "", "erro", firebaseAuth.getCurrentUser().getUid(), erro.getCodigo().substring(4));
                                        EnviarNotificacao.enviar(notificacao);
                                        saveNotificacaoKey(erro.getCodigo() + "*" + erro.getCorrigido());
                                    }
                                }

                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * limitToLast(1) on codigo order delivers only the last child, so only the newest event can
     * trigger a notification. It fires once per codigo, and only when VerificaData.verificaData
     * accepts the event date.
     */
    private void escutaEventos() {
        escuta(mDatabase.getReference().child("eventos").orderByChild("codigo").limitToLast(1), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot eventos : dataSnapshot.getChildren()) {
                    Evento evento = eventos.getValue(Evento.class);
                    if (!alReadyNotified(evento.getCodigo()) && VerificaData.verificaData(evento.getData())) {
                        Notificacao notificacao = EnviarNotificacao.criarNotificacao(evento.getNome(), evento.getDescricao(), evento.getImagem(), "evento_pago", firebaseAuth.getCurrentUser().getUid(), evento.getCodigo());
                        EnviarNotificacao.enviar(notificacao);
                        saveNotificacaoKey(evento.getCodigo());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Unlike escutaEventos, this has no limit, so every local event whose date passes and whose
     * codigo has no saved key is announced once. Events and local events save bare codigo keys in
     * the same preferences.
     */
    private void escutaEventosLocais() {
        escuta(mDatabase.getReference().child("eventosLocais").orderByChild("codigo"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot eventos : dataSnapshot.getChildren()) {
                    EventoLocal evento = eventos.getValue(EventoLocal.class);
                    if (!alReadyNotified(evento.getCodigo()) && VerificaData.verificaData(evento.getData())) {
                        Notificacao notificacao = EnviarNotificacao.criarNotificacao(evento.getNome(), evento.getEnd(), evento.getImagem(), "evento_local", firebaseAuth.getCurrentUser().getUid(), evento.getCodigo());
                        EnviarNotificacao.enviar(notificacao);
                        saveNotificacaoKey(evento.getCodigo());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Keeps an ongoing notification for each of the user's own local events, with the id set to
     * its codigo parsed as an int. One try block covers the whole loop, so an exception on one
     * event, such as a codigo that does not parse, skips every event after it in that snapshot.
     */
    private void escutaMeusEventosLocais() {
        escuta(mDatabase.getReference().child("eventosLocais"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    for (DataSnapshot eventos : dataSnapshot.getChildren()) {
                        EventoLocal evento = eventos.getValue(EventoLocal.class);
                        NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        // Only the user's own events have their notification cancelled first; those
                        // that pass verificaData are reposted, so the rest lose their ongoing
                        // notification on the next change. codigo must parse as an int.
                        if (evento.getUid().equals(firebaseAuth.getCurrentUser().getUid())) nm.cancel(Integer.parseInt(evento.getCodigo()));
                        // Ownership is tested against the current user's uid on every event.
                        // Events of other users are not touched.
                        if (evento.getUid().equals(firebaseAuth.getCurrentUser().getUid()) && VerificaData.verificaData(evento.getData())) {

                            // The same id is used to cancel above, to post below and to post again
                            // from the Picasso callback, so every post replaces the last.
                            final int id = Integer.parseInt(evento.getCodigo());
                            final Notification.Builder builder = new Notification.Builder(context);

                            Bitmap picture = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);

                            // Tapping opens EditarEventoActivity with the codigo as an extra.
                            // Referencias.EDITA_EVENTO is a single static value, so after the loop
                            // it holds the last owned event processed.
                            final Intent p = new Intent(context, EditarEventoActivity.class);
                            p.putExtra("evento", true);
                            Referencias.EDITA_EVENTO = evento.getCodigo();
                            p.putExtra("codigo", evento.getCodigo());

                            // The notification id is the request code, so each event's
                            // PendingIntent keeps its own extras.
                            PendingIntent contentIntent = PendingIntent.getActivity(context, id, p, PendingIntent.FLAG_UPDATE_CURRENT);

                            // The notification is ongoing and does not auto-cancel, so it stays
                            // visible until the cancel call for its codigo on a later snapshot
                            // removes it.
                            builder.setAutoCancel(false);
                            builder.setOngoing(true);
                            builder.setContentIntent(contentIntent);
                            // The event type picks the small icon. Any type not listed falls back
                            // to the app's notification icon.
                            switch (evento.getTipo()) {
                                case "GAMES":
                                    builder.setSmallIcon(R.drawable.ic_games_cria_evento);
                                    break;
                                case "BEBIDAS":
                                    builder.setSmallIcon(R.drawable.ic_bebidas_cria_evento);
                                    break;
                                case "COMIDAS":
                                    builder.setSmallIcon(R.drawable.ic_comer_cria_evento);
                                    break;
                                case "MUSICA":
                                    builder.setSmallIcon(R.drawable.ic_musica_cria_evento);
                                    break;
                                default:
                                    builder.setSmallIcon(R.drawable.ic_notification);
                                    break;
                            }

                            builder.setContentTitle(evento.getNome());
                            // For example, getPessoas() of 12 gives "Seu evento está rolando agora
                            // para 12 pessoas."
                            builder.setContentText("Seu evento está rolando agora para " + evento.getPessoas() + " pessoas.");
                            builder.setLargeIcon(picture);
                            // The first post is silent. The Picasso callback posts the same id
                            // again with the loaded image, replacing this one; only its first post
                            // for each event in the process uses DEFAULT_ALL.
                            builder.setDefaults(0);

                            // The target reuses the same builder, so the repost keeps the title,
                            // text, intent and ongoing flag and only swaps the large icon.
                            Target mTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    //setBitmap into notification
                                    builder.setLargeIcon(bitmap);
                                    // Set.add returns false when the codigo is already present, so
                                    // this is what keeps later reposts silent.
                                    if (eventosAvisados.add(evento.getCodigo())) builder.setDefaults(Notification.DEFAULT_ALL);
                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.notify(id, builder.build());
                                    alvos.remove(this);
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    alvos.remove(this);
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }
                            };

                            // The target must be in alvos before into() is called, so it is not
                            // collected while the 64x64 image loads.
                            alvos.add(mTarget);
                            Picasso.with(context).load(evento.getImagem()).resize(64, 64).into(mTarget);


                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            // This posts at once with the default large icon, so the event shows
                            // even when the image load fails.
                            notificationManager.notify(id, builder.build());
                        }
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Listens to the single atualiza node. The notifica flag is checked here before
     * mensagemSistema does its version check.
     */
    private void escutaAtualizacao() {
        DatabaseReference refAtualiza = FirebaseDatabase.getInstance().getReferenceFromUrl("https://realtime-db.example/atualiza/");
        escuta(refAtualiza, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final Atualizacao atualizacao = dataSnapshot.getValue(Atualizacao.class);
                if (atualizacao.getNotifica().equals("1")) {
                    mensagemSistema(atualizacao);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * The outer listener covers the whole users node, so any user's change re-attaches the inner
     * listener on this user's own node.
     */
    private void isAlive() {
        DatabaseReference refUsers = FirebaseDatabase.getInstance().getReferenceFromUrl("https://realtime-db.example/users/");
        escuta(refUsers, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Returns early once the user has signed out, so getUid below is not called on a
                // null user.
                if (FirebaseAuth.getInstance().getCurrentUser() == null) return;
                // Each change anywhere under users replaces the listener on the user's own node.
                final DatabaseReference db = FirebaseDatabase.getInstance().getReferenceFromUrl("https://realtime-db.example/users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
                // Detaches the previous inner listener, so only one is attached at any time.
                desfaz(aliveListener);
                escuta(db, aliveListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        final Usuario usuario = dataSnapshot.getValue(Usuario.class);
                        // Guards against a missing user record or a sign-out between the two
                        // callbacks.
                        if (usuario == null || FirebaseAuth.getInstance().getCurrentUser() == null) return;
                        // Writes true only when alive reads false. That write changes the node
                        // again, fires this listener once more, and then finds alive true and
                        // stops.
                        if (!usuario.getAlive()) {
                            Map<String, Object> childUpdate = new HashMap<>();
                            childUpdate.put("alive", true);
                            db.updateChildren(childUpdate).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    // ********************************************************
    // ATUALIZAÇÃO
    // ********************************************************

    public void mensagemSistema(Atualizacao atu) {
        // Only an update whose version, parsed as an int, is greater than the installed
        // versionCode is considered. For example, versao "15" against versionCode 14 passes, and
        // versao "14" does not.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        int versionCode = pInfo.versionCode;
        if (Integer.parseInt(atu.getVersao()) > versionCode) {
            // The pending update is stored in the static Referencias.atualizacao before the
            // notification decision, so it is set even when nothing is notified.
            Referencias.atualizacao = atu;
            // mensagemSistema is public, so this check applies to every caller, not only to
            // escutaAtualizacao.
            if (atu.getNotifica().equals("1")) {
                // An important update is announced once per version under the key
                // "atualizacao*<versao>". The Notificacao carries the fixed codigo "1".
                if (atu.getImportante().equals("true") && !alReadyNotified("atualizacao*" + atu.getVersao())) {
                    Notificacao notificacao = EnviarNotificacao.criarNotificacao("Atualização", atu.getTitulo(), atu.getImagem(), "atualizacao", firebaseAuth.getCurrentUser().getUid(), "1");
                    EnviarNotificacao.enviar(notificacao);
                    saveNotificacaoKey("atualizacao*" + atu.getVersao());
                }
            }
        }
    }

    // *******************************************************************************
    // NOTIFICAÇÕES
    // *******************************************************************************

    private Notification.Builder notificacaoBuilder(Notificacao notificacao, boolean cancelar) {
        // Builds a silent notification with the default icon. The caller posts it and then
        // replaces the large icon and turns sound on once the image is ready.
        final Notification.Builder builder = new Notification.Builder(this);

        Bitmap picture = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);
        Intent p;
        // The notification type picks the activity to open. mensagem and chat both open
        // MensagemActivity, and unknown types open MainActivity.
        switch (notificacao.getTipo()) {
            case "evento_pago":
                p = new Intent(this, EventoActivity.class);
                break;
            case "evento_local":
                p = new Intent(this, EventoLocalActivity.class);
                break;
            case "grupo":
                p = new Intent(this, GrupoActivity.class);
                break;
            case "mensagem":
                p = new Intent(this, MensagemActivity.class);
                break;
            case "chat":
                p = new Intent(this, MensagemActivity.class);
                break;
            case "seguidor":
                p = new Intent(this, PerfilActivityPreCarragamento.class);
                break;
            case "combinacao":
                p = new Intent(this, CombinacaoActivity.class);
                break;
            case "comentario":
                p = new Intent(this, PostagemActivity.class);
                break;
            case "atualizacao":
                p = new Intent(this, SplashActivity.class);
                break;
            case "erro":
                p = new Intent(this, FalhasActivity.class);
                break;
            default:
                p = new Intent(this, MainActivity.class);
                break;
        }

        // Every target activity gets the same extras: evento true, the notification codigo and the
        // sender uid.
        p.putExtra("evento", true);
        p.putExtra("codigo", notificacao.getCodigo());
        p.putExtra("uid", notificacao.getSender());

        // Uses the context field set in onStartJob, so this must not run before the job starts.
        // The notification id is the request code, so each notification keeps its own extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, Integer.parseInt(notificacao.getCodigo()), p, PendingIntent.FLAG_UPDATE_CURRENT);

        // setupNotificacaoListener passes true, so tapping the notification also dismisses it.
        builder.setAutoCancel(cancelar);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.ic_notification);

        builder.setContentTitle(notificacao.getTitulo());
        builder.setContentText(notificacao.getDescricao());
        builder.setLargeIcon(picture);
        builder.setDefaults(0);
        return builder;
    }

    /**
     * Posts under the codigo as id twice: first silent with the default icon, then from the
     * Picasso callback with the round image and DEFAULT_ALL, which replaces the first post. Both
     * posts call flagNotificacaoAsSent. That repeats the same write of status 1, so the result
     * does not change.
     */
    public void showNotificacao(final Notificacao notification, boolean cancelar) {
        final Notification.Builder builder = notificacaoBuilder(notification, cancelar);

        Target mTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                //setBitmap into notification
                builder.setLargeIcon(getCircleBitmap(bitmap)).setDefaults(Notification.DEFAULT_ALL);
                // Same id as the silent post made in the try block, so the system swaps the
                // notification in place.
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(Integer.parseInt(notification.getCodigo()), builder.build());
                flagNotificacaoAsSent(notification.getCodigo());
                alvos.remove(this);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // A failed load leaves the silent post showing and releases the target.
                alvos.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        try {
            alvos.add(mTarget);
            Picasso.with(this).load(notification.getImagem()).resize(64, 64).into(mTarget);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(Integer.parseInt(notification.getCodigo()), builder.build());
            flagNotificacaoAsSent(notification.getCodigo());
        } catch (Exception e) {
            // If anything in the try block throws, the target is released and a notification is
            // posted with the round default icon and sound on.
            alvos.remove(mTarget);
            Bitmap picture = getCircleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification));
            builder.setLargeIcon(picture).setDefaults(Notification.DEFAULT_ALL);
            builder.setSmallIcon(R.drawable.ic_notification);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(Integer.parseInt(notification.getCodigo()), builder.build());
            flagNotificacaoAsSent(notification.getCodigo());
        }
    }

    /**
     * flagNotificacaoAsSent is called once per post, and the write it makes is the signal that
     * removes the entry from setupNotificacaoListener's status-0 query. That listener then fires
     * again without the entry.
     */
    private void flagNotificacaoAsSent(final String codigo) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReferenceFromUrl("https://realtime-db.example/notificacoes/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The listener reads once. Every entry whose codigo currently matches is set to 1.
        firebaseDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // This scans every notification of the user, not only pending ones. The codigo is
                // compared as a string, so "17" does not match "017".
                for (DataSnapshot notificacoes : snapshot.getChildren()) {
                    final Notificacao noti = notificacoes.getValue(Notificacao.class);
                    if (noti.getCodigo().equals(codigo)) {
                        mDatabase.getReference().child("notificacoes").child(firebaseAuth.getCurrentUser().getUid()).child(notificacoes.getKey()).child("status").setValue(1);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Crops to an oval that fills the bitmap, which is a circle for the 64x64 images loaded above.
     * For example, with a 64x64 source the circle has a 32-pixel radius centred at (32, 32).
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so pixels outside the oval stay transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The red oval only serves as a mask, and its colour never appears in the output.
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps source pixels only where the oval was drawn, so the bitmap appears inside
        // the circle and nowhere else.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Goes through the enabled providers and keeps the last known location with the smallest
     * accuracy radius. With pedeAtualizacoes true, it also registers this service for updates on
     * each provider at INTERVALO_LOCALIZACAO milliseconds with no minimum distance.
     */
    public void localiza(boolean pedeAtualizacoes) {
        LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location l = null;
        for (String provider : lm.getProviders(true)) {
            // If neither fine nor coarse location permission is granted, the method returns before
            // any update request or database write.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (pedeAtualizacoes) lm.requestLocationUpdates(provider, INTERVALO_LOCALIZACAO, 0, this);
            // A provider with no last known location is skipped but still has its update request
            // registered above.
            Location l2 = lm.getLastKnownLocation(provider);
            if (l2 == null) {
                continue;
            }
            // A smaller accuracy value is a tighter radius in metres. For example, gps at 8 beats
            // network at 40, so the gps fix is kept.
            if (l == null || l2.getAccuracy() < l.getAccuracy()) {
                l = l2;
            }
        }
        // The coordinates written come from the most accurate last known location among the
        // enabled providers.
        if (l != null) {
            // Coordinates are stored as strings, for example -23.55 becomes "-23.55".
            String lat = String.valueOf(l.getLatitude());
            String lon = String.valueOf(l.getLongitude());

            DatabaseReference referencia = FirebaseDatabase.getInstance().getReferenceFromUrl("https://realtime-db.example/");

            Map<String, Object> childUpdates = new HashMap<>();
            childUpdates.put("lat", lat);
            childUpdates.put("lon", lon);
            try {
                // updateChildren changes only lat and lon under users/<uid> and leaves the user's
                // other fields as they are. With no signed-in user the exception is caught and the
                // location is dropped.
                referencia.child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).updateChildren(childUpdates);
            } catch (Exception e) {

            }
        }
    }


}
