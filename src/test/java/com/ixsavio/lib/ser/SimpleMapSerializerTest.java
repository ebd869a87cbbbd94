/*
 * Round-trips maps through SimpleMapSerializer byte arrays. The values cover longs, ints,
 * non-ASCII chars and text, dates, and primitive and boxed arrays, in several modes. The tests
 * also check that a flipped bit fails the integrity check with "Corrupted data", and that an empty
 * map and a set holding a map come back equal.
 */
package com.ixsavio.lib.ser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class SimpleMapSerializerTest {

	@Test
	public void everyModeRoundTripsPrimitivesStringsAndBooleanArrays() throws IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("l", -1234567890123L);
		map.put("i", -7);
		// Non-ASCII characters check that chars and text are encoded beyond the single-byte range.
		map.put("ch", 'é');
		map.put("str", "héllo");
		map.put("date", new Date(1000000L));
		map.put("bools", new boolean[] { true, false, true });
		// The null element must survive alongside the true and false values.
		map.put("boxed", new Boolean[] { null, true, false });
		map.put("doubles", new double[] { Math.PI, -0.5 });
		// Long.MIN_VALUE tests the extreme of the long range.
		map.put("longs", new long[] { Long.MIN_VALUE, 3 });
		// Covers no flags, each of the integrity and hash flags alone, and all three together.
		// Compression is only tried in the combined mode.
		int[] modes = { 0, SimpleMapSerializer.MODE_INTEGRITY_CHECK, SimpleMapSerializer.MODE_HASH,
				SimpleMapSerializer.MODE_COMPRESS | SimpleMapSerializer.MODE_INTEGRITY_CHECK | SimpleMapSerializer.MODE_HASH };
		for (int mode : modes) {
			Map<String, Object> back = SimpleMapSerializer.deserialize(SimpleMapSerializer.serialize(map, mode));
			assertEquals(-1234567890123L, back.get("l"));
			assertEquals(-7, back.get("i"));
			assertEquals('é', back.get("ch"));
			assertEquals("héllo", back.get("str"));
			assertEquals(new Date(1000000L), back.get("date"));
			assertArrayEquals(new boolean[] { true, false, true }, (boolean[]) back.get("bools"));
			assertArrayEquals(new Boolean[] { null, true, false }, (Boolean[]) back.get("boxed"));
			// A delta of 0 means the doubles, PI included, must come back exactly.
			assertArrayEquals(new double[] { Math.PI, -0.5 }, (double[]) back.get("doubles"), 0d);
			assertArrayEquals(new long[] { Long.MIN_VALUE, 3 }, (long[]) back.get("longs"));
		}
	}

	@Test
	public void alteredDataFailsTheIntegrityCheck() throws IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("k", "value");
		byte[] data = SimpleMapSerializer.serialize(map, SimpleMapSerializer.MODE_INTEGRITY_CHECK);
		// Flips the lowest bit of the final byte, so exactly one bit of the payload differs.
		data[data.length - 1] ^= 1;
		try {
			SimpleMapSerializer.deserialize(data);
			// Reaching this line means the altered bytes were accepted, which fails the test.
			fail();
		} catch (IOException expected) {
			assertEquals("Corrupted data", expected.getMessage());
		}
	}

	@Test
	public void anEmptyMapAndASetOfMapsComeBack() throws IOException {
		Map<String, Object> empty = new HashMap<String, Object>();
		assertEquals(empty, SimpleMapSerializer.deserialize(SimpleMapSerializer.serialize(empty)));

		Map<String, Object> inner = new HashMap<String, Object>();
		inner.put("k", "v");
		Set<Object> set = new HashSet<Object>();
		set.add(inner);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("set", set);
		// The set holding a map must come back equal to the original, so the inner map has to
		// round-trip with equal contents.
		assertEquals(set, SimpleMapSerializer.deserialize(SimpleMapSerializer.serialize(map)).get("set"));
	}
}
