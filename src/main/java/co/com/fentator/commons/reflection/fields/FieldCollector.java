package co.com.fentator.commons.reflection.fields;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/* package */class FieldCollector {

	/**
	 * The comparator defines identity. A superclass field with the same name and type as one
	 * already added is dropped, so the subclass's own field wins.
	 */
	private final Set<Field> fields = new TreeSet<Field>(new FieldNameComparator());
	private final Class clazz;

	/* package */ FieldCollector(Class clazz) {
		this.clazz = clazz;
		collectFields();
	}

	private void collectFields() {
		// The class's own fields go in first, private ones included, before any superclass field.
		fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
		collectSuperFields(clazz.getSuperclass());
	}

	private void collectSuperFields(Class<?> superClass) {
		if (superClass == null) {
			return;
		}

		String packageName = superClass.getPackage().getName();
		// Stops at platform superclasses, so neither their fields nor anything above them is
		// collected.
		if (startsWithAny(packageName, "java.", "javax.", "sun.", "sunw.")) {
			return;
		}

		for (Field field : superClass.getDeclaredFields()) {
			// Private superclass fields are skipped.
			if (!Modifier.isPrivate(field.getModifiers())) {
				fields.add(field);
			}
		}

		collectSuperFields(superClass.getSuperclass());
	}

	private boolean startsWithAny(String name, String... prefixes) {
		for (String prefix : prefixes) {
			if (name.startsWith(prefix)) {
				return true;
			}
		}

		return false;
	}

	/* package */ Set<Field> getFields() {
		return fields;
	}
}
