package com.galmeren.eas.sync;

import com.galmeren.eas.prefs.ObjectComparator;

/**
 * Orders TaskData by subject, ignoring case, and returns only -1, 0 or 1.
 */
public final class TaskDataComparator implements ObjectComparator {

    @Override
    public final int compare(Object object1, Object object2) {

        int result = 0;

        try {

            TaskData pd1 = (TaskData) object1;
            TaskData pd2 = (TaskData) object2;

            String s1 = pd1.getSubject();
            String s2 = pd2.getSubject();
            int thisMarker = 0;

            int s1Length = s1.length();
            int s2Length = s2.length();

            // Without a mismatch, the shorter key sorts first.
            result = s1Length - s2Length;

            //
            // Going through this lists order until we
            // either run out of chars, or they mismatch.

            while (thisMarker < s1Length && thisMarker < s2Length) {
                char thisChar = s1.charAt(thisMarker);
                char lhsChar = s2.charAt(thisMarker);

                // If the characters match, move on to the next char.
                if (thisChar != lhsChar) {

                    // Check if they match when ignoring case.
                    thisChar = Character.toUpperCase(thisChar);
                    lhsChar = Character.toUpperCase(lhsChar);
                    if (thisChar != lhsChar) {
                        thisChar = Character.toLowerCase(thisChar);
                        lhsChar = Character.toLowerCase(lhsChar);
                        if (thisChar != lhsChar) {
                            //
                            // Get the comparison int from the
                            // mismatching chars.
                            result = thisChar - lhsChar;
                            break;
                        }
                    }
                }
                ++thisMarker;
            }

            // The sign is reduced to -1, 0 or 1 after the loop.
            if (result > 0) {
                result = 1;
            }
            else {
                if (result < 0) {
                    result = -1;
                }
            }
        } catch (ClassCastException e) {
            //
            // Objects of another type compare as equal.
            result = 0;
        }
        return result;
    }
}
