// Stands in for the jena_sparql_api library of the same package, which no registry serves: only what
// sparqltools calls, written for it.
package org.drasalio.jena_sparql_api.core;

import com.hp.hpl.jena.query.QueryExecution;

/**
 * Makes the executions of SPARQL query strings.
 */
public interface QueryExecutionFactory {
	QueryExecution createQueryExecution(String queryString);
}
