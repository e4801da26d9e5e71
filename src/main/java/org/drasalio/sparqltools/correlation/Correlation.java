package org.drasalio.sparqltools.correlation;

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
		final int prime = 31;
		int result = 1;
		result = prime * result + ((property1 == null) ? 0 : property1.hashCode());
		result = prime * result + ((property2 == null) ? 0 : property2.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Correlation other = (Correlation) obj;
		if (property1 == null) {
			if (other.property1 != null)
				return false;
		} else if (!property1.equals(other.property1))
			return false;
		if (property2 == null) {
			if (other.property2 != null)
				return false;
		} else if (!property2.equals(other.property2))
			return false;
		return true;
	}
}
