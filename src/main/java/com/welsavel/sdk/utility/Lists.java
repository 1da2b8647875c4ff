/*
 * Offers one static factory, and the private constructor keeps the class from being instantiated.
 */
package com.welsavel.sdk.utility;

import java.util.ArrayList;

/**
 * Helpers for creating {@link java.util.List} instances without repeating the element type.
 */
public class Lists {

	private Lists() {
	}

	/**
	 * Creates an empty, mutable {@link ArrayList}; the element type is inferred from the target.
	 *
	 * @param <E> the class type of the list elements
	 * @return a new empty list
	 */
	public static <E> ArrayList<E> newArrayList() {
		// Returns a fresh list on every call, never a shared one.
		return new ArrayList<E>();
	}
}
