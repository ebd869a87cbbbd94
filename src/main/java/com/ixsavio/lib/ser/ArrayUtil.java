package com.ixsavio.lib.ser;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * ArrayUtil : some basic conversions utilities between arrays and List
 */
public class ArrayUtil {

    /**
     * Gets the number of nested levels of the given List
     *
     * @param list the List
     * @return number of nested levels
     */
    private static int getNestLevel(List<?> list) {
        int nest = 0;
        if (list != null) {
            nest++;
            for (Object e : list) {
                if (e instanceof List) {
                    nest = getNestLevel((List<?>) e);
                    nest++;
                    break;
                }
            }
        }
        return nest;
    }

    /**
     * Gets the number of nested levels of the given List
     *
     * @param list the List
     * @return number of nested levels
     */
    static int getDeepNestLevel(List<?> list) {
        int[] levels = new int[2];
        getDeepNestLevel_(list, levels);
        return levels[1];
    }

    /**
     * Gets the number of nested levels of the given List
     *
     * @param list   the List
     * @param levels to contain the output result
     */
    private static void getDeepNestLevel_(List<?> list, int[] levels) {
        if (list != null) {
            levels[0]++;
            for (Object e : list) {
                if (e instanceof List) {
                    getDeepNestLevel_((List<?>) e, levels);
                }
            }
            if (levels[0] > levels[1])
                levels[1] = levels[0];
            levels[0]--;
        }
    }

    /**
     * Gets an empty array of a given type
     *
     * @param cls the class
     * @param <T> the type
     * @return the empty array
     */
    public static <T> T[] getEmptyArray(Class<T> cls) {
        return (T[]) Array.newInstance(cls, 0);
    }

    private static <T> T checkNotNull(T t) {
        if (t == null)
            throw new NullPointerException();
        return t;
    }

    /**
     * Converts the given multidimensional List to Array of type T
     *
     * @param list the List to convert
     * @param cls  the Class of T
     * @param <T>  the type
     * @throws IllegalArgumentException
     */
    public static <T> Object listToMultiDimensionArray(List<?> list, Class<T> cls)
            throws IllegalArgumentException {
        int nestLevel = getNestLevel(list);
        return listToMultiDimensionArray_(list, cls, nestLevel);
    }

    /**
     * Converts the given List to Array of the given Class T
     * The method listToMultiDimensionArray(List<T> list, Class<T> cls)
     * transforms the List<List<Float>> to the T[][]
     *
     * @param list      the List to convert to T[]
     * @param cls       the class
     * @param nestLevel the nested level
     * @param <T>       the type
     * @throws IllegalArgumentException
     */
    static <T> Object listToMultiDimensionArray_(List<?> list, Class<T> cls, int nestLevel)
            throws IllegalArgumentException {
        Object res;
        if (nestLevel == 1) {
            if (!cls.isPrimitive())
                res = list.toArray(getEmptyArray(cls));
            else {
                Object[] arr = list.toArray();
                int len = arr.length;
                res = Array.newInstance(cls, len);
                for (int i = 0; i < len; i++)
                    Array.set(res, i, checkNotNull(arr[i]));
            }
        } else {
            int[] dimensions = new int[nestLevel];

            int len = list.size();
            dimensions[0] = len;
            res = Array.newInstance(cls, dimensions);
            int subLevel = nestLevel - 1;

            for (int i = 0; i < len; i++) {
                Object flo = list.get(i);
                if (flo != null) {
                    if (flo instanceof List) {
                        Object arr = listToMultiDimensionArray_((List<?>) flo, cls, subLevel);
                        Array.set(res, i, arr);
                    } else
                        throw new IllegalArgumentException();
                } else
                    Array.set(res, i, null);
            }

        }
        return res;
    }

    /**
     * Converts the given multidimensional Array to List
     *
     * @param obj Object containing the Array to convert
     * @return the List
     * @throws IllegalArgumentException
     */
    public static List<?> multiDimensionArrayToList(Object obj) throws IllegalArgumentException {
        if (!obj.getClass().isArray())
            throw new IllegalArgumentException("Argument is not an array");

        return (List<?>) multiDimensionArrayToList_(obj);
    }

    /**
     * Recursive method to convert Array to List
     *
     * @param obj the Object containing the array
     * @return the List
     */
    private static Object multiDimensionArrayToList_(Object obj) {
        Object res;
        if (obj.getClass().isArray()) {
            int len = Array.getLength(obj);
            List<Object> list = new ArrayList<>(len);
            res = list;
            for (int i = 0; i < len; i++) {
                Object e = Array.get(obj, i);
                list.add(e == null ? null : multiDimensionArrayToList_(e));
            }
        } else
            res = obj;
        return res;
    }

    public static Object arrayToList(Object obj) {
        Object res;
        if (obj.getClass().isArray()) {
            int len = Array.getLength(obj);
            List<Object> list = new ArrayList<>(len);
            res = list;
            for (int i = 0; i < len; i++) {
                Object e = Array.get(obj, i);
                list.add(e == null ? null : arrayToList(e));
            }
        } else
            res = obj;
        return res;
    }

}
