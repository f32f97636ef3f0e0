package com.galmeren.eas.tasks;

import com.galmeren.eas.prefs.ObjectComparator;

/**
 * Orders TaskItems by subject, ignoring case, and returns only -1, 0 or 1. Objects of another
 * type compare as equal.
 */
final class SubjectComparator implements ObjectComparator {

	@Override
	public final int compare(Object object1, Object object2) {
		int result = 0;
		try {
			result = ((TaskItem) object1).getSubject().compareToIgnoreCase(((TaskItem) object2).getSubject());
		} catch (ClassCastException e) {
			result = 0;
		}
		// compareToIgnoreCase can return any size, as "z" against "a" gives 25; it is cut to -1, 0
		// or 1.
		return result > 0 ? 1 : (result < 0 ? -1 : 0);
	}
}
