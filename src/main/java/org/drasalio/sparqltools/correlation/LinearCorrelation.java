package org.drasalio.sparqltools.correlation;

import com.google.common.collect.ComparisonChain;

/**
 *
 * Represents the result of a linear correlation analysis on two properties.
 * 
 *
 */
public class LinearCorrelation extends Correlation implements Comparable<LinearCorrelation> {
   
	private static final String templateSignificant = "A %s%s correlation was found between %s and %s that was statistically significant, r = %.2f, p = %.2f";  
	private static final String templateNotSignificant = "No statistically significant correlation between %s and %s was found, r = %.2f, p = %.2f.";
	private static final String formulaTemplatePositiveIntercept = "%s = %s * %.2f + %.2f";
	private static final String formulaTemplateNegativeIntercept = "%s = %s * %.2f - %.2f";
	
    private double rValue;
    private double pValue;
    private double regressionCoefficient;
    private double yIntercept;
    private int sampleSize;

    /**
     * Creates a LinearCorrelation object which represents the result
     * of the correlation with properties property1 and property2.
     *
     * @param property1             URI of the first property
     * @param property2             URI of the second property
     * @param sampleSize            size of the sample
     * @param correlationCoefficient Pearson's correlation coefficient
     * @param pValue                P-value
     * @param regressionCoefficient Slope of the corresponding linear function
     * @param yIntercept            Y-Intercept of the corresponding linear function
     */
    public LinearCorrelation(String property1, String property2, int sampleSize, double correlationCoefficient, double pValue, double regressionCoefficient, double yIntercept) {
    	super(property1, property2);
        this.sampleSize = sampleSize;
        this.rValue = correlationCoefficient;
        this.pValue = pValue;
        this.regressionCoefficient = regressionCoefficient;
        this.yIntercept = yIntercept;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public double getCorrelationCoefficient() {
        return rValue;
    }

    public double getPValue() {
        return pValue;
    }

    public double getRegressionCoefficient() {
        return regressionCoefficient;
    }

    public double getYIntercept() {
        return yIntercept;
    }
    
    /**
     * Gets a string representation of the correlation result.
     *
     * @return returns a string describing the correlation
     */
    public static String getInterpretation(String prop1, String prop2, double coefficient, double pValue) {

    	double absCoefficient = Math.abs(coefficient);
    	
    	if (absCoefficient > 1) {        	
        	 throw new IllegalArgumentException("Pearson's correlation coeffient has to be between -1.0 and 1.0.");
        }

    	String interpretation;
    	
        // Only p above 0.05 counts as not significant; exactly 0.05 is reported as significant.
        if (pValue > 0.05) { // not significant          
            interpretation = String.format(templateNotSignificant, prop1, prop2, coefficient, pValue);

        } else {
            String strength = "";

            // Each band includes its upper bound: |r| = 0.4 reads "weak to moderate", while 0.41
            // reads "moderate to strong".
            if (absCoefficient <= 0.2) {
                strength = "negligible to weak";
            } else if (absCoefficient <= 0.4) {
            	strength = "weak to moderate";
            } else if (absCoefficient <= 0.6) {
            	strength = "moderate to strong";
            } else {
            	strength = "strong";
            }
            
            String direction = "";

            if (coefficient > 0) {
                direction += ", positive";
            } else if (coefficient < 0) {
                direction += ", negative";
            }

            // direction carries its own leading comma so it sits right after strength, e.g. "A strong,
            // positive correlation"; for r = 0 no direction word appears.
            interpretation = String.format(templateSignificant, strength, direction, prop1, prop2, coefficient, pValue);
        }

        return interpretation;
    }
    
    @Override
	public int hashCode() {
		final int prime = 31;
		// Mixes the superclass hash with every field that equals compares, which keeps hashCode
		// consistent with equals.
		int result = super.hashCode();
		long temp;
		temp = Double.doubleToLongBits(pValue);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(rValue);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(regressionCoefficient);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + sampleSize;
		temp = Double.doubleToLongBits(yIntercept);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		LinearCorrelation other = (LinearCorrelation) obj;
		// Comparing bit patterns makes NaN equal to NaN and tells 0.0 from -0.0, as Double.equals
		// does.
		if (Double.doubleToLongBits(pValue) != Double.doubleToLongBits(other.pValue))
			return false;
		if (Double.doubleToLongBits(rValue) != Double.doubleToLongBits(other.rValue))
			return false;
		if (Double.doubleToLongBits(regressionCoefficient) != Double
				.doubleToLongBits(other.regressionCoefficient))
			return false;
		if (sampleSize != other.sampleSize)
			return false;
		if (Double.doubleToLongBits(yIntercept) != Double.doubleToLongBits(other.yIntercept))
			return false;
		return true;
	}

	@Override
    public String toString() {
		
		// property2 is printed as the dependent variable. With slope 2 and intercept -3 this gives
		// "p2 = p1 * 2.00 - 3.00"; an intercept of zero also takes the minus template.
		String s = String.format(yIntercept > 0 ? 
				formulaTemplatePositiveIntercept :
				formulaTemplateNegativeIntercept, property2, property1, regressionCoefficient, Math.abs(yIntercept));
    	
		// The statistics are appended with no separating space.
		s += (String.format("(rValue=%.2f, pValue=%.2f, N=%d)", rValue, pValue, sampleSize));
    	
        return s;
    }

	@Override
	public int compareTo(LinearCorrelation o) {
		// Orders by property2, then property1, and ignores the statistics, so two objects that
		// equals() treats as different can compare as 0 and count as duplicates in sorted
		// collections.
		return ComparisonChain.start()
				.compare(property2, o.property2)
				.compare(property1, o.property1)
                .result();
	}

	
}
