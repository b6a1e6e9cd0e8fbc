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
        // Null free text becomes empty, and a "/" inside the free text is sent as "%2F".
        return this.idfUnico +
                "/" + this.numeroLogradouro +
                "/" + this.codigoBairro +
                "/" + segmento(this.nomeBairro) +
                "/" + segmento(this.pontoReferencia) +
                "/" + this.codigoAssunto +
                "/" + this.sigilo +
                "/" + segmento(this.descricaoSolicitacao) +
                "/" + this.codRegional;
    }

    private static String segmento(String texto) {
        return texto == null ? "" : texto.replace("/", "%2F");
    }
}
