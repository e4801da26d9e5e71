package org.drasalio.sparqltools.correlation;

import java.util.Set;

import org.drasalio.sparqltools.util.SPARQLEndpoint;

/**
 * Common interface for classes that get as input a SPARQL endpoint and return a set of correlations
 * between properties.
 */
public interface CorrelationFinder<T extends Correlation> {
	/**
	 * Implementations query the given endpoint; the type parameter fixes which kind of correlation
	 * is returned.
	 */
	public Set<T> getCorrelatedProperties(SPARQLEndpoint endpoint);
}
