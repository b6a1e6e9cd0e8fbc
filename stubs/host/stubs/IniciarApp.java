package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.ui.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start command (README): runs the app from its launcher under Robolectric, the Android host
 * here, with the stand-in server, and shows each screen as a person would go through it (its
 * texts on standard output, its picture in target/telas/). Not a test: surefire runs it only when
 * named with -Dtest=IniciarApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        ServidorCidade servidor = Hospedeiro.preparar(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Hospedeiro.mostrar(splash, "01-splash");

        Activity onboard = Hospedeiro.seguir(splash);
        int tela = 2;
        View proximo = onboard.findViewById(R.id.btnNext);
        while (proximo.isShown()) {
            Hospedeiro.mostrar(onboard, String.format("%02d-onboard", tela++));
            proximo.performClick();
            // Lets the pager's scroll to the next slide run to its end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Hospedeiro.mostrar(onboard, String.format("%02d-onboard", tela++));
        onboard.findViewById(R.id.btnFinish).performClick();

        Activity login = Hospedeiro.seguir(onboard);
        // The version check runs after the permission request, which the person allows.
        Hospedeiro.permitir(login);
        Hospedeiro.esperar(() -> servidor.atendidas.stream().anyMatch(a -> a.startsWith("ValidarVersaoAplicativo")));
        Hospedeiro.esperarTarefas();
        System.out.println("Servidor: " + servidor.atendidas);
        Hospedeiro.mostrar(login, String.format("%02d-login", tela++));

        // Entrar, and the sign-on page's part with a seed user's session.
        Activity main = Hospedeiro.entrar(login, "sessao-maria");
        System.out.println("Servidor: " + servidor.atendidas);
        Hospedeiro.mostrar(main, String.format("%02d-home", tela));
    }
}
