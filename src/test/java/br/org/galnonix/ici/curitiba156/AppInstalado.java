package br.org.galnonix.ici.curitiba156;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import stubs.Hospedeiro;
import stubs.ServidorCidade;

/**
 * Each test is a new installation of the app with the stand-in servers running; the app's tasks
 * end with the test, so none of them runs into the next one.
 */
class AppInstalado extends ExternalResource {
    /**
     * Set in before, so tests reach the server through this field.
     */
    ServidorCidade servidor;

    @Override
    protected void before() throws Exception {
        servidor = Hospedeiro.preparar(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        // Pending app tasks end before the next test starts.
        Hospedeiro.esperarTarefas();
    }
}
