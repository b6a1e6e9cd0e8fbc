/*
 * Drives the flows that open a new request: subject and service from the home screen, the form's
 * extra fields and photos, the child-violence tile and a donation built from item quantities. A
 * JUnit rule gives each test the server and, after it, trims the requests array back to its
 * earlier length. The helpers wait for RecyclerView rows by their text, fill fields by hint, pick
 * spinner items and dialog options. finalizar taps Finalizar, checks the fields every saved
 * request shares, and returns the last request in the array for the test's own checks.
 */
package br.org.galnonix.ici.curitiba156;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.org.galnonix.ici.curitiba156.ui.fragment.MainFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao.CadastroSolicitacaoFragment;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;
import stubs.Hospedeiro;

/** Opening a service request: subjects, services, the form with its extra fields and photos, donation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SolicitacaoTest {

    /**
     * The stand-in city API for a test that saves requests: afterwards, once the app's tasks end,
     * the server keeps only the requests it had before, and its street-light service.
     */
    static class ServidorRestaurado extends AppInstalado {
        /**
         * The live array, not a copy, so finalizar sees the request the server appends.
         */
        JsonArray solicitacoes;
        int salvasAntes;
        private JsonElement servicoPoste;

        /**
         * super.before runs first, then servidor.dados is read.
         */
        @Override
        protected void before() throws Exception {
            super.before();
            solicitacoes = servidor.dados.getAsJsonArray("solicitacoes");
            salvasAntes = solicitacoes.size();
            servicoPoste = servidor.dados.get("servicoPoste");
        }

        @Override
        protected void after() {
            super.after();
            // Saved requests are appended, so removing from the end back to the earlier length
            // drops them. Changes made in place to older requests are not undone here.
            while (solicitacoes.size() > salvasAntes) {
                solicitacoes.remove(solicitacoes.size() - 1);
            }
            // Puts servicoPoste back even when a test removed it.
            servidor.dados.add("servicoPoste", servicoPoste);
        }
    }

    @Rule
    public final ServidorRestaurado pedidos = new ServidorRestaurado();

    /** The row of the list that shows the text, once the list shows it. */
    static View linha(BaseActivity main, int lista, String texto) {
        // esperar retries until a row is found. It returns null while the list is missing or has
        // no such row yet.
        return Hospedeiro.esperar(() -> {
            RecyclerView r = main.findViewById(lista);
            if (r == null) {
                return null;
            }
            // Same phone-sized layout as elsewhere, so the list has child rows to read.
            r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            r.layout(0, 0, r.getMeasuredWidth(), r.getMeasuredHeight());
            for (int i = 0; i < r.getChildCount(); i++) {
                // A row matches when the texts Hospedeiro.textos collects from it include the
                // given text.
                if (Hospedeiro.textos(r.getChildAt(i)).contains(texto)) {
                    return r.getChildAt(i);
                }
            }
            return null;
        });
    }

    /** From the home screen's tile, the subject and the service, up to the form with its fields loaded. */
    static BaseActivity abrirFormulario(String assunto, String servico) throws Exception {
        BaseActivity main = (BaseActivity) Hospedeiro.entrar(Hospedeiro.abrirLogin(), "sessao-maria");
        main.findViewById(R.id.solicitacao).performClick();
        linha(main, R.id.recyclerView, assunto).performClick();
        selecionarServico(main, servico);
        return main;
    }

    static void selecionarServico(BaseActivity main, String servico) {
        // The service row is tapped first, then the selecionar button inside that row.
        View linha = linha(main, R.id.recyclerViewSubdivisao, servico);
        linha.performClick();
        linha.findViewById(R.id.selecionar).performClick();
        // Waits for the form, then for the tasks that load its fields.
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof CadastroSolicitacaoFragment);
        Hospedeiro.esperarTarefas();
    }

    private static void preencher(BaseActivity main, String campo, String texto) {
        // Only direct children of dadosImportantes are checked. A field is chosen by its hint, and
        // a hint that matches nothing leaves the form unchanged.
        ViewGroup campos = main.findViewById(R.id.dadosImportantes);
        for (int i = 0; i < campos.getChildCount(); i++) {
            if (campos.getChildAt(i) instanceof EditText && campo.equals(((EditText) campos.getChildAt(i)).getHint().toString())) {
                ((EditText) campos.getChildAt(i)).setText(texto);
            }
        }
    }

    private static void escolher(BaseActivity main, String item) {
        // Takes the first Spinner found; the forms used here have one.
        Spinner spinner = achar(main.findViewById(R.id.dadosImportantes), Spinner.class);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i).toString())) {
                // Picks the item whose toString equals the text; with no match the selection stays
                // as it was.
                spinner.setSelection(i);
            }
        }
    }

    /**
     * Depth-first: the view itself if it is of the type, else the first match among its children
     * in order, else null.
     */
    private static <T> T achar(View v, Class<T> tipo) {
        if (tipo.isInstance(v)) {
            return tipo.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = achar(((ViewGroup) v).getChildAt(i), tipo);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Picks an option of the list dialog that shows. */
    private static void opcao(int i) {
        // Waits for the latest dialog, then clicks item i with a fresh view from the adapter.
        ListView lista = ((AlertDialog) Hospedeiro.esperar(ShadowDialog::getLatestDialog)).getListView();
        lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
    }

    /** Finalizar, and the request the server saved once the app is back home. */
    private JsonObject finalizar(BaseActivity main) {
        main.findViewById(R.id.finalizar).performClick();
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof MainFragment);
        Hospedeiro.esperarTarefas();
        // Because the rule trims the array after each test, its last element is the request this
        // test saved.
        JsonObject salva = pedidos.solicitacoes.get(pedidos.solicitacoes.size() - 1).getAsJsonObject();
        long protocolo = salva.get("ProtocoloSolicitacao").getAsLong();
        assertEquals("Pedido registrado com sucesso. Protocolo " + protocolo, ShadowToast.getTextOfLatestToast());
        // Every request saved here belongs to user 1001, starts at Situacao 1, and has the street
        // "XV de Novembro".
        assertEquals(1001, salva.getAsJsonObject("Usuario").get("Codigo").getAsInt());
        assertEquals(1, salva.get("Situacao").getAsInt());
        assertEquals("XV de Novembro", salva.getAsJsonObject("Endereco").get("Logradouro").getAsString());
        return salva;
    }

    /**
     * Joins the answers in the server's order as "name=value;", e.g. "SOFÁ=2;MESA=1;".
     */
    private static String respostas(JsonObject salva) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement r : salva.getAsJsonArray("RespostaDadoImportante")) {
            sb.append(r.getAsJsonObject().get("DadoImportante").getAsString()).append('=')
                    .append(r.getAsJsonObject().get("Descricao").getAsString()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void pedidoComCamposEDuasFotosFicaNoServidor() throws Exception {
        BaseActivity main = abrirFormulario("Semáforo", "Semáforo com defeito");
        preencher(main, "Cruzamento", "Rua XV com Rua Barão");
        // Typed without separators; the saved answers read "05/03/2024" and "18:30".
        preencher(main, "Data da ocorrência", "05032024");
        preencher(main, "Hora da ocorrência", "1830");
        escolher(main, "Piscando amarelo");
        // The camera is installed before the photo button is tapped. Option 0 then gives a red
        // 1600x1200 photo and option 1 a blue 400x300 gallery image.
        Hospedeiro.instalarCamera();
        main.findViewById(R.id.addFoto).performClick();
        opcao(0);
        Hospedeiro.fotografar(main, Color.RED, 1600, 1200);
        Hospedeiro.esperarTarefas();
        // nextFoto moves on to the second photo slot before the next add.
        main.findViewById(R.id.nextFoto).performClick();
        main.findViewById(R.id.addFoto).performClick();
        opcao(1);
        Hospedeiro.escolherNaGaleria(main, Color.BLUE, 400, 300);
        Hospedeiro.esperarTarefas();

        JsonObject salva = finalizar(main);
        long protocolo = salva.get("ProtocoloSolicitacao").getAsLong();
        assertEquals(5688, salva.getAsJsonObject("Assunto").get("CodigoServico").getAsInt());
        assertEquals("Cruzamento=Rua XV com Rua Barão;Data da ocorrência=05/03/2024;Hora da ocorrência=18:30;Defeito=Piscando amarelo;",
                respostas(salva));
        // The second photo's address is the server's URL, "imagem/", the protocol and the slot
        // number.
        assertEquals(pedidos.servidor.url() + "imagem/" + protocolo + "/2", salva.get("Imagem2").getAsString());
        // The camera's photo was resized by half, the gallery's only copied.
        Bitmap camera = BitmapFactory.decodeByteArray(pedidos.servidor.fotos.get(protocolo)[0], 0, pedidos.servidor.fotos.get(protocolo)[0].length);
        Bitmap galeria = BitmapFactory.decodeByteArray(pedidos.servidor.fotos.get(protocolo)[1], 0, pedidos.servidor.fotos.get(protocolo)[1].length);
        assertEquals(800, camera.getWidth());
        assertTrue(Color.red(camera.getPixel(10, 10)) > 200 && Color.blue(camera.getPixel(10, 10)) < 50);
        assertEquals(400, galeria.getWidth());
        assertTrue(Color.blue(galeria.getPixel(10, 10)) > 200 && Color.red(galeria.getPixel(10, 10)) < 50);
        // The home tile counts it with Maria's other open requests.
        long abertas = pedidos.solicitacoes.asList().stream().map(JsonElement::getAsJsonObject)
                .filter(o -> o.getAsJsonObject("Usuario").get("Codigo").getAsInt() == 1001 && o.get("Situacao").getAsInt() != 4).count();
        assertEquals(abertas + "", ((TextView) main.findViewById(R.id.solicitacao_aberta)).getText().toString());
    }

    @Test
    public void campoObrigatorioVazioNaoEnviaNada() throws Exception {
        // A server that offers no street-light service: the form opens all the same.
        pedidos.servidor.dados.remove("servicoPoste");
        BaseActivity main = abrirFormulario("Árvore", "Poda de árvore");
        int chamadas = pedidos.servidor.atendidas.size();
        main.findViewById(R.id.finalizar).performClick();
        // Waits for this exact toast, the one naming the empty required field.
        Hospedeiro.esperar(() -> "Campo obrigatório: Quantidade de árvores".equals(ShadowToast.getTextOfLatestToast()));
        Hospedeiro.esperarTarefas();
        assertTrue(main.getFragmentAtual() instanceof CadastroSolicitacaoFragment);
        // No call was answered after the tap, and the form is still on top.
        assertEquals(chamadas, pedidos.servidor.atendidas.size());
    }

    @Test
    public void violenciaContraCriancaAbreOsServicosDoAssunto441() throws Exception {
        BaseActivity main = (BaseActivity) Hospedeiro.entrar(Hospedeiro.abrirLogin(), "sessao-maria");
        // This tile skips the subject list and goes straight to the services of subject 441.
        main.findViewById(R.id.violencia).performClick();
        selecionarServico(main, "Negligência ou abandono");
        // Ticking cbSigilo makes the saved request Sigiloso.
        main.findViewById(R.id.cbSigilo).performClick();

        JsonObject salva = finalizar(main);
        assertEquals(441, salva.getAsJsonObject("Assunto").get("CodigoAssunto").getAsInt());
        assertEquals(5712, salva.getAsJsonObject("Assunto").get("CodigoServico").getAsInt());
        assertTrue(salva.get("Sigiloso").getAsBoolean());
    }

    /** Maria's donation screen, with the Móveis category chosen and its search open. */
    private static BaseActivity buscaDeDoacaoEmMoveis() throws Exception {
        BaseActivity main = (BaseActivity) Hospedeiro.entrar(Hospedeiro.abrirLogin(), "sessao-maria");
        main.findViewById(R.id.solicitacao).performClick();
        linha(main, R.id.recyclerView, "Doação").performClick();
        // Waiting for the "Vestuário" row without tapping it makes sure the categories have loaded
        // before the selector is opened.
        linha(main, R.id.categorias, "Vestuário");
        main.findViewById(R.id.btnSelecioneDoacao).performClick();
        linha(main, R.id.categorias, "Móveis").performClick();
        main.findViewById(R.id.menu_buscar).performClick();
        return main;
    }

    @Test
    public void doacaoEnviaAsQuantidadesComoRespostas() throws Exception {
        BaseActivity main = buscaDeDoacaoEmMoveis();
        EditText busca = main.findViewById(R.id.menu_busca);
        // Only setText is used, with no keyboard action, so the donation search runs as the text
        // changes.
        busca.setText("sofa");
        View sofa = linha(main, R.id.subcategorias, "SOFÁ");
        // Two taps on the row's plus button give the quantity 2 saved for SOFÁ.
        sofa.findViewById(R.id.mais_um).performClick();
        sofa.findViewById(R.id.mais_um).performClick();
        // A new search looks through the whole category, not through the last result.
        busca.setText("mesa");
        // One result for "mesa" right after "sofa" shows the search covers the whole category.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.subcategorias)).getAdapter().getItemCount());
        linha(main, R.id.subcategorias, "MESA").findViewById(R.id.mais_um).performClick();
        // proximo carries the chosen quantities into the request form.
        main.findViewById(R.id.proximo).performClick();
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof CadastroSolicitacaoFragment);

        JsonObject salva = finalizar(main);
        assertEquals(3595, salva.getAsJsonObject("Assunto").get("CodigoServico").getAsInt());
        // Each item with a quantity becomes an answer, in the order chosen.
        assertEquals("SOFÁ=2;MESA=1;", respostas(salva));
    }

    /** The phone turns during a donation search: the screen comes back with the term and what it found. */
    @Test
    public void doacaoMantemABuscaAoRecriarATela() throws Exception {
        BaseActivity main = buscaDeDoacaoEmMoveis();
        ((EditText) main.findViewById(R.id.menu_busca)).setText("sofa");
        BaseActivity nova = (BaseActivity) Hospedeiro.recriar(main);
        assertEquals("sofa", ((EditText) nova.findViewById(R.id.menu_busca)).getText().toString());
        // Waits for the SOFÁ row in the new activity; the count below then shows it is the only
        // result.
        linha(nova, R.id.subcategorias, "SOFÁ");
        assertEquals(1, ((RecyclerView) nova.findViewById(R.id.subcategorias)).getAdapter().getItemCount());
    }
}
