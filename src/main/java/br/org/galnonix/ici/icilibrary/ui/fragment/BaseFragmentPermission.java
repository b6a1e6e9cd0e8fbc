package br.org.galnonix.ici.icilibrary.ui.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment para facilitar  utilizar permiss√µes no fragmento
 */
public abstract class BaseFragmentPermission extends BaseFragment {

    protected ArrayList<String> permissoes = new ArrayList<>();

    /**
     * Request code para o callback da DLG de permissao
     */
    private static final int REQUEST_PERMISSSION = 1;
    //Interface para retorno da verificação de permissoes do usuario em chamada asychronas
    public interface PermissionCheckListener {
        void onResultPermissionCheck(boolean isAllCheck);
    }
    //Se as permissões foram aprovadas
    private boolean permissionPassed = false;

    @Override
    public Bundle getFragmentArgs(Bundle args) {
        if(args != null){
            this.permissionPassed = args.getBoolean("permissionPassed");
        }
        return super.getFragmentArgs(args);
    }

    /**
     * Interface para retorno da verificação de permissoes
     */
    private PermissionCheckListener listener = null;

    /**
     * Only permissions not yet granted are queued; granted ones are dropped at once.
     */
    protected synchronized void addPermissionCheck(String permission){
        if(permissoes == null){
            permissoes = new ArrayList<>();
        }
        if(!checkPermission(permission)) {
            permissoes.add(permission);
        }
    }


    /**
     * Verifica se a permissão já foi garantida pelo aparelho e/ou usuario
     * @param permission permissão a ser verificada
     * @return true se foi aceita ou false caso contrario
     */
    protected boolean checkPermission(String permission){
        // Needs activity to be set, so this must not run before the fragment is attached.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Retorna se é possivel continuar a execução do fragment ou não por limitações de permissões
     * @return true já passou ou false não foi aprovado
     */
    protected synchronized boolean isPermissionPassed() {
        return permissionPassed;
    }

    /**
     * Callback com o retorno do usuario para as permissões solicitadas (DLG nativa)
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSSION: {
                // If request is cancelled, the result arrays are empty.
                boolean allCheck = grantResults.length > 0;
                for(int i = 0; i < permissions.length; i++){
                    if(allCheck){
                        allCheck = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    }
                }
                // The listener is called straight away here, not posted to the UI thread as in
                // verificaPermissoes.
                permissionPassed = allCheck;
                if(listener != null){
                    listener.onResultPermissionCheck(allCheck);
                }
            }
        }
    }

    /**
     * Solicita para o usuario as permissões que não foram aprovadas
     * @param permissoes lista de permissões
     */
    private void requestUserPermission(ArrayList<String> permissoes) {
        List<String> permissoesSolicitar = new ArrayList<>();
        //Verificar quais permissoes não foram aceitas
        for(int i = 0; i < permissoes.size(); i++){
            if(ContextCompat.checkSelfPermission(activity,
                    permissoes.get(i)) != PackageManager.PERMISSION_GRANTED) {
                permissoesSolicitar.add(permissoes.get(i));
            }
        }
        //RequestPermission apenas se houverem permissões não aceitas
        if(permissoesSolicitar.size()>0){
            String[] lista = new String[permissoesSolicitar.size()];
            for(int i = 0; i < permissoesSolicitar.size(); i++)
                lista[i] = permissoesSolicitar.get(i);
            // The result comes back in onRequestPermissionsResult with REQUEST_PERMISSSION.
            requestPermissions(lista, REQUEST_PERMISSSION);
        }
        else {
            //Se todas as permissoes foram aceitas retornar como true e chamar o listener
            permissionPassed = true;
            if (listener != null) {
                listener.onResultPermissionCheck(true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("permissionPassed", permissionPassed);
    }

    /**
     * Verifica as permissoes que foram acrescentadas em permissoes
     */
    protected synchronized void verificaPermissoes(final PermissionCheckListener listener){
        this.listener = listener;
        // When it already passed or the list is empty, no dialog is shown and the check counts as
        // passed.
        if((!permissionPassed)&&(permissoes.size()>0)) {
            requestUserPermission(permissoes);
        }
        else  {
            //Sem permissoes a serem requeridas, segue em frente direto
            permissionPassed = true;
            if(listener != null){
                // Posted to the UI thread so the listener always runs on it, whatever thread
                // called this method.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResultPermissionCheck(permissionPassed);
                    }
                });
            }
        }
    }



}
