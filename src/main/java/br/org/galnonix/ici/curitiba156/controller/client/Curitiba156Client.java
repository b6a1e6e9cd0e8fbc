/*
 * HTTP client for the Curitiba156 API built on BaseClient: it supplies the base URL, puts the
 * token from Curitiba156ClientAuth in the Authorization header of each connection, and wraps
 * errors in BaseClientException.
 */
package br.org.galnonix.ici.curitiba156.controller.client;

import br.org.galnonix.ici.curitiba156.BuildConfig;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClient;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.net.URLConnection;

public class Curitiba156Client extends BaseClient {

    @Override
    protected String getBaseUrl() {
        // A system property can point the client at another server; the build's URL is the default.
        return System.getProperty("curitiba156.api.url", BuildConfig.BASE_URL);
    }

    @Override
    protected void setHeaders(URLConnection con) throws Exception {
        String token = Curitiba156ClientAuth.getAuthenticationKey();

        // A null or empty token aborts the request before any header is set, so no request is sent
        // without authorization.
        if (!Util.temValor(token)) {
            throw new BaseClientException("Não foi possível gerar o token de autenticação.");
        }

        con.setRequestProperty("Authorization", token);
        // Requests are declared as form-encoded bodies.
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    protected BaseClientException getBaseException(String msg) {
        return new BaseClientException(msg);
    }
}
