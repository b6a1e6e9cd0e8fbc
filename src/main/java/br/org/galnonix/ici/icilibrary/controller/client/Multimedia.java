package br.org.galnonix.ici.icilibrary.controller.client;

/**
 * A media file to load. Callers only pass it on to SystemTask, which reads none of its fields.
 */
public class Multimedia {
}
