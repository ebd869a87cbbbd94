/*
 * Writes a report built from the given data to a caller-supplied stream.
 */
package com.ixsavio.chronocomp.ent.report;

import java.io.IOException;
import java.io.OutputStream;

public interface ReportGenerator {

	void genReport(OutputStream out, ReportData data) throws IOException;
	
}
