package com.galmeren.eas.prefs;

/**
 * A comparator is given two objects to compare and returns a negative, zero
 * or positive result.
 */
public interface ObjectComparator {
	/**
	 * Returns a negative value, zero or a positive value when o1 sorts before, equal to or after
	 * o2.
	 */
	public abstract int compare(Object o1, Object o2);
}
