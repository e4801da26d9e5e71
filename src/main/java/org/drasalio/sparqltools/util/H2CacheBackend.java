package org.drasalio.sparqltools.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.drasalio.jena_sparql_api.cache.extra.SqlUtils;

/**
 * Stores the SPARQL query cache in an H2 database file under the working directory's cache/ folder,
 * one row a query string. H2 connections are safe to share between threads.
 */
public class H2CacheBackend {

	private final Connection conn;

	private H2CacheBackend(Connection conn) {
		this.conn = conn;
	}

	/**
	 * Opens, or makes, the database cache/&lt;name&gt;.
	 */
	public static H2CacheBackend create(String name) throws SQLException {
		Connection conn = DriverManager.getConnection("jdbc:h2:./cache/" + name);
		SqlUtils.execute(conn, "CREATE TABLE IF NOT EXISTS query_cache(query_string VARCHAR PRIMARY KEY, data CLOB NOT NULL)", Void.class);
		return new H2CacheBackend(conn);
	}

	/**
	 * @return the data stored for the query string, or null when there is none
	 */
	public String lookup(String queryString) throws SQLException {
		try (ResultSet rs = SqlUtils.executeCore(conn, "SELECT data FROM query_cache WHERE query_string = ?", queryString)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	public void write(String queryString, String data) throws SQLException {
		SqlUtils.execute(conn, "MERGE INTO query_cache KEY(query_string) VALUES (?, ?)", Void.class, queryString, data);
	}
}
