package co.com.fentator.commons.reflection.fields;

import java.lang.reflect.Field;

/**
 * Sets a field by name on one instance, looking it up among the fields FieldCollector gathers for
 * instanceClass.
 */
public class FieldSetter {

	private final Object instance;
	private final Class<?> instanceClass;

	public FieldSetter(Object instance, Class<?> instanceClass) {
		this.instance = instance;
		this.instanceClass = instanceClass;
	}

	public void setValue(String name, Object value) throws IllegalAccessException, NoSuchFieldException {
		Field field = findField(name);
		field.setAccessible(true);
		field.set(instance, value);
	}

	private Field findField(String name) throws NoSuchFieldException {
		for (Field field : new FieldCollector(instanceClass).getFields()) {
			if (field.getName().equals(name)) {
				return field;
			}
		}
		throw new NoSuchFieldException(name);
	}
}
