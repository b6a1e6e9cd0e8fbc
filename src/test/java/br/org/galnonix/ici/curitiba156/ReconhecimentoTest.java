/*
 * Robolectric tests for starting a request from a photo. Each test logs in, opens the subject grid
 * and its image_recon dialog, and supplies a solid-colour image from the camera or the gallery. A
 * red photo lists three candidates with their percentages. Choosing a service then saves a request
 * carrying that photo to the server held by the rule. A purple image goes straight to the donation
 * form, and a greyish one shows a toast and stays on the grid. Helpers open the dialog, pick its
 * option, wait for the candidate screen and select a service.
 */
package br.org.galnonix.ici.curitiba156;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.org.galnonix.ici.curitiba156.ui.fragment.MainFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao.CadastroDoacaoFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao.CadastroSolicitacaoFiltroFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao.CadastroSolicitacaoFiltroImagemFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao.CadastroSolicitacaoFragment;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;
import stubs.Hospedeiro;

/** Starting a request from a photo: the on-device recognition, its candidates, the service's form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReconhecimentoTest {

    /**
     * Server for each test, from SolicitacaoTest's rule: tests edit its servidor.dados and read
     * solicitacoes, fotos and salvasAntes, the count of requests recorded before the test.
     */
    @Rule
    public final SolicitacaoTest.ServidorRestaurado pedidos = new SolicitacaoTest.ServidorRestaurado();

    /** The subject grid, loaded, with the camera-or-gallery dialog of its image_recon button open. */
    private BaseActivity abrirReconhecimento() throws Exception {
        // Cast because getFragmentAtual, which BaseActivity has, is what the tests check screens
        // with.
        BaseActivity main = (BaseActivity) Hospedeiro.entrar(Hospedeiro.abrirLogin(), "sessao-maria");
        main.findViewById(R.id.solicitacao).performClick();
        // The returned row is unused; the call is only here so the grid has its Semáforo row
        // before image_recon is clicked.
        SolicitacaoTest.linha(main, R.id.recyclerView, "Semáforo");
        main.findViewById(R.id.image_recon).performClick();
        return main;
    }

    /** Picks camera (0) or gallery (1) in the image dialog that shows, over any task's dialog. */
    private static void opcao(int i) {
        // Of the showing AlertDialogs that have a list, reduce keeps the last in getShownDialogs
        // order. That picks the image dialog even over another dialog; null is returned while none
        // shows.
        ListView lista = Hospedeiro.esperar(() -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d instanceof AlertDialog && ((AlertDialog) d).getListView() != null)
                .map(d -> ((AlertDialog) d).getListView()).reduce((a, b) -> b).orElse(null));
        // The adapter builds the row view for position i, and the click passes i as both position
        // and id.
        lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
    }

    /** Selects a service in the open candidate's list of services, shown or below the screen's edge. */
    private static void selecionar(BaseActivity main, String servico) {
        // The parent of the row found for "Semáforo com defeito" is the services RecyclerView.
        // Only its attached children are scanned, and every row whose nome matches exactly has its
        // selecionar clicked.
        RecyclerView servicos = (RecyclerView) SolicitacaoTest.linha(main, R.id.servicos, "Semáforo com defeito").getParent();
        for (int i = 0; i < servicos.getChildCount(); i++) {
            if (servico.equals(((TextView) servicos.getChildAt(i).findViewById(R.id.nome)).getText().toString())) {
                servicos.getChildAt(i).findViewById(R.id.selecionar).performClick();
            }
        }
    }

    /**
     * Percentages use a comma decimal separator, which the assertions match, e.g. "59,".
     */
    private static String percentual(View linha) {
        return ((TextView) linha.findViewById(R.id.percentual)).getText().toString();
    }

    private static CadastroSolicitacaoFiltroImagemFragment candidatos(BaseActivity main) {
        // Background tasks are run before the fragment check, since the candidate screen appears
        // only after recognition.
        Hospedeiro.esperarTarefas();
        return Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof CadastroSolicitacaoFiltroImagemFragment
                ? (CadastroSolicitacaoFiltroImagemFragment) main.getFragmentAtual() : null);
    }

    @Test
    public void fotoDeSemaforoListaOsCandidatosEOServicoEscolhidoEGravado() throws Exception {
        // A server that offers no street-light service: choosing a candidate opens the form all the same.
        pedidos.servidor.dados.remove("servicoPoste");
        BaseActivity main = abrirReconhecimento();
        Hospedeiro.instalarCamera();
        opcao(0);
        Hospedeiro.fotografar(main, Color.RED, 1600, 1200);
        candidatos(main);
        View semaforo = SolicitacaoTest.linha(main, R.id.recyclerView, "SEMÁFORO");
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // A pure red image scores about 59% for SEMÁFORO and 19% for each of the other two.
        assertTrue(percentual(semaforo).startsWith("59,"));
        assertTrue(percentual(SolicitacaoTest.linha(main, R.id.recyclerView, "ILUMINAÇÃO PÚBLICA")).startsWith("19,"));
        assertTrue(percentual(SolicitacaoTest.linha(main, R.id.recyclerView, "DOAÇÃO")).startsWith("19,"));

        semaforo.performClick();
        selecionar(main, "Semáforo fora de sincronia");
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof CadastroSolicitacaoFragment);
        Hospedeiro.esperarTarefas();
        // finalizar submits the form, and the app then returns to MainFragment.
        main.findViewById(R.id.finalizar).performClick();
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof MainFragment);
        Hospedeiro.esperarTarefas();

        assertEquals(pedidos.salvasAntes + 1, pedidos.solicitacoes.size());
        // The new request is the one at index salvasAntes, right after those recorded before.
        JsonObject salva = pedidos.solicitacoes.get(pedidos.salvasAntes).getAsJsonObject();
        assertEquals("Pedido registrado com sucesso. Protocolo " + salva.get("ProtocoloSolicitacao").getAsLong(),
                ShadowToast.getTextOfLatestToast());
        // The chosen service's subject and service codes are written into the request's Assunto.
        assertEquals(109, salva.getAsJsonObject("Assunto").get("CodigoAssunto").getAsInt());
        assertEquals(5689, salva.getAsJsonObject("Assunto").get("CodigoServico").getAsInt());
        // The photo that was recognised goes with the request.
        byte[] foto = pedidos.servidor.fotos.get(salva.get("ProtocoloSolicitacao").getAsLong())[0];
        // The stored photo is decoded and one pixel is checked with thresholds, not exact values,
        // so small colour changes from re-encoding still pass.
        int pixel = BitmapFactory.decodeByteArray(foto, 0, foto.length).getPixel(10, 10);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) < 50);
    }

    /** Sofa's colour: its donation neighbours are dropped (one donation a photo), so the form opens at once. */
    @Test
    public void fotoDeSofaAbreADoacao() throws Exception {
        BaseActivity main = abrirReconhecimento();
        // Option 1 is the gallery, so no camera is installed here.
        opcao(1);
        Hospedeiro.escolherNaGaleria(main, Color.rgb(204, 0, 255), 640, 480);
        Hospedeiro.esperarTarefas();
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof CadastroDoacaoFragment);
        // The Móveis category row must be present in the donation form.
        SolicitacaoTest.linha(main, R.id.categorias, "Móveis");
    }

    /** A new photo from the candidates; a greyish one scores every label under 0.25, so nothing is identified. */
    @Test
    public void novaFotoSemServicoReconhecidoFicaNaGrade() throws Exception {
        BaseActivity main = abrirReconhecimento();
        Hospedeiro.instalarCamera();
        opcao(0);
        Hospedeiro.fotografar(main, Color.RED, 1600, 1200);
        // nova_foto leaves the candidate screen and returns to the grid for a second image.
        candidatos(main).getView().findViewById(R.id.nova_foto).performClick();
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof CadastroSolicitacaoFiltroFragment);
        opcao(1);
        Hospedeiro.escolherNaGaleria(main, Color.rgb(100, 110, 130), 640, 480);
        Hospedeiro.esperarTarefas();

        assertEquals("Nao foi identificado nenhum serviço correspondente para a imagem.", ShadowToast.getTextOfLatestToast());
        // With nothing identified, the app stays on the grid rather than opening a form.
        assertTrue(main.getFragmentAtual() instanceof CadastroSolicitacaoFiltroFragment);
    }
}
