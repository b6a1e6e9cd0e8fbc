/*
 * Runs one user-related request per task against Curitiba156Client. Constructors store the task
 * code and some of four parameter slots, and execute routes the code to a private method that
 * makes the call. Each method leaves either the server reply or an error string in the inherited
 * result field, and doLogin also fills the inherited message field. Only gravarInformacoesWeb and
 * refreshToken read Curitiba156.SOLICITANTE, and nothing here assigns it, so it has to be set
 * elsewhere beforehand. buscarUsuario is the one path that writes the fetched user to local
 * storage through Usuario.insert.
 */
package br.org.galnonix.ici.curitiba156.controller.task;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.controller.client.Curitiba156Client;
import br.org.galnonix.ici.curitiba156.controller.client.request.BuscarUsuarioRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.FirebaseRefreshTokenRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.GravarInformacaoWebRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.LoginRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.ValidarUsuarioRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.ValidarVersaoAppRequest;
import br.org.galnonix.ici.curitiba156.controller.client.response.ResponseLoginUsuario;
import br.org.galnonix.ici.curitiba156.controller.client.response.ValidarVersaoResponse;
import br.org.galnonix.ici.curitiba156.model.Solicitacao;
import br.org.galnonix.ici.curitiba156.model.Usuario;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClient;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.util.Calendar;

public class UsuarioTaskOld extends AbstractTask {
    /**
     * Task codes matched in execute; each case reads its own parameter slots.
     */
    public static final int DO_LOGIN = 11;
    public static final int BUSCAR_USUARIO = 13;
    public static final int FIREBASE_TOKEN_REFRESH = 14;
    public static final int GET_PHOTO = 19;
    public static final int VALIDAR_USUARIO = 21;
    public static final int VALIDAR_VERSAO_APP = 24;
    public static final int GRAVAR_CONSULTA_INFORMACAO_WEB = 25;

    /**
     * DO_LOGIN and VALIDAR_USUARIO read both strings, BUSCAR_USUARIO and
     * GRAVAR_CONSULTA_INFORMACAO_WEB read the int and parametroStr1, and GET_PHOTO reads the
     * object.
     */
    private Object parametroObj;
    private Integer parametroInt;
    private String parametroStr1;
    private String parametroStr2;

    //#####################################################################################################

    public UsuarioTaskOld(TaskHandler taskHandler, int task, int parametroInt) {
        super(taskHandler, task, "Validando informações...");
        this.parametroInt = parametroInt;
    }

    public UsuarioTaskOld(TaskHandler taskHandler, int task, int parametroInt, String parametroStr1) {
        super(taskHandler, task, "Validando informações...");
        this.parametroInt = parametroInt;
        this.parametroStr1 = parametroStr1;
    }

    public UsuarioTaskOld(TaskHandler taskHandler, int task, int parametroInt, String parametroStr1, String parametroStr2) {
        super(taskHandler, task, "Validando informações...");
        this.parametroInt = parametroInt;
        this.parametroStr1 = parametroStr1;
        this.parametroStr2 = parametroStr2;
    }

    //#####################################################################################################

    public UsuarioTaskOld(TaskHandler taskHandler, String sessao) {
        // Fixes the task to FIREBASE_TOKEN_REFRESH with a null message and keeps the session in
        // parametroStr1.
        super(taskHandler, FIREBASE_TOKEN_REFRESH, null);
        this.parametroStr1 = sessao;
    }

    //#####################################################################################################

    public UsuarioTaskOld(TaskHandler taskHandler, int task, Object parametroObj) {
        super(taskHandler, task, "Validando informações...");
        this.parametroObj = parametroObj;
    }

    //#####################################################################################################

    public UsuarioTaskOld(TaskHandler taskHandler, int task, String parametroStr1, Object parametroObj) {
        // The string is handed to the base class as the message and is not kept in parametroStr1.
        super(taskHandler, task, parametroStr1);
        this.parametroObj = parametroObj;
    }

    //#####################################################################################################

