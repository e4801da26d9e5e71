package org.drasalio.sparqltools.example;

import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.jena.iri.IRIFactory;
import org.drasalio.sparqltools.correlation.LinearCorrelation;
import org.drasalio.sparqltools.correlation.NumericDataPropertyCorrelationFinder;
import org.drasalio.sparqltools.util.SPARQLEndpoint;

/**
 * Prints the correlated properties of an endpoint (the first argument; by default the local one that
 * endpoint.sh starts), keeping every pair's verdict in the H2 database cache/correlations.
 */
public class CorrelationExample {

	public static void main(String[] args) throws Exception {
		String url = args.length > 0 ? args[0] : "http://localhost:8891/sparql";
		SPARQLEndpoint endpoint = new SPARQLEndpoint(new URL(url), IRIFactory.iriImplementation().construct("http://example.org/"));
		try (Connection conn = DriverManager.getConnection("jdbc:h2:./cache/correlations")) {
			for (LinearCorrelation c : new NumericDataPropertyCorrelationFinder(conn).getCorrelatedProperties(endpoint)) {
				System.out.println(c);
				System.out.println(LinearCorrelation.getInterpretation(c.getProperty1(), c.getProperty2(),
						c.getCorrelationCoefficient(), c.getPValue()));
			}
		}
	}
}
