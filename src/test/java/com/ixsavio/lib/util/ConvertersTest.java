/*
 * Converts objects to maps keyed by field name and back with ObjectMapConverter. mapToObject is
 * given no class, so the map itself must say what to build; a nested object's map carries its
 * class name under "_c". A KeyMapSerializer is used to read one entry back as an Integer.
 */
package com.ixsavio.lib.util;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class ConvertersTest {

	public static class Watch {
		private String name = "Demo";
		/**
		 * These fields are private, so the converter can only reach them through reflection.
		 */
		private int beatsPerHour = 18000;
		private Double liftAngle = 52d;

		public Watch() {
		}
	}

	public static class Strap {
		private String material = "leather";

		public Strap() {
		}
	}

	public static class StrapWatch {
		private Strap strap = new Strap();
		private Strap spare;

		public StrapWatch() {
		}
	}

	/**
	 * Its getKey returns "beatsPerHour", so get() reads that entry of the map.
	 */
	static final KeyMapSerializer BPH = new KeyMapSerializer() {
		public String getKey() {
			return "beatsPerHour";
		}
	};

	@Test
	public void anObjectGoesToAMapAndBack() throws Exception {
		Watch watch = GenericFactory.newInstance(Watch.class);
		watch.name = "Calibre 1";
		watch.beatsPerHour = 28800;
		Map<String, Object> map = ObjectMapConverter.objectToMap(watch);
		assertEquals(28800, map.get("beatsPerHour"));
		assertEquals(Integer.valueOf(28800), ObjectMapConverter.get(map, BPH, Integer.class));

		Watch back = (Watch) ObjectMapConverter.mapToObject(map);
		assertEquals("Calibre 1", back.name);
		assertEquals(28800, back.beatsPerHour);
		// liftAngle is never set by the test, yet its value still comes back, which shows every
		// field is carried, not just changed ones.
		assertEquals(52d, back.liftAngle, 0);
	}

	@Test
	public void aNestedObjectGoesToItsOwnMapAndBack() {
		StrapWatch watch = new StrapWatch();
		watch.strap.material = "steel";
		Map<String, Object> map = ObjectMapConverter.objectToMap(watch);
		// The nested Strap becomes its own map tagged under "_c" with its class name.
		assertEquals(Strap.class.getName(), ((Map<?, ?>) map.get("strap")).get("_c"));

		StrapWatch back = (StrapWatch) ObjectMapConverter.mapToObject(map);
		assertEquals("steel", back.strap.material);
		// spare was null before conversion and must still be null after.
		assertEquals(null, back.spare);
	}
}
