/*
 * Builds a watch timing report from a ReportData, either as PDF bytes written to a stream or as an
 * HTML string. The PDF path goes genReport, then PdfDoc.gen(), which only sets metadata and
 * outputs; the page content itself is drawn in the Header and Footer overrides. Both the PDF and
 * the static HTML builder first check whether every measured position shares one beats-per-hour
 * value and one lift angle. That check decides whether a per-position rates column is shown and
 * whether the rate average and rate difference are printed. Both also write today's date into
 * ReportData.date when it is null, so the first report fixes the date that later reports reuse.
 */
package com.ixsavio.chronocomp.ent.report;

import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.common.lib.log.LogMessage;
import com.ixsavio.chronocomp.ent.Config;
import com.ixsavio.chronocomp.ent.Measures;
import com.ixsavio.chronocomp.ent.Measures.Measure;
import com.ixsavio.chronocomp.lib.util.Formatter;
import com.ixsavio.chronocomp.lib.util.MeasuresFormatter;
import com.ixsavio.lib.image.ImageLoader;
import com.ixsavio.lib.image.Provider;
import com.ixsavio.lib.pdf.Pdf;
import com.ixsavio.lib.pdf.PdfException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Package-private ReportGenerator whose stream output is a PDF; getHtmlReport is a static sibling
 * that needs no instance.
 */
class ReportGeneratorImplJFpdf implements ReportGenerator {

