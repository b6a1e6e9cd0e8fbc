/*
 * Plain holder for an authentication token and its validity, both kept as strings.
 */
package br.org.galnonix.ici.curitiba156.model;

public class Autenticacao {

	public String Token;
	public String Validade;
	
	public Autenticacao() {
	}
	
}
