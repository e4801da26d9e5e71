/*
 * Checked exception whose message is the interpretation text built from two properties and their r
 * and p values.
 */
package org.drasalio.sparqltools.correlation;

public class NoLinearCorrelationException extends Exception{
	
	public NoLinearCorrelationException(String p1, String p2, double r, double p) {
		// If |r| exceeds 1, getInterpretation throws IllegalArgumentException instead of this
		// exception being created.
		super(LinearCorrelation.getInterpretation(p1, p2, r, p)); 
	}

}
