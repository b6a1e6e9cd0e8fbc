package br.org.galnonix.ici.icilibrary.ui.fragment.watcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Máscara HH:mm: mantém só os dígitos (até 4) e põe os dois pontos depois da hora.
 */
public class HoraMask implements TextWatcher {

    private final EditText editText;
    private boolean atualizando = false;

    public HoraMask(EditText editText) {
        this.editText = editText;
    }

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
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digitos.length() && i < 4; i++) {
            // Os dois pontos só entram antes de um dígito, assim apagar "12:" deixa "12".
            if (i == 2) {
                sb.append(':');
            }
            sb.append(digitos.charAt(i));
        }
        if (!sb.toString().equals(s.toString())) {
            atualizando = true;
            editText.setText(sb);
            editText.setSelection(sb.length());
            atualizando = false;
        }
    }
}
