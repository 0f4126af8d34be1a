/*
 * Finds resource ids by reflection over generated R classes, and reads float values from
 * resources.
 */
package com.cytaza.chime.common.store;

import android.content.Context;
import android.util.TypedValue;

public class ResourceUtils {
	public static int findResourceId(String packageName, final String resourceType, final String variableName) {

		String[] packageNames;
		// For "a.b.c" it searches "a.b.c.R" first, then "a.b.R". A null or dotless name gives one
		// candidate.
		if (packageName != null && packageName.contains(".")) {
			// also look up the R class of the parent package
			packageNames = new String[] {
					packageName,
					packageName.substring(0, packageName.lastIndexOf('.'))
			};
		} else {
			packageNames = new String[] { packageName };
		}

		int id = 0;
		for (String name : packageNames) {
			try {
				Class<?> rc = Class.forName(name + ".R");
				for (Class<?> c : rc.getClasses()) {
					// Nested R class names look like "pkg.R$string", and the part after "$" is
					// matched against the type.
					if (c.getName().split("\\$")[1].equals(resourceType)) {
						id = c.getField(variableName).getInt(c);
						break;
					}
				}
			} catch (Exception e) {
				// Any failure, such as a missing class or field, moves on to the next package. If
				// every lookup fails, the method returns 0.
				continue;
			}
			if (id != 0) {
				break;
			}
		}
		return id;
	}

	public static float getFloatResource (Context context, int resourceId) {
		TypedValue outValue = new TypedValue();
		// Passing true resolves references, so a value that points to another resource still
		// yields its float.
		context.getResources().getValue(resourceId, outValue, true);
		return outValue.getFloat();
	}

}