    public UsuarioTaskOld(TaskHandler taskHandler, int task, String parametroStr1) {
        super(taskHandler, task, "Validando informações...");
        this.parametroStr1 = parametroStr1;
    }

    /**
     * Fits DO_LOGIN (cpf, senha) and VALIDAR_USUARIO (CPF, dataNascimento), which both read the
     * two string slots.
     */
    public UsuarioTaskOld(TaskHandler taskHandler, int task, String parametroStr1, String parametroStr2) {
        super(taskHandler, task, "Validando informações...");
        this.parametroStr1 = parametroStr1;
        this.parametroStr2 = parametroStr2;
    }

    //#####################################################################################################

    public UsuarioTaskOld(TaskHandler taskHandler, int task) {
        super(taskHandler, task, "Validando informações...");
    }

    //#####################################################################################################

    private Usuario buscarUsuario(Integer codigo, String CPF) {
        // Looks the user up by code and CPF through ConsultarUsuario. A null code is sent as 0,
        // and the CPF goes through Util.unmask first. Only a reply with a positive Codigo is
        // stored locally with Usuario.insert, and result then holds insert's return value. The
        // requester global is not changed.
        try {
            BuscarUsuarioRequest buscarUsuarioRequest = new BuscarUsuarioRequest();
            buscarUsuarioRequest.Codigo = (codigo != null ? codigo : 0);
            buscarUsuarioRequest.CPF = Util.unmask(CPF);

            BaseClient cliente = new Curitiba156Client();

            Usuario retorno = (Usuario) cliente.doPost156("ConsultarUsuario", buscarUsuarioRequest, Usuario.class);

            if (retorno != null && retorno.Codigo > 0)
                retorno = Usuario.insert(retorno, null);

            this.result = retorno;

            return retorno;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            // Failures other than client errors get a fixed text instead of the exception message.
            result = "Não foi possível realizar a consulta.";
        }

        return null;
    }

    //#####################################################################################################

    private ResponseLoginUsuario doLogin(String cpf, String senha) {
        // Logs in with cpf and senha plus the same fixed version and platform values that
        // validarVersaoApp sends. On success result holds the whole reply and message holds its
        // Mensagem. A null reply throws on that read and, like any other failure, leaves the fixed
        // connection text in result and returns null.
        try {
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.CPF = cpf;
            loginRequest.Senha = senha;
            loginRequest.VersaoAplicativo = 114;
            loginRequest.Plataforma = 'A';

            BaseClient cliente = new Curitiba156Client();

            ResponseLoginUsuario retorno = (ResponseLoginUsuario) cliente.doPost156("efetuarlogin", loginRequest, ResponseLoginUsuario.class);

            this.result = retorno;
            this.message = retorno.Mensagem;

            return retorno;
        } catch (Exception e) {
            this.result = "Não foi possível conectar ao servidor.";
        }

        return null;
    }

    //#####################################################################################################

    private boolean getPhotoMedia(Object object) {
        // Same download as in UsuarioTask, but the argument is checked first: anything that is not
        // a Solicitacao returns false without setting result. Slots 0 and 1 get Imagem1 and
        // Imagem2, each URL suffixed with ?start= and one shared millisecond timestamp.
        try {
            BaseClient cliente;

            Calendar calendar = Calendar.getInstance();

            if (object instanceof Solicitacao) {
                Solicitacao solicitacao = (Solicitacao) object;

                if (Util.temValor(solicitacao.Imagem1)) {
                    cliente = new Curitiba156Client();
                    solicitacao.saveFoto(0, cliente.getMedia(solicitacao.Imagem1 + "?start=" + calendar.getTimeInMillis()));

                }

                if (Util.temValor(solicitacao.Imagem2)) {
                    cliente = new Curitiba156Client();
                    solicitacao.saveFoto(1, cliente.getMedia(solicitacao.Imagem2 + "?start=" + calendar.getTimeInMillis()));
                }

                return true;
            }

        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Falha ao carregar imagem.";
        }

        return false;
    }

    //#####################################################################################################

