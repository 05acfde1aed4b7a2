// Stands in for GMF Tooling.
package org.eclipse.gmf.gmfgraph;

import org.eclipse.emf.common.util.Enumerator;

/** Named colors of ConstantColor. Each constant is named as its literal, its value is its position. */
public enum ColorConstants implements Enumerator {
	white, black, lightGray, gray, darkGray, red, orange, yellow, green, lightGreen, darkGreen, cyan, lightBlue, blue, darkBlue;

	/** Returns the constant with the given value, or null if there is none. */
	public static ColorConstants get(int value) {
		return value >= 0 && value < values().length ? values()[value] : null;
	}

	public int getValue() { return ordinal(); }
	public String getName() { return name(); }
	public String getLiteral() { return name(); }
}
