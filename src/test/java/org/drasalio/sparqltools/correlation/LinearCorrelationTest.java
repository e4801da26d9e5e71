/*
 * Checks LinearCorrelation from outside. It covers the sentence getInterpretation builds from r
 * and p, the formula text from toString, and how equals and compareTo treat the property URIs
 * against the computed figures.
 */
package org.drasalio.sparqltools.correlation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LinearCorrelationTest {

	/**
	 * Builds the expected sentence for a significant result; %.2f rounds both figures, so r = 0
	 * shows as 0.00.
	 */
	static String significant(String strength, double r, double p) {
		return String.format("A %s correlation was found between a and b that was statistically significant, r = %.2f, p = %.2f",
				strength, r, p);
	}

	@Test
	public void interpretsSignificanceStrengthAndDirection() {
		// p = 0.06 is not significant even with r = 0.9, while p = 0.05 on the next line is, so
		// the cut-off admits 0.05 itself.
		assertEquals("No statistically significant correlation between a and b was found, r = 0.90, p = 0.06.",
				LinearCorrelation.getInterpretation("a", "b", 0.9, 0.06));
		assertEquals(significant("negligible to weak, positive", 0.2, 0.05), LinearCorrelation.getInterpretation("a", "b", 0.2, 0.05));
		assertEquals(significant("weak to moderate, negative", -0.4, 0.01), LinearCorrelation.getInterpretation("a", "b", -0.4, 0.01));
		assertEquals(significant("moderate to strong, positive", 0.6, 0.01), LinearCorrelation.getInterpretation("a", "b", 0.6, 0.01));
		// Bands meet near 0.6: 0.6 is still moderate to strong, -0.61 is strong, and the sign
		// picks the direction.
		assertEquals(significant("strong, negative", -0.61, 0.01), LinearCorrelation.getInterpretation("a", "b", -0.61, 0.01));
		// An r of exactly 0 gets a strength but no direction.
		assertEquals(significant("negligible to weak", 0, 0.01), LinearCorrelation.getInterpretation("a", "b", 0, 0.01));
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesACoefficientBeyondOne() {
		// -1.01 lies just past the [-1, 1] range a coefficient may take.
		LinearCorrelation.getInterpretation("a", "b", -1.01, 0.01);
	}

	@Test
	public void printsTheFormulaWithTheInterceptsSign() {
		assertEquals("b = a * 2.00 + 3.50(rValue=0.90, pValue=0.01, N=20)", new LinearCorrelation("a", "b", 20, 0.9, 0.01, 2, 3.5).toString());
		// With a zero intercept the expected text shows "- 0.00".
		assertEquals("b = a * 2.00 - 0.00(rValue=0.90, pValue=0.01, N=20)", new LinearCorrelation("a", "b", 20, 0.9, 0.01, 2, 0).toString());
	}

	@Test
	public void ordersByPropertiesAloneButEqualsOnEveryFigure() {
		LinearCorrelation c = new LinearCorrelation("a", "b", 20, 0.9, 0.01, 2, 3);
		LinearCorrelation same = new LinearCorrelation("a", "b", 20, 0.9, 0.01, 2, 3);
		LinearCorrelation otherFigures = new LinearCorrelation("a", "b", 30, 0.8, 0.01, 2, 3);
		assertEquals(c, same);
		assertEquals(c.hashCode(), same.hashCode());
		assertNotEquals(c, otherFigures);
		// compareTo uses the properties alone, so objects that differ under equals still compare
		// as 0.
		assertEquals(0, c.compareTo(otherFigures));
		assertNotEquals(c, new LinearCorrelation("b", "a", 20, 0.9, 0.01, 2, 3));
		// These hold if the second property is compared first: "a" sorts before "b", so z,a comes
		// first; with b,b the second properties tie and the first decides.
		assertTrue(new LinearCorrelation("z", "a", 20, 0.9, 0.01, 2, 3).compareTo(c) < 0);
		assertTrue(new LinearCorrelation("b", "b", 20, 0.9, 0.01, 2, 3).compareTo(c) > 0);
	}
}
