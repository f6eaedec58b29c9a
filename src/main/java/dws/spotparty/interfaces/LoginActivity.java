/*
 * Runs the sign-in and sign-up screen: a two-page ViewPager holds a login fragment and a
 * registration fragment, and it is kept in step with two action bar tabs. Swipes, tab clicks, the
 * back key and the in-page links all move between page 0 and page 1. Login signs in to Firebase
 * with email and password, stores the uid in Referencias.USERFIREBASEID and in the loginPrefs
 * preferences, then replaces the task with MainActivity. Registration validates the form, checks
 * the nickname against every users entry, creates the account, writes the profile to users/<uid>
 * (after uploading a cropped photo if one was chosen), and then signs in the same way. On creation
 * the activity signs out any current Firebase user and, when Referencias.purge is non-empty,
 * deletes that uid's data under several roots.
 */
package dws.spotparty.interfaces;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fujiyuu75.sequent.Direction;
import com.fujiyuu75.sequent.Sequent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import dws.spotparty.R;
import dws.spotparty.assistentes.CortarImagens;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.assistentes.MapCadastro;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.dialogos.DialogoEsqueceuSenha;
import dws.spotparty.objetos.Usuario;

import java.util.Date;
import java.util.Objects;

/**
 * Hosts both fragments and owns the tab/pager pairing; the fragments change pages through the
 * support action bar's selected navigation index, so the action bar must stay in tab navigation
 * mode.
 */
public class LoginActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ActionBar.TabListener {

    /**
     * Assigned in tabs() and read by onTabSelected, so it must be set before any tab is added.
     */
    @SuppressLint("StaticFieldLeak")
    public ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Full-screen flags plus the transparent status bar below let the layout draw behind the
        // system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The action bar is hidden but still used: its tabs hold the selected page index that the
        // whole screen reads and writes.
        getSupportActionBar().hide();
        // tabs() must run before barra(). Adding the first tab to an action bar selects it, which
        // calls onTabSelected and dereferences mViewPager, so the pager has to be found and given
        // its adapter first.
        tabs();
        barra();
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Referencias.purge holds a uid left for cleanup; an empty string means there is nothing
        // to delete.
        if (!Referencias.purge.equals("")) {
            purge(Referencias.purge);
        }
        // Runs after the purge calls have been issued, so each visit to this screen starts with no
        // signed-in user and login or registration must authenticate again.
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Adds the two tabs in page order, so tab position 0 maps to the login page and position 1
     * maps to the registration page.
     */
    public void barra() {
        try{
            // Any exception while reading the name, for example a null Referencias.item_evento,
            // falls back to the fixed label in the catch block.
            getSupportActionBar().addTab(getSupportActionBar().newTab().setText(Referencias.item_evento.getNome()).setTabListener(this));
        }catch (Exception e){
            getSupportActionBar().addTab(getSupportActionBar().newTab().setText("Evento").setTabListener(this));
        }
        getSupportActionBar().addTab(getSupportActionBar().newTab().setText("Discussão").setTabListener(this));
        getSupportActionBar().setElevation(4);
        getSupportActionBar();
    }

