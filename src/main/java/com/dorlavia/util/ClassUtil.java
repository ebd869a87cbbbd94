/*
 * Resolves a class from its name. It first looks in a table of void and the primitive types keyed
 * by their names, such as "int", which Class.forName cannot load, and otherwise falls back to
 * Class.forName.
 */
package com.dorlavia.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves class names, including primitive types.
 */
public class ClassUtil
{

	private final static Map<String, Class> PRIMITIVE_MAP;

	static
	{
		PRIMITIVE_MAP = new HashMap<String, Class>();

		Class[] cs =
		{
			Void.TYPE, Boolean.TYPE, Byte.TYPE, Character.TYPE, Short.TYPE, Integer.TYPE, Float.TYPE, Double.TYPE,
			Long.TYPE
		};
		for (Class c : cs)
		{
			PRIMITIVE_MAP.put(c.getName(), c);
		}
	}

	public static Class forName(final String className) throws ClassNotFoundException
	{
		Class clazz = PRIMITIVE_MAP.get(className);
		if (clazz == null)
		{
			clazz = Class.forName(className);
		}
		return clazz;

	}
}
