/*
 * Checks the PDF report written from ReportExample's data after a demo measure: a single page, the
 * title in the document information, and text that PDFBox can extract, including accented and euro
 * characters. It also checks the HTML form of the same data. The second test clears the data's
 * beatsPerHour and checks that the row then shows the rate that the measured positions share.
 */
package com.ixsavio.chronocomp.ent.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void saveReportWritesAOnePagePdfWithTheMeasureAndCp1252Text() throws Exception {
		// Runs the demo measure first; the figures +10, 0.5 and 280 expected below come from it.
		ReportExample.measureDemo();
		// The target lies in a reports subfolder that does not exist yet, so saveReport has to
		// create the parent folders.
		File file = new File(folder.getRoot(), "reports/report.pdf");
		ReportData data = ReportExample.reportData();
		ReportManager.saveReport(file, data);
		String html = ReportGeneratorImplJFpdf.getHtmlReport(data);
		assertTrue(html, html.contains("+10") && html.contains("0.5") && html.contains("280") && html.contains("Hélène"));

		PDDocument pdf = PDDocument.load(file);
		try {
			assertEquals(1, pdf.getNumberOfPages());
			assertEquals("ChronoComp – rapport de mesure", pdf.getDocumentInformation().getTitle());
			String text = new PDFTextStripper().getText(pdf);
			assertTrue(text, text.contains("ChronoComp – rapport de mesure"));
			assertTrue(text, text.contains("Hélène"));
			assertTrue(text, text.contains("120 €"));
			// The extracted measure row reads: position FH, rate +10, beat error 0.5, amplitude
			// 280, then the further columns 4 and 0:20.
			assertTrue(text, text.contains("FH +10 0.5 280 4 0:20"));
			assertTrue(text, text.contains("Rate average: +10"));
			assertTrue(text, text.contains("Report made by ChronoComp Light"));
		} finally {
			pdf.close();
		}
	}

	@Test
	public void theBeatsPerHourRowShowsTheRateThePositionsShare() throws Exception {
		ReportExample.measureDemo();
		File file = new File(folder.getRoot(), "report.pdf");
		ReportData data = ReportExample.reportData();
		// With no beats-per-hour in the data, the row must fall back to 18000. The (?s) flag lets
		// the regex's dots span line breaks, and the trailing \s rules out a longer number that
		// merely starts with 18000.
		data.beatsPerHour = null;
		ReportManager.saveReport(file, data);
		PDDocument pdf = PDDocument.load(file);
		try {
			String text = new PDFTextStripper().getText(pdf);
			assertTrue(text, text.matches("(?s).*Beats per hour\\s*:\\s*18000\\s.*"));
		} finally {
			pdf.close();
		}
	}
}
