/*
 * Converts object graphs to nested maps and back by reflection, and prints the resulting
 * containers as text. toMap_ walks an object's instance fields into a MapRef and hands Map and
 * Collection values to processMap_ and processCollection_, which call back into toMap_ for values
 * isSupported rejects. toObject_ and toObjectUsingClassNames_ run the reverse walk: they build
 * instances through newInstance and assign fields, with cast and cast2 coercing numbers, strings
 * and lists to the field types. Each walk threads an IdentityHashMap from every source container
 * to its converted result, filled in before children are visited. A shared or cyclic reference
 * therefore resolves to one result, or raises an IOException when references are refused.
 */
package com.ixsavio.lib.ser;

import com.ixsavio.lib.util.ClassUtils;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * MapWrapper : converter between Maps an Objects
 */
public abstract class MapWrapper {

    /**
     * Key storing the class name of objects in Maps
     */
    protected static final String KEY = "-_";

    /**
     * Formats a MapRef, ListRef or SetRef graph as text. A fresh identity map per call means
     * repeats are detected only within this one rendering, so printing a map that contains itself
     * stops at the repeat instead of recursing forever.
     */
    static String format(Object obj) {
        StringBuilder sb = new StringBuilder();
        Map<Object, Object> globalMap = new IdentityHashMap<>();
        format_(obj, globalMap, sb);
        return sb.toString();
    }

    /**
     * Appends obj to sb: maps as {key=value, ...}, lists and sets as [a, b], anything else by its
     * toString. An instance already met in globalMap is written as its simple class name, @ and
     * its identity hash in hex instead of its contents.
     */
    private static void format_(Object obj, Map<Object, Object> globalMap, StringBuilder sb) {
        if (obj == null)
            sb.append(obj);
        else {
            // ref2 is computed before obj is recorded, so the first visit prints the contents and
            // only later visits of the same instance print the short form.
            String ref2 = null;
            int identHash = System.identityHashCode(obj);
            Object ref = globalMap.get(obj);
            if (ref != null) {
                ref2 = ref.getClass().getSimpleName() + "@" + Integer.toHexString(identHash);
            }
            // Values accepted by ClassUtils.isPrimitiveOrWrapperOrString are never recorded, so a
            // repeated String or boxed number prints its own text every time.
            if (!ClassUtils.isPrimitiveOrWrapperOrString(obj.getClass()))
                globalMap.put(obj, obj);
            // len marks where this value starts, so the trim below can tell whether any entry was
            // written. For a MapRef holding a=1 the text is {a=1, plus a space, which is len+6
            // long, more than len+2, so the last two characters are cut before the brace closes;
            // an empty map becomes {} with no cut.
            int len = sb.length();
            if (obj instanceof MapRef) {
                sb.append('{');
                if (ref2 == null) {
                    MapRef map = (MapRef) obj;
                    // Keys are appended by their own toString, while values recurse, so nested
                    // containers get the same repeat check.
                    for (Object key : map.keySet()) {
                        sb.append(key).append('=');
                        format_(map.get(key), globalMap, sb);
                        sb.append(',').append(' ');
                    }
                    if (sb.length() > len + 2)
                        sb.setLength(sb.length() - 2);
                } else
                    sb.append(ref2);
                sb.append('}');
            } else if (obj instanceof ListRef || obj instanceof SetRef) {
                // Lists and sets share this branch because both are walked as a Collection; a
                // SetRef is printed in its TreeSet iteration order.
                sb.append('[');
                if (ref2 == null) {
                    Collection list = (Collection) obj;
                    for (Object e : list) {
                        format_(e, globalMap, sb);
                        sb.append(',').append(' ');
                    }
                    if (sb.length() > len + 2)
                        sb.setLength(sb.length() - 2);
                } else
                    sb.append(ref2);
                sb.append(']');
            } else {
                // Plain values, including repeated objects that are not containers, end here.
                if (ref2 == null) sb.append(obj);
                else sb.append(ref2);
            }
        }
    }

