/*
 * Shows the success screen for a finished registration with the email from the arguments, and
 * closes the registration when the finish button is pressed. The CARD_OK argument, false when
 * missing, picks between closing right away and first showing a notice that cannot be cancelled,
 * whose OK button closes it.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.obnelia.pslibs.checkout_in_app.R;

public class SuccessRegisterFragment extends BaseFragment {

    // Constante
    public static final String TAG = "SuccessRegisterFragment";

    // Privates
    private TextView tvEmail;
    private Button mFinishButton;
    private boolean cardOK;

    @Override
    public void initComponents() {
        super.initComponents();
        tvEmail = (TextView) rootView.findViewById(R.id.register_success_details_text);
        mFinishButton = (Button) rootView.findViewById(R.id.finish_button);
        // Reads the arguments set by whoever created the fragment; a missing CARD_OK counts as
        // false and leads to the notice path.
        this.cardOK = getArguments().getBoolean("CARD_OK", false);
        mFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cardOK){
                    // Each close asks getPresenter for the register presenter at click time rather
                    // than keeping one.
                    getPresenter().registerPresenter().closeRegister();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    builder.setMessage(R.string.success_account_no_card_register);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getPresenter().registerPresenter().closeRegister();
                            dialog.dismiss();
                        }
                    });
                    // Not cancelable, so the notice can only end through OK, which always closes
                    // the registration.
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.register_success_screen, container, false);
        // Runs before tvEmail is used below, since initComponents is where it is found.
        initComponents();

        String email = getArguments().getString("EMAIL");
        String contents = getResources().getString(R.string.register_screen_success_details).replace("{0}", email);
        tvEmail.setText(contents);

        return rootView;
    }
}
