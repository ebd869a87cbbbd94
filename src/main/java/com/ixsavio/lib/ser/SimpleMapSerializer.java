/*
 * Turns a Map of strings, boxed numbers, characters, dates, arrays and nested maps, lists, sets
 * and collections into a tagged byte array, and rebuilds a Map from such bytes. serialize writes a
 * mode byte and an optional 16-byte tag, then walks the value tree through serializeObject_, which
 * dispatches to serializeMap_, serializeCollection_ or serializeSimpleObject_; each value becomes
 * a type byte plus payload appended to one shared ByteList. An IdentityHashMap shared across the
 * walk records where each tracked object began, so a repeat becomes a REF_TYPE entry or an
 * IOException depending on MODE_ACCEPT_REFERENCE. The finished bytes may then be MD5-tagged,
 * XOR-masked and GZIP-compressed, in that order, and deserialize undoes these steps in reverse.
 * deserialize_ and its helpers then read type bytes through a shared Info cursor, fill Container
 * objects and record every value by the offset of its type byte so references can be resolved.
 */
package com.ixsavio.lib.ser;

import com.ixsavio.lib.crypt.Random;
import com.ixsavio.lib.log.LogMessage;
import com.ixsavio.lib.util.BitSet;
import com.ixsavio.lib.util.ByteList;
import com.ixsavio.lib.util.DefaultCharset;
import com.ixsavio.lib.util.MD5;
import com.ixsavio.lib.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * <p>Simple object serializer that produces a byte array.</p>
 * <p>The byte array produced can optionally be
 * <ul>
 * <li>obfuscated (XOR) for non readability</li>
 * <li>hashed with MD5 for corruption detection</li>
 * <li>compressed (GZIP)</li>
 * </ul>
 * <p>
 * <b>Supported objects</b>
 * <br>All objects must be added in a Map. This Map may contain the following.
 * <ul>
 * <li>Primitive types indexed by a String.
 * <br>Ex : int getAge(); If you add this value to the supplied Map, use "age" as key.</li>
 * <li>Primitive arrays.</li>
 * <li>Classes : Integer, Double , Short, String, Date and their corresponding arrays.</li>
 * <li>List</li>
 * <li>Set</li>
 * <li>Map</li>
 * <li>Collection</li>
 * </ul>
 * All elements contained by these objects must match the criteria given above. This process is done recursively.
 * </p>
 * <p>
 * <b>Byte array format</b>
 * <pre>
 * |Byte offset|Description       |
 * +-----------+------------------+
 * | 0         | Mode byte        |</pre><pre>
 * +-----------+------------------+
 * | 1         | MD5 hash tag     |</pre><pre>
 * +-----------+------------------+
 * | 17        | Serialized Map   |</pre></p>
 * <p>Sizes use a variable length encoding (see setSize).</p>
 *
 * <p>
 * Note objects beginning with prefix PRIMARY produce smaller outputs as a simple byte does not need a size prefix.
 * </P>
 */
public class SimpleMapSerializer {

    /**
     * Set the hash flag to true to prevent users from reading raw data.
     */
    public static final byte MODE_HASH = 0x02;
    /**
     * Set the integrity flag to true in order to ensure data is valid.
     */
    public static final byte MODE_INTEGRITY_CHECK = 0x01;
    /**
     * Accept multiple references to the same String, Double, Long, array, Map, Set, List or Collection.
     */
    public static final byte MODE_ACCEPT_REFERENCE = 0x10;
    /**
     * Compress the output in order to reduce data size.
     */
    public static final byte MODE_COMPRESS = 0x04;
    /**
     * Do not throw any exceptions upon getting unknown data types.
     */
    public static final byte MODE_IGNORE_UNSUPPORTED = 0x08;
    /**
     * [byte] type codes, stored in the low bits of a type byte.
     */
    protected static final byte NULL_TYPE = 1;
    /**
     * Scalar booleans are written as a single type byte (PRIMARY | 2 or PRIMARY | 3) with no
     * payload, while BOOLEAN_TYPE is used only for boolean and Boolean arrays.
     */
    protected static final byte BOOLEAN_TYPE_FALSE = 2;
    protected static final byte BOOLEAN_TYPE_TRUE = 3;
    protected static final byte BOOLEAN_TYPE = 4;
    protected static final byte CHAR_TYPE = 5;
    protected static final byte BYTE_TYPE = 6;
    protected static final byte SHORT_TYPE = 7;
    protected static final byte INT_TYPE = 8;
    protected static final byte LONG_TYPE = 9;
    protected static final byte FLOAT_TYPE = 10;
    protected static final byte DOUBLE_TYPE = 11;
    /**
     * Strings never carry PRIMARY, because their UTF-8 bytes are preceded by a size prefix.
     */
    protected static final byte STRING_TYPE = 12;
    protected static final byte MAP_TYPE = 13;
    protected static final byte LIST_TYPE = 14;
    protected static final byte SET_TYPE = 15;
    protected static final byte COLLECTION_TYPE = 16;
    /**
     * Marks an object array or a multi-dimensional array, which is written as a list of its
     * elements.
     */
    protected static final byte ARRAY_TYPE = 17;
    /**
     * Dates are written as the 8 bytes of getTime(), without PRIMARY, and are always tracked for
     * repeats.
     */
    protected static final byte DATE_TYPE = 18;
    /**
     * Uses all five low type bits (0x1F), so its code can never collide with the flag bits
     * PRIMARY, ARRAY or EMPTY.
     */
    protected static final byte REF_TYPE = 31;
    /**
     * [byte] prefix. Indicates that a serialized data is a primary type. That is, types that are not confounded with size data.
     */
    protected static final byte PRIMARY = 0x20;
    /**
     * [byte] prefix. Indicates that a serialized data is an array.
     */
    protected static final byte ARRAY = 0x40;
    /**
     * [byte] prefix. Indicates an empty array or container.
     */
    protected static final byte EMPTY = (byte) 0x80;
    /**
     * Keeps the five defined mode flags (0x01 to 0x10), so any higher bits passed to serialize are
     * dropped before the mode byte is written.
     */
    public static final byte MODES_MASK = 0x1F;
    /**
     * A type byte is the code in these low five bits OR-ed with flags, e.g. an empty int[] is
     * EMPTY | ARRAY | PRIMARY | INT_TYPE = 0x80 | 0x40 | 0x20 | 8 = 0xE8, and a non-empty
     * Integer[] is 0x40 | 8 = 0x48.
     */
    protected static final byte TYPE_MASK = 0x1F;
    /**
     * Written before each non-null element of a boxed or Date array so every element starts with
     * one marker byte; any value other than NULL_TYPE means a payload follows, and the tag area is
     * reset to this value before the digest is recomputed.
     */
    protected static final byte FILLER = 0;

    /**
     * Only the static serialize and deserialize create instances, and the object has no fields, so
     * all per-call state travels in the globalMap, ByteList and Info arguments.
     */
    SimpleMapSerializer() {
    }

    /**
     * Read cursor shared by all deserialization helpers: each helper starts at offset, stores its
     * decoded value in obj and leaves offset on the first byte after it.
     */
    static class Info {
        int offset;
        /**
         * Element class of the last array or container read by deserializeArray_, later handed to
         * ArrayUtil.listToMultiDimensionArray to rebuild the array.
         */
        Class clazz;
        Object obj;
    }

    /**
     * Write a size of variable length.
     *
     * @param w   Byte writer.
     * @param val Size to store.
     */
    void setSize(ByteList w, int val) {
        // The smallest form that fits is chosen and the position of the highest set bit in the
        // first byte tells its length, e.g. 5 becomes the single byte 0x85, and 300 (0x12C)
        // becomes 0x41 then 0x2C.
        if (val < 0x80) {
            w.add((byte) (val + 0x80));
        } else if (val < 0x4000) {
            w.add((byte) ((val >> 8) | 0x40));
            w.add((byte) (val));
        } else if (val < 0x200000) {
            // Three-byte form for values below 2^21: header bit 0x20 plus the top five value bits.
            w.add((byte) ((val >> 16) | 0x20));
            w.add((byte) (val >> 8));
            w.add((byte) val);
        } else if (val < 0x10000000) {
            w.add((byte) ((val >> 24) | 0x10));
            w.add((byte) (val >> 16));
            w.add((byte) (val >> 8));
            w.add((byte) val);
        } else {
            // Five-byte form: the header 0x08 carries no value bits and the next four bytes hold
            // the whole int.
            w.add((byte) (0x08));
            w.add((byte) (val >> 24));
            w.add((byte) (val >> 16));
            w.add((byte) (val >> 8));
            w.add((byte) val);
        }
    }

