/*
 * Declares an empty abstract class with no members or behavior.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.onibus;

public abstract class OnibusBase {
}
