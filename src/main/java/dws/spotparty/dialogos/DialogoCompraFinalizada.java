package dws.spotparty.dialogos;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dws.spotparty.R;
import dws.spotparty.assistentes.Referencias;

/**
 * Shows the purchase result from Referencias in ConcluidoActivity's layout: with the tag "boleto"
 * the boleto number and its link, otherwise isSuccess and mensagem. Back closes the checkout.
 */
public class DialogoCompraFinalizada extends DialogFragment {

    public static DialogoCompraFinalizada newInstance() {
        return new DialogoCompraFinalizada();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialogo_res_compra, container, false);
        ImageView icone = view.findViewById(R.id.iv_icon);
        TextView texto = view.findViewById(R.id.tv_message);
        boolean boleto = "boleto".equals(getTag());
        icone.setImageResource(boleto || Referencias.isSuccess ? R.drawable.ic_success : R.drawable.ic_fail);
        if (boleto) {
            texto.setText(getString(R.string.tela_boleto_gerado, Referencias.numBoleto, Referencias.mensagem));
            Linkify.addLinks(texto, Linkify.WEB_URLS);
        } else {
            texto.setText(Referencias.isSuccess ? Referencias.mensagem : getString(R.string.falhapagamento) + Referencias.mensagem);
        }
        view.findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                getActivity().finish();
            }
        });
        return view;
    }
}