    /**
     * Wraps the given Object to a Map keeping the references and annotating
     * the corresponding Object class names with KEY
     * <p>
     * Map values may be Collections of values or Maps containing values
     * but the framework does not support a value of type Map or Collection
     * inside a Collection
     *
     * @param obj Object
     * @return Map
     */
    public static Map<String, Object> toMapWithRefsAndClassNames(Object obj) throws IOException {
        // With both flags on, a second visit to the same instance yields the result already built
        // for it. Each object map records its class name under KEY, so toObjectUsingClassNames can
        // rebuild it.
        return (Map<String, Object>) toMap_(obj, new IdentityHashMap<>(), true, true);
    }

    /**
     * Wraps the given Object to a Map not keeping any references
     * and not annotating the Object class names
     * <p>
     * Map values may be Collections of values or Maps containing values
     * but the framework does not support a value of type Map or Collection
     * inside a Collection
     *
     * @param obj Object
     * @return Map
     */
    public static Map<String, Object> toMapNoRefsNoClassNames(Object obj) throws IOException {
        // Any repeated instance, a cycle included, makes the conversion fail with an IOException
        // instead of reusing the earlier map.
        return (Map<String, Object>) toMap_(obj, new IdentityHashMap<>(), false, false);
    }

    /**
     * Wraps the given Object to a Map not keeping any references
     * and not annotating the Object class names
     * it keeps the fields and their values list.
     * <p>
     * Map values may be Collections of values or Maps containing values
     * but the framework does not support a value of type Map or Collection
     * inside a Collection
     *
     * @param obj Object
     * @return Map
     */
    public static Map<String, Object> toMap(Object obj) throws IOException {
        // Runs the same conversion as toMapNoRefsNoClassNames, with both flags off.
        return (Map<String, Object>) toMap_(obj, new IdentityHashMap<>(), false, false);
    }

    /**
     * Wraps the given Object to a Map
     * <p>
     * Use this method if you want to control how references are addressed
     * and class names are managed
     * <p>
     * * Map values may be Collections of values or Maps containing values
     * but the framework does not support a value of type Map or Collection
     * inside a Collection
     *
     * @param obj      object to convert into Map
     * @param refAccepted
     * @param addClassName
     * @return the Map
     */
    public static Map<String, Object> toMap(Object obj, boolean refAccepted, boolean addClassName) throws IOException {
        // refAccepted chooses between reusing the earlier result for a repeated instance and
        // failing; addClassName adds the KEY entry to each object map. obj must not be an array or
        // Collection, because those convert to a Collection and the cast to Map then throws
        // ClassCastException.
        return (Map<String, Object>) toMap_(obj, new IdentityHashMap<>(), refAccepted, addClassName);
    }

