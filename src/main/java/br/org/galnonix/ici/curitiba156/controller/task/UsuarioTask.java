/*
 * Runs one user-related request per task against Curitiba156Client. A constructor records the task
 * code and the parameter that task needs, and execute dispatches the code to a private method that
 * makes the call. Each method writes its outcome to the inherited result field: the server reply
 * on success or an error string on failure, so whoever reads result has to check its type. Five of
 * the eight methods read Curitiba156.SOLICITANTE.Codigo, which doLoginEcidadao sets after a
 * successful login, so that task has to succeed before the others that need the requester run.
 */
package br.org.galnonix.ici.curitiba156.controller.task;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.controller.client.Curitiba156Client;
import br.org.galnonix.ici.curitiba156.controller.client.request.CodigoUsuarioRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.FirebaseRefreshTokenRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.GravarInformacaoWebRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.LoginECidadaoRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.TopicoRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.ValidarVersaoAppRequest;
import br.org.galnonix.ici.curitiba156.controller.client.response.MensagemResponse;
import br.org.galnonix.ici.curitiba156.controller.client.response.TopicoResponse;
import br.org.galnonix.ici.curitiba156.controller.client.response.ValidarVersaoResponse;
import br.org.galnonix.ici.curitiba156.controller.firebase.FirebaseTopics;
import br.org.galnonix.ici.curitiba156.model.Solicitacao;
import br.org.galnonix.ici.curitiba156.model.Usuario;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClient;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.util.Calendar;
import java.util.List;

public class UsuarioTask extends AbstractTask {
    /**
     * Task codes matched in execute; as switch labels they must stay distinct within this class.
     */
    public static final int DO_LOGIN_E_CIDADAO = 11;
    public static final int FIREBASE_TOKEN_REFRESH = 14;
    public static final int LISTAR_ULTIMAS_NOTIFICACOES = 15;
    public static final int LISTAR_TOPICOS_CIDADAO = 16;
    public static final int ATUALIZAR_TOPICO_CIDADAO = 17;
    public static final int GET_PHOTO = 19;
    public static final int VALIDAR_VERSAO_APP = 24;
    public static final int GRAVAR_CONSULTA_INFORMACAO_WEB = 25;

    /**
     * Parameter slots filled by the constructors; each task reads only the slots passed to it in
     * execute, and the others stay null.
     */
    private Object parametroObj;
    private Integer parametroInt;
    private String parametroStr1;

    //#####################################################################################################

    public UsuarioTask(TaskHandler taskHandler, int task, boolean eCidadao) {
        // Passes a null message to the base class and stores no parameter, so it fits tasks that
        // read no slot, such as VALIDAR_VERSAO_APP or LISTAR_ULTIMAS_NOTIFICACOES.
        super(taskHandler, task, null);
    }

    //#####################################################################################################

    public UsuarioTask(TaskHandler taskHandler, String sessao) {
        // Shortcut for FIREBASE_TOKEN_REFRESH: the task code is fixed and the session string lands
        // in parametroStr1, which refreshToken sends.
        super(taskHandler, FIREBASE_TOKEN_REFRESH, null);
        this.parametroStr1 = sessao;
    }

    //#####################################################################################################

    public UsuarioTask(TaskHandler taskHandler, int task, int parametroInt) {
        super(taskHandler, task, "Validando informações...");
        this.parametroInt = parametroInt;
    }

    public UsuarioTask(TaskHandler taskHandler, int task, Object parametroObj) {
        super(taskHandler, task, "Validando informações...");
        this.parametroObj = parametroObj;
    }

    /**
     * Same as the Object constructor, but it passes a null message to the base class whatever
     * semMensagem holds.
     */
    public UsuarioTask(TaskHandler taskHandler, int task, Object parametroObj, boolean semMensagem) {
        super(taskHandler, task, null);
        this.parametroObj = parametroObj;
    }

    //#####################################################################################################

    public UsuarioTask(TaskHandler taskHandler, int task, String parametroStr1, Object parametroObj) {
        // The string becomes the base class message rather than parametroStr1, so parametroStr1
        // stays null for this task.
        super(taskHandler, task, parametroStr1);
        this.parametroObj = parametroObj;
    }

    //####################################################################################################

    public UsuarioTask(TaskHandler taskHandler, int task, int parametroInt, String parametroStr1) {
        super(taskHandler, task, null);
        this.parametroInt = parametroInt;
        this.parametroStr1 = parametroStr1;
    }

    //#####################################################################################################

    public UsuarioTask(TaskHandler taskHandler, int task, String parametroStr1) {
        super(taskHandler, task, "Validando informações...");
        this.parametroStr1 = parametroStr1;
    }


    //#####################################################################################################

    public UsuarioTask(TaskHandler taskHandler, int task) {
        super(taskHandler, task, "Validando informações...");
    }


    //#####################################################################################################

    private Boolean atualizarTopicoCidadao(TopicoRequest topicoRequest) {
        // Sends the topic change with the requester's code filled in, then mirrors it to Firebase
        // through FirebaseTopics only after the server has answered. Returns the server's Boolean,
        // or null after any failure, with the message in result.
        try {

            BaseClient cliente = new Curitiba156Client();
            // Overwrites any code the caller put in the request; SOLICITANTE must be set,
            // otherwise the dereference throws and is caught below.
            topicoRequest.codigoUsuario = Curitiba156.SOLICITANTE.Codigo;

            Boolean retorno = (Boolean) cliente.doPost156("AtualizarTopicoCidadao", topicoRequest, boolean.class);
            // lança exceção se o servidor não retornar valor
            retorno.booleanValue();

            // Because the unboxing above throws on a null reply, a missing answer skips both this
            // assignment and the Firebase update.
            this.result = retorno;

            FirebaseTopics.atualizarTopicoFirebase(topicoRequest);

            return retorno;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = e.getMessage();
        }

        return null;
    }


