package br.org.galnonix.ici.icilibrary.ui.fragment;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe para facilitar  utilizar permissÃµes em uma Activity
 */
public class BasePermission {

    /**
     * Same flow as BaseFragmentPermission, but for an Activity and without calling the listener on
     * the result.
     */
    protected ArrayList<String> permissoes = new ArrayList<>();

    /**
     * Request code para o callback da DLG de permissao
     */
    public static final int REQUEST_PERMISSSION = 1;
    //Interface para retorno da verificação de permissoes do usuario em chamada asychronas
    public interface PermissionCheckListener {
        void onResultPermissionCheck(boolean isAllCheck);
    }
    //Se as permissÃµes foram aprovadas
    private boolean permissionPassed = false;

    /**
     * Interface para retorno da verificação de permissoes
     */
    private PermissionCheckListener listener = null;

    private Activity activity;

    public BasePermission(Activity activity) {
        this.activity = activity;
    }

    /**
     * Add uma permissão
     */
    public synchronized void addPermissionCheck(String permission){
        if(permissoes == null){
            permissoes = new ArrayList<>();
        }
        if(!checkPermission(permission)) {
            permissoes.add(permission);
        }
    }


    /**
     * Verifica se a permissÃ£o jÃ¡ foi garantida pelo aparelho e/ou usuario
     * @param permission permissÃ£o a ser verificada
     * @return true se foi aceita ou false caso contrario
     */
    protected boolean checkPermission(String permission){
        // Uses the activity given in the constructor; it must not be null.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Retorna se Ã© possivel continuar a execuÃ§Ã£o ou nÃ£o por limitaÃ§Ãµes de permissÃµes
     * @return true jÃ¡ passou ou false nÃ£o foi aprovado
     */
    protected synchronized boolean isPermissionPassed() {
        return permissionPassed;
    }

    /**
     * Callback com o retorno do usuario para as permissÃµes solicitadas (DLG nativa)
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public boolean onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if(requestCode == REQUEST_PERMISSSION){
            // If request is cancelled, the result arrays are empty.
            boolean allCheck = grantResults.length > 0;
            for(int i = 0; i < permissions.length; i++){
                if(allCheck){
                    allCheck = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
            }
            permissionPassed = allCheck;
            return permissionPassed;
        }
        return false;
    }

    /**
     * Solicita para o usuario as permissÃµes que nÃ£o foram aprovadas
     * @param permissoes lista de permissÃµes
     */
    private void requestUserPermission(ArrayList<String> permissoes) {
        List<String> permissoesSolicitar = new ArrayList<>();
        //Verificar quais permissoes nÃ£o foram aceitas
        for(int i = 0; i < permissoes.size(); i++){
            if(ContextCompat.checkSelfPermission(activity,
                    permissoes.get(i)) != PackageManager.PERMISSION_GRANTED) {
                permissoesSolicitar.add(permissoes.get(i));
            }
        }
        //RequestPermission apenas se houverem permissÃµes nÃ£o aceitas
        if(permissoesSolicitar.size()>0){
            String[] lista = new String[permissoesSolicitar.size()];
            for(int i = 0; i < permissoesSolicitar.size(); i++)
                lista[i] = permissoesSolicitar.get(i);
            // The answer goes to the activity, which must pass it to onRequestPermissionsResult.
            activity.requestPermissions(lista, REQUEST_PERMISSSION);
        }
        else {
            //Se todas as permissoes foram aceitas retornar como true e chamar o listener
            permissionPassed = true;
            // listener is never set in this class, so this branch never runs.
            if (listener != null) {
                listener.onResultPermissionCheck(true);
            }
        }
    }

    /**
     * Verifica as permissoes que foram acrescentadas em permissoes
     */
    public synchronized boolean verificaPermissoes(){
        if((!permissionPassed)&&(permissoes.size()>0)) {
            requestUserPermission(permissoes);
        }
        else  {
            //Sem permissoes a serem requeridas, segue em frente direto
            permissionPassed = true;
        }
        return permissionPassed;
    }



}
