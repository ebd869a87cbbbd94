/*
 * Lazily builds a single shared report generator; synchronization stops two concurrent first calls
 * from each creating one.
 */
package com.ixsavio.chronocomp.ent.report;

public class ReportFactory {

	static private ReportGenerator reportGenerator = null;

	static synchronized public ReportGenerator getReportGenerator() {
		if (reportGenerator == null)
			reportGenerator = new ReportGeneratorImplJFpdf();
		return reportGenerator;
	}

}
