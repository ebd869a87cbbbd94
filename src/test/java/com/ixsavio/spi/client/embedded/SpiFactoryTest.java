package com.ixsavio.spi.client.embedded;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixsavio.chronocomp.ent.lic.ClientLicenseCheckListenerImpl;
import com.ixsavio.lib.image.ImageLoader;
import com.ixsavio.licman.ClientLicenseCheckListener;
import com.ixsavio.spi.SpiException;

import org.junit.Test;

public class SpiFactoryTest {

	@Test
	public void findsTheDeclaredLicenceCheckListener() {
		ClientLicenseCheckListener listener = SpiFactory.getService(ClientLicenseCheckListener.class);
		assertTrue(listener instanceof ClientLicenseCheckListenerImpl);
		assertSame(listener, SpiFactory.getService(ClientLicenseCheckListener.class));
	}

	@Test(expected = SpiException.class)
	public void anUndeclaredServiceIsAnError() {
		SpiFactory.getService(ImageLoader.class);
	}
}
