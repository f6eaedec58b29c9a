package dws.spotparty.assistentes;

import android.widget.EditText;

import br.com.obnelia.pslibs.ui.utils.InputMask;

/**
 * Formats a field as the user types, with the checkout library's InputMask: each # takes the next
 * digit, and the mask's other characters are inserted as the text grows.
 */
public class MascaraTexto {

    public static InputMask insert(final String mascara, final EditText campo) {
        return new InputMask(mascara, campo);
    }
}
