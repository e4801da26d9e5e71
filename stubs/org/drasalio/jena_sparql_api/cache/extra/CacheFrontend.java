// Stands in for the jena_sparql_api library of the same package, which no registry serves: only what
// sparqltools calls, written for it.
package org.drasalio.jena_sparql_api.cache.extra;

import com.hp.hpl.jena.query.ResultSet;

/**
 * Keeps the result sets of SPARQL query strings.
 */
public interface CacheFrontend {

	/**
	 * @return the result stored for the query string, or null when there is none
	 */
	ResultSet lookup(String queryString);

	/**
	 * Stores the result, which this call reads to its end.
	 *
	 * @return the stored result, to be read in its place
	 */
	ResultSet write(String queryString, ResultSet resultSet);
}