    /**
     * Read a size of variable length and advance the offset past it.
     *
     * @param src  Byte source.
     * @param info Holds the offset to read at.
     */
    int getSize(byte[] src, Info info) {
        // sz stays -1 when the header has none of the five form bits, or too few bytes remain for
        // its form, and that -1 is rejected below.
        int sz = -1, offset = info.offset;
        // Bytes left from offset; each form checks it against the number of bytes it needs to
        // read.
        int pos = src.length - offset;
        if (pos > 0) {
            byte h = src[offset++];
            // One-byte form: the low seven bits are the value, so 0x85 gives 5.
            if ((h & (byte) 0x80) == (byte) 0x80) {
                sz = h & 0x7F;
            } else if (pos > 1 && (h & (byte) 0x40) == (byte) 0x40) {
                // Masking off the two form bits and shifting: for 0x41 0x2C this gives 0x100 |
                // 0x2C = 300.
                sz = (h & ~0xC0) << 8;
                sz |= (src[offset++] & 0xFF);
            } else if (pos > 2 && (h & (byte) 0x20) == (byte) 0x20) {
                sz = (h & ~0xE0) << 16;
                sz |= (src[offset++] << 8 & 0xFF00);
                sz |= (src[offset++] & 0xFF);
            } else if (pos > 3 && (h & (byte) 0x10) == (byte) 0x10) {
                sz = (h & ~0xF0) << 24;
                sz |= (src[offset++] << 16 & 0xFF0000);
                sz |= (src[offset++] << 8 & 0xFF00);
                sz |= (src[offset++] & 0xFF);
            } else if (pos > 4 && (h & (byte) 0x08) == (byte) 0x08) {
                // Five-byte form: the header's low bits are ignored and a value with the top bit
                // set comes out negative, which the check below rejects.
                sz = src[offset++] << 24;
                sz |= (src[offset++] << 16 & 0xFF0000);
                sz |= (src[offset++] << 8 & 0xFF00);
                sz |= (src[offset++] & 0xFF);
            }
        }
        // A size can never exceed the bytes left after it, since every counted item takes at least
        // one byte; this catches corrupt data before any array of that size is allocated, and
        // offset is only advanced on success.
        if (sz < 0 || sz > src.length - offset) {
            throw new IllegalArgumentException("Invalid size");
        } else {
            info.offset = offset;
            return sz;
        }
    }

    /**
     * Writes a back-reference when obj was already written and returns true, so callers skip
     * writing the object again; on first sight recursionCheck records its position and this
     * returns false.
     */
    boolean addRef(Map globalMap, ByteList bos, Object obj, int mode) throws IOException {
        Integer refOffset = recursionCheck(globalMap, bos, obj, mode);
        if (refOffset != null) {
            // A reference is the REF_TYPE byte followed by the 4 bytes Utils.toByteArray gives for
            // the int offset of the first copy's type byte, which deserialize_ reads back with
            // Utils.toInt.
            bos.add(REF_TYPE);
            bos.addAll(Utils.toByteArray(refOffset));
        }
        return refOffset != null;
    }

