package com.ixsavio.lib.util;

import com.ixsavio.lib.log.LogMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Map to Object and Object to map conversions
 * 
 *
 */
public class ObjectMapConverter
{

	/**
	 * Reserved key holding the class name; a field with this name is skipped when rebuilding.
	 */
	private static final String KEY="_c";
	private static final Map<Class<?>,Class<?>> primitiveMap=new HashMap<Class<?>,Class<?>>();
	static
	{
		primitiveMap.put(byte.class, Byte.class);
		primitiveMap.put(short.class, Short.class);
		primitiveMap.put(int.class, Integer.class);
		primitiveMap.put(float.class, Float.class);
		primitiveMap.put(double.class, Double.class);
		primitiveMap.put(long.class, Long.class);
		primitiveMap.put(boolean.class, Boolean.class);
	}
	
	/**
	 * Return the object from the map or instantiate a default value for primitive. Warning: the value can
	 * be null if the key is missing and if the class has not default constructor or is not a primitive.
	 * @param key may be a member of the serializable map
	 * @param type expected type
	 * @return the object or null
	 */
	public static <T> T get(Map<String,Object> map, KeyMapSerializer key, Class<T> type)
	{
		Object o=map.get(key.getKey());
		// Only an exact class match is accepted; a subclass instance is treated as missing.
		if(o==null||(type.isPrimitive()?primitiveMap.get(type):type)!=o.getClass())
		{
			if(type.isPrimitive())
				try {
					o=primitiveMap.get(type).newInstance();
				} catch (InstantiationException e) {LogMessage.debug(e); o=null;}
				catch (IllegalAccessException e) {LogMessage.debug(e); o=null;}
			else
				o=null;
		}
		return o!=null?(T)o:(T)null;
	}	
	

	/**
	 * Convert any POJO to a serializable map in order to write it using ISerializator
	 * @param obj object to convert
	 * @return the map to the object
	 */
	public static Map<String, Object> objectToMap(final Object obj)
	{
		final Map<String, Object> map=new HashMap<String, Object>();
		// The class name is stored so mapToObject can instantiate the same class.
		map.put(KEY, obj.getClass().getName());
		// Only fields declared by the class itself are read, static ones included; inherited
		// fields are not copied.
		final Field[] fields = obj.getClass().getDeclaredFields();

		for (final Field field : fields)
		{
			try
			{
				// Needed to read private fields; a field that still cannot be read is logged and
				// left out of the map.
				field.setAccessible(true);
				if(subObject(field.getType())&&field.get(obj)!=null)
					map.put(field.getName(), objectToMap(field.get(obj)));
				else
					map.put(field.getName(), field.get(obj));
			} catch (IllegalArgumentException e) {LogMessage.debug(e, ObjectMapConverter.class);}
			catch (IllegalAccessException e) {LogMessage.debug(e, ObjectMapConverter.class);}			
		}
		return map;
	}
	
	private static boolean subObject(Class<?> clazz)
	{
		// Nested POJOs are mapped; primitives, arrays and the platform's java.* types are kept as is.
		return clazz!=null&&!clazz.isPrimitive()&&!clazz.isArray()&&!clazz.getName().startsWith("java.");
	}
	
	/**
	 * Rebuild the original object from the serializable map.
	 * This element must be accessible using a default constructor
	 * (public or protected or hidden).
	 * @param serialMap
	 * @return the object or the null object
	 */
	public static Object mapToObject(Map<String, Object> serialMap)
	{
		Object obj=null;
		if(serialMap!=null&&serialMap.containsKey(KEY))
		{
			try
			{
				// The named class needs a reachable no-argument constructor; on any caught
				// failure, null or the partly filled object is returned.
				final Class<?> clazz = Class.forName((String) serialMap.get(KEY));
				obj = clazz.newInstance();
				for (final Map.Entry<String, Object> entry : serialMap.entrySet())
				{
					final String key = entry.getKey();
					final Object m = entry.getValue();
					if (key == null)
						continue;
					if (key.equals(KEY))
						continue;
					// Every key must name a field declared on the class itself. An unknown key
					// ends the loop, and the remaining fields stay unset in HashMap order.
					final Field field = obj.getClass().getDeclaredField(key);
					if (Modifier.isStatic(field.getModifiers()) && Modifier.isFinal(field.getModifiers()))
						continue;
					field.setAccessible(true);
					// Nested maps carrying the class key are rebuilt recursively; any other map is
					// assigned as is.
					if (m instanceof Map && ((Map<?, ?>) m).containsKey(KEY))
						field.set(obj, mapToObject((Map<String, Object>) m));
					else
						field.set(obj, m);
				}
			}
			catch (ClassNotFoundException e) {LogMessage.debug(e, ObjectMapConverter.class);}
			catch (InstantiationException e) {LogMessage.debug(e, ObjectMapConverter.class);}
			catch (IllegalAccessException e) {LogMessage.debug(e, ObjectMapConverter.class);}
			catch (NoSuchFieldException e) {LogMessage.debug(e, ObjectMapConverter.class);}
			catch (SecurityException e) {LogMessage.debug(e, ObjectMapConverter.class);}
		}
		return obj;
	}

}
