/*
 * Describes a new request: address, reference point, description, two image strings, user,
 * subject, secrecy flag, type and a list of important-data answers. The constructor creates the
 * address, subject and user objects so callers can fill their fields at once; DadoImportante stays
 * null until set.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import java.util.List;

public class CadastroSolicitacaoRequest implements Request{

    private static final String CLASSE = "Solicitacao";

    @Override
    public String getClassName() {
        return CLASSE;
    }

    public EnderecoModel Endereco;

    public String PontoReferencia;

    public String Descricao;

    public String Imagem1;

    public String Imagem2;

    public Usuario Usuario;

    public Assunto Assunto;

    public boolean Sigiloso;

    public int Tipo;

    public List<RespostaDadosImportantesRequest> DadoImportante;

    public CadastroSolicitacaoRequest() {
        Endereco = new EnderecoModel();
        Assunto = new Assunto();
        Usuario = new Usuario();
    }

    // Sub-classes...
    public class Assunto {
        /**
         * Assunto and Usuario are non-static inner classes, so they can only be created through an
         * existing request instance, as the constructor does.
         */
        public int CodigoServico;
    }

    public class Usuario {
        public long Codigo;
    }

}
