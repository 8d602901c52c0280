package co.com.fentator.commons.reflection;

/**
 * Unchecked wrapper, so callers of ReflectionHelper need not handle reflective checked exceptions.
 */
public class ReflectionException extends RuntimeException {
	
	public ReflectionException(Exception e) {
		super(e);
	}
}