    /**
     * Appends a simple object (boxed primitive, String, Date or array of these) to the byte list.
     *
     * @return True if processed, false otherwise.
     * @throws IOException In case references are not accepted and the object has already been serialized.
     */
    protected boolean serializeSimpleObject_(Map globalMap, ByteList bos, Object obj, int mode) throws IOException {
        // Scalars come first; arrays of these types are handled in the branch below, and anything
        // else returns false so serializeObject_ can try containers or nested arrays.
        if (!obj.getClass().isArray()) {
            if (obj instanceof String) {
                // null-able type
                if ((mode & MODE_ACCEPT_REFERENCE) == 0 || !addRef(globalMap, bos, obj, mode)) {
                    bos.add(STRING_TYPE);
                    byte ar[] = ((String) obj).getBytes(DefaultCharset.UTF8);
                    setSize(bos, ar.length);
                    bos.addAll(ar);
                }
            } else if (obj instanceof Integer) {
                // Integer, Float, Byte, Boolean, Short and Character are never tracked, so
                // repeating them costs only their own bytes and never raises the recursion error.
                bos.add((byte) (PRIMARY | INT_TYPE));
                bos.addAll(Utils.toByteArray((int) (Integer) obj));
            } else if (obj instanceof Double) {
                if ((mode & MODE_ACCEPT_REFERENCE) == 0 || !addRef(globalMap, bos, obj, mode)) {
                    bos.add((byte) (PRIMARY | DOUBLE_TYPE));
                    bos.addAll(Utils.toByteArray((double) (Double) obj));
                }
            } else if (obj instanceof Float) {
                bos.add((byte) (PRIMARY | FLOAT_TYPE));
                bos.addAll(Utils.toByteArray((float) (Float) obj));
            } else if (obj instanceof Byte) {
                bos.add((byte) (PRIMARY | BYTE_TYPE));
                bos.add((byte) (Byte) obj);
            } else if (obj instanceof Boolean) {
                // The value lives in the type code itself, so a boolean costs exactly one byte.
                byte v = (byte) (PRIMARY | ((boolean) (Boolean) obj ? BOOLEAN_TYPE_TRUE : BOOLEAN_TYPE_FALSE));
                bos.add(v);
            } else if (obj instanceof Long) {
                // null-able type
                if ((mode & MODE_ACCEPT_REFERENCE) == 0 || !addRef(globalMap, bos, obj, mode)) {
                    bos.add((byte) (PRIMARY | LONG_TYPE));
                    bos.addAll(Utils.toByteArray((long) (Long) obj));
                }
            } else if (obj instanceof Short) {
                bos.add((byte) (PRIMARY | SHORT_TYPE));
                bos.addAll(Utils.toByteArray((short) (Short) obj));
            } else if (obj instanceof Character) {
                bos.add((byte) (PRIMARY | CHAR_TYPE));
                bos.addAll(Utils.toByteArray((char) (Character) obj));
            } else if (obj instanceof Date) {
                // null-able type
                if (!addRef(globalMap, bos, obj, mode)) {
                    // Date always goes through addRef, even without MODE_ACCEPT_REFERENCE, so the
                    // same Date instance appearing twice makes recursionCheck throw when that flag
                    // is off.
                    bos.add(DATE_TYPE);
                    bos.addAll(Utils.toByteArray((long) ((Date) obj).getTime()));
                }
            } else {
                // Returning false lets serializeObject_ try the nested-array path or report an
                // unsupported class.
                return false;
            }
        } else {
            // Arrays are tracked by identity only with MODE_ACCEPT_REFERENCE; a repeated array
            // otherwise gets written again in full.
            if ((mode & MODE_ACCEPT_REFERENCE) == 0 || !addRef(globalMap, bos, obj, mode)) {
                if (obj instanceof String[]) {
                    String[] ar = (String[]) obj;
                    int val = ((String[]) ar).length;
                    if (val == 0) {
                        // An empty array is the type byte alone with no size, and the reader
                        // checks EMPTY before it reads any size.
                        bos.add((byte) (EMPTY | ARRAY | STRING_TYPE));
                    } else {
                        bos.add((byte) (ARRAY | STRING_TYPE));
                        setSize(bos, val);
                        for (String s : ar) {
                            // null-able type
                            if (s != null) {
                                // String elements carry no marker byte; a present element starts
                                // with its size prefix, whose first byte always has one of bits
                                // 0x80, 0x40, 0x20, 0x10 or 0x08 set and so can never equal
                                // NULL_TYPE (0x01).
                                byte[] bar = s.getBytes(DefaultCharset.UTF8);
                                setSize(bos, bar.length);
                                bos.addAll(bar);
                            } else {
                                bos.add(NULL_TYPE);
                            }
                        }
                    }
                } else if (obj instanceof byte[]) {
                    byte[] ar = (byte[]) obj;
                    int val = ((byte[]) ar).length;
                    if (val == 0) {
                        // byte[] is stored as a size followed by the raw bytes, with no
                        // per-element markers since primitives cannot be null.
                        bos.add((byte) (EMPTY | ARRAY | PRIMARY | BYTE_TYPE));
                    } else {
                        bos.add((byte) (ARRAY | PRIMARY | BYTE_TYPE));
                        setSize(bos, val);
                        bos.addAll((byte[]) obj);
                    }
                } else if (obj instanceof boolean[]) {
                    boolean[] ar = (boolean[]) obj;
                    int val = ((boolean[]) ar).length;
                    if (val == 0) {
                        bos.add((byte) (EMPTY | ARRAY | PRIMARY | BOOLEAN_TYPE));
                    } else {
                        bos.add((byte) (ARRAY | PRIMARY | BOOLEAN_TYPE));
                        // Bit i holds element i and one extra bit at index val marks the end, so
                        // {true, false, true} sets bits 0 and 2 plus end bit 3, letting the reader
                        // recover the length from the highest set bit.
                        BitSet bs = new BitSet(val);
                        for (int i = val; i-- > 0; ) {
                            if (ar[i]) {
                                bs.set(i);
                            }
                        }
                        /* Set 1 bit at after the last. way to know the size of the boolean array */
                        bs.set(val);
                        byte ar_[] = bs.toByteArray();
                        // The size written here counts bytes of the bit set, not booleans; the
                        // element count is recovered from the end bit.
                        setSize(bos, ar_.length);
                        bos.addAll(ar_);
                    }
                } else if (obj instanceof char[]) {
                    char[] ar = (char[]) obj;
                    int val = ((char[]) ar).length;
                    if (val == 0) {
                        bos.add((byte) (EMPTY | ARRAY | PRIMARY | CHAR_TYPE));
                    } else {
                        bos.add((byte) (ARRAY | PRIMARY | CHAR_TYPE));
                        setSize(bos, val);
                        // Each char goes out as the bytes Utils.toByteArray produces;
                        // deserializeChar_ advances Character.SIZE >> 3 = 2 bytes per element.
                        bos.addAll(Utils.toByteArray((char[]) obj));
                    }
                } else if (obj instanceof short[]) {
                    short[] ar = (short[]) obj;
                    int val = ((short[]) ar).length;
                    if (val == 0) {
                        bos.add((byte) (EMPTY | ARRAY | PRIMARY | SHORT_TYPE));
                    } else {
                        bos.add((byte) (ARRAY | PRIMARY | SHORT_TYPE));
                        setSize(bos, val);
                        bos.addAll(Utils.toByteArray((short[]) obj));
                    }
                } else if (obj instanceof int[]) {
                    int[] ar = (int[]) obj;
                    int val = ((int[]) ar).length;
                    if (val == 0) {
                        bos.add((byte) (EMPTY | ARRAY | PRIMARY | INT_TYPE));
                    } else {
                        bos.add((byte) (ARRAY | PRIMARY | INT_TYPE));
                        setSize(bos, val);
                        bos.addAll(Utils.toByteArray((int[]) obj));
                    }
                } else if (obj instanceof long[]) {
                    long[] ar = (long[]) obj;
                    int val = ((long[]) ar).length;
                    if (val == 0) {
                        bos.add((byte) (EMPTY | ARRAY | PRIMARY | LONG_TYPE));
                    } else {
                        bos.add((byte) (ARRAY | PRIMARY | LONG_TYPE));
                        setSize(bos, val);
                        bos.addAll(Utils.toByteArray((long[]) obj));
                    }
                } else if (obj instanceof float[]) {
                    float[] ar = (float[]) obj;
                    int val = ((float[]) ar).length;
                    if (val == 0) {
                        bos.add((byte) (EMPTY | ARRAY | PRIMARY | FLOAT_TYPE));
                    } else {
                        bos.add((byte) (ARRAY | PRIMARY | FLOAT_TYPE));
                        setSize(bos, val);
                        bos.addAll(Utils.toByteArray((float[]) obj));
                    }
                } else if (obj instanceof double[]) {
                    double[] ar = (double[]) obj;
                    int val = ((double[]) ar).length;
                    if (val == 0) {
                        bos.add((byte) (EMPTY | ARRAY | PRIMARY | DOUBLE_TYPE));
                    } else {
                        bos.add((byte) (ARRAY | PRIMARY | DOUBLE_TYPE));
                        setSize(bos, val);
                        bos.addAll(Utils.toByteArray((double[]) obj));
                    }
                } else if (obj instanceof Boolean[]) {
                    Boolean[] ar = (Boolean[]) obj;
                    int val = ((Boolean[]) ar).length;
                    if (val == 0) {
                        bos.add((byte) (EMPTY | ARRAY | BOOLEAN_TYPE));
                    } else {
                        bos.add((byte) (ARRAY | BOOLEAN_TYPE));
                        // For {TRUE, null} bit 0 is set for the true value, bit 3 for the null in
                        // slot 1, and bit 4 is the end marker, so the reader gets 5 >> 1 = 2
                        // elements.
                        BitSet bs = new BitSet(val);
                        // bit 2n is the value itself. Bit 2n+1 tells if the value i is null or not
                        for (int i = val; i-- > 0; ) {
                            // not null
                            if (ar[i] != null) {
                                if (ar[i]) {
                                    bs.set(i << 1);
                                }
                            } else {
                                bs.set((i << 1) + 1);
                            }
                        }
                        /* Set 1 bit at after the last. way to know the size of the boolean array */
                        bs.set(val << 1);
                        byte ar_[] = bs.toByteArray();
                        // As for boolean[], the size is the byte length of the bit set.
                        setSize(bos, ar_.length);
                        bos.addAll(ar_);
                    }
                } else if (obj instanceof Byte[]) {
                    Byte[] ar = (Byte[]) obj;
                    int val = ((Byte[]) ar).length;
                    if (val == 0) {
                        bos.add((byte) (EMPTY | ARRAY | BYTE_TYPE));
                    } else {
                        bos.add((byte) (ARRAY | BYTE_TYPE));
                        setSize(bos, val);
                        for (Byte b : ar) {
                            // null-able type
                            if (b != null) {
                                // FILLER marks a present element so the reader can tell it from
                                // NULL_TYPE; a null element costs one byte, a present Byte two.
                                bos.add(FILLER);
                                bos.add((byte) b);
                            } else {
                                bos.add(NULL_TYPE);
                            }
                        }
                    }
                } else if (obj instanceof Character[]) {
                    Character[] ar = (Character[]) obj;
                    int val = ((Character[]) ar).length;
                    if (val == 0) {
                        bos.add((byte) (EMPTY | ARRAY | CHAR_TYPE));
                    } else {
                        bos.add((byte) (ARRAY | CHAR_TYPE));
                        setSize(bos, val);
                        for (Character b : ar) {
                            // null-able type
                            if (b != null) {
                                bos.add(FILLER);
                                bos.addAll(Utils.toByteArray((char) b));
                            } else {
                                bos.add(NULL_TYPE);
                            }
                        }
                    }
                } else if (obj instanceof Short[]) {
                    Short[] ar = (Short[]) obj;
                    int val = ((Short[]) ar).length;
                    if (val == 0) {
                        bos.add((byte) (EMPTY | ARRAY | SHORT_TYPE));
                    } else {
                        bos.add((byte) (ARRAY | SHORT_TYPE));
                        setSize(bos, val);
                        for (Short b : ar) {
                            // null-able type
                            if (b != null) {
                                bos.add(FILLER);
                                bos.addAll(Utils.toByteArray((short) b));
                            } else {
                                bos.add(NULL_TYPE);
                            }
                        }
                    }
                } else if (obj instanceof Integer[]) {
                    Integer[] ar = (Integer[]) obj;
                    int val = ((Integer[]) ar).length;
                    if (val == 0) {
                        bos.add((byte) (EMPTY | ARRAY | INT_TYPE));
                    } else {
                        bos.add((byte) (ARRAY | INT_TYPE));
                        setSize(bos, val);
                        for (Integer b : ar) {
                            // null-able type
                            if (b != null) {
                                bos.add(FILLER);
                                bos.addAll(Utils.toByteArray((int) b));
                            } else {
                                bos.add(NULL_TYPE);
                            }
                        }
                    }
                }
                else if (obj instanceof Long[]) {
                    Long[] ar = (Long[]) obj;
                    int val = ((Long[]) ar).length;
                    if (val == 0) {
                        bos.add((byte) (EMPTY | ARRAY | LONG_TYPE));
                    } else {
                        bos.add((byte) (ARRAY | LONG_TYPE));
                        setSize(bos, val);
                        for (Long b : ar) {
                            // null-able type
                            if (b != null) {
                                bos.add(FILLER);
                                bos.addAll(Utils.toByteArray((long) b));
                            } else {
                                bos.add(NULL_TYPE);
                            }
                        }
                    }
                }
                else if (obj instanceof Float[]) {
                    Float[] ar = (Float[]) obj;
                    int val = ((Float[]) ar).length;
                    if (val == 0) {
                        bos.add((byte) (EMPTY | ARRAY | FLOAT_TYPE));
                    } else {
                        bos.add((byte) (ARRAY | FLOAT_TYPE));
                        setSize(bos, val);
                        for (Float b : ar) {
                            // null-able type
                            if (b != null) {
                                bos.add(FILLER);
                                bos.addAll(Utils.toByteArray((float) b));
                            } else {
                                bos.add(NULL_TYPE);
                            }
                        }
                    }
                }
                else if (obj instanceof Double[]) {
                    Double[] ar = (Double[]) obj;
                    int val = ((Double[]) ar).length;
                    if (val == 0) {
                        bos.add((byte) (EMPTY | ARRAY | DOUBLE_TYPE));
                    } else {
                        bos.add((byte) (ARRAY | DOUBLE_TYPE));
                        setSize(bos, val);
                        for (Double b : ar) {
                            // null-able type
                            if (b != null) {
                                bos.add(FILLER);
                                bos.addAll(Utils.toByteArray((double) b));
                            } else {
                                bos.add(NULL_TYPE);
                            }
                        }
                    }
                } else if (obj instanceof Date[]) {
                    Date[] ar = (Date[]) obj;
                    int val = ((Date[]) ar).length;
                    if (val == 0) {
                        bos.add((byte) (EMPTY | ARRAY | DATE_TYPE));
                    } else {
                        bos.add((byte) (ARRAY | DATE_TYPE));
                        setSize(bos, val);
                        for (Date d : ar) {
                            // null-able type
                            if (d != null) {
                                // Dates inside arrays are not tracked individually, unlike a
                                // standalone Date.
                                bos.add(FILLER);
                                bos.addAll(Utils.toByteArray((long) d.getTime()));
                            } else {
                                bos.add(NULL_TYPE);
                            }
                        }
                    }
                } else {
                    // Arrays of other element types (nested arrays, Object[], Map[] and so on) are
                    // left for the SpecialArray path in serializeObject_.
                    return false;
                }
            }
        }
        // Also reached after a reference was written, since the object counts as handled either
        // way.
        return true;
    }

