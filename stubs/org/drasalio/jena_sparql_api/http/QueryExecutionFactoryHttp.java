// Stands in for the jena_sparql_api library of the same package, which no registry serves: only what
// sparqltools calls, written for it.
package org.drasalio.jena_sparql_api.http;

import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.sparql.engine.http.QueryEngineHTTP;

import org.drasalio.jena_sparql_api.core.QueryExecutionFactory;

/**
 * Sends each query string, unparsed, to a SPARQL endpoint over HTTP: the endpoint may take prefixes and
 * syntax of its own.
 */
public class QueryExecutionFactoryHttp implements QueryExecutionFactory {

	private final String serviceUrl;

	public QueryExecutionFactoryHttp(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	@Override
	public QueryExecution createQueryExecution(String queryString) {
		return new QueryEngineHTTP(serviceUrl, queryString);
	}
}
