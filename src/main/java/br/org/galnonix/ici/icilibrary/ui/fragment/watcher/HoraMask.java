package br.org.galnonix.ici.icilibrary.ui.fragment.watcher;

import android.widget.EditText;

/**
 * Máscara HH:mm: só os dígitos (até 4), com os dois pontos depois da hora.
 */
public class HoraMask extends DataMask {

    public HoraMask(EditText editText) {
        // "1230" gives "12:30"; a fifth digit is dropped.
        super(editText, "##:##");
    }
}