    @Override
    public void genReport(OutputStream os, ReportData d) throws IOException {
        try {
            // A new PdfDoc is built for each call, so no layout state carries over between
            // reports.
            PdfDoc pdf = new PdfDoc(d);
            os.write(pdf.gen());
        }
        catch (PdfException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Pdf subclass that lays out one report; every position and size below is in the library's
     * user units, and layout is done by moving the cursor with SetX/SetY/Ln between Cell calls.
     */
    class PdfDoc extends Pdf {
        double pageWidth = 210;
        double margin = 10;
        /**
         * Total horizontal margin (left plus right), 20 with the defaults; it is computed once at
         * construction, so changing margin later does not update it.
         */
        double margin2 = 2*margin;
        /**
         * Height of every table and label row; interline starts equal to it and is the vertical
         * step between blocks.
         */
        double lineHeight = 7;
        double interline = lineHeight;
        private final ReportData reportData;
        String title;
        public PdfDoc(ReportData reportData) throws PdfException {
            this.reportData = reportData;
            title = this.reportData.title;
        }

        /**
         * Only sets title and author, then returns the Output result as the bytes that genReport
         * writes.
         */
        byte[] gen() throws PdfException {
            SetTitle(title);
            SetAuthor("eSolution");
            return Output("", "S");
        }

        // Greedily joins the words of s into lines that fit within the given width.
        private List<String> split(double width, String s) {
            // Splitting on a single space means two adjacent spaces yield an empty word, which is
            // then joined like any other.
            String[] ss = s.split(" ");
            List<String> list = new ArrayList<String>();
            list.addAll(Arrays.asList(ss));
            // s_ holds the line being grown; list entries before index i are finished lines and
            // entries from i onward are still single words.
            String s_ = list.get(0);
            for (int i = 1; i < list.size(); ++i) {
                s_ = s_ + " " + list.get(i);
                // A candidate line is kept only if its width plus 1.4 is strictly below the limit;
                // for example, with "Rate" and "error" fitting, index 0 becomes "Rate error",
                // index 1 is removed, and i is stepped back so the next word, now at index 1, is
                // tried against the merged line.
                if (GetStringWidth(s_) + 1.4 < width) {
                    list.remove(i);
                    list.set(i-1, s_);
                    --i;
                }
                else {
                    // When the join does not fit, the new line starts from the word that
                    // overflowed; a single word wider than the column stays on its own line
                    // unbroken.
                    s_ = list.get(i);
                }
            }
            return list;
        }

        /**
         * Draws a header band of wrapped, vertically centred titles and then one row per data
         * entry; every column gets the same width, for example 190 / 7 ≈ 27.14 with seven headers
         * and the default sizes.
         */
        void basicTable(String[] header, List data) throws PdfException {
            double colWidth = (pageWidth - margin2) / header.length;
            SetFont("", "B", 12);
            double x = GetX();
            double y = GetY();
            // maxLine is the largest number of wrapped lines in any header, and it sets the header
            // band height as maxLine * lineHeight.
            int maxLine = 0;
            List<List<String>> lists = new ArrayList<List<String>>();
            for (int i = 0; i < header.length; ++i) {
                String s = header[i];
                List<String> list = split(colWidth, s);
                if (list.size() > maxLine) {
                    maxLine = list.size();
                }
                lists.add(list);
            }
            int n = data.size();
            // One empty cell with only top and left borders spans the whole table height, the
            // header lines plus n rows; the data cells add bottom and right borders, which
            // completes the grid.
            Cell(pageWidth - margin2, (maxLine + n) * lineHeight, "", "TL", 0, "C");
            SetX(x);
            int i = 0;
            for (List<String> l:lists) {
                // Each header gets its own rectangle at the saved top y, since the cursor moves
                // down while the previous column's lines are written.
                Rect(x + i*colWidth, y, colWidth, maxLine * lineHeight);
                int lineNum = l.size();
                // Centres shorter headers in the band: with maxLine 3 and a one-line header,
                // marginH = (3 - 1) * 7 / 2 = 7.
                double marginH = (maxLine - lineNum) * lineHeight / 2;
                SetY(y + marginH);
                for (String s_:l) {
                    // X is reset before each line because Ln moves the cursor back to the left,
                    // while this column starts i column widths to the right of x.
                    SetX(i * colWidth + x);
                    Cell(colWidth, lineHeight, s_, "0", 0, "C");
                    Ln();
                }
                ++i;
            }
            SetFont("", "", 10);
            for (i = 0; i < n; ++i) {
                // Each element of data must be a List whose items are Strings; any other type
                // fails the casts with a ClassCastException.
                List row = (List) data.get(i);
                int m = row.size();
                for (int j = 0; j < m; ++j) {
                    // Cells are written left to right with no line break, so a row with more items
                    // than headers runs past the last column.
                    Cell(colWidth, lineHeight, (String)row.get(j), "BR", 0, "C");
                }
                Ln();
            }
        }

        @Override
        public void Header() throws PdfException {
            boolean sameBeatsPerHour = true;
            boolean sameLiftAngle = true;
            int len = POSITION.values().length;
            List<Double> beatsPerHourList = new ArrayList<Double>(len);
            List<Double> liftAngleList = new ArrayList<Double>(len);
            Double firstBeatsPerHour = null;
            Double firstLiftAngle = null;
            Measures mesures = reportData.mesures;
            // The first position that has a measurement provides the reference beats per hour and
            // lift angle; every later measured position is collected to be compared against it.
            for (POSITION p:POSITION.values()) {
                Measure m = mesures.getMeasure(p);
                if (m != null) {
                    if (firstBeatsPerHour == null) {
                        firstBeatsPerHour = m.getBeatsPerHour();
                        firstLiftAngle = m.getLiftAngle();
                    }
                    else {
                        Double x = m.getBeatsPerHour();
                        beatsPerHourList.add(x);
                        Double y = m.getLiftAngle();
                        liftAngleList.add(y);
                    }
                }
            }
            for (Double x:beatsPerHourList) {
                // Double.equals compares exact values, so 28800.0 and 28800.4 count as different,
                // and a null value in the list also makes the flag false.
                if (!firstBeatsPerHour.equals(x)) {
                    sameBeatsPerHour = false;
                    break;
                }
            }
            for (Double x:liftAngleList) {
                if (!firstLiftAngle.equals(x)) {
                    sameLiftAngle = false;
                    break;
                }
            }
            boolean isSame = sameBeatsPerHour && sameLiftAngle;
            String s;
            if (sameBeatsPerHour) {
                // With no measured position at all, both flags stay true and the values shown fall
                // back to the Measures-level beats per hour and lift angle.
                if (firstBeatsPerHour != null) {
                    // Math.rint rounds to the nearest integer, with halves going to the even
                    // neighbour, so 18000.4 prints as 18000 and 18000.5 as 18000.
                    s = "" + (int)Math.rint(firstBeatsPerHour);
                }
                else {
                    s = "" + (int)Math.rint(mesures.getBeatsPerHour());
                }
            }
            else {
                s = "";
            }
            String sameLiftAngleStr;
            if (sameLiftAngle) {
                if (firstLiftAngle != null) {
                    sameLiftAngleStr = "" + (int)Math.rint(firstLiftAngle);
                }
                else {
                    sameLiftAngleStr = "" + (int)Math.rint(mesures.getLiftAngle());
                }
            }
            else {
                sameLiftAngleStr = "";
            }
            // Rates cell for each position, indexed by ordinal: "28800 | 52" for a measure with an
            // amplitude, only the beats per hour when the amplitude is null, and empty when the
            // position has no measure.
            String[] rates = new String[len];
            for (POSITION p:POSITION.values()) {
                Measure m = mesures.getMeasure(p);
                if (m != null) {
                    if (m.getAmplitude() != null) {
                        rates[p.ordinal()] = "" + (int)Math.rint(m.getBeatsPerHour())
                                + " | " + (int)Math.rint(m.getLiftAngle());
                    }
                    else {
                        rates[p.ordinal()] = "" + (int)Math.rint(m.getBeatsPerHour());
                    }
                }
                else {
                    rates[p.ordinal()] = "";
                }
            }
            // The date is stored back into reportData, so later reports from the same data reuse
            // it rather than taking a new one.
            if (reportData.date == null) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    reportData.date = sdf.format(new Date());
                }
                catch (Exception e) {
                    reportData.date = "";
                }
            }
            InputStream is = null;
            String imgPath = null;
            File logo = null;
            // A user logo file in the configured data directory takes priority; when there is no
            // such directory or file, the classpath resource /logo.png is used instead.
            if (Config.chronocompRootDataDir != null) {
                logo = new File(Config.chronocompRootDataDir,
                        "userlogo." + Config.USER_LOGO_FILE_EXT);
            }
            if (logo == null || !logo.exists()) {
                String logoFileName = "logo.png";
                is = getClass().getResourceAsStream('/' + logoFileName);
            }
            else {
                imgPath = logo.getAbsolutePath();
            }
            SetFont("Arial", "B", 16.0);
            // The title cell is 6 wider than the text and centred: X = (210 - w) / 2.
            double w = GetStringWidth(title) + 6;
            SetX((pageWidth - w) / 2);
            SetTextColor(0, 0, 0);
            Cell(w, 20, title, "0", 0, "C");
            Ln(3 * interline);
            // k is used to turn image pixel sizes into page units, by dividing the pixel sizes by
            // it.
            double k = getNumberOfPointsInUserUnit();
            if (imgPath != null) {
                Integer imgWidth = null;
                Integer imgHeight = null;
                    // The logo's pixel size is read first so it can be scaled; if no loader is
                    // available or loading fails, imgWidth stays null and no user logo is drawn.
                    try {
                        ImageLoader il = Provider.getImageLoader();
                        if (il != null) {
                            if (il.load(new File(imgPath))) {
                                imgWidth = il.getWidth();
                                imgHeight = il.getHeight();
                            }
                        }
                    }
                    catch (IOException ex) {}
                if (imgWidth != null && imgHeight != null) {
                    double w_ = imgWidth;
                    double h_ = imgHeight;
                    // Shrinks the logo to fit a 150 by 150 box while keeping its aspect ratio:
                    // 600x300 gives kw 4, kh 2, kk 4, hence 150x75; images already within the box
                    // keep their size.
                    double kw = w_/150;
                    double kh = h_/150;
                    double kk = Math.max(kw, kh);
                    if (kk > 1) {
                        w_ /= kk;
                        h_ /= kk;
                    }
                    double imgW = w_ / k;
                    double imgH = h_ / k;
                    try {
                        // Placed at y 32 with its right edge on the right margin; any failure
                        // drawing it is ignored so the rest of the report still renders.
                        Image(imgPath, pageWidth - imgW - margin, 32, imgW, imgH);
                    }
                    catch (Throwable e) {}
                }
            }
            else if (is != null) {
                // The bundled logo gets the 150-pixel box width converted by k, and only the width
                // is passed here.
                double imgW = 150 / k;
                try {
                    Image(is, pageWidth - imgW - margin, 32, imgW);
                }
                catch (Throwable e) {}
            }
            SetFont("Arial", "", 12.0);
            w = 60;
            double sep = 5;
            // The value column is what remains after the margins, the 150/k logo width, the
            // 60-wide label column and the 5-wide colon column, which keeps the values clear of
            // the logo area.
            double w2 = pageWidth - margin2 - 150/k - w - sep;
            String[] labels = {
                reportData.dateLabel,
                reportData.calibreLabel,
                reportData.operatorLabel,
                reportData.windingLabel,
                reportData.cleanedAndLubricatedLabel,
                reportData.liftAngleLabel,
                reportData.temperatureLabel,
                reportData.weightsLabel,
                reportData.beatsPerHourLabel
            };
            
            // Values are looked up by label text, so two labels with the same text both show the
            // value put last; a null value leaves its cell empty.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(reportData.dateLabel, reportData.date);
            map.put(reportData.calibreLabel, reportData.calibre);
            map.put(reportData.operatorLabel, reportData.operator);
            map.put(reportData.windingLabel, reportData.winding);
            map.put(reportData.cleanedAndLubricatedLabel, reportData.cleanedAndLubricated);
            map.put(reportData.liftAngleLabel, sameLiftAngleStr);
            map.put(reportData.temperatureLabel, reportData.temperature);
            map.put(reportData.weightsLabel, reportData.mesures.getWeights().getName());
            map.put(reportData.beatsPerHourLabel, s);
            
            for (String key:labels) {
                Ln(interline);
                Cell(w, lineHeight, key, "0", 0, "L");
                Cell(sep, lineHeight, ":", "0", 0, "L");
                Object value = map.get(key);
                if (value != null) {
                    Cell(w2, lineHeight, value.toString(), "0", 0, "L");
                }
            }
            Ln(1.5 * interline);

            // When the beats per hour and the lift angle both agree across positions, the last
            // header label is dropped, matching the rates cell that is left off each row below.
            String[] labels1 = reportData.getLabels(false);
            if (isSame) {
                String[] labels_ = new String[labels1.length-1];
                System.arraycopy(labels1, 0, labels_, 0, labels1.length-1);
                labels1 = labels_;
            }
            
            List<List<String>> data = new ArrayList<List<String>>();
            boolean tA = reportData.isSyncOnTa();
            String sp = "";
            // A row is made for every POSITION, including positions with no measurement, in which
            // case the formatters receive a null Measure.
            for (POSITION p:POSITION.values()) {
                List<String> line = new ArrayList<String>();
                Measure m = mesures.getMeasure(p);
                line.add(p.getName());
                line.add(MeasuresFormatter.getRateError(m, tA, sp));
                line.add(MeasuresFormatter.getBeatError(m, tA, sp));
                line.add(MeasuresFormatter.getAmplitude(m, sp));
                line.add(MeasuresFormatter.getWeight(mesures, p));
                line.add(MeasuresFormatter.getAcqTime(m));
                if (!isSame) {
                    line.add(rates[p.ordinal()]);
                }
                data.add(line);
            }
            Ln(interline);
            basicTable(labels1, data);
            Ln(0.5 * interline);
            SetFont("Arial", "B", 12.0);
            s = reportData.rateAverageLabel + ": ";
            Cell(GetStringWidth(s), lineHeight, s, "0", 0, "L");
            SetFont("Arial", "", 12.0);
            // The rate average and rate difference are printed only when every position has the
            // same beats per hour; otherwise the nonApplicable text is shown.
            if (sameBeatsPerHour) {
                Double rateAvg = mesures.getRateErrorAverage(tA);
                String rateAvgStr = Formatter.doubleToString(rateAvg, 0, true);
                s = (rateAvgStr == null) ? sp : rateAvgStr;
            }
            else {
                s = reportData.nonApplicable;
            }
            Cell(GetStringWidth(s), lineHeight, s, "0", 0, "L");
            Ln();
            s = reportData.rateDiffLabel + ": ";
            Cell(GetStringWidth(s), lineHeight, s, "0", 0, "L");
            if (sameBeatsPerHour) {
                s = MeasuresFormatter.getRateErrorDiff(mesures, tA, sp);
            }
            else {
                s = reportData.nonApplicable;
            }
            Cell(GetStringWidth(s), lineHeight, s, "0", 0, "L");
            Ln();
            s = reportData.amplitudeDiffLabel + ": ";
            Cell(GetStringWidth(s), lineHeight, s, "0", 0, "L");
            // The amplitude-difference label is always printed, but its value only when
            // getAmplitudeDiff() is not null.
            if (mesures.getAmplitudeDiff() != null) {
                s = MeasuresFormatter.getAmplitudeDiff(mesures, tA, sp);
                Cell(GetStringWidth(s), lineHeight, s, "0", 0, "L");
            }
            Ln(2 * interline);
            int maxLinesNum = 9;
            SetFont("Arial", "B", 14.0);
            Write(interline, reportData.commentLabel + "\n");
            double yPos = GetY();
            double interline2 = interline - 1;
            double marginTop = 3;
            // The comment box has a fixed height, 9 * 6 + 2 * 3 = 60 with the defaults, and is
            // drawn before the text; the comment then starts 3 below its top and uses a line
            // spacing of 6.
            Cell(pageWidth - margin2, maxLinesNum * interline2 + 2 * marginTop, "", "1", 0, "L");
            SetFont("Arial", "", 10);
            SetY(yPos + marginTop);
            String comment = reportData.comment;
            if (comment != null){
                Write(interline - 1, comment);
            }
        }
        @Override
        public void Footer() throws PdfException {
            // Draws reportData.foot in a centred cell at Y -15, with grey text (level 64) and an
            // 8-point font.
            SetY(-15);
            SetFont("Arial", "", 8);
            SetTextColor(64);
            Cell(0, 10, reportData.foot, "0", 0, "C");
        }
    }

