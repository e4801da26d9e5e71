package org.drasalio.sparqltools.correlation;

/**
 * Exception that is thrown when for two properties no
 * instance data could be found. E.g. because a property is not used yet
 * and hence no instance data is available.
 */
public class NoInstanceDataException extends Exception {

	/**
	 * The message names both properties in the order given.
	 */
	public NoInstanceDataException(String p1, String p2) {
		super("No instance data for " + p1 + " and " + p2 + ".");		
	}
	
	
	
}
