package com.galmeren.eas.prefs;

/**
 * Sorts object arrays with a shell sort driven by an ObjectComparator. Its
 * own comparison uses the toString() output.
 */
public final class InsertionSorter implements ObjectComparator {
	/**
	 * Holds a single instance of this class.
	 */
	private static final ObjectComparator INSTANCE = new InsertionSorter();

	private InsertionSorter() {
	}

	/**
	 * Sorts the objects based on the comparator function, using a shell sort
	 * with the gaps 3 and 1. Errors, such as a null array, are ignored.
	 * 
	 * @param array
	 *            the array to sort
	 * @param cmp
	 *            the comparator
	 */
	public static void sort(Object[] array, ObjectComparator cmp) {
		try {
			int gap, i, j;
			Object tmp;
			// Runs a gap of 3 and then 1. The last pass is a plain insertion sort, so the array
			// ends fully ordered.
			for (gap = 3; gap > 0; gap /= 2) {
				for (i = 0; i < array.length; i++) {
					for (j = i, tmp = array[i]; j >= gap
							&& cmp.compare(array[j - gap], tmp) > 0; j -= gap) {
						array[j] = array[j - gap];
					}
					array[j] = tmp;
				}
				if (gap == 2) {
					gap = 1;
				}
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Default comparison using the toString() output
	 */
	@Override
	public final int compare(Object o1, Object o2) {
		// A null element throws here.
		return o1.toString().compareTo(o2.toString());
	}
}
