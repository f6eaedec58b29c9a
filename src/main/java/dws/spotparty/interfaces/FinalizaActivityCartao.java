/*
 * Finishes a ticket purchase for the event held in Referencias, paying by card, by billet or for
 * free, as the intent's "pagamento" extra says. onCreate reads that mode and any card data into
 * static fields through configuraPagSeg, starts the PSCheckout transparent checkout, works out the
 * current batch price and, in card mode, loads installment options into a spinner whose choice
 * sets PARCELA. The confirm button then sends a card payment, requests a billet or skips payment.
 * Card results and the free case end in callResultCartao, billets in callResultBoleto. Both record
 * the ticket in Firebase, put the result in Referencias and show DialogoCompraFinalizada.
 */
package dws.spotparty.interfaces;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.obnelia.pslibs.checkout_in_app.PSCheckout;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSBilletListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSCheckoutListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSInstallmentsListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.InstallmentVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSBilletRequest;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSCheckoutResponse;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSInstallmentsResponse;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSTransparentDefaultRequest;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PaymentResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.util.PSCheckoutConfig;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import dws.spotparty.R;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.assistentes.VerificaData;
import dws.spotparty.dialogos.DialogoCompraFinalizada;
import dws.spotparty.objetos.Compra;
import dws.spotparty.objetos.Evento;
import dws.spotparty.objetos.Usuario;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FinalizaActivityCartao extends AppCompatActivity implements PSCheckoutListener {

    /**
     * Card details come from the intent extras and are static, so their values outlive this
     * instance. configuraPagSeg overwrites them only in card mode, where each defaults to an empty
     * string when its extra is missing.
     */
    public static String NUMERO_CARTAO, EXPIRA_CARTAO_ANO, EXPIRA_CARTAO_MES;
    /**
     * RG is never assigned in this class; it is copied into each ticket record as the "rg" field.
     */
    public static String NOME_CARTAO, CODIGO_CARTAO, RG;

    /**
     * PARCELA is the installment picked in the spinner and sent with the card payment. PARCELAS
     * holds the options in spinner order, so a spinner position indexes it directly. PRECO is the
     * batch price string as displayed; each payment call turns a comma decimal into a dot.
     */
    private static InstallmentVO PARCELA;
    private static ArrayList<InstallmentVO> PARCELAS = new ArrayList<>();
    private static String PRECO;

    private PSCheckoutConfig psCheckoutConfig = new PSCheckoutConfig();
    private ProgressDialog progress;

    private Evento evento;
    private Usuario usuario;

    private Spinner dropdown;

    private PSCheckoutListener psCheckoutListener;
    private PSBilletListener psBilletListener;

    /**
     * Payment mode from the "pagamento" extra: "dialogo_cartao_credito" (the default), "boleto" or
     * "gratuito"; the confirm switch ignores any other value. pagando turns true on the first
     * confirm press and stays true.
     */
    private String PAGAMENTO;
    private boolean pagando;

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finaliza);

        // Event and buyer must already be in Referencias before this activity starts, since both
        // are dereferenced below without a null check.
        evento = Referencias.item_evento;
        usuario = Referencias.usuarioCompra;

        // A non-cancelable dialog shown while a card payment runs and closed by
        // psCheckoutListener's result callbacks.
        progress = new ProgressDialog(this);
        progress.setMessage("Processando compra, aguarde...");
        progress.setIndeterminate(true);
        progress.setCancelable(false);

        // configuraPagSeg must run first: it sets PAGAMENTO, which is read further down, and the
        // seller settings that initTransparent receives.
        configuraPagSeg();
        PSCheckout.initTransparent(this, psCheckoutConfig);

        barra();

        TextView tvTotal = findViewById(R.id.tv_total);
        TextView tvNome = findViewById(R.id.tv_name);
        TextView tvNomeEvento = findViewById(R.id.nome_evento);
        TextView tvDataEvento = findViewById(R.id.data_evento);
        TextView tvNumeroCartao = findViewById(R.id.tv_card_number);
        TextView tvValidade = findViewById(R.id.tv_card_validity);
        LinearLayout layout = findViewById(R.id.linearPar);
        dropdown = findViewById(R.id.spinner);

        // getDataLote and getPreco are parallel '*'-separated lists; a null or failing value
        // becomes an empty array.
        String[] dateLote;
        try {
            dateLote = evento.getDataLote().split("\\*");
        } catch (Exception e) {
            dateLote = new String[0];
        }

        // Price index: the first batch whose date passes, the one EventoActivity shows. With no
        // such batch, or no price, the price is "0" and the total stays empty, as EventoActivity
        // shows no price then.
        int i = 0;
        for (String aDateLote : dateLote) {
            if (VerificaData.verificaData(aDateLote)) break;
            i++;
        }

        String[] precoSeparado;
        String preco;
        try {
            precoSeparado = evento.getPreco().split("\\*");
        } catch (Exception e) {
            precoSeparado = new String[0];
        }
        // E.g. dates "d1*d2" and prices "20,00*30,00": if only d2 passes, i is 1 and the price is
        // "30,00".
        preco = i < precoSeparado.length ? precoSeparado[i] : "0";
        // Only the exact strings "0" and "0,00" count as free here.
        if ((!preco.equals("0")) && (!preco.equals("0,00"))) tvTotal.setText(preco);
        PRECO = preco;

        // Billet and free purchases hide the card and installment section and fetch no
        // installments.
        if (PAGAMENTO.equals("gratuito") || PAGAMENTO.equals("boleto")) {
            layout.setVisibility(View.GONE);
        } else {
            configuraParcelas(PRECO);
            tvNome.setText(NOME_CARTAO);
            tvNumeroCartao.setText(formatCardNumber(NUMERO_CARTAO));
            tvValidade.setText(EXPIRA_CARTAO_MES + "/" + EXPIRA_CARTAO_ANO);
        }
        tvNomeEvento.setText(evento.getNome());
        tvDataEvento.setText(evento.getData());

        // Position i indexes PARCELAS, which configuraParcelas fills in the same order as the
        // adapter rows. The total shown switches from the batch price to the chosen installment's
        // total amount.
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                PARCELA = PARCELAS.get(i);
                tvTotal.setText(String.valueOf(PARCELA.getTotalAmount()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Both outcomes go to callResultCartao with the response's own success flag. A failure
        // response therefore writes nothing to the database but still opens the result dialog.
        psCheckoutListener = new PSCheckoutListener() {

            @Override
            public void onSuccess(PSCheckoutResponse psCheckoutResponse) {
                callResultCartao(psCheckoutResponse.isSuccess(), psCheckoutResponse.getMessage(), psCheckoutResponse.getCode());
                progress.cancel();
            }

            @Override
            public void onFailure(PSCheckoutResponse psCheckoutResponse) {
                callResultCartao(psCheckoutResponse.isSuccess(), psCheckoutResponse.getMessage(), psCheckoutResponse.getCode());
                progress.cancel();
            }

            @Override
            public void onProcessing() {
                progress.show();
            }
        };

        // Only a successful billet reaches callResultBoleto and the result dialog; a failure is
        // shown as a toast and the user stays on this screen.
        psBilletListener = new PSBilletListener() {
            @Override
            public void onSuccess(PaymentResponseVO billetSuccess) {
                callResultBoleto((billetSuccess.getBookletNumber()), billetSuccess.getPaymentLink());
            }

            @Override
            public void onFailure(Exception exception) {
                Toast.makeText(FinalizaActivityCartao.this, exception.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProcessing() {

            }
        };

        Button confirmar = findViewById(R.id.bt_confirm);
        confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Card and billet both charge PRECO, the batch price, not the chosen installment's
                // total.
                pagando = true;
                switch (PAGAMENTO) {
                    case "dialogo_cartao_credito":
                        pagamentoTransparenteCartaoCredito(PRECO);
                        break;
                    case "boleto":
                        pagamentoTeansparenteBoleto(PRECO);
                        break;
                    case "gratuito":
                        pagamentoGratuito();
                        break;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Before confirm the answer is to initTransparent's request; after it, to the payment's.
        if (pagando) PSCheckout.onRequestPermissionsResultTransparent(this, requestCode, permissions, grantResults);
        else PSCheckout.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

    }

    /**
     * Builds the card request from the buyer's profile and the static card fields. The CPF loses
     * its dots and dash, e.g. "123.456.789-00" becomes "12345678900". The phone is split at index
     * 3: "(11)98765-4321" gives area code "11" from "(11" and number "987654321" from
     * ")98765-4321", so the area code is expected in parentheses at the start. A price of "15,00"
     * is sent as "15.00".
     */
    private void pagamentoTransparenteCartaoCredito(String preco) {

        PSTransparentDefaultRequest psTransparentDefaultRequest = new PSTransparentDefaultRequest();
        psTransparentDefaultRequest.setDocumentNumber(usuario.getCpf().replace(".", "").replace("-", ""))
                .setName(usuario.getFirstName())
                .setEmail(usuario.getUserEmail())
                .setAreaCode(usuario.getTelefone().substring(0, 3).replace("(", "").replace(")", "").replace("-", ""))
                .setPhoneNumber(usuario.getTelefone().substring(3).replace("(", "").replace(")", "").replace("-", ""))
                .setStreet(usuario.getEndereco())
                .setAddressComplement(usuario.getComplemento())
                .setAddressNumber(usuario.getNumero())
                .setDistrict(usuario.getBairro())
                .setCity(usuario.getCidade())
                .setState(usuario.getEstado())
                .setCountry(usuario.getPais())
                .setPostalCode(usuario.getCep().replace("-", ""))
                .setTotalValue(preco.replace(",", "."))
                .setAmount(preco.replace(",", "."))
                .setDescriptionPayment(evento.getNome())
                .setQuantity(1)
                .setCreditCard(NUMERO_CARTAO.replace(" ", ""))
                .setCreditCardName(NOME_CARTAO)
                .setCvv(CODIGO_CARTAO)
                .setExpMonth(EXPIRA_CARTAO_MES)
                .setExpYear(EXPIRA_CARTAO_ANO)
                .setBirthDate(usuario.getDataNasc())
                .setInstallments(PARCELA);

        // progress.show is also called by onProcessing; the dialog stays up until a result
        // callback cancels it.
        PSCheckout.payTransparentDefault(psTransparentDefaultRequest, psCheckoutListener, this);
        progress.show();

    }

    /**
     * Uses the same buyer fields as the card request, but the amounts are parsed to double
     * ("15,00" becomes 15.0), the postal code is sent as stored and the area code keeps any dash.
     * A price that is not a number makes parseDouble throw NumberFormatException. No progress
     * dialog is shown for billets.
     */
    private void pagamentoTeansparenteBoleto(String preco) {
        PSBilletRequest psBilletRequest = new PSBilletRequest();

        psBilletRequest.setDocumentNumber(usuario.getCpf().replace(".", "").replace("-", ""))
                .setName(usuario.getFirstName())
                .setEmail(usuario.getUserEmail())
                .setAreaCode(usuario.getTelefone().substring(0, 3).replace("(", "").replace(")", ""))
                .setPhoneNumber(usuario.getTelefone().substring(3).replace("(", "").replace(")", "").replace("-", ""))
                .setStreet(usuario.getEndereco())
                .setAddressComplement(usuario.getComplemento())
                .setAddressNumber(usuario.getNumero())
                .setDistrict(usuario.getBairro())
                .setCity(usuario.getCidade())
                .setState(usuario.getEstado())
                .setCountry(usuario.getPais())
                .setPostalCode(usuario.getCep())
                .setTotalValue(Double.parseDouble(preco.replace(",", ".")))
                .setAmount(Double.parseDouble(preco.replace(",", ".")))
                .setDescriptionPayment(Referencias.item_evento.getNome())
                .setQuantity(1);

        PSCheckout.generateBooklet(psBilletRequest, psBilletListener, this);
    }

    /**
     * A free reservation skips the payment library: the current epoch time in seconds becomes the
     * purchase id and token that callResultCartao receives as a success.
     */
    private void pagamentoGratuito() {
        Long tempo = System.currentTimeMillis() / 1000;
        callResultCartao(true, "Reserva realizada com sucesso.", String.valueOf(tempo));
    }

    /**
     * The activity's own listener callbacks do nothing; payments are given the psCheckoutListener
     * field instead.
     */
    @Override
    public void onSuccess(PSCheckoutResponse psCheckoutResponse) {
    }

    @Override
    public void onFailure(PSCheckoutResponse psCheckoutResponse) {
    }

    @Override
    public void onProcessing() {
    }

    /**
     * getExtras returns null when the intent carries no extras, and the next line would then
     * throw, so the caller must send at least one extra. The seller email and token come from
     * Referencias.
     */
    private void configuraPagSeg() {

        Bundle bundle = getIntent().getExtras();
        PAGAMENTO = bundle.getString("pagamento", "dialogo_cartao_credito");
        if (PAGAMENTO.equals("dialogo_cartao_credito")) {
            CODIGO_CARTAO = bundle.getString("card_cvv", "");
            NOME_CARTAO = bundle.getString("card_holder_name", "");
            EXPIRA_CARTAO_ANO = bundle.getString("card_expiry", "");
            EXPIRA_CARTAO_MES = bundle.getString("mes", "");
            NUMERO_CARTAO = bundle.getString("card_number", "");
        }

        psCheckoutConfig.setSellerEmail(Referencias.pagMail);
        psCheckoutConfig.setSellerToken(Referencias.pagToken);

        psCheckoutConfig.setContainer(R.id.container);

    }

    /**
     * Asks the library for installment options, using the card number with spaces removed and the
     * price with a dot decimal. The answer arrives in the listener, which rebuilds PARCELAS and
     * the spinner. Each row reads quantity, "x", then amount, e.g. quantity 3 with amount 10.5 is
     * listed as "3x10.5".
     */
    private void configuraParcelas(String preco) {
        PSInstallmentsListener installmentsListener = new PSInstallmentsListener() {
            @Override
            public void onSuccess(PSInstallmentsResponse psInstallmentsResponse) {
                int indice;
                String valor;
                ArrayList<String> arrayList = new ArrayList<>();
                // Keep PARCELAS aligned with the spinner positions
                PARCELAS.clear();
                for (indice = 0; indice < psInstallmentsResponse.getInstallments().size(); indice++) {
                    InstallmentVO parcela = psInstallmentsResponse.getInstallments().get(indice);
                    valor = parcela.getQuantity() + "x" + parcela.getAmount();
                    arrayList.add(valor);
                    PARCELAS.add(parcela);
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(FinalizaActivityCartao.this, android.R.layout.simple_spinner_dropdown_item, arrayList);
                // A new adapter makes the spinner select its first row, which fires onItemSelected
                // and sets PARCELA; until then PARCELA keeps whatever static value it had.
                dropdown.setAdapter(adapter);
            }

            @Override
            public void onFailure(String s) {
                Toast.makeText(FinalizaActivityCartao.this, s, Toast.LENGTH_LONG).show();
            }
        };

        PSCheckout.getInstallments(NUMERO_CARTAO.replace(" ", ""), preco.replace(",", "."), installmentsListener);
    }

    /**
     * Replaces the action bar title with the titulo_cursivo view reading "<app name> Checkout".
     * getSupportActionBar is not null-checked, so the theme must provide an action bar.
     */
    private void barra() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.titulo_cursivo, null);

        TextView mTitleTextView = mCustomView.findViewById(R.id.title);
        mTitleTextView.setText(String.format("%s Checkout", this.getResources().getString(R.string.app_name)));

        getSupportActionBar().setCustomView(mCustomView);
    }

    /**
     * On success this writes three records for the current Firebase user. The ticket goes under
     * ingressos/<uid>/<event code> with pago "1", and setValue replaces any earlier ticket for
     * that event. A Compra is pushed under tempo/<uid> with pago "2" and the batch price, and a
     * guest entry is pushed under convidados/<event code>. Any exception is printed and swallowed,
     * so the dialog still opens with the given message and flag.
     */
    private void callResultCartao(boolean sucesso, String mensagem, String idCompra) {

        if (sucesso) {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference data = database.getReferenceFromUrl("https://ticket-db.example/");
            try {
                Long tempo = System.currentTimeMillis() / 1000;

                Map<String, Object> map = new HashMap<>();
                Map<String, Object> mapC = new HashMap<>();
                Compra compra = new Compra();
                compra.setCodigoEvento(evento.getCodigo());
                compra.setCodigoUser(usuario.getUid());
                compra.setDocumentoUser(usuario.getCpf());
                compra.setNomeUser(usuario.getFirstName());
                compra.setTempoCompra(tempo.toString());
                compra.setNid("");
                compra.setValor(PRECO);
                compra.setPago("2");

                map.put("idCmp", evento.getCodigo());
                map.put("idCompra", idCompra);
                map.put("tempo", tempo);
                map.put("token", idCompra);
                map.put("nome", evento.getNomeuser());
                map.put("rg", RG);
                map.put("pago", "1");
                // With no signed-in user getCurrentUser returns null, and the exception thrown
                // here skips all three writes.
                data.child("ingressos").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(Referencias.item_evento.getCodigo()).setValue(map);
                data.child("tempo").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).push().setValue(compra.toMap());
                mapC.put("eid ", evento.getCodigo());
                mapC.put("uid", FirebaseAuth.getInstance().getCurrentUser().getUid());
                data.child("convidados").child(evento.getCodigo()).push().setValue(mapC);
            } catch (Exception e) {
                System.out.println("LOG.E " + e.getMessage());
            }

        }
        Referencias.mensagem = mensagem;
        Referencias.isSuccess = sucesso;
        DialogoCompraFinalizada.newInstance().show(getSupportFragmentManager(), "dialogo_cartao_credito");

    }

    /**
     * Records a pending billet purchase under the same three paths as callResultCartao. Here the
     * ticket has pago "0", and the Compra has pago "1", no valor, and the billet number as nid.
     * The billet number is also the idCompra and token. The payment link becomes the message and
     * the billet number is stored in Referencias before the dialog opens with tag "boleto".
     */
    private void callResultBoleto(String numBoleto, String link) {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference data = database.getReferenceFromUrl("https://ticket-db.example/");
        try {
            Long tempo = System.currentTimeMillis() / 1000;
            Map<String, Object> map = new HashMap<>();
            Map<String, Object> mapC = new HashMap<>();
            Compra compra = new Compra();
            compra.setCodigoEvento(evento.getCodigo());
            compra.setCodigoUser(usuario.getUid());
            compra.setDocumentoUser(usuario.getCpf());
            compra.setNomeUser(usuario.getFirstName());
            compra.setTempoCompra(tempo.toString());
            compra.setNid(numBoleto);
            compra.setPago("1");

            map.put("idCmp", evento.getCodigo());
            map.put("idCompra", numBoleto);
            map.put("tempo", tempo);
            map.put("token", numBoleto);
            map.put("nome", evento.getNomeuser());
            map.put("rg", RG);
            map.put("pago", "0");
            data.child("ingressos").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(evento.getCodigo()).setValue(map);
            data.child("tempo").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).push().setValue(compra.toMap());
            mapC.put("uid", FirebaseAuth.getInstance().getCurrentUser().getUid());
            data.child("convidados").child(evento.getCodigo()).push().setValue(mapC);
        } catch (Exception e) {
            System.out.println("LOG.E " + e.getMessage());
        }

        Referencias.mensagem = link;
        Referencias.numBoleto = numBoleto;
        DialogoCompraFinalizada.newInstance().show(getSupportFragmentManager(), "boleto");

    }

    // Card numbers starting with 3 use a shorter mask than the 16-digit ones
    private String formatCardNumber(String number) {
        // E.g. a 16-digit "1234567812345678" shows as "****  ****  ****  5678", while a number
        // starting with 3 keeps everything from index 10, which is the last five digits for 15
        // digits. The number is cut as received, so any spaces shift the visible part.
        if (number.startsWith("3")) {
            return "****  ******  " + number.substring(10);
        } else {
            return "****  ****  ****  " + number.substring(12);
        }
    }

}
