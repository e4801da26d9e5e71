// Stands in for the jena_sparql_api library of the same package, which no registry serves: only what
// sparqltools calls, written for it.
package org.drasalio.jena_sparql_api.cache.extra;

import java.sql.SQLException;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;
import com.hp.hpl.jena.query.ResultSetFormatter;

import org.drasalio.sparqltools.util.H2CacheBackend;

/**
 * Stores result sets in a backend as SPARQL XML.
 */
public class CacheFrontendImpl implements CacheFrontend {

	private final H2CacheBackend backend;

	public CacheFrontendImpl(H2CacheBackend backend) {
		this.backend = backend;
	}

	@Override
	public ResultSet lookup(String queryString) {
		try {
			String xml = backend.lookup(queryString);
			return xml == null ? null : ResultSetFactory.fromXML(xml);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public ResultSet write(String queryString, ResultSet resultSet) {
		String xml = ResultSetFormatter.asXMLString(resultSet);
		try {
			backend.write(queryString, xml);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return ResultSetFactory.fromXML(xml);
	}
}
