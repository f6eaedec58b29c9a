/*
 * A sticky background service that, while a user is signed in, keeps Realtime Database listeners
 * that turn data changes into notifications. It watches new events, local events, update records,
 * the status of bug reports and the user's pending notifications, and it writes the user's online
 * flag, alive flag and position to their users node. Every long-lived listener is registered
 * through escuta and recorded in escutas, so removeEscutas can detach them all, either after a
 * failed setup or in onDestroy. Keys already notified are kept as booleans in the default
 * SharedPreferences, so they are not notified again after a restart. Image loads for notifications
 * run through Picasso targets held in alvos until each load ends.
 */
package dws.spotparty.servicos;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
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
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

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
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class SpotParty extends Service implements LocationListener {
    private FirebaseDatabase mDatabase;
    private FirebaseAuth firebaseAuth;
    private SharedPreferences sharedPreferences;
    private Context context;
    /**
     * Maps each registered listener to the query it was added to, so desfaz and removeEscutas can
     * detach it later. Because it is keyed by listener, each listener has one entry.
     */
    private final Map<ValueEventListener, Query> escutas = new HashMap<>();
    /**
     * The current inner listener on erros. escutaFalhas builds a new one on each change of the
     * user node. It is null until then, and desfaz(null) does nothing because the map holds no
     * null key.
     */
    private ValueEventListener escutaErros;
    /**
     * The current inner listener on the user's own node, replaced each time isAlive's outer
     * listener fires. It is null before the first firing.
     */
    private ValueEventListener escutaAlive;
    /**
     * Set only after every setup step in onStartCommand returns without throwing. After a failure
     * it stays false, so the next start runs the whole setup again.
     */
    private boolean escutando;
    /**
     * Keeps a strong reference to each image Target from the moment its load starts until
     * onBitmapLoaded or onBitmapFailed removes it.
     */
    private final Set<Target> alvos = new HashSet<>();
    /**
     * Holds the codigo values of the user's own events whose copy with the loaded image has
     * already been posted with sound. It lives only in memory, so a new service instance starts
     * with it empty.
     */
    private final Set<String> eventosAvisados = new HashSet<>();

    @Override
    public void onCreate() {
        // This runs once per service instance, before the fields below are assigned.
        new Broadcast().setAlarm(this);
        // The service itself serves as the Context for the builders, intents and preference reads
        // below.
        this.context = this;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.mDatabase = FirebaseDatabase.getInstance();
        this.firebaseAuth = FirebaseAuth.getInstance();
        Log.i("DWSD", "CREATE");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.i("DWSD", "START");
        // Each setup below needs a signed-in user. If one throws, for example with no current
        // user, the ones after it in this block are skipped, the listeners already added are
        // removed and the exception is dropped.
        if (!escutando) {
            try {
                escutaEventos();
                escutaAtualizacao();
                escutaMeusEventosLocais();
                escutaEventosLocais();
                escutaFalhas();
                isAlive();
                setupNotificacaoListener();
                // Runs last with true, so location updates are requested only after every listener
                // is in place.
                localiza(true);
                // Reached only when none of the calls above threw.
                escutando = true;
            } catch (Exception e) {
                // Detaches every listener added before the failure. escutando stays false, so a
                // later onStartCommand retries from the start.
                removeEscutas();
            }
        }

        try {
            // Marks the user with online "2", and onDestroy writes "3". When no user is signed in,
            // requireNonNull throws and the empty catch skips the write.
            DatabaseReference statusOnline = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/users/" + Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid());
            Map<String, Object> mapOnLine = new HashMap<>();
            mapOnLine.put("online", "2");
            // The completion listener is empty, so a failed write goes unnoticed.
            statusOnline.updateChildren(mapOnLine).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                }
            });
        } catch (Exception e) {}
        // START_STICKY asks the system to recreate the service after killing it. Each
        // service instance registers the listeners once.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Throwing here means the service can only be started, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before alive is set to false. Otherwise the alive listener would
        // see false and write true again.
        removeEscutas();
        ((LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        try {
            // Both writes below are skipped when no user is signed in, because requireNonNull
            // throws into the empty catch.
            DatabaseReference usuario = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/users/" + Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid());

            Map<String, Object> mapOnLine = new HashMap<>();
            mapOnLine.put("online", "3");
            usuario.updateChildren(mapOnLine).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                }
            });

            Map<String, Object> mapAlive = new HashMap<>();
            mapAlive.put("alive", false);
            usuario.updateChildren(mapAlive).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                }
            });
        } catch (Exception e) {}
        // Sent as the last step before the superclass call, after the listeners are gone and the
        // offline values have been queued.
        Intent broadcastIntent = new Intent("YouWillNeverKillMe");
        sendBroadcast(broadcastIntent);
        super.onDestroy();
    }

    /**
     * Returns false for any key never saved. The keys take three forms: an event codigo,
     * codigo*corrigido for bug reports, and atualizacao*versao for updates.
     */
    private boolean alReadyNotified(String codigo) {
        return this.sharedPreferences.getBoolean(codigo, false);
    }

    /**
     * apply writes asynchronously. Nothing in this class ever clears a key once it is set to true.
     */
    private void saveNotificacaoKey(String codigo) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(codigo, true);
        editor.apply();
    }

    /**
     * Adds the listener, then records it. Every long-lived listener the service keeps goes through
     * here, and that is what lets removeEscutas find it.
     */
    private void escuta(Query consulta, ValueEventListener listener) {
        consulta.addValueEventListener(listener);
        escutas.put(listener, consulta);
    }

    /**
     * Detaches the listener only if it was recorded. An unknown or null listener leaves both the
     * map and the database untouched.
     */
    private void desfaz(ValueEventListener listener) {
        Query consulta = escutas.remove(listener);
        if (consulta != null) consulta.removeEventListener(listener);
    }

    /**
     * The loop detaches each listener while iterating, and the map is cleared only afterwards, so
     * it is never modified during iteration.
     */
    private void removeEscutas() {
        for (Map.Entry<ValueEventListener, Query> e : escutas.entrySet()) {
            e.getValue().removeEventListener(e.getKey());
        }
        escutas.clear();
    }

    private void setupNotificacaoListener() {
        // Only this user's notifications with status 0 come back, all of them on each change.
        // showNotificacao later sets status to 1 through flagNotificacaoAsSent, which drops that
        // entry from this query and fires it again with the rest.
        escuta(mDatabase.getReference().child("notificacoes").child(Objects.requireNonNull(firebaseAuth.getCurrentUser()).getUid()).orderByChild("status").equalTo(0), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    if (snapshot != null) {
                        Notificacao notificacao = snapshot.getValue(Notificacao.class);
                        assert notificacao != null;
                        // Checked again even though the query already filters on status 0.
                        if (notificacao.getStatus() == 0) {
                            // Each tipo is paired with a preference key and shown only when that
                            // key reads "1". For example, grupo uses configMensagem, the same key
                            // as chat and mensagem. An unknown tipo is always shown. A skipped
                            // notification keeps status 0, so it is checked again on every later
                            // change.
                            switch (notificacao.getTipo()) {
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
                                case "chat":
                                    if (PreferenciasJSON.getPref(context, "loginPrefs", "configMensagem").equals("1")) {
                                        showNotificacao(notificacao, true);
                                    }
                                    break;
                                case "mensagem":
                                    if (PreferenciasJSON.getPref(context, "loginPrefs", "configMensagem").equals("1")) {
                                        showNotificacao(notificacao, true);
                                    }
                                    break;
                                case "grupo":
                                    if (PreferenciasJSON.getPref(context, "loginPrefs", "configMensagem").equals("1")) {
                                        showNotificacao(notificacao, true);
                                    }
                                    break;
                                case "comentario":
                                    if (PreferenciasJSON.getPref(context, "loginPrefs", "configComentario").equals("1")) {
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
                                case "atualizacao":
                                    if (PreferenciasJSON.getPref(context, "loginPrefs", "configAtualizacao").equals("1")) {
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
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * An outer listener on the user's node rebuilds, on each change, one listener over the whole
     * erros node. That inner listener compares every report against the nickname that was current
     * when it was built.
     */
    private void escutaFalhas() {
        DatabaseReference userRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/users/" + Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid());
        final DatabaseReference errosRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/erros/");


        escuta(userRef, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                final Usuario usuario = dataSnapshot.getValue(Usuario.class);
                // The previous erros listener is removed first, so only one is ever attached. The
                // new one captures the latest Usuario.
                desfaz(escutaErros);
                escuta(errosRef, escutaErros = new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            Erro erro = snapshot.getValue(Erro.class);
                            assert usuario != null;
                            assert erro != null;
                            // A report belongs to the user when its nick, with every "@" removed,
                            // equals the nickname. For example, nick "@abc" matches nickname
                            // "abc".
                            if (usuario.getNickname().equals(erro.getNick().replace("@", ""))) {
                                // Only reports whose corrigido is neither "0" nor "3" go on. In
                                // practice that means "1" and "2".
                                if (!erro.getCorrigido().equals("0") && !erro.getCorrigido().equals("3")) {
                                    // The key joins codigo and state, so each state change
                                    // notifies once. A report X that moves from "1" to "2" creates
                                    // key X*1 and then key X*2.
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
                                        // substring(4) drops the first four characters of the
                                        // report's codigo, so a codigo shorter than four
                                        // characters throws here.
                                        Notificacao notificacao = EnviarNotificacao.criarNotificacao(erro.getData() + ": " + status, "Um erro que você enviou mudou de estado.", "", "erro", Objects.requireNonNull(firebaseAuth.getCurrentUser()).getUid(), erro.getCodigo().substring(4));
                                        EnviarNotificacao.enviar(notificacao);
                                        // The key is saved only after the notification has been
                                        // sent.
                                        saveNotificacaoKey(erro.getCodigo() + "*" + erro.getCorrigido());
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void escutaEventos() {
        // Ordered by codigo and limited to the last one, so only the newest event is examined, and
        // it is examined again whenever it changes.
        escuta(mDatabase.getReference().child("eventos").orderByChild("codigo").limitToLast(1), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Evento evento = snapshot.getValue(Evento.class);
                    assert evento != null;
                    // The key is the bare codigo, the same kind of key escutaEventosLocais uses.
                    if (!alReadyNotified(evento.getCodigo())) {
                        // An event that fails the date check is not flagged, so a later change
                        // checks it again.
                        if (VerificaData.verificaData(evento.getData())) {
                            Notificacao notificacao = EnviarNotificacao.criarNotificacao(evento.getNome(), evento.getDescricao(), evento.getImagem(), "evento_pago", Objects.requireNonNull(firebaseAuth.getCurrentUser()).getUid(), evento.getCodigo());
                            EnviarNotificacao.enviar(notificacao);
                            saveNotificacaoKey(evento.getCodigo());
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void escutaEventosLocais() {
        // Every change rereads the whole list of local events. Each event that is not yet flagged
        // and passes the date check is sent once, with its address as the description.
        escuta(mDatabase.getReference().child("eventosLocais").orderByChild("codigo"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    EventoLocal evento = snapshot.getValue(EventoLocal.class);
                    assert evento != null;
                    if (!alReadyNotified(evento.getCodigo())) {
                        if (VerificaData.verificaData(evento.getData())) {
                            Notificacao notificacao = EnviarNotificacao.criarNotificacao(evento.getNome(), evento.getEnd(), evento.getImagem(), "evento_local", Objects.requireNonNull(firebaseAuth.getCurrentUser()).getUid(), evento.getCodigo());
                            EnviarNotificacao.enviar(notificacao);
                            saveNotificacaoKey(evento.getCodigo());
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void escutaMeusEventosLocais() {
        // Rereads every local event on each change and keeps an ongoing tray notification only for
        // the events whose uid is the current user.
        escuta(mDatabase.getReference().child("eventosLocais"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        final EventoLocal eventoLocal = snapshot.getValue(EventoLocal.class);
                        assert eventoLocal != null;
                        //cancela as notificações dos meus eventos
                        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        // Each of the current user's events has its notification cancelled on each
                        // change and posted again only while it passes the date check, so an event
                        // that stops passing leaves the tray. A non-numeric codigo throws there, and
                        // the catch below ends the loop for the remaining events.

                        if (eventoLocal.getUid().equals(Objects.requireNonNull(firebaseAuth.getCurrentUser()).getUid())) {
                            notificationManager.cancel(Integer.parseInt(eventoLocal.getCodigo()));
                            if (VerificaData.verificaData(eventoLocal.getData())) {
                                // The numeric codigo serves as the notification id, so each later
                                // post replaces the earlier one for the same event.
                                final int notificationId = Integer.parseInt(eventoLocal.getCodigo());
                                final Notification.Builder builder = new Notification.Builder(context);
                                Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);
                                Intent intent = new Intent(context, EditarEventoActivity.class);
                                intent.putExtra("evento", true);
                                // Holds the codigo of the last of the user's events handled in
                                // this pass. When the user has several events, the last one
                                // processed wins.
                                Referencias.EDITA_EVENTO = eventoLocal.getCodigo();
                                intent.putExtra("codigo", eventoLocal.getCodigo());
                                // The notification id is the request code, so each event's
                                // notification opens EditarEventoActivity with its own codigo.
                                PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                // Ongoing and not auto-cancelled: the user cannot swipe it away,
                                // and tapping it leaves it in place. Only the cancel at the next
                                // change clears it.
                                builder.setAutoCancel(false);
                                builder.setOngoing(true);
                                builder.setContentIntent(pendingIntent);
                                // The event's tipo chooses the small icon. Any value outside the
                                // four listed falls back to the generic notification icon.
                                switch (eventoLocal.getTipo()) {
                                    case "MUSICA":
                                        builder.setSmallIcon(R.drawable.ic_musica_cria_evento);
                                        break;
                                    case "COMIDAS":
                                        builder.setSmallIcon(R.drawable.ic_comer_cria_evento);
                                        break;
                                    case "GAMES":
                                        builder.setSmallIcon(R.drawable.ic_games_cria_evento);
                                        break;
                                    case "BEBIDAS":
                                        builder.setSmallIcon(R.drawable.ic_bebidas_cria_evento);
                                        break;
                                    default:
                                        builder.setSmallIcon(R.drawable.ic_notification);
                                        break;
                                }
                                builder.setContentTitle(eventoLocal.getNome());
                                builder.setContentText("Seu evento está rolando agora para " + eventoLocal.getPessoas() + " pessoas.");
                                builder.setLargeIcon(largeIcon);
                                // It is posted silently first. The first copy with the loaded image
                                // for each event in this service uses the default sound and
                                // vibration; later copies are silent.
                                builder.setDefaults(0);

                                // When the image arrives, it replaces the large icon and the
                                // notification is posted again under the same id, replacing the
                                // silent copy.
                                Target target = new Target() {
                                    @Override
                                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                        builder.setLargeIcon(bitmap);
                                        // Set.add returns true only for a codigo not yet in the
                                        // set, so sound and vibration are enabled just once per
                                        // event for each service instance.
                                        if (eventosAvisados.add(eventoLocal.getCodigo())) {
                                            builder.setDefaults(Notification.DEFAULT_ALL);
                                        }
                                        NotificationManager notificationManager = (NotificationManager) Objects.requireNonNull(getSystemService(Context.NOTIFICATION_SERVICE));
                                        notificationManager.notify(notificationId, builder.build());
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
                                // The target is added before the load begins, so it stays
                                // referenced for as long as the load runs.
                                alvos.add(target);
                                Picasso.with(context).load(eventoLocal.getImagem()).resize(64, 64).into(target);
                                NotificationManager manager = (NotificationManager) Objects.requireNonNull(getSystemService(Context.NOTIFICATION_SERVICE));
                                // The silent copy appears at once with the default icon. The image
                                // copy, if it loads, replaces it.
                                manager.notify(notificationId, builder.build());
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });


    }

    private void escutaAtualizacao() {
        // The node holds a single Atualizacao. Only when notifica is "1" is it passed on to
        // mensagemSistema.
        escuta(FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/atualiza/"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Atualizacao atualizacao = dataSnapshot.getValue(Atualizacao.class);
                assert atualizacao != null;
                if (atualizacao.getNotifica().equals("1")) {
                    mensagemSistema(atualizacao);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void isAlive() {
        // This fires on any change under users. Each firing replaces the listener on the
        // current user's node.
        escuta(FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/users/"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A signed-out user stops the rebuild here, and the previous inner listener stays
                // attached.
                if (FirebaseAuth.getInstance().getCurrentUser() == null) return;
                final DatabaseReference alive = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/users/" + Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid());
                desfaz(escutaAlive);
                escuta(alive, escutaAlive = new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        Usuario usuario = dataSnapshot.getValue(Usuario.class);
                        if (usuario == null || FirebaseAuth.getInstance().getCurrentUser() == null) return;
                        // Any false on alive is written back to true while this listener is
                        // attached. That write fires the listener again, now with true, and the
                        // chain stops there.
                        if (!usuario.getAlive()) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("alive", true);
                            alive.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Compares the record's integer versao with the installed versionCode. For example, versao
     * "42" against versionCode 41 counts as newer and is stored in Referencias.atualizacao. A
     * notification is sent only when importante is "true" and the key atualizacao*42 is not yet
     * saved. A non-numeric versao throws NumberFormatException.
     */
    public void mensagemSistema(Atualizacao atualizacao) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        assert packageInfo != null;
        int numVersionApp = packageInfo.versionCode;
        if (Integer.parseInt(atualizacao.getVersao()) > numVersionApp) {
            Referencias.atualizacao = atualizacao;
            if (atualizacao.getNotifica().equals("1")) {
                if (atualizacao.getImportante().equals("true") && !alReadyNotified("atualizacao*" + atualizacao.getVersao())) {
                    // Every update notification uses codigo "1", so each new one reuses the same
                    // notification id and PendingIntent request code.
                    Notificacao notificacao = EnviarNotificacao.criarNotificacao("Atualização", atualizacao.getTitulo(), atualizacao.getImagem(), "atualizacao", Objects.requireNonNull(firebaseAuth.getCurrentUser()).getUid(), "1");
                    EnviarNotificacao.enviar(notificacao);
                    saveNotificacaoKey("atualizacao*" + atualizacao.getVersao());
                }
            }
        }
    }

    /**
     * The tipo chooses which activity the notification opens, and unknown types open MainActivity.
     * The extras are the same for every type. The result is silent, with the default large icon,
     * until the caller changes it.
     */
    private Notification.Builder notificacaoBuilder(final Notificacao notificacao, final boolean cancelar) {
        Notification.Builder builder = new Notification.Builder(this);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);
        Intent intent;
        switch (notificacao.getTipo()) {
            case "evento_pago":
                intent = new Intent(this, EventoActivity.class);
                break;
            case "evento_local":
                intent = new Intent(this, EventoLocalActivity.class);
                break;
            case "chat":
                intent = new Intent(this, MensagemActivity.class);
                break;
            case "mensagem":
                intent = new Intent(this, MensagemActivity.class);
                break;
            case "grupo":
                intent = new Intent(this, GrupoActivity.class);
                break;
            case "comentario":
                intent = new Intent(this, PostagemActivity.class);
                break;
            case "seguidor":
                intent = new Intent(this, PerfilActivityPreCarragamento.class);
                break;
            case "combinacao":
                intent = new Intent(this, CombinacaoActivity.class);
                break;
            case "atualizacao":
                intent = new Intent(this, SplashActivity.class);
                break;
            case "erro":
                intent = new Intent(this, FalhasActivity.class);
                break;
            default:
                intent = new Intent(this, MainActivity.class);
                break;
        }
        // The evento flag is set to true for every type, not only for events.
        intent.putExtra("evento", true);
        intent.putExtra("codigo", notificacao.getCodigo());
        intent.putExtra("uid", notificacao.getSender());
        // The notification id is the request code, so each notification keeps its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(notificacao.getCodigo()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Auto-cancel is taken from the caller. Every call in this class passes true.
        builder.setAutoCancel(cancelar);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(notificacao.getTitulo());
        builder.setContentText(notificacao.getDescricao());
        builder.setLargeIcon(largeIcon);
        // No sound or vibration here. The image copy or the fallback path adds DEFAULT_ALL.
        builder.setDefaults(0);
        return builder;
    }

    /**
     * A silent copy is posted at once, and the status is flagged as sent. When the image loads,
     * the notification is posted again, now round and with sound, and flagged a second time. If
     * anything in the try throws, the notification is posted with the round default icon and sound
     * instead.
     */
    public void showNotificacao(final Notificacao notification, final boolean canCancel) {
        final Notification.Builder builder = notificacaoBuilder(notification, canCancel);
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // The same id is used, so this sounded copy with the round image replaces the
                // silent one.
                builder.setLargeIcon(getCircleBitmap(bitmap)).setDefaults(Notification.DEFAULT_ALL);
                NotificationManager notificationManager = (NotificationManager) Objects.requireNonNull(getSystemService(Context.NOTIFICATION_SERVICE));
                notificationManager.notify(Integer.parseInt(notification.getCodigo()), builder.build());
                flagNotificacaoAsSent(notification.getCodigo());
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
        try {
            alvos.add(target);
            Picasso.with(this).load(notification.getImagem()).resize(64, 64).into(target);
            NotificationManager notificationManager = (NotificationManager) Objects.requireNonNull(getSystemService(Context.NOTIFICATION_SERVICE));
            notificationManager.notify(Integer.parseInt(notification.getCodigo()), builder.build());
            flagNotificacaoAsSent(notification.getCodigo());
        } catch (Exception e) {
            // The target is dropped from alvos because the fallback posts the notification without
            // waiting for the load.
            alvos.remove(target);
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);
            builder.setLargeIcon(getCircleBitmap(largeIcon)).setDefaults(Notification.DEFAULT_ALL);
            builder.setSmallIcon(R.drawable.ic_notification);
            NotificationManager notificationManager = (NotificationManager) Objects.requireNonNull(getSystemService(Context.NOTIFICATION_SERVICE));
            notificationManager.notify(Integer.parseInt(notification.getCodigo()), builder.build());
            flagNotificacaoAsSent(notification.getCodigo());
        }
    }

    private void flagNotificacaoAsSent(final String codigo) {
        // Reads the whole notificacoes node of the user, then marks as sent each child whose
        // codigo matches.
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/notificacoes/" + Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid());
        // The listener runs once over this user's notifications and is then removed.
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Notificacao notificacao = snapshot.getValue(Notificacao.class);
                    assert notificacao != null;
                    // Every child with a matching codigo is set to status 1, so duplicates sharing
                    // a codigo are all marked.
                    if (notificacao.getCodigo().equals(codigo)) {
                        // The integer 1 takes the entry out of the status 0 query in
                        // setupNotificacaoListener.
                        mDatabase.getReference().child("notificacoes").child(Objects.requireNonNull(firebaseAuth.getCurrentUser()).getUid()).child(Objects.requireNonNull(snapshot.getKey())).child("status").setValue(1);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Draws an opaque oval that fills the bitmap's bounds, then paints the bitmap with SRC_IN, so
     * only the pixels inside the oval stay. A 64x64 bitmap comes out as a circle 64 across, and a
     * non-square one as an ellipse.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        // The color only shapes the mask. SRC_IN replaces it with the bitmap's own pixels.
        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Fills the output with fully transparent pixels, so everything outside the oval stays
        // clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * For each enabled provider, it requests updates when asked to, using the
     * Notificacoes.INTERVALO_LOCALIZACAO interval and a minimum distance of 0, and it keeps the
     * most accurate last fix. It returns without writing when neither fine nor coarse permission
     * is granted.
     */
    public void localiza(boolean pedeAtualizacoes) {
        LocationManager mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        Location bestLocation = null;
        List<String> providers = mLocationManager.getProviders(true);
        for (String provider : providers) {
            // The permission check runs inside the loop, so with no enabled providers the loop
            // body never runs.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (pedeAtualizacoes) mLocationManager.requestLocationUpdates(provider, Notificacoes.INTERVALO_LOCALIZACAO, 0, this);
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // A smaller accuracy radius wins. A fix at 12 m replaces one at 30 m.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        // The written position is the most accurate fix from the enabled providers, or else the
        // last fix of the best provider for an empty Criteria, enabled or not. When neither has a
        // fix, nothing is written.
        Location lastKnownLoc = bestLocation != null ? bestLocation : mLocationManager.getLastKnownLocation(mLocationManager.getBestProvider(criteria, false));
        if (lastKnownLoc != null) {
            // Latitude and longitude are written as strings, not as numbers.
            String latitude = String.valueOf(lastKnownLoc.getLatitude());
            String longitude = String.valueOf(lastKnownLoc.getLongitude());
            DatabaseReference users = FirebaseDatabase.getInstance().getReference();
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("lat", latitude);
            hashMap.put("lon", longitude);
            try {
                // updateChildren changes only lat and lon and leaves the user's other fields
                // alone. A missing user throws into the ignored catch.
                users.child("users").child(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid()).updateChildren(hashMap);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Passes false, so each update rereads and rewrites the best last fix without registering
        // more updates. The location passed in is not used.
        localiza(false);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {
    }
}
