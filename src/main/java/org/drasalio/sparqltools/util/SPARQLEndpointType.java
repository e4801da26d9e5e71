/*
 * Lists SPARQL endpoint kinds and whether each supports SPARQL 1.1 sub-selects; only Virtuoso and
 * Sesame do.
 */
package org.drasalio.sparqltools.util;

public enum SPARQLEndpointType {
	Standard,
	Virtuoso(true),
	LARQ,
	ARQ,
	Sesame(true)
	;
	
	boolean supportsSparql11SubSelect;
	
	/**
	 * Defaults to no sub-select support.
	 */
	SPARQLEndpointType(){
		this(false);
	}
	
	SPARQLEndpointType(boolean supportsSparql11SubSelect){
		this.supportsSparql11SubSelect = supportsSparql11SubSelect;
	}

	public final boolean supportsSubSelect(){
		return supportsSparql11SubSelect;
	}
}
