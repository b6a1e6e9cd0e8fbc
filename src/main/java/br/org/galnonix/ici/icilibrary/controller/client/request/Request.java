package br.org.galnonix.ici.icilibrary.controller.client.request;

/**
 * Body of a form post: BaseClient sends it as getClassName() + "=" + its JSON.
 */
public interface Request {

    /**
     * Name of the form field that carries the JSON.
     */
    String getClassName();
}
