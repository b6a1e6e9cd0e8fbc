/*
 * Declares an empty abstract class with no fields or methods.
 */
package br.org.galnonix.ici.icilibrary.controller.util;

public abstract class EmptyMarkerD {
}
