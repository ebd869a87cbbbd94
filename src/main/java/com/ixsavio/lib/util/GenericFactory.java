package com.ixsavio.lib.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Generic factory for class implementing default constructors
 * 
 */
public class GenericFactory
{

	/**
	 * Create a new instance for the class assuming it exists a default constructor (hidden was ok).
	 * @param clazz
	 * @return relevant instance
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException 
	 */
	public static <T> T newInstance(Class<T> clazz)  throws InstantiationException, IllegalAccessException, NoSuchMethodException, IllegalArgumentException, InvocationTargetException
	{
		return new Generic<T>(clazz).newInstance();
	}
	
	private static class Generic<T>
	{
		private final Class<T> clazz;
		
		Generic(Class<T> aClazz)
		{
			this.clazz = aClazz;
		}
		
		T newInstance() throws InstantiationException, IllegalAccessException, NoSuchMethodException, IllegalArgumentException, InvocationTargetException
		{
			// The class must declare a no-argument constructor, or this throws
			// NoSuchMethodException.
			final Constructor<T> ct = clazz.getDeclaredConstructor();
			// Lets private and package-private constructors be called; an exception thrown by the
			// constructor itself arrives wrapped in InvocationTargetException.
			ct.setAccessible(true);
			return ct.newInstance();
		}
	}

	

}
