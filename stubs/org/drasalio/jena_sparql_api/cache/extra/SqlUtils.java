// Stands in for the jena_sparql_api library of the same package, which no registry serves: only what
// sparqltools calls, written for it.
package org.drasalio.jena_sparql_api.cache.extra;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Runs SQL as prepared statements, the given values bound in order to its parameters.
 */
public class SqlUtils {

	/**
	 * @return the rows of the query; the caller reads them
	 */
	public static ResultSet executeCore(Connection conn, String sql, Object... params) throws SQLException {
		return prepare(conn, sql, params).executeQuery();
	}

	/**
	 * Runs a statement that returns no rows, such as an INSERT; its callers ask for Void.class, so it
	 * returns null.
	 */
	public static <T> T execute(Connection conn, String sql, Class<T> type, Object... params) throws SQLException {
		try (PreparedStatement stmt = prepare(conn, sql, params)) {
			stmt.execute();
		}
		return null;
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			stmt.setObject(i + 1, params[i]);
		}
		return stmt;
	}
}
