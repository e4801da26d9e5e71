/*
 * Runs the correlation finder against a live endpoint and checks three routes. The first is the
 * strong pairs it returns while filling its caches. The second is every pair's verdict kept in an
 * H2 table and read back on a second run. The third is single pairs that either pass or throw. The
 * expected figures come from the endpoint's data, where six numeric properties make 15 pairs.
 */
package org.drasalio.sparqltools.correlation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.jena.iri.IRIFactory;
import org.drasalio.sparqltools.util.H2CacheBackend;
import org.drasalio.sparqltools.util.SPARQLEndpoint;
import org.junit.Test;

/**
 * The finder against the local endpoint that endpoint.sh starts with src/test/resources/endpoint.ttl; its URL
 * is the system property sparqltools.endpoint.
 */
public class NumericDataPropertyCorrelationFinderTest {

	/**
	 * Namespace of the test data; each property is this plus a local name, which the table test
	 * strips back off.
	 */
	static final String EX = "http://example.org/";

	/**
	 * Falls back to the local port when the system property is unset.
	 */
	static SPARQLEndpoint endpoint() throws Exception {
		return new SPARQLEndpoint(new URL(System.getProperty("sparqltools.endpoint", "http://localhost:8891/sparql")),
				IRIFactory.iriImplementation().construct(EX));
	}

	/**
	 * Shared by the full search and the single-pair call; 15 is the number of shared subjects.
	 */
	static void assertHeightWeight(LinearCorrelation c, double r, double slope, double intercept, double delta) {
		assertEquals(EX + "height", c.getProperty1());
		assertEquals(EX + "weight", c.getProperty2());
		assertEquals(15, c.getSampleSize());
		assertEquals(r, c.getCorrelationCoefficient(), delta);
		assertEquals(slope, c.getRegressionCoefficient(), delta);
		assertEquals(intercept, c.getYIntercept(), delta);
	}

	@Test
	public void findsOnlyTheStrongPairsThroughTheCaches() throws Exception {
		SPARQLEndpoint endpoint = endpoint();
		// homepage, whose object is a resource, is not numeric; pulse and shoeSize correlate negatively
		Iterator<LinearCorrelation> correlations = new NumericDataPropertyCorrelationFinder().getCorrelatedProperties(endpoint).iterator();
		// Relies on the returned set yielding pulse/shoeSize before height/weight.
		LinearCorrelation negative = correlations.next();
		assertEquals(Arrays.asList(EX + "pulse", EX + "shoeSize"), Arrays.asList(negative.getProperty1(), negative.getProperty2()));
		assertEquals(-0.9819, negative.getCorrelationCoefficient(), 0.001);
		assertHeightWeight(correlations.next(), 0.9799, 0.9005, -90.1086, 0.001);
		assertFalse(correlations.hasNext());
		assertTrue(new File("cache", endpoint.getID() + ".obj").exists());
		// The query cache is keyed on the whole query string, so this text must match the finder's
		// query exactly or lookup returns null.
		assertNotNull(H2CacheBackend.create(URLEncoder.encode(endpoint.getURL().toString(), "UTF-8"))
				.lookup("SELECT DISTINCT ?p WHERE {?p a owl:DatatypeProperty. FILTER NOT EXISTS{?p rdfs:range xsd:string}}"));
	}

	@Test
	public void keepsEveryVerdictInTheTableAndAnswersFromIt() throws Exception {
		// An in-memory H2 database lasts only while a connection is open, so this one connection
		// carries the table from the first run to the second.
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:verdicts");
		Set<LinearCorrelation> computed = new NumericDataPropertyCorrelationFinder(conn).getCorrelatedProperties(endpoint());

		// ROUND to two places lets the figures compare as strings; SQL NULLs come back from
		// getString as null and print as "null".
		ResultSet rs = conn.createStatement().executeQuery("SELECT property1, property2, sampleSize, ROUND(rValue, 2), ROUND(regressionCoefficient, 2)"
				+ " FROM correlation_cache ORDER BY property1, property2");
		List<String> rows = new ArrayList<String>();
		while (rs.next()) {
			rows.add((rs.getString(1) + " " + rs.getString(2)).replace(EX, "") + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5));
		}
		// too little data: sample size 0; not linear: no regression; legs is constant, so its r is NaN, kept as null
		assertEquals(Arrays.asList("floors height 0 null null", "floors legs 0 null null", "floors pulse 0 null null",
				"floors shoeSize 0 null null", "floors weight 0 null null", "height legs 15 null null", "height pulse 15 -0.09 null",
				"height shoeSize 15 0.09 null", "height weight 15 0.98 0.9", "legs pulse 15 null null", "legs shoeSize 15 null null",
				"legs weight 15 null null", "pulse shoeSize 15 -0.98 -0.45", "pulse weight 15 -0.11 null", "shoeSize weight 15 0.1 null"), rows);

		// the figures come back as they were computed
		Set<LinearCorrelation> again = new NumericDataPropertyCorrelationFinder(conn).getCorrelatedProperties(endpoint());
		// equals compares every figure, so equal lists mean the values read from the table match
		// the computed ones exactly.
		assertEquals(new ArrayList<LinearCorrelation>(computed), new ArrayList<LinearCorrelation>(again));
		conn.close();
	}

	@Test
	public void analysesOnePair() throws Exception {
		NumericDataPropertyCorrelationFinder finder = new NumericDataPropertyCorrelationFinder(endpoint());
		assertHeightWeight(finder.computeLinearCorrelation(EX + "height", EX + "weight", true), 0.9799, 0.9005, -90.1086, 0.001);
		assertTrue(new File("data/test.arff").exists());
		try {
			finder.computeLinearCorrelation(EX + "floors", EX + "height");
			// This is not the caught type, so it escapes and fails the test when no exception
			// comes; floors shows sample size 0 in the table.
			throw new AssertionError("10 shared subjects are too few");
		} catch (NoInstanceDataException expected) {
		}
		try {
			// Per the table, this pair has r near 0.09 and no regression coefficient.
			finder.computeLinearCorrelation(EX + "height", EX + "shoeSize");
			throw new AssertionError("height and shoeSize do not correlate");
		} catch (NoLinearCorrelationException expected) {
		}
	}
}
