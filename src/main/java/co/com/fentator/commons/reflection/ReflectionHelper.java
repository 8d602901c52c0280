package co.com.fentator.commons.reflection;

import co.com.fentator.commons.reflection.fields.FieldSetter;

/**
 * Wraps one non-null instance so fields can be set by name. Reflective checked exceptions come out
 * as the unchecked ReflectionException.
 */
public final class ReflectionHelper {

	private final Object instance;
	private final Class<?> instanceClass;

	public ReflectionHelper(Object instance) {
		// A null instance passes a null class here, so the other constructor throws the
		// NullPointerException.
		this(instance, instance == null ? null : instance.getClass());
	}

	/**
	 * instanceClass goes to FieldSetter as given and may differ from instance.getClass(). Only
	 * instance is checked for null.
	 */
	public ReflectionHelper(Object instance, Class<?> instanceClass) {
		if(instance == null) {
			throw new NullPointerException("The instance in the ReflectionHelper cannot be null");
		}
		this.instance = instance;
		this.instanceClass = instanceClass;
	}

	public void setField(String name, Object value) {
		try {
			new FieldSetter(instance, instanceClass).setValue(name, value);
		} catch (IllegalAccessException e) {
			throw new ReflectionException(e);
		} catch (NoSuchFieldException e) {
			throw new ReflectionException(e);
		}
	}
}