    /**
     * Checks whether an object has already been processed. An IOException
     * will be thrown if references are not accepted and the same object has been previously
     * processed; otherwise its offset is recorded.
     *
     * @param globalMap Offsets of already processed objects, by object identity.
     * @param obj       Object to validate.
     * @return the offset of the previously processed object, or null.
     * @throws IOException in case recursion detected.
     */
    Integer recursionCheck(Map globalMap, ByteList bos, Object obj, int mode) throws IOException {

        // globalMap is the IdentityHashMap made in serialize, so only the very same instance
        // counts as a repeat, never an equal copy.
        Object refObject = obj;
        Integer val = (Integer) globalMap.get(refObject);

        if (val != null) {
            if ((mode & MODE_ACCEPT_REFERENCE) == 0) {
                // Without MODE_ACCEPT_REFERENCE any second sighting fails, which covers both a
                // shared sub-object and a map or list that contains itself.
                throw new IOException("Serialization failed : recursion not supported (multiple references to an object of " + obj.getClass() + ")");
            }
        } else {
            // bos.size() is taken before the type byte is written, so the stored offset points at
            // this object's type byte, the same position deserialize_ records as offset - 1 when
            // it reads it.
            globalMap.put(refObject, bos.size());
        }

        return val;
    }

    /**
     * Walks down through first elements until an array's component type is one of the listed
     * kinds, e.g. int[][] passes at the second level once the element int[] shows component type
     * int.
     */
    boolean isArrayTypeSupported(Object obj) {
        boolean supported = false;
        while (obj != null) {
            if (obj.getClass().isArray()) {
                Class<?> cls = obj.getClass().getComponentType();
                // Stops the walk early when the array's component type is null.
                if (cls == null)
                    break;
                if (cls.isPrimitive()) {
                    if (int.class.isAssignableFrom(cls) || double.class.isAssignableFrom(cls) || float.class.isAssignableFrom(cls)
                            || long.class.isAssignableFrom(cls) || short.class.isAssignableFrom(cls)
                            || boolean.class.isAssignableFrom(cls) || byte.class.isAssignableFrom(cls) || char.class.isAssignableFrom(cls)) {
                        supported = true;
                        break;
                    }
                } else {
                    if (Map.class.isAssignableFrom(cls) || List.class.isAssignableFrom(cls)
                            || Set.class.isAssignableFrom(cls) || Collection.class.isAssignableFrom(cls) || Integer.class.isAssignableFrom(cls)
                            || Double.class.isAssignableFrom(cls) || Float.class.isAssignableFrom(cls) || Long.class.isAssignableFrom(cls)
                            || Short.class.isAssignableFrom(cls) || Boolean.class.isAssignableFrom(cls) || Byte.class.isAssignableFrom(cls)
                            || Character.class.isAssignableFrom(cls) || String.class.isAssignableFrom(cls) || Date.class.isAssignableFrom(cls)) {
                        supported = true;
                        break;
                    }
                }
                // Arrays whose component type is not listed are judged by their first element; a
                // non-array element or an empty array ends the walk with the current result.
                int len = Array.getLength(obj);
                if (len > 0) {
                    obj = Array.get(obj, 0);
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        return supported;
    }

    /**
     * Returns the class of a supported array
     *
     * @param obj Object
     * @return null if unsupported or the class if supported.
     */
    Class getSupportedArrayClass(Object obj) {
        Class cls = null;
        while (obj != null) {
            Class objClass = obj.getClass();
            if (objClass.isArray()) {
                if (Map[].class.equals(objClass)) {
                    cls = Map[].class;
                    break;
                }
                else if (List[].class.equals(objClass)) {
                    cls = List[].class;
                    break;
                } else if (Set[].class.equals(objClass)) {
                    cls = Set[].class;
                    break;
                } else if (Collection[].class.equals(objClass)) {
                    cls = Collection[].class;
                    break;
                }
                Class<?> cls_ = obj.getClass().getComponentType();
                if (cls_ == null)
                    break;
                if (int[].class.equals(cls_)) {
                    cls = int[].class;
                }
                else if (double[].class.equals(cls_)) {
                    cls = double[].class;
                }
                else if (float[].class.equals(cls_)) {
                    cls = float[].class;
                }
                else if (long[].class.equals(cls_)) {
                    cls = long[].class;
                }
                else if (short[].class.equals(cls_)) {
                    cls = short[].class;
                }
                else if (boolean[].class.equals(cls_)) {
                    cls = boolean[].class;
                }
                else if (byte[].class.equals(cls_)) {
                    cls = byte[].class;
                }
                else if (char[].class.equals(cls_)) {
                    cls = char[].class;
                } else if (Integer[].class.equals(cls_)) {
                    cls = Integer[].class;
                } else if (Double[].class.equals(cls_)) {
                    cls = Double[].class;
                } else if (Float[].class.equals(cls_)) {
                    cls = Float[].class;
                } else if (Long[].class.equals(cls_)) {
                    cls = Long[].class;
                } else if (Short[].class.equals(cls_)) {
                    cls = Short[].class;
                } else if (Boolean[].class.equals(cls_)) {
                    cls = Boolean[].class;
                } else if (Byte[].class.equals(cls_)) {
                    cls = Byte[].class;
                } else if (Character[].class.equals(cls_)) {
                    cls = Character[].class;
                } else {
                    int len = Array.getLength(obj);
                    if (len > 0) {
                        obj = Array.get(obj, 0);
                    } else {
                        break;
                    }
                    continue;
                }
                break;
            } else {
                break;
            }
        }
        return cls;
    }

    /**
     * The order of checks matters: SpecialArray extends ArrayList, so it must be tested before
     * List or array-derived lists would be written as LIST_TYPE instead of ARRAY_TYPE.
     */
    protected void serializeObject_(Map globalMap, ByteList bos, Object obj, int mode) throws IOException {
        if (obj == null) {
            bos.add(NULL_TYPE);
        } else if (obj instanceof Map) {
            serializeMap_(globalMap, bos, (Map) obj, mode);
        } else if (obj instanceof SpecialArray) {
            serializeCollection_(globalMap, ARRAY_TYPE, bos, (Collection) obj, mode);
        } else if (obj instanceof List) {
            serializeCollection_(globalMap, LIST_TYPE, bos, (Collection) obj, mode);
        } else if (obj instanceof Set) {
            serializeCollection_(globalMap, SET_TYPE, bos, (Collection) obj, mode);
        } else if (obj instanceof Collection) {
            serializeCollection_(globalMap, COLLECTION_TYPE, bos, (Collection) obj, mode);
        } else if (!serializeSimpleObject_(globalMap, bos, obj, mode)) {
            // Arrays not handled as simple objects are copied element by element into a
            // SpecialArray and written as ARRAY_TYPE, each element going back through
            // serializeObject_.
            if (obj.getClass().isArray()) {
                boolean typeSupported = isArrayTypeSupported(obj);
                if (typeSupported) {
                    int sz = Array.getLength(obj);
                    SpecialArray list = new SpecialArray(sz);
                    for (int i = 0; i < sz; i++) {
                        list.add(Array.get(obj, i));
                    }
                    // The temporary list is a new object, so it is tracked under its own identity
                    // rather than the original array's.
                    serializeObject_(globalMap, bos, list, mode);
                } else {
                    // With MODE_IGNORE_UNSUPPORTED an unsupported value is written as NULL_TYPE,
                    // so it reads back as null instead of failing the whole call.
                    if ((mode & MODE_IGNORE_UNSUPPORTED) != 0) {
                        bos.add(NULL_TYPE);
                    } else {
                        errorTypeNotSupported(obj.getClass());
                    }
                }
            } else if ((mode & MODE_IGNORE_UNSUPPORTED) != 0) {
                bos.add(NULL_TYPE);
            } else {
                errorTypeNotSupported(obj.getClass());
            }
        }
    }

    /**
     * Written as MAP_TYPE, the entry count, then for each entry a size-prefixed UTF-8 key followed
     * by the value's own encoding; maps are always tracked, so a repeated or self-containing map
     * needs MODE_ACCEPT_REFERENCE.
     */
    protected void serializeMap_(Map globalMap, ByteList bos, Map map, int mode) throws IOException {
        if (!addRef(globalMap, bos, map, mode)) {
            if (map.isEmpty()) {
                bos.add((byte) (EMPTY | MAP_TYPE));
            } else {
                bos.add(MAP_TYPE);
                int size = map.size();
                setSize(bos, size);
                for (Object key : map.keySet()) {
                    // Keys are stringified with key + "", so a null key becomes the text "null",
                    // non-string keys come back as strings, and distinct keys with the same text
                    // collapse into one on reading.
                    byte[] b = (key + "").getBytes(DefaultCharset.UTF8);
                    setSize(bos, b.length);
                    bos.addAll(b);
                    Object value = map.get(key);
                    // A null value needs only the NULL_TYPE byte.
                    if (value == null) {
                        bos.add(NULL_TYPE);
                    } else {
                        serializeObject_(globalMap, bos, value, mode);
                    }
                }
            }
        }
    }

    /**
     * The caller picks the type code (LIST_TYPE, SET_TYPE, COLLECTION_TYPE or ARRAY_TYPE); the
     * layout is the same for all: type byte, element count, then each element in iteration order.
     */
    protected void serializeCollection_(Map globalMap, byte type, ByteList bos, Collection set, int mode) throws IOException {
        if (!addRef(globalMap, bos, set, mode)) {
            if (set.isEmpty()) {
                bos.add((byte) (EMPTY | type));
            } else {
                bos.add(type);
                setSize(bos, set.size());
                for (Object value : set) {
                    serializeObject_(globalMap, bos, value, mode);
                }
            }
        }
    }

    /**
     * @param map Map to serialize
     * @return byte array representing parameter object.
     */
    public static byte[] serialize(Map map) throws IOException {
        // Mode 0 means no tag, no masking and no compression, so the map's type byte follows the
        // mode byte directly at offset 1.
        return serialize(map, 0);
    }

    /**
     * @param map       Map to serialize
     * @param modeFlags Serialization mode
     * @return byte array representing parameter object.
     */
    public static byte[] serialize(Map map, int modeFlags) throws IOException {
        ByteList bos = new ByteList();
        modeFlags = (modeFlags & MODES_MASK);
        bos.add((byte) modeFlags);
        final boolean isRC4 = (modeFlags & MODE_HASH) != 0;
        final boolean isIntegrityCheck = (modeFlags & MODE_INTEGRITY_CHECK) != 0;
        // Sixteen zero bytes are reserved at offsets 1 to 16 for either the MD5 digest or the
        // random XOR key, so the body always starts at offset 17 when either flag is set.
        if (isIntegrityCheck || isRC4) {
            bos.addAll(new byte[16]);
        }
        SimpleMapSerializer serializer = new SimpleMapSerializer();
        // Identity semantics keep equal but distinct objects apart, so only true repeats become
        // references.
        Map globalMap = new IdentityHashMap();
        serializer.serializeObject_(globalMap, bos, map, modeFlags);
        byte[] byteArray = bos.getAsArray();
        if (isIntegrityCheck) {
            try {
                int sz = byteArray.length;
                // The digest is taken over the whole array while the tag bytes are still zero, and
                // the reader zeroes them again before recomputing.
                byte[] digest = MD5.digest(byteArray);
                int md5Len = digest.length;
                System.arraycopy(digest, 0, byteArray, 1, md5Len);
                if (isRC4) {
                    // With both flags set, the digest doubles as the XOR key; the key index is the
                    // absolute position modulo md5Len, so offset 17 is XORed with digest[1] and
                    // offset 32 with digest[0].
                    for (int i = md5Len + 1; i < sz; i++) {
                        byteArray[i] ^= digest[i % md5Len];
                    }
                }
            } catch (NoSuchAlgorithmException ex) {
                // no hash if algorithm not found
            }
        } else if (isRC4) {
            // Hash without integrity: a random 16-byte key is stored in the tag itself and XORed
            // over the body, so reading back needs only the data itself.
            int sz = byteArray.length;
            byte[] rc4 = new byte[16];
            long rndNumber = Random.random();
            for (int i = 0; i < rc4.length; i++) {
                // Key byte i is rndNumber shifted right by 4 * i, so shifts run from 0 to 60 and
                // neighbouring bytes share four bits.
                byte c = (byte) (rndNumber >> (4 * i));
                rc4[i] = c;
                byteArray[i + 1] = c;
            }
            for (int i = rc4.length + 1; i < sz; i++) {
                byteArray[i] ^= rc4[i % rc4.length];
            }
        }
        // Compression wraps the full array, mode byte and tag included, and a plain copy of the
        // mode byte goes in front so deserialize can see the flag before inflating.
        if ((modeFlags & MODE_COMPRESS) != 0) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(baos);
            gos.write(byteArray);
            gos.close();
            byteArray = baos.toByteArray();
            ByteList bos_ = new ByteList(byteArray.length + 1);
            bos_.add((byte) modeFlags);
            bos_.addAll(byteArray);
            byteArray = bos_.getAsArray();
        }
        return byteArray;
    }

    /**
     * Deserialization target: add collects values (the key is used only by maps), getContent gives
     * the underlying Map, List or Set, and isMap tells deserialize_ whether entries carry keys.
     */
    interface Container {
        void add(String key, Object value);

        Object getContent();

        boolean isArray();

        boolean isMap();
    }

    /**
     * Backed by a HashMap, so the key order of the original map is not kept after reading.
     */
    static class MapContainer implements Container {
        Map map = new HashMap();

        @Override
        public void add(String key, Object value) {
            // Nested containers are unwrapped, so the result holds plain Map, List and Set objects
            // rather than Container wrappers.
            value = value instanceof Container ? ((Container) value).getContent() : value;
            map.put(key, value);
        }

        @Override
        public String toString() {
            return map.toString();
        }

        @Override
        public boolean isMap() {
            return true;
        }

        @Override
        public Object getContent() {
            return map;
        }

        @Override
        public boolean isArray() {
            return false;
        }
    }

    /**
     * Used for both LIST_TYPE and COLLECTION_TYPE, so any collection that was neither List nor Set
     * comes back as an ArrayList.
     */
    static class ListContainer implements Container {
        List list = new ArrayList();

        @Override
        public void add(String key, Object value) {
            value = value instanceof Container ? ((Container) value).getContent() : value;
            list.add(value);
        }

        @Override
        public String toString() {
            return list.toString();
        }

        @Override
        public boolean isMap() {
            return false;
        }

        @Override
        public Object getContent() {
            return list;
        }

        @Override
        public boolean isArray() {
            return false;
        }
    }

    /**
     * Type marker only: serializeObject_ writes a SpecialArray as ARRAY_TYPE, and ArrayContainer
     * uses it to collect the rows of a multi-dimensional array.
     */
    static class SpecialArray extends ArrayList {
        public SpecialArray(int capacity) {
            super(capacity);
        }

        public SpecialArray() {
            super();
        }
    }

    static class ArrayContainer implements Container {
        List list = new SpecialArray();

        @Override
        public void add(String key, Object value) {
            value = value instanceof Container ? ((Container) value).getContent() : value;
            list.add(value);
        }

        @Override
        public String toString() {
            return list.toString();
        }

        @Override
        public boolean isMap() {
            return false;
        }

        @Override
        public Object getContent() {
            return list;
        }

        @Override
        public boolean isArray() {
            return true;
        }
    }

    /**
     * A LinkedHashSet keeps elements in the order they were read, which is the source set's
     * iteration order.
     */
    static class SetContainer implements Container {
        Set set = new LinkedHashSet();

        @Override
        public void add(String key, Object value) {
            value = value instanceof Container ? ((Container) value).getContent() : value;
            set.add(value);
        }

        @Override
        public String toString() {
            return set.toString();
        }

        @Override
        public boolean isMap() {
            return false;
        }

        @Override
        public Object getContent() {
            return set;
        }

        @Override
        public boolean isArray() {
            return false;
        }
    }

    static class ContainerFactory {

        /**
         * Only the low five type bits decide the container, so EMPTY or other flag bits do not
         * matter here; any other code throws, so a null is never returned.
         */
        static Container getContainer(byte type) throws IOException {
            Container ret = null;
            switch (type & SimpleMapSerializer.TYPE_MASK) {
                case SimpleMapSerializer.MAP_TYPE:
                    ret = new MapContainer();
                    break;
                case SimpleMapSerializer.COLLECTION_TYPE:
                case SimpleMapSerializer.LIST_TYPE:
                    ret = new ListContainer();
                    break;
                case SimpleMapSerializer.SET_TYPE:
                    ret = new SetContainer();
                    break;
                case SimpleMapSerializer.ARRAY_TYPE:
                    ret = new ArrayContainer();
                    break;
                default:
                    errorBadDataType(type);
                    break;
            }
            return ret;
        }
    }

    /**
     * Reads a String (size then UTF-8 bytes) or a String array (count, then per element NULL_TYPE
     * or size plus bytes) and leaves info.offset after it.
     */
    private void deserializeString_(byte type, byte[] src, Info info) throws IOException {
        int offset = info.offset;
        if ((type & ARRAY) != 0) {
            if ((type & EMPTY) != 0) {
                info.obj = new String[0];
            } else {
                int size = getSize(src, info);
                offset = info.offset;
                String[] al = new String[size];
                for (int i = 0; i < size; i++) {
                    // Safe to test the raw byte because a size prefix never starts with 0x01.
                    if (src[offset] == NULL_TYPE) {
                        ++offset;
                        info.offset = offset;
                    } else {
                        // getSize advances info.offset itself, so the local offset is
                        // resynchronized after each call.
                        int nsize = getSize(src, info);
                        offset = info.offset;
                        String v = new String(src, offset, nsize, DefaultCharset.UTF8);
                        offset += nsize;
                        info.offset = offset;
                        al[i] = v;
                    }
                }
                info.obj = al;
            }
        } else {
            // The local offset is updated after the bytes are read and copied into info.offset at
            // the end.
            int sz = getSize(src, info);
            offset = info.offset;
            String s = new String(src, offset, sz, DefaultCharset.UTF8);
            offset += sz;
            info.obj = s;
        }
        info.offset = offset;
    }

    /**
     * Only arrays reach real decoding here, since scalar booleans are fully decoded from their
     * type code in deserializeSimpleObject_.
     */
    private void deserializeBoolean_(byte type, byte[] src, Info info) throws IOException {
        int offset = info.offset;
        if ((type & ARRAY) != 0) {
            if ((type & EMPTY) != 0) {
                info.obj = (type & PRIMARY) != 0 ? new boolean[0] : new Boolean[0];
            } else {
                int size = getSize(src, info);
                offset = info.offset;
                byte[] values = new byte[size];
                for (int i = 0; i < size; i++) {
                    values[i] = src[offset++];
                }
                BitSet bs = BitSet.valueOf(values);
                if ((type & PRIMARY) != 0) {
                    // Drops the end-marker bit: three booleans were written with marker bit 3, so
                    // length 4 gives 4 - 1 = 3 elements.
                    boolean[] pvalues = new boolean[bs.length() - 1];
                    for (int i = pvalues.length; i-- > 0; ) {
                        pvalues[i] = bs.get(i);
                    }
                    info.obj = pvalues;
                } else {
                    // Two bits per element plus the end marker, so the element count is length >>
                    // 1, e.g. 5 >> 1 = 2.
                    Boolean[] bvalues = new Boolean[bs.length() >> 1];
                    for (int i = 0; i < bvalues.length; ++i) {
                        // not null
                        if (!bs.get((i << 1) + 1)) {
                            // An odd bit set means null, which the array already holds by default.
                            bvalues[i] = bs.get(i << 1);
                        }
                    }
                    info.obj = bvalues;
                }
            }
        }
        info.offset = offset;
    }

    /**
     * A PRIMARY byte[] is read raw after its size, while a Byte[] has a marker byte before each
     * element; a scalar byte is the single byte after the type byte.
     */
    private void deserializeByte_(byte type, byte[] src, Info info) throws IOException {
        int offset = info.offset;
        if ((type & ARRAY) != 0) {
            if ((type & EMPTY) != 0) {
                info.obj = (type & PRIMARY) != 0 ? new byte[0] : new Byte[0];
            } else {
                int size = getSize(src, info);
                offset = info.offset;
                if ((type & PRIMARY) != 0) {
                    byte[] al = new byte[size];
                    for (int i = 0; i < size; i++) {
                        al[i] = src[offset++];
                    }
                    info.obj = al;
                } else {
                    Byte[] al = new Byte[size];
                    for (int i = 0; i < size; i++) {
                        // The marker byte is consumed in the test itself, so a present element
                        // advances two bytes in total and a null one byte.
                        if (src[offset++] != NULL_TYPE) {
                            al[i] = src[offset++];
                        }
                    }
                    info.obj = al;
                }
            }
        } else {
            info.obj = src[offset++];
        }
        info.offset = offset;
    }

    private void deserializeChar_(byte type, byte[] src, Info info) throws IOException {
        int offset = info.offset;
        if ((type & ARRAY) != 0) {
            if ((type & EMPTY) != 0) {
                info.obj = (type & PRIMARY) != 0 ? new char[0] : new Character[0];
            } else {
                int size = getSize(src, info);
                offset = info.offset;
                if ((type & PRIMARY) != 0) {
                    char[] al = new char[size];
                    for (int i = 0; i < size; i++) {
                        al[i] = Utils.toChar(src, offset);
                        // Character.SIZE >> 3 is 2, the number of bytes per char.
                        offset += Character.SIZE >> 3;
                    }
                    info.obj = al;
                } else {
                    Character[] al = new Character[size];
                    for (int i = 0; i < size; i++) {
                        if (src[offset++] != NULL_TYPE) {
                            al[i] = Utils.toChar(src, offset);
                            offset += Character.SIZE >> 3;
                        }
                    }
                    info.obj = al;
                }
            }
        } else {
            info.obj = Utils.toChar(src, offset);
            offset += Character.SIZE >> 3;
        }
        info.offset = offset;
    }

    /**
     * Same pattern as the other number types: raw values for PRIMARY arrays, a marker byte before
     * each value for boxed arrays, and a bare value after a scalar type byte.
     */
    private void deserializeShort_(byte type, byte[] src, Info info) throws IOException {
        int offset = info.offset;
        if ((type & ARRAY) != 0) {
            if ((type & EMPTY) != 0) {
                info.obj = (type & PRIMARY) != 0 ? new short[0] : new Short[0];
            } else {
                int size = getSize(src, info);
                offset = info.offset;
                if ((type & PRIMARY) != 0) {
                    short[] al = new short[size];
                    for (int i = 0; i < size; i++) {
                        al[i] = Utils.toShort(src, offset);
                        // Short.SIZE >> 3 is 2 bytes per value.
                        offset += Short.SIZE >> 3;
                    }
                    info.obj = al;
                } else {
                    Short[] al = new Short[size];
                    for (int i = 0; i < size; i++) {
                        if (src[offset++] != NULL_TYPE) {
                            al[i] = Utils.toShort(src, offset);
                            offset += Short.SIZE >> 3;
                        }

                    }
                    info.obj = al;
                }
            }
        } else {
            info.obj = Utils.toShort(src, offset);
            offset += Short.SIZE >> 3;
        }
        info.offset = offset;
    }

    /**
     * Integers use 4 bytes each (Integer.SIZE >> 3), read back with Utils.toInt.
     */
    private void deserializeInt_(byte type, byte[] src, Info info) throws IOException {
        int offset = info.offset;
        if ((type & ARRAY) != 0) {
            if ((type & EMPTY) != 0) {
                info.obj = (type & PRIMARY) != 0 ? new int[0] : new Integer[0];
            } else {
                int size = getSize(src, info);
                offset = info.offset;
                if ((type & PRIMARY) != 0) {
                    int[] al = new int[size];
                    for (int i = 0; i < size; i++) {
                        al[i] = Utils.toInt(src, offset);
                        offset += Integer.SIZE >> 3;
                    }
                    info.obj = al;
                } else {
                    Integer[] al = new Integer[size];
                    for (int i = 0; i < size; i++) {

                        if (src[offset++] != NULL_TYPE) {
                            al[i] = Utils.toInt(src, offset);
                            offset += Integer.SIZE >> 3;
                        }
                    }
                    info.obj = al;
                }
            }
        } else {
            info.obj = Utils.toInt(src, offset);
            offset += Integer.SIZE >> 3;
        }
        info.offset = offset;
    }

    /**
     * Longs use 8 bytes each; a boxed null costs just its marker byte.
     */
    private void deserializeLong_(byte type, byte[] src, Info info) throws IOException {
        int offset = info.offset;
        if ((type & ARRAY) != 0) {
            if ((type & EMPTY) != 0) {
                info.obj = (type & PRIMARY) != 0 ? new long[0] : new Long[0];
            } else {
                int size = getSize(src, info);
                offset = info.offset;
                if ((type & PRIMARY) != 0) {
                    long[] al = new long[size];
                    for (int i = 0; i < size; i++) {
                        al[i] = Utils.toLong(src, offset);
                        offset += Long.SIZE >> 3;
                    }
                    info.obj = al;
                } else {
                    Long[] al = new Long[size];
                    for (int i = 0; i < size; i++) {
                        if (src[offset++] != NULL_TYPE) {
                            al[i] = Utils.toLong(src, offset);
                            offset += Long.SIZE >> 3;
                        }
                    }
                    info.obj = al;
                }
            }
        } else {
            info.obj = Utils.toLong(src, offset);
            offset += Long.SIZE >> 3;
        }
        info.offset = offset;
    }

    /**
     * Floats use 4 bytes each (Float.SIZE >> 3).
     */
    private void deserializeFloat_(byte type, byte[] src, Info info) throws IOException {
        int offset = info.offset;
        if ((type & ARRAY) != 0) {
            if ((type & EMPTY) != 0) {
                info.obj = (type & PRIMARY) != 0 ? new float[0] : new Float[0];
            } else {
                int size = getSize(src, info);
                offset = info.offset;
                if ((type & PRIMARY) != 0) {
                    float[] al = new float[size];
                    for (int i = 0; i < size; i++) {
                        al[i] = Utils.toFloat(src, offset);
                        offset += Float.SIZE >> 3;
                    }
                    info.obj = al;
                } else {
                    Float[] al = new Float[size];
                    for (int i = 0; i < size; i++) {
                        if (src[offset++] != NULL_TYPE) {
                            al[i] = Utils.toFloat(src, offset);
                            offset += Float.SIZE >> 3;
                        }
                    }
                    info.obj = al;
                }
            }
        } else {
            info.obj = Utils.toFloat(src, offset);
            offset += Float.SIZE >> 3;
        }
        info.offset = offset;
    }

    /**
     * Doubles use 8 bytes each (Double.SIZE >> 3).
     */
    private void deserializeDouble_(byte type, byte[] src, Info info) throws IOException {
        int offset = info.offset;
        if ((type & ARRAY) != 0) {
            if ((type & EMPTY) != 0) {
                info.obj = (type & PRIMARY) != 0 ? new double[0] : new Double[0];
            } else {
                int size = getSize(src, info);
                offset = info.offset;
                if ((type & PRIMARY) != 0) {
                    double[] al = new double[size];
                    for (int i = 0; i < size; i++) {
                        al[i] = Utils.toDouble(src, offset);
                        offset += Double.SIZE >> 3;
                    }
                    info.obj = al;
                } else {
                    Double[] al = new Double[size];
                    for (int i = 0; i < size; i++) {
                        if (src[offset++] != NULL_TYPE) {
                            al[i] = Utils.toDouble(src, offset);
                            offset += Double.SIZE >> 3;
                        }
                    }
                    info.obj = al;
                }
            }
        } else {
            info.obj = Utils.toDouble(src, offset);
            offset += Double.SIZE >> 3;
        }
        info.offset = offset;
    }

    /**
     * Dates are read as 8-byte millisecond values; a Date array has a marker byte before each
     * element, as written by serializeSimpleObject_.
     */
    private void deserializeDate_(byte type, byte[] src, Info info) throws IOException {
        int offset = info.offset;
        if ((type & ARRAY) != 0) {
            if ((type & EMPTY) != 0) {
                info.obj = new Date[0];
            } else {
                int size = getSize(src, info);
                offset = info.offset;
                Date[] al = new Date[size];
                for (int i = 0; i < size; i++) {
                    if (src[offset++] != NULL_TYPE) {
                        long l = Utils.toLong(src, offset);
                        al[i] = new Date(l);
                        offset += Long.SIZE >> 3;
                    }
                }
                info.obj = al;
            }
        } else {
            long l = Utils.toLong(src, offset);
            offset += Long.SIZE >> 3;
            info.obj = new Date(l);
        }
        info.offset = offset;
    }

    /**
     * Decodes every non-container type code and returns true; maps, lists, sets, collections,
     * ARRAY_TYPE and REF_TYPE return false so callers fall back to deserialize_ or
     * deserializeArray_.
     */
    boolean deserializeSimpleObject_(Map globalMap, byte type, byte[] src, Info info) throws IOException {

        switch (type & TYPE_MASK) {
            case NULL_TYPE:
                info.obj = null;
                break;
            // Booleans need no payload, so info.offset stays unchanged.
            case BOOLEAN_TYPE_FALSE:
                info.obj = false;
                break;
            case BOOLEAN_TYPE_TRUE:
                info.obj = true;
                break;
            case BOOLEAN_TYPE:
                deserializeBoolean_(type, src, info);
                break;
            case CHAR_TYPE:
                deserializeChar_(type, src, info);
                break;
            case BYTE_TYPE:
                deserializeByte_(type, src, info);
                break;
            case SHORT_TYPE:
                deserializeShort_(type, src, info);
                break;
            case INT_TYPE:
                deserializeInt_(type, src, info);
                break;
            case LONG_TYPE:
                deserializeLong_(type, src, info);
                break;
            case FLOAT_TYPE:
                deserializeFloat_(type, src, info);
                break;
            case DOUBLE_TYPE:
                deserializeDouble_(type, src, info);
                break;
            case STRING_TYPE:
                deserializeString_(type, src, info);
                break;
            case DATE_TYPE:
                deserializeDate_(type, src, info);
                break;
            default:
                // globalMap is not touched here; callers register the decoded value under its
                // type-byte offset.
                return false;
        }
        return true;
    }

    /**
     * Reads an ARRAY_TYPE list into a fresh container added to bag, turning primitive or boxed
     * arrays found inside into Lists and recording their element class in info.clazz for the
     * rebuild in deserialize_.
     */
    private void deserializeArray_(Map globalMap, Container bag, byte type, byte src[], Info info) throws IOException {
        int offset = info.offset;
        // An EMPTY array has no size prefix, so the loop is skipped entirely.
        int size = (type & EMPTY) != 0 ? 0 : getSize(src, info);
        Container container = ContainerFactory.getContainer(type);
        // The container is added to bag before it is filled; this works because add stores the
        // container's List, which is the same object filled below.
        bag.add(null, container);
        for (int i = 0; i < size; ++i) {
            // Reading the type byte moves the shared cursor, so offset - 1 below is the position
            // of that type byte.
            byte fieldType = src[info.offset++];
            offset = info.offset;
            /* Try to deserialize simple primary type */
            if (deserializeSimpleObject_(globalMap, fieldType, src, info)) {
                /* Deal with multi-dimension arrays */
                if (info.obj != null && info.obj.getClass().isArray()) {
                    // Leaf arrays become Lists so every level of a multi-dimensional array is a
                    // List; info.clazz keeps the leaf's component type, e.g. int for the rows of
                    // an int[][].
                    List l = new ArrayList();
                    int d = Array.getLength(info.obj);
                    info.clazz = info.obj.getClass().getComponentType();
                    for (int j = 0; j < d; ++j) {
                        l.add(Array.get(info.obj, j));
                    }
                    info.obj = l;
                }
                container.add(null, info.obj);
                // Keyed by the element's type-byte offset, matching the offset the serializer
                // wrote into any later REF_TYPE entry.
                globalMap.put(offset - 1, info.obj);
            } else if ((fieldType & TYPE_MASK) == ARRAY_TYPE) {
                // Nested dimensions recurse, each adding its own sub-container to this one.
                deserializeArray_(globalMap, container, fieldType, src, info);
            } else {
                // Maps, lists, sets, collections and references go through deserialize_, which
                // adds the result to this container with a null key.
                deserialize_(globalMap, container, fieldType, null, src, info);
                switch (fieldType & TYPE_MASK) {
                    case MAP_TYPE:
                        info.clazz = Map.class;
                        break;
                    case LIST_TYPE:
                        info.clazz = List.class;
                        break;
                    case SET_TYPE:
                        info.clazz = Set.class;
                        break;
                    case COLLECTION_TYPE:
                        info.clazz = Collection.class;
                        break;
                    // A reference resolves to an existing object, so info.clazz keeps whatever was
                    // last recorded.
                    case REF_TYPE:
                        break;
                    default:
                        errorBadDataType(type);
                }
            }
            offset = info.offset;
        }
    }

    /**
     * Reads the value whose type byte was just consumed and adds it to bag under key: a REF_TYPE
     * entry resolves to the recorded object, ARRAY_TYPE goes through deserializeArray_, and maps
     * and collections are read entry by entry with recursion for nested values.
     */
    void deserialize_(Map globalMap, Container bag, byte type, String key, byte[] src, Info info) throws IOException {
        int offset = info.offset;

        // A reference is a 4-byte offset to the type byte of an object read earlier; it must
        // already be in globalMap, otherwise the data counts as bad.
        if ((type & TYPE_MASK) == REF_TYPE) {
            int refOffset = Utils.toInt(src, offset);
            offset += Integer.BYTES;
            info.offset = offset;
            final Object obj = globalMap.get(refOffset);
            if (obj != null) {
                bag.add(key, obj);
                return;
            } else {
                errorBadDataType(type);
            }
        }
        // The array is first read as nested Lists inside a temporary ArrayContainer, then
        // converted back into an array.
        if ((type & TYPE_MASK) == ARRAY_TYPE) {
            Container tbag = ContainerFactory.getContainer(type);
            deserializeArray_(globalMap, tbag, type, src, info);
            List l = (List) tbag.getContent();
            if (l.size() > 0) {
                // deserializeArray_ adds exactly one sub-container to tbag, so index 0 holds the
                // list of rows.
                List l_ = (List) l.get(0);
                Object a = ArrayUtil.listToMultiDimensionArray(l_, info.clazz);
                bag.add(key, a);
            } else {
                errorBadDataType(type);
            }
        } else {
            Container container = ContainerFactory.getContainer(type);
            // Registered before the entries are read so that a reference from inside the container
            // to the container itself resolves to this same object.
            globalMap.put(offset - 1, container.getContent());
            if ((type & EMPTY) == 0) {
                int size = getSize(src, info);
                offset = info.offset;
                // Entries are read in the order serializeMap_ wrote them: size-prefixed key, type
                // byte, value.
                if (container.isMap()) {
                    /* Map : for each entry, read key / value pair */
                    for (int i = 0; i < size; ++i) {

                        int keySize = getSize(src, info);
                        offset = info.offset;
                        // The key is decoded straight from the buffer; keySize was already checked
                        // by getSize against the remaining bytes.
                        String k = new String(src, offset, keySize, DefaultCharset.UTF8);
                        offset += keySize;
                        byte fieldType = src[offset++];
                        info.offset = offset;
                        /* Try to deserialize simple primary type */
                        if (deserializeSimpleObject_(globalMap, fieldType, src, info)) {
                            container.add(k, info.obj);
                            // Simple values are recorded at their type byte (offset - 1) so later
                            // REF_TYPE entries can reach them.
                            globalMap.put(offset - 1, info.obj);
                        } else {
                            // Containers, arrays and references pass the entry key so the nested
                            // result is added under it.
                            deserialize_(globalMap, container, fieldType, k, src, info);
                        }
                    }
                } else
                    /* Collection : for each entry, read value */
                    for (int i = 0; i < size; ++i) {
                        // Collections hold values only, each starting with its own type byte.
                        byte fieldType = src[offset++];
                        info.offset = offset;
                        if (deserializeSimpleObject_(globalMap, fieldType, src, info)) {
                            container.add(null, info.obj);
                            globalMap.put(offset - 1, info.obj);
                        } else {
                            deserialize_(globalMap, container, fieldType, key, src, info);
                        }
                        offset = info.offset;
                    }
            }
            // Adding after filling passes the finished content to the parent; nested Containers
            // are unwrapped by add.
            bag.add(key, container);
        }
    }

    /**
     * Thrown as IOException so deserialize wraps it like any other corruption.
     */
    static void errorBadDataType(byte type) throws IOException {
        throw new IOException("Bad data type " + type);
    }

    static void errorTypeNotSupported(Class cls) throws IOException {
        // getCanonicalName is null for anonymous and local classes, so getName is used instead.
        throw new IOException("Class " + (cls != null ? (cls.getCanonicalName() != null ? cls.getCanonicalName() : cls.getName()) : cls) + " is not supported");
    }

    /**
     * Deserialize a byte array produced by serialize method.
     *
     * @param array Serialized data.
     * @return the deserialized map.
     */
    public static Map<String, Object> deserialize(byte[] array) throws IOException {
        // Reverses serialize: inflate if compressed, check and strip the tag, then read the
        // top-level map, wrapping any failure in a single IOException.
        Map<String, Object> ret = null;
        int offset = 0;
        try {
            byte modeByte = array[offset++];
            if (((int) modeByte & MODE_COMPRESS) != 0) {
                // Inflation starts after the plain mode byte that serialize placed in front of the
                // GZIP stream.
                ByteArrayInputStream bais = new ByteArrayInputStream(array, 1, array.length - 1);
                GZIPInputStream gis = new GZIPInputStream(bais);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int v = gis.read();
                while (v != -1) {
                    baos.write(v);
                    v = gis.read();
                }
                gis.close();
                // The inflated bytes begin with their own copy of the mode byte, and offset is
                // already 1, so that copy is skipped just like the outer one.
                array = baos.toByteArray();
            }
            final boolean isRC4 = (modeByte & MODE_HASH) != 0;
            final boolean isIntegrityCheck = (modeByte & MODE_INTEGRITY_CHECK) != 0;
            // Bytes 1 to 16 hold either the MD5 digest or the random key, depending on which flags
            // were set.
            if (isIntegrityCheck || isRC4) {
                int sz = array.length;
                byte rc4[] = new byte[16];
                System.arraycopy(array, offset, rc4, 0, rc4.length);
                boolean zeros = true;
                for (byte b : rc4) {
                    if (b != 0) {
                        zeros = false;
                        break;
                    }
                }
                // An all-zero tag is what serialize leaves when MD5 was unavailable in integrity
                // mode, and then no masking was applied either, so unmasking and the digest check
                // are both skipped.
                if (!zeros) {
                    if (isRC4) {
                        // Same absolute-position modulo 16 indexing as serialize, so XOR with the
                        // same key restores the body.
                        for (int i = rc4.length + 1; i < sz; i++) {
                            array[i] ^= rc4[i % rc4.length];
                        }
                    }
                    // Zeroing the tag after unmasking restores the exact bytes serialize digested,
                    // which the comparison below depends on.
                    Arrays.fill(array, offset, offset + rc4.length, FILLER);
                    // check md5
                    if (isIntegrityCheck) {
                        try {
                            // Compares the fresh digest with the tag copy saved in rc4; any
                            // difference aborts the whole call through the catch below.
                            byte[] digest = MD5.digest(array);
                            zeros = true;
                            for (int i = 0; i < digest.length; i++) {
                                if (rc4[i] != digest[i]) {
                                    zeros = false;
                                    break;
                                }
                            }
                            if (!zeros) {
                                throw new Exception("Integrity check failed");
                            }
                        } catch (NoSuchAlgorithmException ex) {
                            // Without MD5 the check is skipped and only logged.
                            LogMessage.debug(ex, SimpleMapSerializer.class);
                            // no hash if algorithm not found
                        }
                    }
                }
                // Moves past the tag so the next byte read is the top-level map's type byte.
                offset += rc4.length;
            }

            SimpleMapSerializer serializer = new SimpleMapSerializer();
            Container bag = ContainerFactory.getContainer(MAP_TYPE);
            // Placeholder key: the top-level map is added to the outer MapContainer under this key
            // and read back right after.
            String key = "k";
            byte type = array[offset++];
            // Only a map is accepted at the top level, matching what serialize writes.
            if ((type & TYPE_MASK) == MAP_TYPE) {
                Info info = new Info();
                info.offset = offset;
                Map globalMap = new HashMap();
                serializer.deserialize_(globalMap, bag, type, key, array, info);
                ret = (Map) ((Map) bag.getContent()).get(key);
            } else
                errorBadDataType(type);
        } catch (Throwable t) {
            // Out-of-range reads, bad sizes, failed integrity checks and bad type codes all
            // surface as this single IOException, with the original cause attached.
            throw new IOException("Corrupted data", t);
        }
        return ret;
    }
}