    /**
     * Produces the same report as HTML markup, with &nbsp; in place of empty text so empty cells
     * keep their borders; unlike the PDF, it reads the user logo from user.home/ChronoComp rather
     * than from the configured data directory.
     */
    public static String getHtmlReport(ReportData d) {
        boolean sameBeatsPerHour = true;
        boolean sameLiftAngle = true;
        int len = POSITION.values().length;
        List<Double> beatsPerHourList = new ArrayList<Double>(len);
        List<Double> liftAngleList = new ArrayList<Double>(len);
        Double firstBeatsPerHour = null;
        Double firstLiftAngle = null;
        Measures mesures = d.mesures;
        for (POSITION p:POSITION.values()) {
            Measure m = mesures.getMeasure(p);
            if (m != null) {
                if (firstBeatsPerHour == null) {
                    firstBeatsPerHour = m.getBeatsPerHour();
                    firstLiftAngle = m.getLiftAngle();
                }
                else {
                    Double x = m.getBeatsPerHour();
                    beatsPerHourList.add(x);
                    Double y = m.getLiftAngle();
                    liftAngleList.add(y);
                }
            }
        }
        for (Double x:beatsPerHourList) {
            if (!firstBeatsPerHour.equals(x)) {
                sameBeatsPerHour = false;
                break;
            }
        }
        for (Double x:liftAngleList) {
            if (!firstLiftAngle.equals(x)) {
                sameLiftAngle = false;
                break;
            }
        }
        boolean isSame = sameBeatsPerHour && sameLiftAngle;
        // The HTML uses &nbsp; where the PDF uses "", so empty table cells keep their borders.
        String sameBeatsPerHourStr = "&nbsp;";
        String sameLiftAngleStr = "&nbsp;";
        if (sameBeatsPerHour) {
            if (firstBeatsPerHour != null) {
                sameBeatsPerHourStr = "" + (int)Math.rint(firstBeatsPerHour);
            }
            else {
                sameBeatsPerHourStr = "" + (int)Math.rint(mesures.getBeatsPerHour());
            }
        }
        if (sameLiftAngle) {
            if (firstLiftAngle != null) {
                sameLiftAngleStr = "" + (int)Math.rint(firstLiftAngle);
            }
            else {
                sameLiftAngleStr = "" + (int)Math.rint(mesures.getLiftAngle());
            }
        }
        String[] rates = new String[len];
        for (POSITION p:POSITION.values()) {
            Measure m = mesures.getMeasure(p);
            if (m != null) {
                if (m.getAmplitude() != null) {
                    rates[p.ordinal()] = "" + (int)Math.rint(m.getBeatsPerHour())
                            + " | " + (int)Math.rint(m.getLiftAngle());
                }
                else {
                    rates[p.ordinal()] = "" + (int)Math.rint(m.getBeatsPerHour());
                }
            }
            else {
                rates[p.ordinal()] = "&nbsp;";
            }
        }
        String img = "&nbsp;";
        String dir = System.getProperty("user.home");
        // Falls back to the current directory "." when user.home is not set.
        dir = dir == null?".":dir;
        File logo = new File(dir + File.separatorChar + "ChronoComp"
                + File.separatorChar + "userlogo" + '.' + Config.USER_LOGO_FILE_EXT);
        if (logo != null && logo.exists()) {
            img = "<img src=\"" + logo.getAbsolutePath() + "\">";
        }
        else {
            String dir_ = null;
            InputStream is = null;
            if (dir_ == null) {
                dir_ = System.getProperty("user.home");
                dir_ = dir_ == null?".":dir_;
                Class clazz = ReportGeneratorImplJFpdf.class;
                String logoFileName = "logo.png";
                is = clazz.getResourceAsStream('/' + logoFileName);
                // The bundled logo is copied to a file in the user's home directory, because the
                // img tag refers to a file path, not a classpath resource. Any failure is logged
                // and leaves img as &nbsp;.
                if (is != null) {
                    // Reads the whole resource into memory and then writes it to
                    // user.home/logo.png, overwriting any file already at that path.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try {
                        byte[] buf = new byte[4096];
                        int count;
                        while ((count = is.read(buf)) != -1) {
                            baos.write(buf, 0, count);
                        }
                        byte[] bytes = baos.toByteArray();
                        is.close();
                        baos.close();
                        File f = new File(dir_ + File.separatorChar + logoFileName);
                        FileOutputStream fos = new FileOutputStream(f);
                        fos.write(bytes);
                        fos.flush();
                        fos.close();
                        img = "<img  src=\"" + f.getAbsolutePath() + "\">";
                    }
                    catch(Exception e) {
                        LogMessage.debug(e);
                    }
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        if (d.date == null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try {
                d.date = sdf.format(new Date());
            }
            catch (Exception e) {
                d.date = "";
            }
        }
        // The first table puts the logo in a right-hand cell spanning 10 rows: one empty leading
        // row plus the nine label rows.
        sb.append("<table border=\"0\" cellpadding=\"0\"><tr>");
        sb.append("<td>&nbsp;</td><td>&nbsp;</td>"
                + "<td valign=\"top\" align=\"right\" rowspan=\"10\">").append(img)
                .append("</td>");
        sb.append("</tr>");
        sb.append("<tr>");
        sb.append("<td>").append(d.dateLabel).append("</td><td>:&nbsp;&nbsp;")
                .append(d.date).append("</td>");
        sb.append("</tr>");
        sb.append("<tr>");
        sb.append("<td>").append(d.calibreLabel).append("</td><td>:&nbsp;&nbsp;")
                .append(d.calibre).append("</td>");
        sb.append("</tr>");
        sb.append("<tr>");
        sb.append("<td>").append(d.operatorLabel).append("</td><td>:&nbsp;&nbsp;")
                .append(d.operator).append("</td>");
        sb.append("</tr>");
        sb.append("<tr>");
        sb.append("<td>").append(d.windingLabel).append("</td><td>:&nbsp;&nbsp;")
                .append(d.winding).append("</td>");
        sb.append("</tr>");
        sb.append("<tr>");
        sb.append("<td>").append(d.cleanedAndLubricatedLabel).append("</td><td>:&nbsp;&nbsp;")
                .append(d.cleanedAndLubricated).append("</td>");
        sb.append("</tr>");
        sb.append("<tr>");
        sb.append("<td>").append(d.liftAngleLabel).append("</td><td>:&nbsp;&nbsp;")
                .append(sameLiftAngleStr).append("</td>");
        sb.append("</tr>");
        sb.append("<tr>");
        sb.append("<td>").append(d.temperatureLabel).append("</td><td>:&nbsp;&nbsp;")
                .append(d.temperature).append("</td>");
        sb.append("</tr>");
        sb.append("<tr>");
        sb.append("<td>").append(d.weightsLabel).append("</td><td>:&nbsp;&nbsp;")
                .append(d.mesures.getWeights().getName()).append("</td>");
        sb.append("</tr>");
        sb.append("<tr>");
        sb.append("<td>").append(d.beatsPerHourLabel).append("</td><td>:&nbsp;&nbsp;")
                .append(sameBeatsPerHourStr).append("</td>");
        sb.append("</tr>");
        sb.append("</table>");
        sb.append("<br>");
        // An extra line break is added when the rates column is omitted.
        if (isSame) {
            sb.append("<br>");
        }
        sb.append("<table border=\"1\">");
        sb.append("<tr align=\"center\">");
        String[] labels = d.getLabels(false);
        // The header count drops the last label when isSame is true, matching the seventh cell
        // left off each row.
        int l = labels.length - (isSame?1:0);
        for (int i = 0; i < l; ++i) {
            // Each header cell asks for 25% width, whatever the number of columns.
            sb.append("<th style=\"width:25%; font-weight:bold;\">");
            sb.append(labels[i]);
            sb.append("</th>");
        }
        sb.append("</tr>");
        boolean tA = d.isSyncOnTa();
        String sp = "&nbsp;";
        for (POSITION p:POSITION.values()) {
            Measure m = mesures.getMeasure(p);
            sb.append("<tr style=\"font-size:10px;\" align=\"center\">");
            // The position is appended with its toString(), whereas the PDF uses getName().
            sb.append("<td>").append(p).append("</td>");
            sb.append("<td>").append(MeasuresFormatter.getRateError(m, tA, sp)).append("</td>");
            sb.append("<td>").append(MeasuresFormatter.getBeatError(m, tA, sp)).append("</td>");
            sb.append("<td>").append(MeasuresFormatter.getAmplitude(m, sp)).append("</td>");
            sb.append("<td>").append(MeasuresFormatter.getWeight(mesures, p)).append("</td>");
            sb.append("<td>").append(MeasuresFormatter.getAcqTime(m)).append("</td>");
            if (!isSame) {
                sb.append("<td>").append(rates[p.ordinal()]);
                sb.append("</td>");
            }
            sb.append("</tr>");
        }
        sb.append("</table><br><b>");
        sb.append(d.rateAverageLabel).append(": </b>");
        if (sameBeatsPerHour) {
            Double rateAvg = mesures.getRateErrorAverage(tA);
            String rateAvgStr = Formatter.doubleToString(rateAvg, 0, true);
            sb.append("<b>").append(rateAvgStr == null?sp:rateAvgStr).append("</b>");
        }
        else {
            // Here the non-applicable text is fixed in the markup, while the PDF takes it from
            // reportData.nonApplicable.
            sb.append("&nbsp;non applicable");
        }
        sb.append("</b><br>");
        sb.append(d.rateDiffLabel).append(": ");
        if (sameBeatsPerHour) {
            sb.append(MeasuresFormatter.getRateErrorDiff(mesures, tA, sp));
        }
        else {
            sb.append("&nbsp;non applicable");
        }
        sb.append("<br>");
        sb.append(d.amplitudeDiffLabel).append(": ");
        if (mesures.getAmplitudeDiff() != null) {
            sb.append(MeasuresFormatter.getAmplitudeDiff(mesures, tA, sp));
        }
        else {
            sb.append("&nbsp;");
        }
        // The comments heading is fixed text here; the PDF uses reportData.commentLabel.
        sb.append("<br><br><h3><b>Observations / Remarques</h3></b><br>");
        String comment;
        if (d.comment != null) {
            // Line breaks in the comment become <br>; a null comment leaves the box empty.
            comment = d.comment.replace("\n", "<br>");
        }
        else {
            comment = "";
        }
        // The comment cell spans 7 rows, and the seven filler rows added below give the box a
        // minimum height even for short comments.
        sb.append("<table border=\"1\" width=\"100%\">"
                + "<tr><td><table border=\"0\" width=\"100%\"><tr style=\"font-size:10px;\">"
                + "<td>&nbsp;</td>"
                + "<td colspan=\"100\" rowspan=\"7\" valign=\"top\">").append(comment)
            .append("</td>"
                + "<td>&nbsp;</td>"
                + "</tr>");
        for (int i = 0; i < 7; ++i) {
            sb.append("<tr><td>&nbsp;</td><td>&nbsp;</td></tr>");
        }
        sb.append("</table></td></tr></table>");
        // The footer text is appended at font size 1 after the comment table.
        sb.append("<br><font size=\"1\">").append(d.foot).append("</font>");
        return sb.toString();
    }

}