    /**
     * Recursive core of the toMap methods. It returns null for null and the converted Map or
     * Collection for maps, collections and arrays. Any other object becomes a MapRef of its
     * instance fields keyed by field name.
     */
    private static Object toMap_(final Object obj,
                                 Map<Object, Object> globalMap,
                                 boolean refAccepted,
                                 boolean addClassName) throws IOException {
        Object res;
        if (obj == null)
            res = null;
        else {
            // globalMap is keyed by identity, so two equal but distinct objects are converted
            // separately, while the same instance reached again through a cycle or a shared field
            // is found here.
            Object objRef = globalMap.get(obj);
            if (objRef != null) {
                // Returning early hands back the map that is still being filled, which is how a
                // cycle becomes a shared reference in the result. errorRefNotAccepted always
                // throws, so nothing below runs for a refused repeat.
                if (refAccepted) {
                    return objRef;
                } else
                    errorRefNotAccepted(obj);
            }

            MapRef<String, Object> map = new MapRef<>();
            res = map;

            // arrayToList turns arrays, nested ones included, into ArrayLists and returns anything
            // else unchanged, so an array input takes the Collection branch.
            Object value = ArrayUtil.arrayToList(obj);
            if (value instanceof Map) {
                res = processMap_((Map) value, globalMap, refAccepted, addClassName);
            } else if (value instanceof Collection) {
                res = processCollection_((Collection) value, globalMap, refAccepted, addClassName);
            } else {
                // The object is registered before its fields are read, so a field pointing back to
                // it finds this map instead of recursing without end.
                globalMap.put(obj, map);
                Class cls = value.getClass();
                if (addClassName)
                    map.put(KEY, cls.getName());
                // getAllFields fills the list passed in. Fields come from the runtime class of the
                // value, not from any declared type.
                List<Field> fields = new ArrayList<>();
                ClassUtils.getAllFields(cls, fields);

                for (Field field : fields) {
                    // Static and transient fields are left out of the map entirely, so the
                    // toObject methods never see a key for them.
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                        try {
                            field.setAccessible(true);
                            Class<?> type = field.getType();
                            String name = field.getName();
                            // A null field value skips the conversion below but is still stored,
                            // so its key appears with a null value.
                            Object val = field.get(value);
                            if (val != null) {
                                // Testing both the declared type and the runtime class lets an
                                // Object-typed field that holds a String or boxed number pass
                                // through unchanged. Supported values other than Maps and
                                // Collections, such as Date or a one-dimensional primitive,
                                // wrapper or String array, are stored as they are.
                                if (isSupported(type) || isSupported(val.getClass())) {
                                    if (val instanceof Map) {
                                        val = processMap_((Map<String, Object>) val, globalMap, refAccepted, addClassName);
                                    } else if (val instanceof Collection) {
                                        val = processCollection_((Collection<Object>) val, globalMap, refAccepted, addClassName);
                                    }
                                } else if (type.isArray()) {
                                    // Arrays outside the supported list, such as Object[] or
                                    // int[][], become a ListRef whose elements are each converted
                                    // by toMap_ in index order.
                                    ListRef<Object> list = new ListRef<>();
                                    int len = Array.getLength(val);
                                    for (int i = 0; i < len; i++) {
                                        list.add(toMap_(Array.get(val, i), globalMap, refAccepted, addClassName));
                                    }
                                    val = list;
                                } else {
                                    // Any other object becomes its own nested map through the same
                                    // recursion and the same globalMap, so references are tracked
                                    // across levels.
                                    val = toMap_(val, globalMap, refAccepted, addClassName);
                                }
                            }
                            map.put(name, val);
                        } catch (IOException ex) {
                            // An IOException from a nested step, such as a refused reference,
                            // passes through as it is. Any other failure, for example a field that
                            // cannot be made accessible, becomes one generic IOException without
                            // the cause.
                            throw ex;
                        } catch (Exception ex) {
                            throw new IOException("MapWrapper : Convert to Map failed");
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Copies a collection into a SetRef when it is a Set and into a ListRef otherwise. Registering
     * the copy before reading the elements lets a collection that contains itself resolve to the
     * copy.
     */
    private static Collection processCollection_(Collection collection, Map globalMap, boolean refAccepted,
                                                 boolean addClassName) throws IOException {
        Collection list;
        Object ref = globalMap.get(collection);
        if (ref != null) {
            if (refAccepted)
                return (Collection) ref;
            else
                errorRefNotAccepted(ref);
        }
        if (collection instanceof Set) {
            list = new SetRef();
        } else
            list = new ListRef();
        globalMap.put(collection, list);

        for (Object ref2 : collection) {
            // null and supported elements are kept, and nested Collections are copied recursively.
            // A Map element also counts as supported, so it is added unchanged rather than
            // converted, which is the limit the toMap javadoc describes.
            if (ref2 == null || isSupported(ref2.getClass())) {
                if (ref2 instanceof Collection)
                    ref2 = processCollection_((Collection) ref2, globalMap, refAccepted, addClassName);
                list.add(ref2);
            } else {
                // Other elements become maps. MapRef implements Comparable, so such a map can be
                // added to a SetRef, whose TreeSet base needs comparable elements.
                list.add(toMap_(ref2, globalMap, refAccepted, addClassName));
            }
        }
        return list;
    }

    /**
     * Copies a Map into a MapRef, registering the copy before reading entries so a map reachable
     * from its own values resolves to the copy.
     */
    private static Map processMap_(Map map, Map globalMap, boolean refAccepted, boolean addClassName) throws IOException {
        Map refM;
        Object ref = globalMap.get(map);
        if (ref != null) {
            if (refAccepted)
                return (Map) ref;
            else
                errorRefNotAccepted(ref);
        }
        refM = new MapRef();
        globalMap.put(map, refM);
        {
            for (Object key : map.keySet()) {
                // The first null or non-String key aborts the whole conversion with an
                // IOException.
                if (key == null || !(key instanceof String))
                    throw new IOException("MapWrapper failed : only non null String keys are supported in Map attributes");
                Object val = map.get(key);
                // Entries with null values are dropped, unlike null fields in toMap_, which keep
                // their key. Supported values, nested Maps and Collections included, are copied by
                // reference without conversion.
                if (val != null) {
                    if (isSupported(val.getClass()))
                        refM.put(key, val);
                    else
                        refM.put(key, toMap_(val, globalMap, refAccepted, addClassName));
                }
            }
        }
        return refM;
    }

    /**
     * Always throws, so a call ends the caller's path. The message adds the object's class when
     * the object is not null.
     */
    private static void errorRefNotAccepted(Object obj) throws IOException {
        throw new IOException("MapWrapper failed : reference not accepted for object " + obj +
                (obj != null ? " of " + obj.getClass() : ""));
    }

    /**
     * Map targets become MapRef, Set targets SetRef and other Collection targets ListRef, so an
     * interface type such as List or Map can still be instantiated. Map is tested first and Set
     * before the wider Collection. Any other class needs a no-argument constructor, which is
     * opened even when private.
     */
    private static Object newInstance(Class cls) throws IOException {
        try {
            Object obj;
            if (Map.class.isAssignableFrom(cls)) {
                obj = new MapRef();
            } else if (Set.class.isAssignableFrom(cls)) {
                obj = new SetRef();
            } else if (Collection.class.isAssignableFrom(cls)) {
                obj = new ListRef();
            } else {
                Constructor con = cls.getDeclaredConstructor();
                con.setAccessible(true);
                obj = con.newInstance();
            }
            return obj;
        } catch (Exception ex) {
            // Every failure, whether a missing constructor or one that throws, surfaces as this
            // IOException with the original exception as its cause.
            throw new IOException("MapWrapper : Default constructor is required for " + cls, ex);
        }
    }

    /**
     * Converts the given Map into the corresponding Object of the given Class
     * <p>
     * Use this method to guarantee the casting of data outside the Map
     *
     * @param map the Map containing the Object description
     * @param cls the class
     * @return the Object corresponding to the Map description
     * @throws IOException
     */
    public static <T> T toObject(Map<String, Object> map, Class<T> cls) throws IOException {
        // A null map gives null without touching cls. Every Throwable, IOException included, is
        // wrapped in a new IOException, so callers find the original failure as the cause.
        T obj = null;
        if (map != null)
            try {
                // The map is read against the fields of cls, so it needs no KEY entry; nested
                // values are converted to each field's declared type.
                obj = (T) toObject_(map, cls, new IdentityHashMap<>());
            } catch (Throwable e) {
                throw new IOException(e);
            }
        return obj;
    }

    /**
     * Converts the given Map into Object, supposing that the
     * key {@link #KEY} contains the Object class name
     * <p>
     * If {@link #KEY} does not exists in the given Map,
     * then null is returned
     *
     * @param map the Map corresponding to the Object to retreive
     * @return the Object built from the input Map
     * @throws IOException
     */
    public static <T> T toObjectUsingClassNames(Map<String, Object> map, Class<T> cls) throws IOException {
        // Without a KEY entry the result is null. cls only fixes the generic type: the class built
        // is the one named under KEY, and a mismatch shows up as a ClassCastException where the
        // caller uses the result.
        T obj = null;
        if (map != null && map.containsKey(KEY)) {
            obj = (T) toObjectUsingClassNames_(map, new IdentityHashMap<>());
        }
        return obj;
    }

    /**
     * Converts the given Map into Object, supposing that the
     * key {@link #KEY} contains the Object class name
     * <p>
     * If {@link #KEY} does not exists in the given Map,
     * then the Map itself is returned
     *
     * @param map Object
     * @return the objectmap
     * @throws IOException
     */
    public static Object toObjectUsingClassNames(Map<String, Object> map) throws IOException {
        // Unlike the two-argument form, a map without KEY comes back as the same Map instance, and
        // a null map gives null.
        return toObjectUsingClassNames_(map, new IdentityHashMap<>());
    }

    /**
     * Builds the object named under KEY and fills its fields from the other entries, or returns
     * the input unchanged when there is no KEY. globalMap maps each input map instance to the
     * object built from it.
     */
    private static Object toObjectUsingClassNames_(Map<String, Object> map, Map<Object, Object> globalMap) throws IOException {
        Object obj = map;
        if (map != null && map.containsKey(KEY)) {
            // A map already converted in this call returns its object, so shared or cyclic
            // references in the map graph become shared or cyclic references between the objects.
            obj = globalMap.get(map);
            if (obj == null)
                try {
                    // The KEY value must be a class name Class.forName can load; a value that is
                    // not a String fails the cast and is reported as a conversion failure.
                    Class<?> cls = Class.forName((String) map.get(KEY));
                    obj = newInstance(cls);
                    // Registered before the fields are filled, so a nested occurrence of the same
                    // map instance resolves to this object.
                    globalMap.put(map, obj);

                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        String key = entry.getKey();
                        Object val = entry.getValue();
                        if (key == null || key.equals(KEY))
                            continue;
                        // Every other key must name a field of cls as ClassUtils.getField resolves
                        // it; if no usable Field is obtained, the whole conversion fails with an
                        // IOException.
                        Field fld = ClassUtils.getField(cls, key);
                        int modif = fld.getModifiers();
                        // Entries for static or transient fields are skipped instead of written.
                        if ((modif & (Modifier.STATIC | Modifier.TRANSIENT)) != 0)
                            continue;
                        fld.setAccessible(true);
                        if (val instanceof Map) {
                            Map map2 = (Map) val;
                            // A nested map carrying KEY is another object. One without KEY stays a
                            // Map, but its keys are checked and its map values are converted in
                            // place.
                            if (map2.containsKey(KEY)) {
                                val = toObjectUsingClassNames_(map2, globalMap);
                            } else {
                                for (Object obj2 : map2.keySet()) {
                                    if (obj2 == null || !(obj2 instanceof String))
                                        throw new IOException("MapWrapper failed : only non null String keys are supported in Map");
                                    Object val2 = map2.get(obj2);
                                    // Other values must pass isSupported, so a nested Collection
                                    // is accepted but its elements are left unconverted.
                                    if (val2 != null) {
                                        if (val2 instanceof Map) {
                                            val2 = toObjectUsingClassNames_((Map) val2, globalMap);
                                            // The converted value is written back into the input
                                            // map, so the caller's map is modified. Replacing the
                                            // value of an existing key during keySet iteration
                                            // does not change the key set.
                                            map2.put((String) obj2, val2);
                                        } else if (!isSupported(val2.getClass()))
                                            throw new IOException("MapWrapper failed : not supported type in Map: " + val2.getClass());
                                    }
                                }
                            }
                        } else if (val instanceof Set) {
                            // A field typed SortedSet, or a subtype such as TreeSet, gets a
                            // TreeSet, which needs mutually comparable elements. Any other set
                            // field gets a LinkedHashSet, which keeps the input's iteration order.
                            Set set = SortedSet.class.isAssignableFrom(fld.getType()) ? new TreeSet() : new LinkedHashSet();
                            for (Object subObj : (Set) val) {
                                if (subObj instanceof Map) {
                                    // A map element without KEY is returned as it is, so it stays
                                    // a Map inside the set.
                                    subObj = toObjectUsingClassNames_((Map) subObj, globalMap);
                                }
                                set.add(subObj);
                            }
                            val = set;
                        } else if (val instanceof Collection) {
                            // Any other Collection, such as the List that toMap produces for an
                            // array, is first gathered into an ArrayList with its Map elements
                            // converted.
                            List list = new ArrayList();
                            for (Object subObj : (Collection) val) {
                                if (subObj instanceof Map) {
                                    subObj = toObjectUsingClassNames_((Map) subObj, globalMap);
                                }
                                list.add(subObj);
                            }
                            // For an array field the list is copied into a new array of the
                            // component type. Array.set unboxes and widens, so a list of Integer
                            // fills an int[] or long[], but a list of Double for an int[] throws.
                            if (fld.getType().isArray()) {
                                int len = list.size();
                                val = newArray(fld.getType(), len);
                                for (int i = 0; i < len; i++)
                                    Array.set(val, i, list.get(i));
                            } else
                                val = list;
                        }

                        // Other values, such as strings and numbers, are assigned as they are, so
                        // their runtime type must already suit the field.
                        fld.set(obj, val);
                    }
                } catch (IOException ex) {
                    throw ex;
                } catch (Throwable ex) {
                    // Failures other than IOException are printed and rethrown as an IOException
                    // that carries only the message, not the cause.
                    ex.printStackTrace();
                    throw new IOException("MapWrapper : Convert to Object failed : " + ex.getMessage());
                }
        }
        return obj;
    }

    /**
     * Coerces a value read from a map to cls. Lists become arrays of cls's component type, arrays
     * become typed arrays element by element, and single values go through cast2, which may return
     * null. A List for a non-array target, or an array whose component type is not simple, is
     * returned unchanged.
     */
    static Object cast(Object obj, Class cls) {
        Object res = null;
        if (obj != null) {
            if (obj instanceof List) {
                if (cls.isArray()) {
                    Class subCls = cls.getComponentType();
                    List list = (List) obj;
                    int len = list.size();
                    Object[] arr = list.toArray();
                    // An empty list gives an empty array even for a primitive component, for
                    // example int[0].
                    if (len == 0)
                        res = Array.newInstance(subCls, 0);
                    else {
                        // Elements are first converted with cast2 into this staging array; any
                        // that it cannot convert stay null.
                        Object[] arr2 = new Object[len];
                        for (int i = 0; i < len; i++) {
                            Object val = cast2(arr[i], subCls);
                            if (val != null)
                                arr2[i] = val;
                        }
                        // For a primitive component each non-null staging slot is unboxed into the
                        // typed array, and null slots keep their zero or false default. Example:
                        // [1.6, 2.5] for int[] gives rint values 2 and 2, so int[]{2, 2}, since
                        // rint rounds halves to even.
                        if (subCls.isPrimitive()) {
                            if (byte.class.equals(subCls))
                                res = new byte[len];
                            else if (char.class.equals(subCls))
                                res = new char[len];
                            else if (short.class.equals(subCls))
                                res = new short[len];
                            else if (int.class.equals(subCls))
                                res = new int[len];
                            else if (long.class.equals(subCls))
                                res = new long[len];
                            else if (float.class.equals(subCls))
                                res = new float[len];
                            else if (double.class.equals(subCls))
                                res = new double[len];
                            else if (boolean.class.equals(subCls))
                                res = new boolean[len];
                            for (int i = 0; i < len; i++)
                                if (arr2[i] != null)
                                    Array.set(res, i, arr2[i]);
                        } else {
                            // For object components the converted elements are copied into an
                            // array of subCls; an element of another type makes System.arraycopy
                            // throw ArrayStoreException.
                            res = Array.newInstance(subCls, len);
                            System.arraycopy(arr2, 0, res, 0, len);
                        }
                    }
                } else
                    res = obj;
            } else if (cls.isArray()) {
                Class cls2 = obj.getClass();
                if (cls2.isArray()) {
                    int len = Array.getLength(obj);
                    Class subCls = cls.getComponentType();
                    // Only targets whose component passes ClassUtils.isPrimitiveOrWrapperOrString
                    // are converted here.
                    if (ClassUtils.isPrimitiveOrWrapperOrString(subCls)) {
                        res = Array.newInstance(subCls, len);
                        for (int i = 0; i < len; i++) {
                            Object val = Array.get(obj, i);
                            if (val != null) {
                                try {
                                    // Strings bound for any slot other than String or char are
                                    // parsed as double first, so 3.7 given as text for an int[]
                                    // becomes 3.7, then 4 through rint.
                                    if (val instanceof String && !String.class.equals(subCls) && !char.class.equals(subCls) && !Character.class.equals(subCls))
                                        val = Double.parseDouble((String) val);
                                    // An element that cannot be parsed, converted or stored is
                                    // skipped by the empty catch, so its slot keeps the default
                                    // zero, false or null.
                                    val = cast2(val, subCls);
                                    Array.set(res, i, val);
                                } catch (Throwable e) {
                                }
                            }
                        }
                    } else
                        res = obj;
                } else
                    res = obj;
            } else
                res = cast2(obj, cls);
        }
        return res;
    }

    /**
     * Converts one scalar. A Double becomes the boxed numeric type named by cls; a String is
     * returned as it is, or as its first char for char targets; a Boolean or Character is returned
     * as it is. Everything else, including Numbers other than Double and Doubles for non-numeric
     * targets, gives null.
     */
    static Object cast2(Object parent, Class cls) {
        Object val = null;
        if (parent != null) {
            if (parent instanceof Number) {
                if (parent instanceof Double) {
                    double d = (Double) parent;
                    // byte, short and int use Math.rint, which rounds halves to even, then narrow,
                    // so 300.0 as a byte becomes 44. long uses Math.round, so 2.5 gives 2 for int
                    // but 3 for long.
                    if (byte.class.equals(cls) || Byte.class.equals(cls))
                        val = (byte) Math.rint(d);
                    else if (short.class.equals(cls) || Short.class.equals(cls))
                        val = (short) Math.rint(d);
                    else if (int.class.equals(cls) || Integer.class.equals(cls))
                        val = (int) Math.rint(d);
                    else if (long.class.equals(cls) || Long.class.equals(cls))
                        val = Math.round(d);
                    else if (float.class.equals(cls) || Float.class.equals(cls))
                        val = (float) d;
                    else if (double.class.equals(cls) || Double.class.equals(cls))
                        val = d;
                }
            } else if (parent instanceof String) {
                val = parent;
                // A char target takes charAt(0), so an empty string throws
                // StringIndexOutOfBoundsException. A String for any other target, even a numeric
                // one, is returned unparsed.
                if (char.class.equals(cls) || Character.class.equals(cls))
                    val = ((String) val).charAt(0);
            } else if (parent instanceof Boolean || parent instanceof Character)
                val = parent;
        }

        return val;
    }

    /**
     * Builds a value of type cls from parent. A List becomes an array when cls is an array type,
     * and a Map becomes an instance of cls with its fields filled by name. Anything else,
     * including a List for a non-array cls, is returned unchanged for cast to handle.
     */
    private static Object toObject_(Object parent, Class cls, Map<Object, Object> globalMap) throws IOException {
        Object obj = parent;
        if (parent != null) {
            // Keyed by the identity of the input container, so a list or map met twice yields the
            // same array or object, and a cycle yields a cycle.
            Object ref = globalMap.get(parent);
            if (ref != null)
                return ref;
            try {
                if (cls.isArray()) {
                    // error throws an IOException, which the catch below rethrows as it is.
                    if (!(parent instanceof List))
                        error("Deserialize failed: expecting Array");
                    Class subCls = cls.getComponentType();
                    List list = (List) parent;
                    int len = list.size();
                    // newArray takes the array type itself and creates its outer level: int[][]
                    // with 3 elements gives an int[3][] whose rows are filled next.
                    obj = newArray(cls, len);
                    globalMap.put(parent, obj);
                    for (int i = 0; i < len; i++) {
                        // Each element is converted recursively and then adapted by cast; a
                        // failing element is printed and skipped, leaving its slot at the default
                        // instead of failing the whole array.
                        try {
                            Object val = toObject_(list.get(i), subCls, globalMap);
                            val = cast(val, subCls);
                            Array.set(obj, i, val);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (parent instanceof Map) {
                    Map<String, Object> map = (Map) parent;
                    if (cls.isEnum()) {
                        // An enum is looked up by the map's name entry, not constructed. A missing
                        // entry gives the text null, which Enum.valueOf rejects.
                        String value = "" + map.get("name");
                        obj = Enum.valueOf(cls, value);
                    } else
                        obj = newInstance(cls);
                    globalMap.put(map, obj);

                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        String key = entry.getKey();
                        Object val = entry.getValue();
                        if (key == null)
                            continue;
                        Field field;
                        // A key that ClassUtils.getField rejects or returns null for is skipped
                        // instead of failing the conversion.
                        try {
                            field = ClassUtils.getField(cls, key);
                        } catch (Throwable e) {
                            field = null;
                        }

                        if (field == null || (field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0)
                            continue;
                        Class type = field.getType();
                        if (val != null) {
                            // Nested maps and collections are converted to the field's declared
                            // type; a collection for a non-array field comes back unchanged.
                            if (val instanceof Map) {
                                val = toObject_(val, type, globalMap);
                            } else if (val instanceof Collection) {
                                val = toObject_(val, type, globalMap);
                            } else if (type.isArray() && !type.isAssignableFrom(val.getClass()))
                                val = toObject_(ArrayUtil.arrayToList(val), type, globalMap);

                            // cast is tried only when the value does not already fit, and its
                            // result is used only when it is non-null, so an unconvertible value
                            // keeps its original form.
                            if (!type.isAssignableFrom(val.getClass())) {
                                Object val2 = cast(val, type);
                                if (val2 != null) {
                                    val = val2;
                                }
                            }
                            // A value is assigned only to a primitive field or to one it fits;
                            // values that still do not fit are dropped silently. Field.set unboxes
                            // for primitives and throws when the wrapper does not match, which
                            // ends the conversion with an IOException.
                            if (type.isPrimitive() || type.isAssignableFrom(val.getClass())) {
                                field.setAccessible(true);
                                field.set(obj, val);
                            }
                        } else {
                            // Null is written only to reference fields, so a primitive field keeps
                            // the value its constructor gave it.
                            if (!type.isPrimitive()) {
                                field.setAccessible(true);
                                field.set(obj, val);
                            }
                        }
                    }
                }
            } catch (IOException ex) {
                throw ex;
            } catch (Throwable ex) {
                ex.printStackTrace();
                throw new IOException("MapWrapper : Convert to Object failed : " + ex.getMessage());
            }
        }
        return obj;
    }

    /**
     * Always throws, ending the conversion that called it.
     */
    static void error(String msg) throws IOException {
        throw new IOException(msg);
    }

    /**
     * cls must be an array class, and the new array has cls's own type: String[].class and 2 give
     * a String[2] of nulls.
     */
    static Object newArray(Class cls, int len) {
        Class subCls = cls.getComponentType();
        return Array.newInstance(subCls, len);
    }

    /**
     * Is the given Class supported for serialization?
     *
     * @param cls the Class
     * @return true for supported Classes
     */
    public static boolean isSupported(Class<?> cls) {
        // Supported classes are those accepted by ClassUtils.isPrimitiveOrWrapperOrString,
        // one-dimensional arrays of primitives, wrappers or String, Date, and any Map or
        // Collection type. Object[], arrays of other classes and multi-dimensional arrays are not,
        // and null gives false.
        return cls != null &&
                (ClassUtils.isPrimitiveOrWrapperOrString(cls) ||
                        String[].class.equals(cls) ||
                        boolean[].class.equals(cls) ||
                        byte[].class.equals(cls) ||
                        char[].class.equals(cls) ||
                        short[].class.equals(cls) ||
                        int[].class.equals(cls) ||
                        long[].class.equals(cls) ||
                        float[].class.equals(cls) ||
                        double[].class.equals(cls) ||
                        Boolean[].class.equals(cls) ||
                        Byte[].class.equals(cls) ||
                        Character[].class.equals(cls) ||
                        Short[].class.equals(cls) ||
                        Integer[].class.equals(cls) ||
                        Long[].class.equals(cls) ||
                        Float[].class.equals(cls) ||
                        Double[].class.equals(cls) ||
                        Date.class.equals(cls) ||
                        Map.class.isAssignableFrom(cls) ||
                        Collection.class.isAssignableFrom(cls) ||
                        Set.class.isAssignableFrom(cls));
    }

    /**
     * A TreeSet used as the set form of converted data; its toString goes through format, so a set
     * that contains itself prints a short reference instead of overflowing the stack.
     */
    static class SetRef<E> extends TreeSet<E> implements Comparable<E> {
        @Override
        public String toString() {
            return format(this);
        }

        /**
         * When a SetRef, ListRef or MapRef is added to a SetRef, it compares greater than every
         * element already there, so it is always kept and placed after them.
         */
        public int compareTo(E obj) {
            return 1;
        }
    }

    /**
     * Implements Comparable so it can be an element of a SetRef; toString goes through format for
     * the same cycle-safe printing.
     */
    static class ListRef<E> extends ArrayList<E> implements Comparable {

        @Override
        public String toString() {
            return format(this);
        }

        public int compareTo(Object obj) {
            return 1;
        }
    }

    /**
     * The map form of converted objects and maps; it is Comparable so it can sit in a SetRef, and
     * it prints through format.
     */
    static class MapRef<K, V> extends HashMap<K, V> implements Comparable {

        @Override
        public String toString() {
            return format(this);
        }

        public int compareTo(Object obj) {
            return 1;
        }
    }
}
