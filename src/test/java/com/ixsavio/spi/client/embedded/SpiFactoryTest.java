/*
 * Asking SpiFactory for an ImageLoader service must throw SpiException rather than return
 * anything.
 */
package com.ixsavio.spi.client.embedded;

import com.ixsavio.lib.image.ImageLoader;
import com.ixsavio.spi.SpiException;

import org.junit.Test;

public class SpiFactoryTest {

	@Test(expected = SpiException.class)
	public void anUndeclaredServiceIsAnError() {
		SpiFactory.getService(ImageLoader.class);
	}
}
