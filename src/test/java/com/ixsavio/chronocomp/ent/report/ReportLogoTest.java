/*
 * Checks which logo image the PDF report embeds: a PNG named userlogo.png in the data folder if
 * there is one, otherwise a bundled image. Each test points Config.chronocompRootDataDir at a
 * JUnit temporary folder and writes the example report there. It then reads back the first image
 * resource of page one with PDFBox and checks the image's size and one pixel. Robolectric runs
 * with native graphics so that Bitmap.compress writes real PNG bytes.
 */
package com.ixsavio.chronocomp.ent.report;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixsavio.chronocomp.ent.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportLogoTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the report with the temporary folder as the data folder and gives the image on its page.
	 */
	private BufferedImage reportLogo() throws Exception {
		// The report code takes the data folder from this static field. It is set back to null
		// after saving so that later tests in the same process do not see this temporary folder.
		Config.chronocompRootDataDir = folder.getRoot();
		File file = new File(folder.getRoot(), "report.pdf");
		ReportManager.saveReport(file, ReportExample.reportData());
		Config.chronocompRootDataDir = null;

		PDDocument pdf = PDDocument.load(file);
		try {
			PDResources resources = pdf.getPage(0).getResources();
			// Only the first XObject name of the page's resources is used, so the logo must be the
			// first XObject on page one; any other kind of object there would fail the cast.
			return ((PDImageXObject) resources.getXObject(resources.getXObjectNames().iterator().next())).getImage();
		} finally {
			pdf.close();
		}
	}

	@Test
	public void theUserLogoIsDrawnAtItsSizeInTheReport() throws Exception {
		// Writes a solid 300×150 blue bitmap as userlogo.png in the folder that becomes the data
		// folder, so the report should embed it at that size.
		Bitmap logo = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
		logo.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "userlogo.png"));
		logo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		BufferedImage picture = reportLogo();
		assertEquals(300, picture.getWidth());
		assertEquals(150, picture.getHeight());
		// Color.BLUE is an opaque ARGB int, so the alpha byte of the read pixel is forced to 0xff
		// and only the colour is compared.
		assertEquals(Color.BLUE, picture.getRGB(10, 10) | 0xff000000);
	}

	@Test
	public void theBundledLogoIsDrawnWithoutAUserLogo() throws Exception {
		BufferedImage picture = reportLogo();
		// A fresh temporary folder has no userlogo.png, so the bundled image is used. Only its
		// width and the pixel at (32, 32) are checked.
		assertEquals(64, picture.getWidth());
		assertEquals(0xff1a3c6e, picture.getRGB(32, 32));
	}
}
