// Stands in for the jena_sparql_api library of the same package, which no registry serves: only what
// sparqltools calls, written for it.
package org.drasalio.jena_sparql_api.cache.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.ResultSet;

import org.drasalio.jena_sparql_api.cache.extra.CacheFrontend;
import org.drasalio.jena_sparql_api.core.QueryExecutionFactory;

/**
 * Answers execSelect from the cache when the same query string was stored before; else runs it on the
 * decoratee and stores the result. Every other call goes to the decoratee's execution.
 */
public class QueryExecutionFactoryCacheEx implements QueryExecutionFactory {

	private final QueryExecutionFactory decoratee;
	private final CacheFrontend cacheFrontend;

	public QueryExecutionFactoryCacheEx(QueryExecutionFactory decoratee, CacheFrontend cacheFrontend) {
		this.decoratee = decoratee;
		this.cacheFrontend = cacheFrontend;
	}

	@Override
	public QueryExecution createQueryExecution(final String queryString) {
		final QueryExecution execution = decoratee.createQueryExecution(queryString);
		return (QueryExecution) Proxy.newProxyInstance(QueryExecution.class.getClassLoader(),
				new Class<?>[] { QueryExecution.class }, (proxy, method, args) -> {
					if (method.getName().equals("execSelect")) {
						ResultSet cached = cacheFrontend.lookup(queryString);
						return cached != null ? cached : cacheFrontend.write(queryString, execution.execSelect());
					}
					try {
						return method.invoke(execution, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}
}
