/*
 * Runs the activation flow against a local LicenceServer, started before each test and stopped
 * after it. activate launches the app and types a key into the first field of the activation
 * dialog. It then confirms and waits for a reply starting with "The activation key". Finally it
 * closes that reply and checks that no processor was installed. The second test checks that the
 * start-up licence check service throws EXTENSION_NOT_INSTALLED.
 */
package com.ixsavio.chronocomp.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ixsavio.chronocomp.common.processor.ProcessorFacade;
import com.ixsavio.licman.ClientLicenseCheckListener;
import com.ixsavio.licman.LicmanException;
import com.ixsavio.spi.client.embedded.SpiFactory;

import java.util.List;

import licenceserver.LicenceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

	private LicenceServer server;

	@Before
	public void startServer() throws Exception {
		server = LicenceServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private String activate(String key) {
		Launcher launcher = App.launch(App.TABLET);
		EditText keyField = App.views(App.dialog().getWindow().getDecorView(), EditText.class).get(0);
		keyField.setText(key);
		App.dialogButton(DialogInterface.BUTTON_POSITIVE);
		// Polls at most 100 times with 100 ms of idling each, about 10 s, because the server's
		// answer arrives from another thread. The loop stops as soon as a reply text shows.
		for (int i = 0; i < 100 && !App.texts(App.dialog().getWindow().getDecorView()).stream()
				.anyMatch(t -> t.startsWith("The activation key")); i++) {
			App.idle(100);
		}
		// The texts are read before the button closes the dialog; after that, App.dialog() gives
		// null.
		List<String> texts = App.texts(App.dialog().getWindow().getDecorView());
		App.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(ProcessorFacade.isPocessorInstalled());
		return texts.toString();
	}

	@Test
	public void theServerRefusesAnActivationKeyAndTheAppStaysInDemoMode() {
		assertTrue(activate("ABCD-EFGH-1234").contains("The activation key was refused."));
		// The server's request log must show that the registration call reached it.
		assertTrue(server.requests().contains("GET /registration"));
	}

	@Test
	public void theStartUpLicenceCheckEndsInExtensionNotInstalled() {
		Launcher launcher = App.start(App.TABLET);
		try {
			// fail() is reached only if check returns without throwing.
			SpiFactory.getService(ClientLicenseCheckListener.class).check(launcher);
			fail();
		} catch (LicmanException e) {
			assertEquals(LicmanException.ERROR.EXTENSION_NOT_INSTALLED, e.getError());
		}
	}
}
