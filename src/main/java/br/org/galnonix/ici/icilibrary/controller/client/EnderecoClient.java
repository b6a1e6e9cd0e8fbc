package br.org.galnonix.ici.icilibrary.controller.client;

import java.net.URLConnection;

/**
 * Client of the address API. Bodies are plain JSON (doPost/doPostList). The base URL is the
 * system property icilibrary.endereco.url, or DEFAULT_URL when it is not set.
 */
public class EnderecoClient extends BaseClient {

    public static final String DEFAULT_URL = "https://enderecos.example/api";

    private String codigoLicenca;

    public EnderecoClient(String codigoLicenca) {
        this.codigoLicenca = codigoLicenca;
    }

    @Override
    protected String getBaseUrl() {
        // Read on every call, so changing the property affects existing clients too.
        return System.getProperty("icilibrary.endereco.url", DEFAULT_URL);
    }

    @Override
    protected void setHeaders(URLConnection con) throws Exception {
        // Base headers are set first, then the licence header is added.
        super.setHeaders(con);
        // The licence code goes in the "codigoLicenca" header of every call.
        con.setRequestProperty("codigoLicenca", codigoLicenca);
    }

    @Override
    protected BaseClientException getBaseException(String message) {
        // Errors of this client carry only the message.
        return new BaseClientException(message);
    }
}
