/*
 * Checks MapWrapper's conversion between objects and maps. The reference-keeping, class-named form
 * must restore shared references, inherited fields, Object-typed fields and sets. The plain form
 * must still fill inherited fields, and objects that only share an identity hash must stay
 * separate. The last test casts a String array to String[].
 */
package com.ixsavio.lib.ser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class MapWrapperTest {

	static class Part {
		String name;

		Part() {
		}

		Part(String name) {
			this.name = name;
		}
	}

	static class Base {
		int id;
	}

	/**
	 * Watch inherits id from Base, so a round trip only passes if superclass fields are read and
	 * written too.
	 */
	static class Watch extends Base {
		Object note;
		Part main;
		Part same;
		Set<Part> parts;
		HashSet<String> tags;
	}

	@Test
	public void aSharedGraphComesBackThroughItsClassNames() throws IOException {
		Watch watch = new Watch();
		watch.id = 7;
		watch.note = "serviced";
		watch.main = new Part("balance");
		// main and same point to one Part, to test that sharing survives the map form.
		watch.same = watch.main;
		watch.parts = new HashSet<Part>(Arrays.asList(new Part("spring")));
		watch.tags = new HashSet<String>(Arrays.asList("gold"));
		Map<String, Object> map = MapWrapper.toMapWithRefsAndClassNames(watch);
		assertEquals("serviced", map.get("note"));
		// Shared references in the object come out as one shared map in the map form.
		assertSame(map.get("main"), map.get("same"));

		Watch back = MapWrapper.toObjectUsingClassNames(map, Watch.class);
		assertEquals(7, back.id);
		assertEquals("serviced", back.note);
		assertEquals("balance", back.main.name);
		assertSame(back.main, back.same);
		// Reading name only works if the set's element came back as a Part, not as a map.
		assertEquals("spring", back.parts.iterator().next().name);
		assertEquals(watch.tags, back.tags);
	}

	@Test
	public void aMapFillsTheFieldsTheClassInherits() throws IOException {
		Watch watch = new Watch();
		watch.id = 7;
		watch.note = 2.5;
		watch.main = new Part("balance");
		Watch back = MapWrapper.toObject(MapWrapper.toMap(watch), Watch.class);
		assertEquals(7, back.id);
		// A Double in an Object-typed field must come back as an equal Double.
		assertEquals(2.5, back.note);
		assertEquals("balance", back.main.name);
	}

	@Test
	public void distinctPartsSharingAnIdentityHashStayDistinct() throws IOException {
		Map<Integer, Part> seen = new HashMap<Integer, Part>();
		Watch watch = new Watch();
		// Makes new Parts until two distinct ones have the same identity hash code. Every Part
		// stays in seen, so none can be collected and its hash reused. The loop ends once a
		// collision turns up.
		while (watch.same == null) {
			Part part = new Part("p" + seen.size());
			Part earlier = seen.put(System.identityHashCode(part), part);
			if (earlier != null) {
				watch.main = earlier;
				watch.same = part;
			}
		}
		Map<String, Object> map = MapWrapper.toMap(watch);
		// Two different objects with equal identity hashes must still become two separate maps.
		assertNotSame(map.get("main"), map.get("same"));
		assertEquals(watch.same.name, ((Map<?, ?>) map.get("same")).get("name"));
	}

	@Test
	public void textsCastToATextArrayStayTexts() {
		assertArrayEquals(new String[] { "a", "b" }, (String[]) MapWrapper.cast(new String[] { "a", "b" }, String[].class));
	}
}
