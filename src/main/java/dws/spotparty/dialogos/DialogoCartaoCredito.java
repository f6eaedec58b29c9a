package dws.spotparty.dialogos;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import dws.spotparty.R;
import dws.spotparty.interfaces.FinalizaActivityCartao;

/**
 * Takes the card's holder, number, expiry month and year and CVV, then opens FinalizaActivityCartao.
 */
public class DialogoCartaoCredito extends DialogFragment {

    public static DialogoCartaoCredito newInstance() {
        return new DialogoCartaoCredito();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialogo_cartao_credito, container, false);
        view.findViewById(R.id.pagarCartao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (texto(view, R.id.numeroCartao).length() < 12) {
                    Snackbar.make(v, R.string.informa_es_inv_lidas, Snackbar.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(getContext(), FinalizaActivityCartao.class);
                intent.putExtra("card_holder_name", texto(view, R.id.titularCartao));
                intent.putExtra("card_number", texto(view, R.id.numeroCartao));
                intent.putExtra("mes", texto(view, R.id.mesCartao));
                intent.putExtra("card_expiry", texto(view, R.id.anoCartao));
                intent.putExtra("card_cvv", texto(view, R.id.cvvCartao));
                startActivity(intent);
                dismiss();
            }
        });
        return view;
    }

    private static String texto(View view, int id) {
        return ((EditText) view.findViewById(id)).getText().toString();
    }
}
