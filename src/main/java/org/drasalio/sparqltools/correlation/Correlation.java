package org.drasalio.sparqltools.correlation;

import java.util.Objects;

/**
 * Base of the results of a correlation analysis on two properties.
 */
public abstract class Correlation {

	protected String property1;
	protected String property2;

	/**
	 * @param property1 URI of the first property
	 * @param property2 URI of the second property
	 */
	public Correlation(String property1, String property2) {
		this.property1 = property1;
		this.property2 = property2;
	}

	public String getProperty1() {
		return property1;
	}

	public String getProperty2() {
		return property2;
	}

	@Override
	public int hashCode() {
		return Objects.hash(property1, property2);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Correlation other = (Correlation) obj;
		return Objects.equals(property1, other.property1) && Objects.equals(property2, other.property2);
	}
}
