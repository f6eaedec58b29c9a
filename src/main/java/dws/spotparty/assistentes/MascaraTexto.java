package dws.spotparty.assistentes;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a field as the user types: each # takes the next digit, other mask characters are
 * inserted before it. Non-digits typed are dropped and the text stops at the mask's length.
 */
public class MascaraTexto {

    public static TextWatcher insert(final String mascara, final EditText campo) {
        return new TextWatcher() {
            private boolean atualizando;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (atualizando) {
                    return;
                }
                String digitos = s.toString().replaceAll("[^0-9]", "");
                StringBuilder texto = new StringBuilder();
                int i = 0;
                for (char m : mascara.toCharArray()) {
                    if (i == digitos.length()) {
                        break;
                    }
                    texto.append(m == '#' ? digitos.charAt(i++) : m);
                }
                atualizando = true;
                campo.setText(texto);
                campo.setSelection(texto.length());
                atualizando = false;
            }
        };
    }
}
