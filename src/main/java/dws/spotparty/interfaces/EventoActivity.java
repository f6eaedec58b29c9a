/*
 * Shows one event on a two-page screen: a details page and a chat page, with action-bar tabs and a
 * ViewPager kept on the same index. The event code comes in the "codigo" intent extra and is
 * stored in static fields, which the static nested fragments read when they build their views, so
 * onCreate must set them before either page is created. EventoFragment listens to eventos/<code>
 * in Firebase, fills the details, records the code in a JSON preference array and then loads the
 * guest profiles. ChatFragment streams chat/<code> messages and pushes new ones. Buying reloads
 * the event into Referencias.item_evento before the payment dialog opens, and a RESULT_OK result
 * forwards card extras to FinalizaActivityCartao.
 */
package dws.spotparty.interfaces;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.tylersuehr.socialtextview.SocialTextView;

import dws.spotparty.R;
import dws.spotparty.adaptadores.AdaptadorConversa;
import dws.spotparty.adaptadores.AdaptadorConvidadosPerfis;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.assistentes.PreferenciasJSON;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.assistentes.VerificaData;
import dws.spotparty.dialogos.DialogoEscolhePagamento;
import dws.spotparty.objetos.Conversa;
import dws.spotparty.objetos.Convidado;
import dws.spotparty.objetos.Evento;
import dws.spotparty.objetos.Usuario;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Hosts both pages and acts as the tab listener that switches them; as the navigation-drawer
 * listener it handles no item.
 */
