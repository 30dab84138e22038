package com.syvito.helper;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * The Class VectorHelper handles sorting and merging of Vectors.
 */
public class VectorHelper {

	/**
	 * The Interface Compare.
	 */
	public interface Compare {

		/**
		 * Less than.
		 *
		 * @param a the a
		 * @param b the b
		 * @return true, if successful
		 */
		boolean lessThan(Object a, Object b);

		/**
		 * Less than or equal.
		 *
		 * @param a the a
		 * @param b the b
		 * @return true, if successful
		 */
		boolean lessThanOrEqual(Object a, Object b);
	}

	/**
	 * Sort.
	 *
	 * @param v the v
	 * @param compare the compare
	 */
	public static void sort(Vector v, final Compare compare) {
		// Maps the two-predicate Compare onto a Comparator. lessThan gives -1, lessThanOrEqual
		// without lessThan gives 0, and anything else gives 1. Collections.sort is stable, so
		// elements reported equal keep their relative order.
		Collections.sort(v, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				if (compare.lessThanOrEqual(o1, o2)) {
					return compare.lessThan(o1, o2) ? -1 : 0;
				}
				return 1;
			}

			@Override
			public boolean equals(Object o) {
				return this == o;
			}
		});
	}

	/**
	 * Swap.
	 *
	 * @param v the v
	 * @param i the i
	 * @param j the j
	 */
	private static final void swap(Vector v, int i, int j) {
		Object temp = v.elementAt(i);
		v.setElementAt(v.elementAt(j), i);
		v.setElementAt(temp, j);
	}

	/**
	 * Adds the all elements.
	 *
	 * @param m the m
	 * @param v the v
	 */
	public static void addAllElements(Vector m, Enumeration v) {
		if (m == null)
			return;
		if (v == null)
			return;
		// A null target or source is silently ignored. Elements are appended in enumeration order,
		// duplicates included.
		while (v.hasMoreElements()) {m.add(v.nextElement());}
	}

	/**
	 * Adds the all elements.
	 *
	 * @param m the m
	 * @param v the v
	 */
	public static void addAllElements(Vector m, Vector v) {
		if (m == null)
			return;
		if (v == null)
			return;
		addAllElements(m, v.elements());
	}

	/**
	 * Adds the all elements uniquely.
	 *
	 * @param m the m
	 * @param v the v
	 */
	public static void addAllElementsUniquely(Vector m, Enumeration v) {
		if (m == null)
			return;
		if (v == null)
			return;
		// Each candidate is checked against m as it grows, so duplicates inside v are added only
		// once, while duplicates already in m stay. Matching uses equals, and each check scans the
		// whole Vector.
		while (v.hasMoreElements()) {
			Object o = v.nextElement();
			if (!m.contains(o)) {
				m.add(o);
			}
		}
	}

	/**
	 * Adds the all elements uniquely.
	 *
	 * @param m the m
	 * @param v the v
	 */
	public static void addAllElementsUniquely(Vector m, Iterator v) {
		if (m == null)
			return;
		if (v == null)
			return;
		while (v.hasNext()) {
			Object o = v.next();
			if (!m.contains(o)) {
				m.add(o);
			}
		}
	}

	/**
	 * Adds the all elements uniquely.
	 *
	 * @param m the m
	 * @param v the v
	 */
	public static void addAllElementsUniquely(Vector m, Vector v) {
		if (m == null)
			return;
		if (v == null)
			return;
		addAllElementsUniquely(m, v.elements());
	}

}
