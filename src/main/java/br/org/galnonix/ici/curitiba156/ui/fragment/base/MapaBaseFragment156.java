/*
 * Map fragment base that reuses BaseFragment156's static toolbar, bottom-bar and click helpers,
 * and sets the FileProvider authority for camera photos. It reads the directions key from
 * resources once the view exists. BuscaLinha runs a listener's linhaOnibusTask on a background
 * thread in a loop, pausing up to TEMPO_ESPERA_BUSCA_LINHA seconds between runs.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.icilibrary.ui.fragment.MapaBaseFragment;

import java.io.File;

public abstract class MapaBaseFragment156 extends MapaBaseFragment {

    public MapaBaseFragment156() {
        codigoLicenca = "YOUR_LICENSE_CODE";
    }

    private static final int TEMPO_ESPERA_BUSCA_LINHA = 15;

    protected void addPhotoFromCamera(File file) {
        super.addPhotoFromCamera(file, "br.org.galnonix.ici.curitiba156.fileprovider");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getString needs the fragment attached, which holds by onViewCreated.
        google_key_direction = getString(R.string.google_maps_key_direction);
    }

    @Override
    public void onClick(View v) {
        if (!BaseFragment156.onClickListener(this, v)) {
            super.onClick(v);
        }
    }

    @Override
    protected void setActionBar(View rootView) {
        actionBar = (ViewGroup) rootView.findViewById(R.id.toolbar);

        BaseFragment156.setActionBarBase(actionBar, this);
    }

    protected void setBottomBarSolicitacoes(final View fragmentView, int id) {
        BaseFragment156.inflateBottomBarMenu(this, fragmentView, R.menu.activity_bottombar_main, id);
    }

    protected void setBottomBarOnibus(final View fragmentView, int id) {
        BaseFragment156.inflateBottomBarMenu(this, fragmentView, R.menu.fragment_bottombar_onibus, id);
    }

    public interface BuscaLinhaOnibusTask {
        void linhaOnibusTask();
    }

    public class BuscaLinha implements Runnable {
        private boolean running = false;
        private BuscaLinhaOnibusTask listener;

        public BuscaLinha(BuscaLinhaOnibusTask listener) {
            this.listener = listener;
        }

        /**
         * The first call starts one thread. Later calls while it runs only wake it when runNow is
         * true, making the task run at once instead of after the rest of the wait.
         */
        public synchronized void start(boolean runNow) {
            if (!running) {
                running = true;

                (new Thread(this)).start();
            } else if (runNow) {
                goThread();
            }
        }

        /**
         * Clears running and wakes the thread, so it leaves the loop now instead of after the
         * wait; a task already in progress still finishes.
         */
        public synchronized void stop() {
            running = false;

            goThread();
        }

        private synchronized void waitThread() {
            try {
                if (running) {
                    // 15 * 1000 = 15000 ms. A notify from goThread ends the wait early, and
                    // checking running under the lock keeps the thread from waiting after stop.
                    wait(TEMPO_ESPERA_BUSCA_LINHA * 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private synchronized void goThread() {
            this.notify();
        }

        @Override
        public void run() {
            // The task runs before the first wait, so linhaOnibusTask fires right after start.
            while (running) {
                if (listener != null) {
                    listener.linhaOnibusTask();
                }

                waitThread();
            }
        }
    }
}
