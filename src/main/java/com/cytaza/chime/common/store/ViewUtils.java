/*
 * Returns the first direct child of a ViewGroup that is an instance of the given class, searching
 * one level only. It throws IllegalArgumentException when the parent is not a ViewGroup or when no
 * child matches.
 */
package com.cytaza.chime.common.store;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {
	public static <V extends View> V findChildOfType(View parent, Class<V> viewClass) {
		if (!(parent instanceof ViewGroup)) {
			throw new IllegalArgumentException("Can't get child of non-ViewGroup.");
		}

		ViewGroup parentGroup = (ViewGroup) parent;

		for (int i = 0; i < parentGroup.getChildCount(); i++) {
			View child = parentGroup.getChildAt(i);
			// isInstance also matches subclasses, so asking for TextView can return an EditText
			// child.
			if (viewClass.isInstance(child)) {
				return viewClass.cast(child);
			}
		}

		throw new IllegalArgumentException("Could not find a child of class " + viewClass);
	}
}