    /**
     * Creates the pager adapter and switches the action bar to tab mode. Only the pager-to-tab
     * direction is wired here; the tab-to-pager direction is handled in onTabSelected.
     */
    public void tabs(){
        AppSectionsPagerAdapter mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mViewPager = findViewById(R.id.pager2);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        // A swipe selects the matching tab. That calls onTabSelected, which sets the same pager
        // item again, so the two views settle on one index.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the index within the two tabs that barra() adds.
                if( position < 2)
                    getSupportActionBar().setSelectedNavigationItem(position);
            }
        });
    }

    /**
     * Plays the click animation and opens the terms page in whatever app handles ACTION_VIEW for
     * that URI.
     */
    public void termos(View v){
        anim(v);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.loja-termos.example/termos")));
    }


    /**
     * Same click animation that the fragments use: the image_click animation with an
     * InterpoladorAnimacao interpolator.
     */
    public void anim(View v){
        Animation button_anim;
        button_anim = AnimationUtils.loadAnimation(this, R.anim.image_click);
        InterpoladorAnimacao interpolator = new InterpoladorAnimacao(0.2, 20);
        button_anim.setInterpolator(interpolator);
        v.startAnimation(button_anim);
    }


    /**
     * Toggles between the two pages: from 0 it selects 1, and from 1 it selects 0. Any other
     * index, such as -1 when no tab is selected, does nothing.
     */
    public void side(View v){
        if(getSupportActionBar().getSelectedNavigationIndex() == 0) {
            getSupportActionBar().setSelectedNavigationItem(getSupportActionBar().getSelectedNavigationIndex() + 1);
        }
        else if(getSupportActionBar().getSelectedNavigationIndex() == 1) {
            getSupportActionBar().setSelectedNavigationItem(getSupportActionBar().getSelectedNavigationIndex() - 1);
        }
    }

    /**
     * Drives the pager from tab clicks and from every setSelectedNavigationItem call made by the
     * fragments and the back key.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {

    }

    /**
     * On the login page, back closes the activity; on the registration page, it returns to login.
     * super is never called, so any other index ignores the key.
     */
    @Override
    public void onBackPressed() {
        if(getSupportActionBar().getSelectedNavigationIndex() == 0) {
            this.finish();
        }
        else if(getSupportActionBar().getSelectedNavigationIndex() == 1) {
            getSupportActionBar().setSelectedNavigationItem(getSupportActionBar().getSelectedNavigationIndex() - 1);
        }
    }


    /**
     * b is the uid to clean up. Each removeValue is started without waiting for or checking its
     * result.
     */
    private void purge(String b) {
        // Removes what the app keeps under the deleted account's uid. DialogoExcluirConta
        // removes users/<uid> itself.
        for (String raiz : new String[]{"seguidores/", "notificacoes/", "tempo/", "ingressos/", "avaliacoes/"}) {
            // Builds one path per root, for example tempo/ followed by the uid, and deletes the
            // whole subtree at that path.
            FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/" + raiz + b).removeValue();
        }
    }

    /**
     * Returning false reports that the item was not handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return false;
    }


    /**
     * Static so that it holds no reference to the activity. FragmentPagerAdapter calls getItem
     * only when the fragment for a position is not already in the fragment manager, so each page
     * is normally built once.
     */
    private static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 is login and position 1 is registration, matching the tab order in barra().
         */
        @Override
        public Fragment getItem(int i) {

            switch (i) {
                case 0:
                    return new FragmentoLogin();
                case 1:
                    return new FragmentoCadastro();
                // With getCount returning 2, positions outside 0 and 1 never reach this branch
                // through the pager.
                default:
                    return new FragmentoLogin();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Yields "Section 1" and "Section 2"; the visible labels come from the action bar tabs set
         * in barra().
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "Section " + (position + 1);
        }
    }

    /**
     * Login page. Both entry points, the keyboard Go action and the login button, pass non-empty
     * email and password to loginComSenha.
     */
    public static class FragmentoLogin extends Fragment{

        private TextView esqueceu, cad, llogin, erro;
        private LinearLayout anima;
        private RelativeLayout traco;

        /**
         * Opened from the activity at the end of onCreateView, which is before any click can reach
         * login(); login() reads it there.
         */
        private SharedPreferences loginPreferences;
        private SharedPreferences.Editor loginPrefsEditor;

        private RelativeLayout login;
        private EditText email, senha;

        private FirebaseAuth mAuth;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragmento_login_nv, container, false);

            email = rootView.findViewById(R.id.email);
            senha = rootView.findViewById(R.id.pass);
            login = rootView.findViewById(R.id.btlgn);
            traco = rootView.findViewById(R.id.traco);
            cad = rootView.findViewById(R.id.cad);
            llogin = rootView.findViewById(R.id.llogin);
            anima = rootView.findViewById(R.id.anim);
            erro = rootView.findViewById(R.id.erro);
            esqueceu = rootView.findViewById(R.id.esqueceu);

            // Plays the click animation on traco once when the view is built.
            anim(traco);
            // Starts the overshooting entry animation on the anima layout through Sequent with the
            // timing values shown.
            Sequent.origin(anima).duration(300).delay(100).offset(100).flow(Direction.FORWARD).anim(getContext(), R.anim.overshooting).start();


            // Shows the forgot-password dialog through the activity's fragment manager;
            // DialogFragment.show with a transaction adds the dialog under the tag "esqueceu" and
            // commits it.
            esqueceu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    anim(v);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    DialogoEsqueceuSenha mm = DialogoEsqueceuSenha.newInstance();
                    mm.show(ft, "esqueceu");
                }
            });

            // Any edit to email or password hides the error left by a failed or empty attempt.
            email.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    erro.setVisibility(View.GONE);
                }
            });

            senha.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    erro.setVisibility(View.GONE);
                }
            });


            // The Go key tries to log in only when both fields are non-empty. Unlike the button,
            // empty fields show no error. Returning false leaves the action unconsumed.
            senha.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if(actionId == EditorInfo.IME_ACTION_GO) {
                        if (!email.getText().toString().equals("") && !senha.getText().toString().equals("")) {
                            loginComSenha(email.getText().toString(), senha.getText().toString());
                        }
                    }
                    return false;
                }
            });

            // Both fields must be non-empty, otherwise erro is shown without contacting Firebase.
            // A whitespace-only field counts as non-empty.
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!email.getText().toString().equals("") && !senha.getText().toString().equals("")) {
                        loginComSenha(email.getText().toString(), senha.getText().toString());
                    } else{ erro.setVisibility(View.VISIBLE); }
                }
            });

            // Same toggle as the activity's side(): from page 0 it selects page 1. cad and llogin
            // behave identically.
            cad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((AppCompatActivity) getActivity()).getSupportActionBar().getSelectedNavigationIndex() == 0) {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(((AppCompatActivity) getActivity()).getSupportActionBar().getSelectedNavigationIndex() + 1);
                    }
                    else if(((AppCompatActivity) getActivity()).getSupportActionBar().getSelectedNavigationIndex() == 1) {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(((AppCompatActivity) getActivity()).getSupportActionBar().getSelectedNavigationIndex() - 1);
                    }
                }
            });

            llogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((AppCompatActivity) getActivity()).getSupportActionBar().getSelectedNavigationIndex() == 0) {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(((AppCompatActivity) getActivity()).getSupportActionBar().getSelectedNavigationIndex() + 1);
                    }
                    else if(((AppCompatActivity) getActivity()).getSupportActionBar().getSelectedNavigationIndex() == 1) {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(((AppCompatActivity) getActivity()).getSupportActionBar().getSelectedNavigationIndex() - 1);
                    }
                }
            });

            // Preferences are shared with the registration fragment and hold "un" and "UID".
            loginPreferences = getActivity().getSharedPreferences("loginPrefs", MODE_PRIVATE);
            mAuth = FirebaseAuth.getInstance();

            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        /**
         * Fragment copy of the activity's click animation, using getContext() as the context.
         */
        public void anim(View v){
            Animation button_anim;
            button_anim = AnimationUtils.loadAnimation(getContext(), R.anim.image_click);
            InterpoladorAnimacao interpolator = new InterpoladorAnimacao(0.2, 20);
            button_anim.setInterpolator(interpolator);
            v.startAnimation(button_anim);
        }

        /**
         * The completion listener is scoped to the activity, so the Tasks API removes it if the
         * activity stops before sign-in finishes. A failure only shows erro.
         */
        private void loginComSenha(String email, String password) {

            mAuth.signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if(task.isSuccessful()){
                                login(task);
                            }
                            else { erro.setVisibility(View.VISIBLE); }
                        }
                    });
        }

        /**
         * Runs only after a successful task, so getResult().getUser() is a signed-in user.
         */
        public void login(Task<AuthResult> task){

            Intent i = new Intent(getContext(), MainActivity.class);

            // "un" defaults to "n". Only the stored value "s" adds the extra; the Intent otherwise
            // carries no "un" at all.
            String un = loginPreferences.getString("un", "n");
            if(un.equals("s")) {
                i.putExtra("un", "s");
            }

            // NEW_TASK with CLEAR_TASK clears the existing task, so back from MainActivity cannot
            // return to this screen.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Process-wide uid for the rest of the app. The preference below keeps the same uid,
            // and apply() writes it to disk asynchronously.
            Referencias.USERFIREBASEID = task.getResult().getUser().getUid();

            loginPrefsEditor = loginPreferences.edit();
            loginPrefsEditor.putString("UID", task.getResult().getUser().getUid());
            loginPrefsEditor.apply();
            // The activity is finished after startActivity; the cleared task would also remove it.
            startActivity(i);

            getActivity().finish();
        }
    }

    /**
     * Registration page. The button requires the four text fields, a nickname longer than 4
     * characters, and nickOcupado false. It then creates the account, and the photo tag chooses
     * between cadSemFoto and cadComFoto.
     */
    public static class FragmentoCadastro extends Fragment{

        private EditText nome, sobrenome, email, senha, nick;
        private RelativeLayout cad;
        private CircleImageView iv;
        private FirebaseAuth mAuth;
        private SharedPreferences loginPreferences;
        private SharedPreferences.Editor loginPrefsEditor;
        private Uri urii = null;
        /**
         * Updated only by the nickname lookup's callback, so it reflects the last lookup that has
         * returned; it starts false before any lookup.
         */
        private boolean nickOcupado = false;
        private LinearLayout linearLogin;
        private TextView erro, lcad, txnome, txemail;


        /**
         * Request code passed to requestPermissions; no result handler in this class reads it.
         */
        private static final int REQUEST_EXTERNAL_STORAGE = 1;
        private static String[] PERMISSIONS_STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        /**
         * Only WRITE_EXTERNAL_STORAGE is checked, but if it is missing both storage permissions
         * are requested. The request is asynchronous and this method returns at once.
         */
        private static void verificaPermissao(Activity activity) {

            int permissao = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissao != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        }

        /**
         * Binds the form fields, adds live previews and error clearing, sets up the nickname
         * lookup and the photo picker, and marks the photo as not chosen.
         */
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            final View rootView = inflater.inflate(R.layout.fragmento_cadastro, container, false);

            email = rootView.findViewById(R.id.email);
            senha = rootView.findViewById(R.id.pass);
            cad = rootView.findViewById(R.id.btcad);
            iv = rootView.findViewById(R.id.iv);
            nome = rootView.findViewById(R.id.nome);
            lcad = rootView.findViewById(R.id.lcad);
            nick = rootView.findViewById(R.id.nick);
            sobrenome = rootView.findViewById(R.id.sobrenome);
            txemail = rootView.findViewById(R.id.txemail);
            txnome = rootView.findViewById(R.id.txnome);
            erro = rootView.findViewById(R.id.erro);
            linearLogin = rootView.findViewById(R.id.linearlogin);

            Sequent.origin(linearLogin).duration(300).delay(100).offset(100).flow(Direction.FORWARD).anim(getContext(), R.anim.overshooting).start();

            // Example: nick "joao" has length 4 and is rejected, while "joao1" passes if the last
            // lookup found no match. Both failure branches show the same message.
            cad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(!email.getText().toString().equals("") && !senha.getText().toString().equals("") && !nome.getText().toString().equals("")&& !sobrenome.getText().toString().equals("")){
                        if(!nick.getText().toString().equals("") && nick.getText().toString().length()>4 && !nickOcupado) {
                            cadComSenha();
                        } else {
                            erro.setText(R.string.informa_es_inv_lidas);
                            erro.setVisibility(View.VISIBLE);
                        }
                    } else {
                        erro.setText(R.string.informa_es_inv_lidas);
                        erro.setVisibility(View.VISIBLE);
                    }
                }
            });

            lcad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((AppCompatActivity) getActivity()).getSupportActionBar().getSelectedNavigationIndex() == 0) {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(((AppCompatActivity) getActivity()).getSupportActionBar().getSelectedNavigationIndex() + 1);
                    }
                    else if(((AppCompatActivity) getActivity()).getSupportActionBar().getSelectedNavigationIndex() == 1) {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(((AppCompatActivity) getActivity()).getSupportActionBar().getSelectedNavigationIndex() - 1);
                    }
                }
            });

            // Mirrors the first name into the txnome preview and clears the error.
            nome.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                    txnome.setText(s.toString());
                    erro.setVisibility(View.GONE);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            sobrenome.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                // Rebuilds the preview from both fields, for example nome "Ana" and sobrenome
                // "Lima" gives "Ana Lima". The nome watcher writes only the first name, so editing
                // nome afterward shows just that until sobrenome changes again.
                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                    txnome.setText("");
                    txnome.setText(String.format("%s %s", nome.getText(), s.toString()));
                    erro.setVisibility(View.GONE);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            email.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                    txemail.setText(s.toString());
                    erro.setVisibility(View.GONE);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            senha.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                    erro.setVisibility(View.GONE);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Each keystroke starts a new lookup. The message steps are "Pesquisando..." first,
            // then the length hint for short text, then the lookup result replaces whatever is
            // shown.
            nick.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                    erro.setVisibility(View.VISIBLE);
                    erro.setText("Pesquisando...");
                }

                @Override
                public void onTextChanged(final CharSequence s, int i, int i1, int i2) {

                    // The lookup reads the entire users node and compares each child's nickname in
                    // the app.
                    final DatabaseReference userRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/users/");

                    // A one-element array, because the anonymous listener can only capture
                    // effectively final locals but needs to set this flag.
                    final boolean[] existe = {false};

                    // This hint is temporary. When the lookup returns, text of 4 or fewer
                    // characters fails the length test there, so the "not available" message
                    // replaces it.
                    if(s.toString().length()<5){
                        erro.setVisibility(View.VISIBLE);
                        erro.setText("Escolha um nome com mais de 4 caracteres!");
                    }

                    // Verifica se o apelido já está em uso por outro usuário
                    userRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Compares against the field's text at callback time, not the s that
                            // started this lookup, so a late reply is judged against the latest
                            // nickname. The comparison is case-sensitive.
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()){
                                Usuario us = snapshot.getValue(Usuario.class);
                                if (us.getNickname().equals(nick.getText().toString())) {
                                    existe[0] = true;
                                }
                            }
                            // A short nickname leaves nickOcupado false but still fails the length
                            // check in the button handler.
                            nickOcupado = existe[0];
                            if(!existe[0] && nick.getText().toString().length() > 4) {
                                erro.setVisibility(View.GONE);
                                erro.setText("");
                            }
                            else{
                                erro.setVisibility(View.VISIBLE);
                                erro.setText("Este nome não está disponível.");
                            }
                            // Removing the listener after its first delivery turns it into a
                            // single read, so later changes to users do not rerun this check.
                            userRef.removeEventListener(this);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Asks for storage permission and opens the cropper in the same click, without waiting
            // for the permission answer.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verificaPermissao(getActivity());
                    carregaFoto();
                }
            });

            // "0" = sem foto escolhida, "1" = foto recortada escolhida
            iv.setTag("0");
            loginPreferences = getActivity().getSharedPreferences("loginPrefs", MODE_PRIVATE);
            mAuth = FirebaseAuth.getInstance();

            return rootView;
        }

        /**
         * Handles only the crop library's request code. A cancelled or failed crop keeps the
         * previous image, tag and urii.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // Marks the photo as chosen and keeps its local Uri for cadComFoto to upload.
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    iv.setImageURI(resultUri);
                    iv.setTag("1");
                    urii = resultUri;
                }
            }
        }

        /**
         * If account creation fails, for example because the email is already registered or the
         * password is rejected, only the "verifique" message is shown. On success the tag decides
         * between cadSemFoto and cadComFoto.
         */
        private void cadComSenha() {

            mAuth.createUserWithEmailAndPassword(email.getText().toString(), senha.getText().toString())
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // A tag that is neither "0" nor "1", such as the download Uri set in
                            // cadComFoto, falls into the error branch even when the account was
                            // created.
                            if(task.isSuccessful() && iv.getTag().equals("0")){
                                cadSemFoto(task);
                            }
                            else if(task.isSuccessful() && iv.getTag().equals("1")){
                                cadComFoto(urii, task);
                            }
                            else{
                                erro.setText(R.string.verifique);
                                erro.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }

        /**
         * Signs in with the form's own credentials after the profile is written, to get the
         * AuthResult that login() uses.
         */
        private void loginComSenha(String email, String password) {

            mAuth.signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if(task.isSuccessful()){
                                login(task);
                            }
                            else{
                                erro.setText(R.string.informa_es_inv_lidas);
                                erro.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }

        /**
         * The same hand-off as the login fragment's login(): optional "un" extra, cleared task,
         * uid stored in Referencias and in preferences, then the activity finishes.
         */
        public void login(Task<AuthResult> task){

            if(task.isSuccessful()) {
                Intent i = new Intent(getContext(), MainActivity.class);
                String un = loginPreferences.getString("un", "n");
                if(un.equals("s")) {
                    i.putExtra("un", "s");
                }

                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                Referencias.USERFIREBASEID = task.getResult().getUser().getUid();

                loginPrefsEditor = loginPreferences.edit();
                loginPrefsEditor.putString("UID", task.getResult().getUser().getUid());
                loginPrefsEditor.apply();

                startActivity(i);

                getActivity().finish();
            }
        }

        /**
         * Opens the oval cropper for this fragment; onActivityResult receives the cropped image
         * under the crop library's request code.
         */
        public void carregaFoto() {

            CortarImagens.cortar(getContext(), FragmentoCadastro.this, true, CropImageView.CropShape.OVAL);
        }

        /**
         * Also serves as the fallback for cadComFoto when the upload or the URL fetch fails, so
         * the account still gets a profile without a photo.
         */
        private void cadSemFoto(Task<AuthResult> tarefa){

            if(tarefa.isSuccessful()) {

                FirebaseUser user = mAuth.getCurrentUser();

                // Creation time in milliseconds since the epoch, stored as a decimal string.
                final Date data = new Date();
                final long criadoEm = data.getTime();

                DatabaseReference mFirebaseRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/users/" + user.getUid());
                // The literal "666" is passed where cadComFoto passes the download URL. Sign-in
                // waits for this write to succeed.
                mFirebaseRef.updateChildren(MapCadastro.criarUsuario(getContext(), tarefa.getResult().getUser().getProviderId(), nome.getText() + " " + sobrenome.getText(), tarefa.getResult().getUser().getEmail(), nick.getText().toString(), "666", String.valueOf(criadoEm), tarefa.getResult().getUser().getUid()))
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    loginComSenha(email.getText().toString(), senha.getText().toString());
                                } else {
                                    // On failure the new Firebase account already exists, but
                                    // there is no profile and no sign-in; the user stays on the
                                    // form.
                                    Toast.makeText(getContext(), "Não foi possível guardar suas informações de cadastro.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
            else {
                erro.setText(R.string.informa_es_inv_lidas);
                erro.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Relies on createUserWithEmailAndPassword having just signed in the new user, because the
         * storage path uses the current user's uid.
         */
        private void cadComFoto(Uri uri, final Task<AuthResult> tarefa) {

            final FirebaseStorage storage;
            final StorageReference storageRef, imageRef;

            storage = FirebaseStorage.getInstance();
            // Reference to the root of the storage bucket; the profile image goes under perfil/.
            storageRef = storage.getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com");

            // The dialog cannot be cancelled, so every path below has to dismiss it: the URL
            // success path and both failure listeners.
            final ProgressDialog progress = new ProgressDialog(getContext());
            progress.setMessage("Carregando imagem...");
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();

            // One file per uid, for example perfil/<uid>.jpg, so a later upload for the same uid
            // replaces it.
            imageRef = storageRef.child("perfil/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ".jpg");
            imageRef.putFile(uri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                    // The public download URL is fetched only after the upload succeeds, because
                    // that URL is what the profile stores.
                    imageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri downloadUri) {

                            // The tag now holds the Uri object instead of "1", so it no longer
                            // matches either string that cadComSenha checks.
                            iv.setTag(downloadUri);

                            FirebaseUser user = mAuth.getCurrentUser();

                            final Date data = new Date();
                            final long criadoEm = data.getTime();

                            DatabaseReference mFirebaseRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/users/" + user.getUid());
                            // Same profile map as cadSemFoto, but with the download URL in place
                            // of the literal. The write is not awaited here.
                            mFirebaseRef.updateChildren(MapCadastro.criarUsuario(Objects.requireNonNull(getContext()), tarefa.getResult().getUser().getProviderId(),
                                    nome.getText() + " " + sobrenome.getText(), tarefa.getResult().getUser().getEmail(), nick.getText().toString(), downloadUri.toString(),
                                    String.valueOf(criadoEm), tarefa.getResult().getUser().getUid()));
                            // Sign-in starts right after the write is issued, not after it
                            // completes as in cadSemFoto.
                            loginComSenha(email.getText().toString(), senha.getText().toString());
                            // The dialog is not cancelable. On success it is dismissed here, after the
                            // download URL arrives.
                            progress.dismiss();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // If the download URL cannot be read, the uploaded file stays in place
                            // and registration continues without a photo.
                            progress.dismiss();
                            cadSemFoto(tarefa);
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // If the upload fails, the dialog closes and the profile is written without a
                    // photo.
                    progress.dismiss();
                    cadSemFoto(tarefa);
                }
            });
        }

        /**
         * Same click animation as the other two copies, using this fragment's context.
         */
        public void anim(View v){
            Animation button_anim;
            button_anim = AnimationUtils.loadAnimation(getContext(), R.anim.image_click);
            InterpoladorAnimacao interpolator = new InterpoladorAnimacao(0.2, 20);
            button_anim.setInterpolator(interpolator);
            v.startAnimation(button_anim);
        }
    }
}
