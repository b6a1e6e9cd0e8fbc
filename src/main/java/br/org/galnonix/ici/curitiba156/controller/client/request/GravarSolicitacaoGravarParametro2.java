package br.org.galnonix.ici.curitiba156.controller.client.request;

public class GravarSolicitacaoGravarParametro2 {

    public String idfUnico;
    public String numeroLogradouro;
    public String codigoBairro;
    public String nomeBairro;
    public String pontoReferencia;
    public String codigoAssunto;
    public char sigilo;
    public String descricaoSolicitacao;
    public String codRegional;

    public GravarSolicitacaoGravarParametro2(String idf,
                                             int numero,
                                             int codigoBairro,
                                             String nomeBairro,
                                             String pontoReferencia,
                                             int codigoAssunto,
                                             char sigilo,
                                             String descricao,
                                             int codRegional) {

        this.idfUnico = idf;
        this.numeroLogradouro = "" + numero;
        this.codigoBairro = "" + codigoBairro;
        this.nomeBairro = nomeBairro;
        this.pontoReferencia = pontoReferencia;
        this.codigoAssunto = "" + codigoAssunto;
        this.sigilo = sigilo;
        this.descricaoSolicitacao = descricao;
        this.codRegional = "" + codRegional;
    }

    // Monta os parâmetros separados por "/"
    public String toParam() {
        // Nine segments in a fixed order, and the order must match what the server expects.
        // Example: ("u", 10, 5, "Centro", "x", 7, 'N', "d", 2) gives "u/10/5/Centro/x/7/N/d/2".
        // Null text becomes "null", and a "/" inside the free text shifts the segments.
        return this.idfUnico +
                "/" + this.numeroLogradouro +
                "/" + this.codigoBairro +
                "/" + this.nomeBairro +
                "/" + this.pontoReferencia +
                "/" + this.codigoAssunto +
                "/" + this.sigilo +
                "/" + this.descricaoSolicitacao +
                "/" + this.codRegional;
    }
}