    //#####################################################################################################

    private Usuario doLoginEcidadao(String sessao) {
        // Exchanges a session string for the user record via BuscarSessaoCidadao. A reply with a
        // positive Codigo becomes the global requester and is stored locally through
        // Usuario.insert. A null reply, or one with Codigo 0 or less, goes into result as is and
        // leaves the requester untouched.
        try {
            LoginECidadaoRequest request = new LoginECidadaoRequest();
            request.sessao = sessao;

            BaseClient cliente = new Curitiba156Client();

            Usuario retorno = (Usuario) cliente.doPost156("BuscarSessaoCidadao", null, request, Usuario.class);

            if (retorno != null && retorno.Codigo > 0) {
                // Set before insert, so SOLICITANTE keeps the object the server returned, while
                // result and the return value get whatever insert returns.
                Curitiba156.SOLICITANTE = retorno;
                retorno = Usuario.insert(retorno, null);
            }

            this.result = retorno;

            return retorno;
        } catch (Exception e) {
            // Client errors report their own mensagem field; any other exception gets a fixed
            // connection text.
            if (e instanceof BaseClientException)
                this.result = ((BaseClientException) e).mensagem;
            else
                this.result = "Não foi possível conectar ao servidor.";
        }

        return null;
    }

    //#####################################################################################################

    private boolean getPhotoMedia(Solicitacao solicitacao) {
        // Downloads up to two photos of the request and saves them in slots 0 and 1 through
        // saveFoto. Only images with a value are fetched, so a request with neither returns true
        // without any call. If the first download throws, the second is never tried and the method
        // returns false. On success result is left untouched.
        try {
            BaseClient cliente;

            // One timestamp serves both downloads: with getTimeInMillis at 1000, Imagem1 "a.jpg"
            // is fetched as "a.jpg?start=1000", and Imagem2 gets the same suffix.
            Calendar calendar = Calendar.getInstance();

            if (Util.temValor(solicitacao.Imagem1)) {
                cliente = new Curitiba156Client();
                solicitacao.saveFoto(0, cliente.getMedia(solicitacao.Imagem1 + "?start=" + calendar.getTimeInMillis()));
            }

            if (Util.temValor(solicitacao.Imagem2)) {
                cliente = new Curitiba156Client();
                solicitacao.saveFoto(1, cliente.getMedia(solicitacao.Imagem2 + "?start=" + calendar.getTimeInMillis()));
            }

            return true;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Falha ao carregar imagem.";
        }

        return false;
    }

    //#####################################################################################################

    private boolean gravarInformacoesWeb(int codigoUsuario, String tipo) {
        // Records a web information query whose request carries the requester's code, the given
        // user code and the type. The Boolean reply is unboxed on return, so a null reply ends in
        // the generic catch and the method returns false.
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

    private List<TopicoResponse> listarTopicosCidadao() {
        // Same call as TopicoTask's listing, but with no fallback: the code must come from
        // SOLICITANTE.
        try {
            BaseClient cliente = new Curitiba156Client();
            int codigo = Curitiba156.SOLICITANTE.Codigo;

            List<TopicoResponse> retorno = (List<TopicoResponse>)cliente.doGet156("ListarTopicosCidadao", "", new CodigoUsuarioRequest(codigo), TopicoResponse.class, true);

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

    private List<MensagemResponse> listarUltimasNotificações() {
        try {
            // Unlike the other GETs, the user code goes in a hand-built query string and the
            // request object is null; e.g. Codigo 42 yields "?codigoUsuario=42".
            long codigoUsuario = Curitiba156.SOLICITANTE.Codigo;

            String parametros = "?codigoUsuario=" + codigoUsuario;

            BaseClient cliente = new Curitiba156Client();

            List<MensagemResponse> retorno  = (List<MensagemResponse>)cliente.doGet156("ListarUltimasNotificacoes", parametros, null, MensagemResponse.class, true);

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

    private Boolean refreshToken(String sessao) {
        // Registers the session string for the requester via GravarTokenUsuario. Every failure,
        // including a null reply caught through the unboxing below, leaves the same fixed
        // connection text in result and returns null.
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

    private ValidarVersaoResponse validarVersaoApp() {
        // Asks the server to check a fixed platform code and app version. It reads no user state,
        // so it can run before any login. Returns the reply, or null with the exception message in
        // result.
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
        // The private methods' return values are dropped here, so the outcome lives only in
        // result. A code not listed does nothing and leaves result unchanged.
        switch (task) {

            case DO_LOGIN_E_CIDADAO:
                doLoginEcidadao(parametroStr1);
                break;

            case FIREBASE_TOKEN_REFRESH:
                refreshToken(parametroStr1);
                break;

            case LISTAR_ULTIMAS_NOTIFICACOES:
                listarUltimasNotificações();
                break;

            case LISTAR_TOPICOS_CIDADAO:
                listarTopicosCidadao();
                break;

            case ATUALIZAR_TOPICO_CIDADAO:
                atualizarTopicoCidadao((TopicoRequest) parametroObj);
                break;

            case GET_PHOTO:
                getPhotoMedia((Solicitacao) parametroObj);
                break;

            case VALIDAR_VERSAO_APP:
                validarVersaoApp();
                break;

            case GRAVAR_CONSULTA_INFORMACAO_WEB:
                // parametroInt is unboxed here, so this task needs a constructor that sets it,
                // such as the one taking an int and a String.
                gravarInformacoesWeb(parametroInt, parametroStr1);
                break;

        }
    }
}
