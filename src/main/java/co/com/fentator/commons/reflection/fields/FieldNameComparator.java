package co.com.fentator.commons.reflection.fields;

import java.lang.reflect.Field;
import java.util.Comparator;

/* package */class FieldNameComparator implements Comparator {

	@Override
	public int compare(Object first, Object second) {
		return this.compareFields((Field) first, (Field) second);
	}

	/**
	 * Orders by field name, then by type name. Same-named fields of different types stay distinct
	 * in a TreeSet.
	 */
	public int compareFields(Field a, Field b) {
		int cmp = a.getName().compareTo(b.getName());
		if (cmp != 0) {
			return cmp;
		}

		return a.getType().getName().compareTo(b.getType().getName());
	}
}