    private boolean gravarInformacoesWeb(int codigoUsuario, String tipo) {
        // Sends the requester's code, the given user code and the type to GravarInformacaoWeb. A
        // null SOLICITANTE or a null reply both end in the generic catch and a false return.
        try {
            BaseClient cliente = new Curitiba156Client();

            Boolean retorno = (Boolean) cliente.doPost156("GravarInformacaoWeb", new GravarInformacaoWebRequest(Curitiba156.SOLICITANTE.Codigo, codigoUsuario, tipo), Boolean.class);

            this.result = retorno;

            return retorno;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = e.getMessage();
        }

        return false;
    }

    //#####################################################################################################

    private Boolean refreshToken(String sessao) {
        // Registers the session for the requester via GravarTokenUsuario; every failure, client
        // error or not, yields the same fixed text and null.
        try {
            FirebaseRefreshTokenRequest request = new FirebaseRefreshTokenRequest(Curitiba156.SOLICITANTE.Codigo, sessao);

            BaseClient cliente = new Curitiba156Client();

            Boolean retorno = (Boolean) cliente.doPost156("GravarTokenUsuario", request, boolean.class);
            // lança exceção se o servidor não retornar valor
            retorno.booleanValue();

            this.result = retorno;

            return retorno;
        } catch (Exception e) {
            this.result = "Não foi possível conectar ao servidor.";
        }

        return null;
    }


    //#####################################################################################################

    private Usuario validarUsuario(String CPF, String dataNascimento) {
        // Checks a CPF, passed through Util.unmask, against dataNascimento via ValidarUsuario. The
        // reply goes into result unchanged, even when null, and unlike buscarUsuario nothing is
        // stored locally.
        try {
            ValidarUsuarioRequest validarUsuarioRequest = new ValidarUsuarioRequest();
            validarUsuarioRequest.CPF = Util.unmask(CPF);
            validarUsuarioRequest.DataNascimento = dataNascimento;

            BaseClient cliente = new Curitiba156Client();

            Usuario retorno = (Usuario) cliente.doPost156("ValidarUsuario", validarUsuarioRequest, Usuario.class);

            this.result = retorno;

            return retorno;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível realizar a consulta.";
        }

        return null;
    }

    //#####################################################################################################

    private ValidarVersaoResponse validarVersaoApp() {
        // Sends the fixed platform and version values with a GET. It needs no user state, so it
        // can run before login. Result gets the reply or the exception message.
        try {
            BaseClient cliente = new Curitiba156Client();

            ValidarVersaoAppRequest validarVersaoAppRequest = new ValidarVersaoAppRequest();
            validarVersaoAppRequest.plataforma = "A";
            validarVersaoAppRequest.versaoAplicativo = 114;

            ValidarVersaoResponse retorno = (ValidarVersaoResponse) cliente.doGet156("ValidarVersaoAplicativo","",validarVersaoAppRequest,ValidarVersaoResponse.class);

            this.result = retorno;

            return retorno;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = e.getMessage();
        }

        return null;
    }
    //#####################################################################################################

    @Override
    public void execute() {
        // Return values are dropped, so callers see only result, and unknown codes do nothing.
        // GRAVAR_CONSULTA_INFORMACAO_WEB unboxes parametroInt here, while BUSCAR_USUARIO passes it
        // on as an Integer that may be null and becomes 0.
        switch (task) {

            case BUSCAR_USUARIO:
                buscarUsuario(parametroInt, parametroStr1);
                break;

            case DO_LOGIN:
                doLogin(parametroStr1, parametroStr2);
                break;

            case FIREBASE_TOKEN_REFRESH:
                refreshToken(parametroStr1);
                break;

            case VALIDAR_USUARIO:
                validarUsuario(parametroStr1, parametroStr2);
                break;

            case GET_PHOTO:
                getPhotoMedia(parametroObj);
                break;

            case VALIDAR_VERSAO_APP:
                validarVersaoApp();
                break;

            case GRAVAR_CONSULTA_INFORMACAO_WEB:
                gravarInformacoesWeb(parametroInt, parametroStr1);
                break;

        }
    }
}
