/*
 * Tests equality where either reference may be null; two nulls count as equal.
 */
package com.quariren.android.utils;

public class ObjectUtils2 {
	
    public static boolean safeEquals(Object o1, Object o2) {
		return o1 == o2 
				|| (o1 != null
						&& o1.equals(o2));
	}

}
