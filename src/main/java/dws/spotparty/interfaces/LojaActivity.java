/*
 * Sets up the store screen. It inflates activity_loja, looks up the recycler, the progress view
 * and the search field, and shows a custom action bar whose title is the app name followed by "
 * Store". The class-wide SuppressWarnings("ALL") silences every warning the annotation covers.
 */
package dws.spotparty.interfaces;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dws.spotparty.R;

@SuppressWarnings("ALL")
public class LojaActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private LinearLayout prog;

    /**
     * SetTextI18n is suppressed for this method only.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loja);

        // The recycler and progress view are kept in fields, while the search field stays a local.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        prog = (LinearLayout) findViewById(R.id.prog);

        TextView pesquisa = (TextView)findViewById(R.id.pesquisa);

        configuraBarra();


    }


    private void configuraBarra(){
        android.support.v7.app.ActionBar bar = getSupportActionBar();
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.titulo_cursivo, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        // The title is the app_name text followed by " Store", placed in the titulo_cursivo
        // layout.
        title.setText(String.format(
                "%s Store",
                getResources().getText(R.string.app_name)
        ));

        //assign the view to the actionbar
        getSupportActionBar().setCustomView(v);
        // The custom view replaces the default title, which was turned off above.
        getSupportActionBar().setElevation(4);

        bar = getSupportActionBar();
    }
}
