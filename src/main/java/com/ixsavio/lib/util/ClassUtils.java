package com.ixsavio.lib.util;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Reflection helpers of MapWrapper.
 */
public final class ClassUtils {

	private ClassUtils() {
	}

	/**
	 * @return true for a primitive type, its wrapper, or String
	 */
	public static boolean isPrimitiveOrWrapperOrString(Class<?> cls) {
		return cls.isPrimitive() || cls == Boolean.class || cls == Byte.class || cls == Character.class
				|| cls == Short.class || cls == Integer.class || cls == Long.class || cls == Float.class
				|| cls == Double.class || cls == String.class;
	}

	/**
	 * @return the field named name, declared by cls or else by its nearest superclass declaring it
	 */
	public static Field getField(Class<?> cls, String name) throws NoSuchFieldException {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// looked for in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Appends to out the fields declared by cls and by each of its superclasses, synthetic ones left out.
	 */
	public static void getAllFields(Class<?> cls, List<Field> out) {
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!f.isSynthetic()) {
					out.add(f);
				}
			}
		}
	}
}
