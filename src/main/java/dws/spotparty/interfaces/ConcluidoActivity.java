/*
 * Shows the outcome of a payment from the IS_SUCCESS and MESSAGE intent extras, with the app name
 * as a custom action-bar title. Success shows a success icon and text; failure shows a failure
 * icon and the failure text followed by the passed message. The back button only finishes the
 * activity.
 */
package dws.spotparty.interfaces;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dws.spotparty.R;

public class ConcluidoActivity extends AppCompatActivity{

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialogo_res_compra);
        Bundle mBundle = getIntent().getExtras();
        // getExtras is dereferenced directly, so the intent must carry extras. A missing
        // IS_SUCCESS reads as false and leads to the failure branch.
        boolean mIsSuccess = mBundle.getBoolean("IS_SUCCESS");
        String mMessage = mBundle.getString("MESSAGE");
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Inflated with no parent because it is then installed as the action bar's custom view.
        View v = LayoutInflater.from(ConcluidoActivity.this).inflate(R.layout.titulo_cursivo_main, null);
        TextView txtView = (TextView) v.findViewById(R.id.title);
        txtView.setText(R.string.app_name);
        getSupportActionBar().setCustomView(v);
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageView iv_icon = (ImageView) findViewById(R.id.iv_icon);
        TextView tv_message = (TextView) findViewById(R.id.tv_message);
        if (mIsSuccess) {
            iv_icon.setImageResource(R.drawable.ic_success);
            tv_message.setText(R.string.pagamentoconcluido);
        } else {
            iv_icon.setImageResource(R.drawable.ic_fail);
            // The message is appended with no separator; a null MESSAGE appends the text "null".
            tv_message.setText(getString(R.string.falhapagamento) + mMessage);
        }
    }
}
