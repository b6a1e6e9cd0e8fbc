package br.org.galnonix.ici.icilibrary.ui.fragment.watcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Máscara dd/MM/yyyy: mantém só os dígitos que cabem na máscara ('#') e põe os separadores entre
 * eles. HoraMask usa a mesma regra com outra máscara.
 */
public class DataMask implements TextWatcher {

    private final EditText editText;
    private final String mascara;
    private boolean atualizando = false;

    public DataMask(EditText editText) {
        this(editText, "##/##/####");
    }

    protected DataMask(EditText editText, String mascara) {
        this.editText = editText;
        this.mascara = mascara;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Set while setText runs, since setText calls this watcher again.
        if (atualizando) {
            return;
        }
        // Non-digits are dropped, so typed or pasted separators are rebuilt from the mask: "12a03"
        // gives "12/03".
        String digitos = s.toString().replaceAll("[^0-9]", "");
        StringBuilder sb = new StringBuilder();
        int d = 0;
        // Um separador só entra antes de um dígito, assim apagar "12/" deixa "12".
        for (int i = 0; i < mascara.length() && d < digitos.length(); i++) {
            sb.append(mascara.charAt(i) == '#' ? digitos.charAt(d++) : mascara.charAt(i));
        }
        // Rewrites only when the text differs, which also ends the second pass.
        if (!sb.toString().equals(s.toString())) {
            atualizando = true;
            editText.setText(sb);
            // The cursor always goes to the end, even after an edit in the middle.
            editText.setSelection(sb.length());
            atualizando = false;
        }
    }
}
