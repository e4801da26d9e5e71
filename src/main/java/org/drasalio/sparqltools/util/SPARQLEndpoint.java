/*
 * Describes a SPARQL endpoint as a service URL paired with a default graph IRI, plus a string ID
 * derived from both. Three static factories build preset endpoints that share one default graph
 * and return null when construction throws. Equality and hashing compare only the URL and the
 * graph; the ID is not consulted, though it is fixed by the same two values.
 */
package org.drasalio.sparqltools.util;

import com.google.common.base.Charsets;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.jena.iri.IRI;
import org.apache.jena.iri.IRIException;
import org.apache.jena.iri.IRIFactory;

public class SPARQLEndpoint {

	URL url;
	IRI defaultGraphIRI;
	String id;

	public SPARQLEndpoint(URL url, IRI defaultGraphIRI){
		this.url = url;
		this.defaultGraphIRI = defaultGraphIRI;

		// Both arguments are dereferenced here, so neither may be null. Their text is hashed back
		// to back with no separator, and the MD5 result prints as 32 lowercase hex digits.
		HashFunction hf = Hashing.md5();
		HashCode hc = hf.newHasher()
				.putString(url.toString(), Charsets.UTF_8)
				.putString(defaultGraphIRI.toString(), Charsets.UTF_8)
				.hash();

		id = hc.toString();
	}

	public URL getURL() {
		return url;
	}

	public IRI getDefaultGraphIRI() {
		return defaultGraphIRI;
	}

	public static SPARQLEndpoint getDBpedia(){
		try {
			return new SPARQLEndpoint(new URL("http://dbpedia.org/sparql"),IRIFactory.iriImplementation().construct("http://dbpedia.org"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IRIException e) {
			e.printStackTrace();
		}
		// Reached only when building the URL or IRI threw, so callers must handle a null result.
		return null;
	}

	public static SPARQLEndpoint getDBpediaLive(){
		try {
			return new SPARQLEndpoint(new URL("http://live.dbpedia.org/sparql"),IRIFactory.iriImplementation().construct("http://dbpedia.org"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IRIException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static SPARQLEndpoint getDBpediaLODCloud(){
		try {
			return new SPARQLEndpoint(new URL("http://lod.openlinksw.com/sparql"),IRIFactory.iriImplementation().construct("http://dbpedia.org"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IRIException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getID() {
		return id;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Combines the graph IRI first, then the URL, matching the fields that equals compares.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((defaultGraphIRI == null) ? 0 : defaultGraphIRI.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SPARQLEndpoint other = (SPARQLEndpoint) obj;
		// Null-aware comparison: two null fields count as equal.
		if (defaultGraphIRI == null) {
			if (other.defaultGraphIRI != null)
				return false;
		} else if (!defaultGraphIRI.equals(other.defaultGraphIRI))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}


}
