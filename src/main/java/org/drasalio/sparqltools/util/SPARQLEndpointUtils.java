package org.drasalio.sparqltools.util;

/**
 * Helpers for SPARQL endpoints; the finder loads its resources through this class's class loader.
 */
public class SPARQLEndpointUtils {
}
