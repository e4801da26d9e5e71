/*
 * Pins the identifier an endpoint derives from its URL and IRI, and which endpoint types accept
 * sub-selects.
 */
package org.drasalio.sparqltools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.apache.jena.iri.IRIFactory;
import org.junit.Test;

public class SPARQLEndpointTest {

	@Test
	public void identifiesAnEndpointByTheMd5OfUrlAndGraph() throws Exception {
		SPARQLEndpoint endpoint = new SPARQLEndpoint(new URL("http://localhost:8891/sparql"),
				IRIFactory.iriImplementation().construct("http://example.org/"));
		// The finder test looks for cache/<ID>.obj, so a changed ID means a different cache file.
		assertEquals("ea1ebfb2de134d19b8eb20a462576a83", endpoint.getID());
	}

	@Test
	public void onlyVirtuosoAndSesameSupportSubSelects() {
		assertTrue(SPARQLEndpointType.Virtuoso.supportsSubSelect());
		assertTrue(SPARQLEndpointType.Sesame.supportsSubSelect());
		assertFalse(SPARQLEndpointType.Standard.supportsSubSelect());
	}
}
