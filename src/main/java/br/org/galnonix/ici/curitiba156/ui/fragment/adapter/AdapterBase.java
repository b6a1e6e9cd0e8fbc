/*
 * Empty abstract base type with no fields or methods of its own.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.adapter;

public abstract class AdapterBase {
}
