/*
 * Robolectric tests for two entries on the home screen. Tapping telefone opens a list with one row
 * per entry of the server's telefonesUteis. Tapping a row records an entry in the server's
 * informacoesWeb and asks "Deseja ligar?"; confirming starts an ACTION_CALL intent to that number.
 * Tapping iptu starts an ACTION_VIEW intent for a fixed page address.
 */
package br.org.galnonix.ici.curitiba156;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.org.galnonix.ici.curitiba156.ui.fragment.TelefonesFragment;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;
import stubs.Hospedeiro;

/** The home's useful phone numbers and the property-tax page. */
@RunWith(RobolectricTestRunner.class)
public class TelefonesTest {

    /**
     * The server behind the app; the tests read its dados and the informacoesWeb it records.
     */
    @Rule
    public final AppInstalado app = new AppInstalado();

    @Test
    public void tocarUmTelefoneRegistraPerguntaELiga() throws Exception {
        BaseActivity main = (BaseActivity) Hospedeiro.entrar(Hospedeiro.abrirLogin(), "sessao-maria");
        // The device's phone app, and the permission the person gave.
        IntentFilter chamadas = new IntentFilter(Intent.ACTION_CALL);
        // An installed dialer matching ACTION_CALL with the default category and the tel scheme,
        // plus a granted CALL_PHONE, give the call intent an app to go to.
        chamadas.addCategory(Intent.CATEGORY_DEFAULT);
        chamadas.addDataScheme("tel");
        Hospedeiro.instalarApp("com.android.dialer", chamadas);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);

        main.findViewById(R.id.telefone).performClick();
        // The lambda returns the list only once TelefonesFragment is current and the list has at
        // least one row, and null before then.
        LinearLayout itens = Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof TelefonesFragment
                && ((LinearLayout) main.findViewById(R.id.itens_telefones)).getChildCount() > 0
                ? (LinearLayout) main.findViewById(R.id.itens_telefones) : null);
        assertEquals(app.servidor.dados.getAsJsonArray("telefonesUteis").size(), itens.getChildCount());
        // Index 1 is the second server entry, SAMU with number 192.
        View samu = itens.getChildAt(1);
        assertEquals("SAMU", ((TextView) samu.findViewById(R.id.nome_telefone)).getText().toString());
        assertEquals("192", ((TextView) samu.findViewById(R.id.nrtelefone)).getText().toString());

        samu.performClick();
        Hospedeiro.esperarTarefas();
        // The last entry in informacoesWeb is the one this tap recorded.
        JsonObject registro = app.servidor.informacoesWeb.get(app.servidor.informacoesWeb.size() - 1);
        // The record carries the logged-in user's code, the subject code and the phone's name.
        assertEquals(1001, registro.get("usuario").getAsInt());
        assertEquals(5702, registro.get("codAssunto").getAsInt());
        assertEquals("SAMU", registro.get("descricao").getAsString());

        AlertDialog pergunta = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Deseja ligar?", ((TextView) pergunta.findViewById(android.R.id.message)).getText().toString());
        pergunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts the call, which is read as the next started activity.
        Intent ligacao = Hospedeiro.esperar(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_CALL, ligacao.getAction());
        assertEquals("tel:192", ligacao.getDataString());
    }

    @Test
    public void iptuAbreAPaginaNoNavegador() throws Exception {
        BaseActivity main = (BaseActivity) Hospedeiro.entrar(Hospedeiro.abrirLogin(), "sessao-maria");
        main.findViewById(R.id.iptu).performClick();
        // The intent is read right after the click, with no wait.
        Intent navegador = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navegador.getAction());
        assertEquals("https://www.city.example/servicos/iptu-2023/869", navegador.getDataString());
    }
}