public class EventoActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ActionBar.TabListener {
    /**
     * Pager that holds the two pages. It must be set before any tab is added, because adding the
     * first tab selects it and calls onTabSelected, which uses this field.
     */
    private ViewPager mViewPager;
    /**
     * EVENTO_ID is the code whose guests are loaded. It starts equal to CODIGO and is overwritten
     * with the loaded event's own code on each update. It is static so the nested fragments can
     * read it; the lint annotation only silences a warning.
     */
    @SuppressLint("StaticFieldLeak")
    private static String EVENTO_ID;
    /**
     * Event code from the intent, used as the key under eventos/ and chat/. Being static, it holds
     * whatever value was set last by any instance of this activity.
     */
    private static String CODIGO;
    /**
     * Bottom button bars: relativeLayout is shown on the details tab and relativeLayout2 on the
     * chat tab.
     */
    private RelativeLayout relativeLayout, relativeLayout2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evento);
        relativeLayout = (RelativeLayout) findViewById(R.id.butaum2);
        relativeLayout2 = (RelativeLayout) findViewById(R.id.butaum3);


        // CODIGO is set here, before tabs() attaches the pager adapter, so the pages built from
        // that adapter see this event's code.
        CODIGO = getIntent().getStringExtra("codigo");
        EVENTO_ID= CODIGO;
        // Pan mode shifts the window so the focused chat input stays above the keyboard; the
        // layout is not resized.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        // The action bar is hidden but still holds the tabs. Its selected index drives the pager
        // and side().
        getSupportActionBar().hide();
        // tabs() must run before barra(), so that mViewPager exists when the first added tab is
        // selected and onTabSelected fires.
        tabs();
        barra();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another event page may have set CODIGO since; the page in front uses its own event.
        CODIGO = getIntent().getStringExtra("codigo");
    }

    /**
     * Adds two tabs: index 0 for details and index 1 for chat. The first tab takes the event name
     * from Referencias.item_evento. If reading that name throws, for example while the field is
     * still null, the tab is labelled "Evento".
     */
    public void barra() {
        try {
            getSupportActionBar().addTab(getSupportActionBar().newTab().setText(Referencias.item_evento.getNome()).setTabListener(this));
        } catch (Exception e) {
            getSupportActionBar().addTab(getSupportActionBar().newTab().setText("Evento").setTabListener(this));
        }
        getSupportActionBar().addTab(getSupportActionBar().newTab().setText("Discussão").setTabListener(this));
        getSupportActionBar().setElevation(4);
    }

    /**
     * Builds the pager and links pager swipes back to the tab selection. Tab clicks go the other
     * way, through onTabSelected, so both stay on the same index.
     */
    public void tabs() {
        AppSectionsPagerAdapter mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mViewPager = (ViewPager) findViewById(R.id.pager2);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Only two tabs exist, so only positions 0 and 1 are forwarded to the action bar.
                if (position < 2) {
                    getSupportActionBar().setSelectedNavigationItem(position);

                }

            }
        });

    }

    /**
     * Button handler. Reads eventos/<CODIGO> once: on its first callback the listener removes
     * itself, stores the fresh event in Referencias.item_evento, and only then shows the payment
     * dialog. If the read is cancelled, no dialog appears.
     */
    public void compra(View v) {
        final DatabaseReference refe = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/eventos/" + CODIGO);
        refe.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Referencias.item_evento = dataSnapshot.getValue(Evento.class);
                refe.removeEventListener(this);
                DialogoEscolhePagamento dialogo = DialogoEscolhePagamento.newInstance();
                dialogo.show(getSupportFragmentManager(), "escolhepagamento");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Toggles between the two tabs: 0 selects 1 and 1 selects 0. The pager follows through
     * onTabSelected.
     */
    public void side(View v) {
        if (getSupportActionBar().getSelectedNavigationIndex() == 0) {
            getSupportActionBar().setSelectedNavigationItem(getSupportActionBar().getSelectedNavigationIndex() + 1);
        } else if (getSupportActionBar().getSelectedNavigationIndex() == 1) {
            getSupportActionBar().setSelectedNavigationItem(getSupportActionBar().getSelectedNavigationIndex() - 1);
        }
    }

    /**
     * Closes the activity directly, while voltar2 goes through the superclass back-press handling.
     */
    public void voltar(View v) {
        finish();
    }

    /**
     * Shows a short snackbar with R.string.Funcaonao; its "Action" button has no listener.
     */
    public void end(View v) {
        Snackbar.make(v, R.string.Funcaonao, Snackbar.LENGTH_SHORT)
                .setAction("Action", null).show();
    }

    public void voltar2(View v) {
        super.onBackPressed();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

        // Moves the pager to the tab's page, then swaps the bottom bar: the chat tab shows
        // relativeLayout2 and the details tab shows relativeLayout.
        mViewPager.setCurrentItem(tab.getPosition());
        if (tab.getPosition() == 1) {
            relativeLayout.setVisibility(View.GONE);
            relativeLayout2.setVisibility(View.VISIBLE);
        } else if (tab.getPosition() == 0) {
            relativeLayout2.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    /**
     * Details page. It keeps the Firebase references and listeners it attaches so that
     * onDestroyView can detach them. Every event update rewrites the page text and rebuilds the
     * guest list.
     */
    public static class EventoFragment extends Fragment {
        private RecyclerView recyclerView;
        private AdaptadorConvidadosPerfis adaptador;
        private View rootView;
        private CardView painel;
        private TextView vendas;
        private ImageView iv;
        private TextView ninguem;
        /**
         * Reference and listener for eventos/<CODIGO>, kept so they can be removed in
         * onDestroyView.
         */
        private DatabaseReference refeEvento;
        private ValueEventListener ouvinteEvento;
        /**
         * Current guest query and its listener. carregaConvidados replaces both on each call.
         */
        private Query refeConvidados;
        private ValueEventListener ouvinteConvidados;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(
                    R.layout.fragmento_evento, container, false);

            // Any setup error shows a toast and closes the host activity, so the page is not left
            // empty.
            try {
                refeEvento = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/eventos/" + CODIGO);
                // This listener is removed when the view is destroyed. Every change to the event reruns carregaInfo,
                // which also rebuilds the guest list. It also appends the code to the "eventos"
                // preference array when it is not already there.
                ouvinteEvento = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Evento evento = dataSnapshot.getValue(Evento.class);
                        // EVENTO_ID is updated before carregaInfo because carregaConvidados,
                        // called at the end of carregaInfo, builds the guest path from it.
                        EVENTO_ID = evento.getCodigo();
                        carregaInfo(evento);
                        JSONArray array = null;
                        try {
                            // Loads the stored code list from the "loginPrefs" preferences under
                            // the key "eventos".
                            array = PreferenciasJSON.carregarJSONArray(rootView.getContext(), "loginPrefs", "eventos");
                        } catch (JSONException ignored) {

                        }

                        // Linear scan for the code. With stored ["a","b"] and code "b", existe
                        // becomes true and the array is saved back unchanged. With code "c", the
                        // array becomes ["a","b","c"].
                        boolean existe = false;
                        for (int i = 0; i < array.length(); i++) {
                            if (evento.getCodigo().equals(array.optString(i))) {
                                existe = true;
                                break;
                            }
                        }
                        if (!existe) {
                            array.put(evento.getCodigo());
                        }

                        // The array is written back on every update, even when nothing was
                        // appended.
                        PreferenciasJSON.salvarJSONArray(rootView.getContext(), "loginPrefs", "eventos", array);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                };
                refeEvento.addValueEventListener(ouvinteEvento);

            } catch (Exception e) {
                Toast.makeText(rootView.getContext(), "Algo deu errado, tente novamente.", Toast.LENGTH_LONG).show();
                getActivity().finish();
            }

            return rootView;
        }

        /**
         * Fills every view from one Evento. An empty end, atracoes, descricao or contato string
         * hides its view; a non-empty one is rendered as HTML. The method ends with
         * carregaConvidados, so each change to the event rebuilds the guest list.
         */
        @SuppressLint("SetTextI18n")
        void carregaInfo(final Evento event) {

            final TextView endereco = (TextView) rootView.findViewById(R.id.item_end);
            final TextView nome = (TextView) rootView.findViewById(R.id.item_nome);
            final TextView preco = (TextView) rootView.findViewById(R.id.item_preco);
            final TextView descricao = (TextView) rootView.findViewById(R.id.desc);
            final TextView atracoes = (TextView) rootView.findViewById(R.id.item_atracoes);
            final TextView contato = (TextView) rootView.findViewById(R.id.contato);
            final TextView dia = (TextView) rootView.findViewById(R.id.dia);
            final TextView mes = (TextView) rootView.findViewById(R.id.mes);
            final SocialTextView nomeUser = (SocialTextView) rootView.findViewById(R.id.nome);
            TextView lblLote = (TextView) rootView.findViewById(R.id.lbl_lote);
            TextView numLote = (TextView) rootView.findViewById(R.id.num_lote);
            TextView dataLote = (TextView) rootView.findViewById(R.id.data_lote);
            vendas = (TextView) rootView.findViewById(R.id.vendas);
            painel = (CardView) rootView.findViewById(R.id.painel);
            iv = (ImageView) rootView.findViewById(R.id.iv);

            // Reads the organizer's user record once from users/<uid> and shows their nickname as
            // an "@" link.
            FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/users/" + event.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    final Usuario usuario = dataSnapshot.getValue(Usuario.class);
                    nomeUser.setLinkText("@" + usuario.getNickname());
                    nomeUser.setOnLinkClickListener(new SocialTextView.OnLinkClickListener() {
                        @Override
                        public void onLinkClicked(int matchType, final String text) {
                            // Spaces are removed before the prefix test, so " @name" also counts
                            // as a mention.
                            if (text.replace(" ", "").startsWith("@")) {
                                // Loads all users and compares nicknames in code. Every user whose
                                // nickname equals the clicked text, minus "@" and spaces, opens
                                // PerfilActivityNV. For example, "@ festa1" matches "festa1". The
                                // users are read once per click.
                                FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/users/").orderByChild("nickname").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        Usuario user;
                                        for (DataSnapshot dado : dataSnapshot.getChildren()) {
                                            user = dado.getValue(Usuario.class);
                                            if (user.getNickname().equals(text.replace("@", "").replace(" ", ""))) {
                                                Referencias.convidado = user;
                                                Intent intentProfile = new Intent(getContext(), PerfilActivityNV.class);
                                                startActivity(intentProfile);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        }
                    });

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


            // A vendas value of exactly "0" hides the purchase panel and shows the vendas text
            // instead. Any other value, including "", shows the panel.
            if (event.getVendas().equals("0")) {
                painel.setVisibility(View.GONE);
                vendas.setVisibility(View.VISIBLE);
            } else {
                painel.setVisibility(View.VISIBLE);
                vendas.setVisibility(View.GONE);
            }
            if (event.getEnd().equals("")) {
                endereco.setVisibility(View.GONE);
            } else {
                endereco.setText(Html.fromHtml(event.getEnd()));
            }
            if (event.getAtracoes().equals("")) {
                atracoes.setVisibility(View.GONE);
            } else {
                atracoes.setText(Html.fromHtml(event.getAtracoes()));
            }
            if (event.getDescricao().equals("")) {
                descricao.setVisibility(View.GONE);
            } else {
                descricao.setText(Html.fromHtml(event.getDescricao()));
            }
            if (event.getContato().equals("")) {
                contato.setVisibility(View.GONE);
            } else {
                contato.setText(Html.fromHtml(event.getContato()));
            }

            // Batch dates and batch prices are "*"-separated lists read in parallel: entry i of
            // getDataLote matches entry i of getPreco. The star is escaped because split takes a
            // regex. If getDataLote throws, for example when it is null, the main event date is
            // used as a single batch.
            String[] part = {};
            try {
                part = event.getDataLote().split("\\*");
            } catch (Exception ignored) {
                part = new String[]{event.getData()};
            }
            // Shows the first batch whose date VerificaData accepts
            int cont = 1;
            // cont is the 1-based batch number. Example: dates "A*B" and prices "20,00*30,00",
            // where only B passes verificaData. The loop stops at cont 2 and shows "30,00R$",
            // batch number "2" and "Segundo lote". If no date passes, the three batch views keep
            // their layout text.
            for (String p : part) {
                if (VerificaData.verificaData(p)) {
                    // The day is the text before the first "/", and the month comes from
                    // VerificaData.mes, so dates are read day-first with "/" separators.
                    dataLote.setText(p.split("/")[0] + "/" + VerificaData.mes(p));
                    numLote.setText(String.valueOf(cont));
                    String[] part2 = event.getPreco().split("\\*");
                    // A batch price of "0" or "0,00" shows "Gratuito"; any other price gets "R$"
                    // appended after the number.
                    if (!part2[cont - 1].equals("0") && !part2[cont - 1].equals("0,00")) {
                        preco.setText(part2[cont - 1] + "R$");
                    } else {
                        preco.setText("Gratuito");
                    }
                    // retornaLote names only batches 1 to 10. For any other number it returns
                    // "Lote", which is shown as "lote único".
                    if (!retornaLote(cont).equals("Lote")) {
                        lblLote.setText(retornaLote(cont) + " lote");
                    } else {
                        lblLote.setText("lote único");
                    }
                    break;
                }
                cont++;
            }

            // Runs after the loop and overrides its result. Only a whole price string equal to "0"
            // or "0,00" marks a single free batch with dashes. A list such as "0*10,00" does not
            // match here.
            if (event.getPreco().equals("0") || event.getPreco().equals("0,00")) {
                lblLote.setText("lote único");
                numLote.setText("-");
                dataLote.setText("-");
            }

            // The calendar badge uses the main event date, whatever batch is shown above.
            dia.setText(event.getData().split("/")[0]);
            mes.setText(VerificaData.mes(event.getData()));

            nome.setText(event.getNome());
            // The image loads asynchronously and is scaled to 300 by 300 pixels before it is set
            // into iv.
            Picasso.with(rootView.getContext())
                    .load(event.getImagem())
                    .resize(300, 300)
                    .into(iv);

            carregaConvidados();
        }

        /**
         * Detaches both long-lived listeners so that no update reaches a destroyed view. The guest
         * check relies on refeConvidados being set whenever ouvinteConvidados is;
         * carregaConvidados assigns the two together.
         */
        @Override
        public void onDestroyView() {
            if (refeEvento != null && ouvinteEvento != null) {
                refeEvento.removeEventListener(ouvinteEvento);
            }
            if (ouvinteConvidados != null) {
                refeConvidados.removeEventListener(ouvinteConvidados);
            }
            super.onDestroyView();
        }

        /**
         * Destroying this page also finishes the host activity.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            getActivity().finish();
        }

        /**
         * Rebuilds the guest strip from convidados/<EVENTO_ID>, with each "." turned into "_"
         * because Firebase keys cannot contain dots. Each call makes a new list and a new adapter.
         * Until the first profile arrives, the strip stays hidden and the ninguem text is shown.
         */
        public void carregaConvidados() {
            final ArrayList<Usuario> convidados = new ArrayList<>();
            final DatabaseReference referenceConv = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/convidados/" + EVENTO_ID.replace(".", "_"));
            final boolean[] carregado = {false};
            // Generation counter shared by this call's callbacks. Each guest-list change
            // increments it, and profile reads started by an older change detach and drop their
            // result. Example: a change sets it to 1 and starts three reads. Another change sets
            // it to 2 before they return, so those three callbacks see 1 ≠ 2 and add nothing.
            final int[] geracao = {0};
            recyclerView = (RecyclerView) rootView.findViewById(R.id.conv);
            ninguem = (TextView) rootView.findViewById(R.id.ninguem);
            adaptador = new AdaptadorConvidadosPerfis(convidados, getContext());
            // One row that scrolls horizontally.
            RecyclerView.LayoutManager layout = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layout);
            recyclerView.setHasFixedSize(true);
            // The adapter is wrapped in ScaleInAnimationAdapter. setFirstOnly(false) makes
            // items animate each time they are bound, not only on first appearance.
            ScaleInAnimationAdapter animam = new ScaleInAnimationAdapter(adaptador);
            animam.setInterpolator(new OvershootInterpolator());
            animam.setDuration(800);
            animam.setFirstOnly(false);
            recyclerView.setAdapter(animam);

            recyclerView.setVisibility(View.GONE);
            ninguem.setVisibility(View.VISIBLE);

            // Reads the last 50 guests in value order. Each guest's profile is then read
            // separately, so profiles enter the list in the order their reads complete, not in
            // query order. Each call replaces the listener of the call before.
            if (ouvinteConvidados != null) {
                refeConvidados.removeEventListener(ouvinteConvidados);
            }
            refeConvidados = referenceConv.limitToLast(50).orderByValue();
            ouvinteConvidados = refeConvidados.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The list is cleared before the new profiles are requested, so each change
                    // starts from empty.
                    convidados.clear();
                    adaptador.notifyDataSetChanged();
                    final int atual = ++geracao[0];
                    for (DataSnapshot dados : dataSnapshot.getChildren()) {
                        Convidado conv = dados.getValue(Convidado.class);

                        final DatabaseReference referenceUser = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/users/" + conv.getUid());
                        // A value listener that removes itself on its first callback, so each
                        // profile is read once.
                        referenceUser.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // The generation check comes before the list is touched, so a
                                // stale read never adds an entry to the current list.
                                if (atual != geracao[0]) {
                                    referenceUser.removeEventListener(this);
                                    return;
                                }
                                Usuario user = dataSnapshot.getValue(Usuario.class);
                                convidados.add(user);

                                // The strip becomes visible as soon as any profile arrives.
                                recyclerView.setVisibility(View.VISIBLE);
                                ninguem.setVisibility(View.GONE);
                                adaptador.notifyDataSetChanged();

                                adaptador.notifyItemInserted(convidados.size() - 1);
                                carregado[0] = true;
                                referenceUser.removeEventListener(this);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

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
        public void onResume() {
            super.onResume();
        }

        /**
         * Maps a 1-based batch number to its Portuguese ordinal. For example, 3 gives "Terceiro",
         * and 11 or 0 gives "Lote".
         */
        private String retornaLote(int pos) {
            switch (pos) {
                case 1:
                    return "Primeiro";
                case 2:
                    return "Segundo";
                case 3:
                    return "Terceiro";
                case 4:
                    return "Quarto";
                case 5:
                    return "Quinto";
                case 6:
                    return "Sexto";
                case 7:
                    return "Sétimo";
                case 8:
                    return "Oitavo";
                case 9:
                    return "Nono";
                case 10:
                    return "Décimo";
                default:
                    return "Lote";
            }
        }


    }

    /**
     * Two-page adapter: index 0 is the details page and index 1 is the chat page. Any other index
     * also returns a details page.
     */
    private static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:

                    return new EventoFragment();
                case 1:
                    return new ChatFragment();

                default:

                    return new EventoFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are 1-based; for example, position 0 gives "Section 1".
            return "Section " + (position + 1);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Chat page for the event in CODIGO. It shows the event name, lists messages from
     * chat/<CODIGO> as they arrive, and pushes typed messages there.
     */
    public static class ChatFragment extends Fragment {
        private RecyclerView recyclerView;
        private AdaptadorConversa adaptador;
        private ImageView imageBg;
        private LinearLayout prog;
        private EmojiconEditText editText;
        private TextView title;


        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.fragmento_conversa, container, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
            imageBg = (ImageView) rootView.findViewById(R.id.bgEventos);
            prog = (LinearLayout) rootView.findViewById(R.id.prog);
            title = (TextView) rootView.findViewById(R.id.title);

            // Reads the event once for the title; the listener removes itself after its first
            // callback.
            final DatabaseReference refe = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/eventos/" + CODIGO);
            refe.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Evento evento = dataSnapshot.getValue(Evento.class);
                    title.setText(evento.getNome());
                    refe.removeEventListener(this);


                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


            RelativeLayout envia = (RelativeLayout) rootView.findViewById(R.id.envia);
            editText = (EmojiconEditText) rootView.findViewById(R.id.mensagem);
            CardView cardview = (CardView) rootView.findViewById(R.id.card1);
            ImageView emoji = (ImageView) rootView.findViewById(R.id.imgEmoji);

            // Drops the alpha byte before formatting, since the emoji panel takes "#" colour
            // strings. For example, 0xFFFF4081 becomes "#ff4081".
            String cor1 = "#" + Integer.toHexString(ContextCompat.getColor(getContext(), R.color.colorSecondary) & 0x00ffffff);
            String cor2 = "#" + Integer.toHexString(ContextCompat.getColor(getContext(), R.color.colorAccent) & 0x00ffffff);

            // Wires the emoji button and panel to the input, using the two colour strings built
            // above.
            EmojIconActions emojiActions = new EmojIconActions(getContext(), cardview, editText, emoji, cor1, cor2, cor2);
            emojiActions.ShowEmojIcon();
            // Send button: plays the click animation, sends, then clears the input. enviaM reads
            // the text before it is cleared.
            envia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    anim(v);
                    enviaM();
                    editText.setText("");
                }
            });
            // The keyboard's send action sends and clears the input without the animation.
            // Returning false leaves the action unconsumed.
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        enviaM();
                        editText.setText("");
                    }
                    return false;
                }
            });

            RecyclerView.LayoutManager layout = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layout);

            // Messages load only when the signed-in user's uid is not empty.
            if (!FirebaseAuth.getInstance().getCurrentUser().getUid().equals(""))
                carregaItens();
            // A failure while starting the background image load is ignored, so the page still
            // opens.
            try {
                Picasso.with(getContext())
                        .load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/seamless2.png?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                        .resize(600, 600)
                        .into(imageBg);
            } catch (Exception ignored) {

            }


            return rootView;
        }

        /**
         * Streams messages from chat/<CODIGO>, ordered by the "codigo" child that enviaM fills
         * with the send time in seconds. conversas and chaves are parallel lists: entry i of
         * chaves is the database key of message i, which onChildChanged needs in order to find an
         * edited message. Each call makes new lists and a new adapter.
         */
        public void carregaItens() {
            final ArrayList<Conversa> conversas = new ArrayList<>();
            final ArrayList<String> chaves = new ArrayList<>();
            final DatabaseReference referenceConversa = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/chat/" + CODIGO);
            adaptador = new AdaptadorConversa(conversas, getContext());

            recyclerView.setHasFixedSize(true);

            ScaleInAnimationAdapter animation = new ScaleInAnimationAdapter(adaptador);
            animation.setInterpolator(new OvershootInterpolator());
            animation.setDuration(800);
            animation.setFirstOnly(false);
            recyclerView.setAdapter(animation);

            // Ordering by the seconds string keeps messages in send order as long as the
            // timestamps have the same number of digits.
            Query chatQuery = referenceConversa.orderByChild("codigo");

            chatQuery.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    // achou marks a duplicate found through Conversa.equals. A duplicate adds
                    // neither a message nor a key, so the two lists stay aligned.
                    boolean achou = false;
                    Conversa conversa = dataSnapshot.getValue(Conversa.class);
                    // Skips messages already in the list
                    try {
                        for (int cont = 0; cont < conversas.size() - 1; cont++) {

                            if (conversa.equals(conversas.get(cont))) {
                                achou = true;
                                break;
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    if (!achou) {
                        conversas.add(conversa);
                        chaves.add(dataSnapshot.getKey());
                        adaptador.notifyItemInserted(conversas.size() - 1);
                        // The loading indicator is hidden when the first message is added and
                        // stays hidden.
                        prog.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    // An edited message is matched on its child key, which push() makes unique
                    // per message. An unknown key is ignored.
                    Conversa conversaEdit = dataSnapshot.getValue(Conversa.class);

                    int cont = 0;
                    int posEdit = -1;
                    for (String chave : chaves) {

                        if (chave.equals(dataSnapshot.getKey())) {
                            posEdit = cont;
                            break;
                        }
                        cont++;
                    }
                    if (posEdit > -1) {
                        // adaptador.update receives the message's position in the shared list and
                        // its new value.
                        adaptador.update(posEdit, conversaEdit);
                    }
                }

                // Removed and moved messages do not change the list.
                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


        }


        /**
         * Plays the image_click animation on the tapped view, with InterpoladorAnimacao as its
         * interpolator.
         */
        public void anim(View v) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.image_click);
            InterpoladorAnimacao interpolator = new InterpoladorAnimacao(0.2, 20);
            animation.setInterpolator(interpolator);
            v.startAnimation(animation);
        }

        /**
         * Pushes one message to chat/<CODIGO> with four string fields: nome holds the sender's
         * uid, codigo the send time in whole seconds, mensagem the text, and tipo "evento". Empty
         * text shows a toast and writes nothing. push() gives each message its own key, which
         * onChildChanged later matches.
         */
        public void enviaM() {
            DatabaseReference ref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/chat/" + CODIGO);


            Map<String, String> map = new HashMap<>();
            // Milliseconds divided by 1000 gives whole seconds; for example, 1500 ms becomes 1.
            Long tsLong = System.currentTimeMillis() / 1000;

            map.put("nome", FirebaseAuth.getInstance().getCurrentUser().getUid());
            map.put("codigo", tsLong.toString());
            map.put("mensagem", editText.getText().toString());
            map.put("tipo", "evento");


            // Only exactly empty text is rejected; text made only of spaces is still sent.
            if (!editText.getText().toString().equals("")) {
                ref.push().setValue(map);
            } else {
                Toast.makeText(getContext(), "Digite uma mensagem", Toast.LENGTH_LONG).show();
            }


        }

    }

    /**
     * Any request code is accepted. On RESULT_OK, the four card extras from data are copied into a
     * new intent for FinalizaActivityCartao; other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Intent in = new Intent(EventoActivity.this, FinalizaActivityCartao.class);
            in.putExtra("card_holder_name", data.getStringExtra("card_holder_name"));
            in.putExtra("card_number", data.getStringExtra("card_number"));
            in.putExtra("card_expiry", data.getStringExtra("card_expiry"));
            in.putExtra("card_cvv", data.getStringExtra("card_cvv"));
            startActivity(in);
        }
    }

    /**
     * No drawer item is handled; returning false leaves the item unselected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return false;
    }
}
