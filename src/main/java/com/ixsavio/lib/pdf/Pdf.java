package com.ixsavio.lib.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixsavio.lib.pdf.charset.ByteToCharCp1252;
import com.ixsavio.lib.pdf.font.HelveticaCharWidths;
import com.ixsavio.lib.php.PhpLib;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A PDF writer in the manner of FPDF: A4 portrait pages, millimetres as the user unit with the
 * origin at the top left, the core fonts Helvetica and Helvetica-Bold (also under the name Arial)
 * with windows-1252 text, cells, flowing text, rectangles and images, on one page. Subclasses draw
 * in Header() and Footer(), which run as the page opens and closes.
 */
public class Pdf {

	private static final short[] HELVETICA_BOLD_WIDTHS = {
		278, 278, 278, 278, 278, 278, 278, 278, 278, 278, 278, 278, 278, 278, 278, 278,
		278, 278, 278, 278, 278, 278, 278, 278, 278, 278, 278, 278, 278, 278, 278, 278,
		278, 333, 474, 556, 556, 889, 722, 238, 333, 333, 389, 584, 278, 333, 278, 278,
		556, 556, 556, 556, 556, 556, 556, 556, 556, 556, 333, 333, 584, 584, 584, 611,
		975, 722, 722, 722, 722, 667, 611, 778, 722, 278, 556, 722, 611, 833, 722, 778,
		667, 778, 722, 667, 611, 722, 667, 944, 667, 667, 611, 333, 278, 333, 584, 556,
		333, 556, 611, 556, 611, 556, 333, 611, 611, 278, 278, 556, 278, 889, 611, 611,
		611, 611, 389, 556, 333, 611, 556, 778, 556, 556, 500, 389, 280, 389, 584, 350,
		556, 350, 278, 556, 500, 1000, 556, 556, 333, 1000, 667, 333, 1000, 350, 611, 350,
		350, 278, 278, 500, 500, 350, 556, 1000, 333, 1000, 556, 333, 944, 350, 500, 667,
		278, 333, 556, 556, 556, 556, 280, 556, 333, 737, 370, 333, 584, 333, 737, 333,
		400, 584, 333, 333, 333, 611, 556, 278, 333, 333, 365, 333, 834, 834, 834, 611,
		722, 722, 722, 722, 722, 722, 1000, 722, 667, 667, 667, 667, 278, 278, 278, 278,
		722, 722, 778, 778, 778, 778, 778, 584, 778, 722, 722, 722, 722, 667, 667, 611,
		556, 556, 556, 556, 556, 556, 889, 556, 556, 556, 556, 556, 278, 278, 278, 278,
		611, 611, 611, 611, 611, 611, 611, 584, 611, 611, 611, 611, 611, 556, 611, 556
	};

	/** Points per millimetre. */
	private final double k = 72 / 25.4;
	private final double w = 210, h = 297;
	private final double lMargin = 28.35 / k, tMargin = 28.35 / k, rMargin = 28.35 / k;
	private final double cMargin = lMargin / 10;
	private final double lineWidth = .567 / k;

	private final List<StringBuilder> pages = new ArrayList<StringBuilder>();
	private final Map<String, Integer> fonts = new LinkedHashMap<String, Integer>();
	private final List<byte[]> images = new ArrayList<byte[]>();
	private final List<int[]> imageSizes = new ArrayList<int[]>();

	private double x, y, lasth;
	private String fontFamily = "", fontStyle = "";
	private double fontSizePt = 12, fontSize = 12 / k;
	private String textColor = "0 g";
	private boolean closed;
	private String title, author;

	public Pdf() {
	}

	/** Draws the top of each page; empty here. */
	public void Header() throws PdfException {
	}

	/** Draws the bottom of each page; empty here. */
	public void Footer() throws PdfException {
	}

	public void SetTitle(String title) {
		this.title = title;
	}

	public void SetAuthor(String author) {
		this.author = author;
	}

	/**
	 * Scale factor: the number of points in a millimetre.
	 */
	public double getNumberOfPointsInUserUnit() {
		return k;
	}

	private void addPage() throws PdfException {
		pages.add(new StringBuilder());
		x = lMargin;
		y = tMargin;
		out(String.format(Locale.US, "%.2f w", lineWidth * k));
		if (fontFamily.length() > 0) {
			out(String.format(Locale.US, "BT /F%d %.2f Tf ET", fonts.get(fontStyle), fontSizePt));
		}
		Header();
	}

	/**
	 * @param family helvetica or arial, in any case; "" keeps the current family
	 * @param style "" or B
	 * @param sizePt the size in points
	 */
	public void SetFont(String family, String style, double sizePt) throws PdfException {
		family = family.length() == 0 ? fontFamily : family.toLowerCase(Locale.US);
		if (family.equals("arial")) {
			family = "helvetica";
		}
		if (!family.equals("helvetica")) {
			throw new PdfException("Undefined font: " + family + " " + style);
		}
		fontStyle = style.toUpperCase(Locale.US).contains("B") ? "B" : "";
		fontFamily = family;
		fontSizePt = sizePt;
		fontSize = sizePt / k;
		if (!fonts.containsKey(fontStyle)) {
			fonts.put(fontStyle, fonts.size() + 1);
		}
		if (!pages.isEmpty()) {
			out(String.format(Locale.US, "BT /F%d %.2f Tf ET", fonts.get(fontStyle), fontSizePt));
		}
	}

	private short[] widths() {
		return fontStyle.equals("B") ? HELVETICA_BOLD_WIDTHS : HelveticaCharWidths.charWidths;
	}

	/**
	 * @return the width of s in the current font, in millimetres
	 */
	public double GetStringWidth(String s) {
		short[] cw = widths();
		long sum = 0;
		for (int i = 0; i < s.length(); i++) {
			int b = ByteToCharCp1252.getByte(s.charAt(i));
			sum += cw[b < 0 ? '?' : b];
		}
		return sum * fontSize / 1000;
	}

	public double GetX() {
		return x;
	}

	public double GetY() {
		return y;
	}

	public void SetX(double x) {
		this.x = x;
	}

	/**
	 * Also moves x back to the left margin. A negative y counts from the bottom edge.
	 */
	public void SetY(double y) {
		x = lMargin;
		this.y = y >= 0 ? y : h + y;
	}

	public void SetTextColor(int r, int g, int b) {
		textColor = String.format(Locale.US, "%.3f %.3f %.3f rg", r / 255d, g / 255d, b / 255d);
	}

	public void SetTextColor(int gray) {
		textColor = String.format(Locale.US, "%.3f g", gray / 255d);
	}

	/**
	 * A cell of width w (0: up to the right margin) and height h, with txt aligned L or C.
	 *
	 * @param border "0" none, "1" a frame, or any of the letters L, T, R and B
	 * @param ln where to go next: 0 to the right, 1 to the start of the next line, 2 below
	 */
	public void Cell(double w, double h, String txt, String border, int ln, String align) throws PdfException {
		if (w == 0) {
			w = this.w - rMargin - x;
		}
		StringBuilder s = new StringBuilder();
		if ("1".equals(border)) {
			s.append(String.format(Locale.US, "%.2f %.2f %.2f %.2f re S ", x * k, (this.h - y) * k, w * k, -h * k));
		} else if (border != null) {
			double x1 = x, y1 = y, x2 = x + w, y2 = y + h;
			if (border.contains("L")) {
				s.append(line(x1, y1, x1, y2));
			}
			if (border.contains("T")) {
				s.append(line(x1, y1, x2, y1));
			}
			if (border.contains("R")) {
				s.append(line(x2, y1, x2, y2));
			}
			if (border.contains("B")) {
				s.append(line(x1, y2, x2, y2));
			}
		}
		if (txt != null && txt.length() > 0) {
			double dx = cMargin;
			if ("C".equals(align)) {
				dx = (w - GetStringWidth(txt)) / 2;
			}
			s.append("q ").append(textColor).append(' ');
			s.append(String.format(Locale.US, "BT %.2f %.2f Td (%s) Tj ET", (x + dx) * k,
					(this.h - (y + .5 * h + .3 * fontSize)) * k, escape(txt)));
			s.append(" Q");
		}
		if (s.length() > 0) {
			out(s.toString());
		}
		lasth = h;
		if (ln > 0) {
			y += h;
			if (ln == 1) {
				x = lMargin;
			}
		} else {
			x += w;
		}
	}

	private String line(double x1, double y1, double x2, double y2) {
		return String.format(Locale.US, "%.2f %.2f m %.2f %.2f l S ", x1 * k, (h - y1) * k, x2 * k, (h - y2) * k);
	}

	public void Ln() {
		Ln(lasth);
	}

	public void Ln(double h) {
		x = lMargin;
		y += h;
	}

	public void Rect(double x, double y, double w, double h) {
		out(String.format(Locale.US, "%.2f %.2f %.2f %.2f re S", x * k, (this.h - y) * k, w * k, -h * k));
	}

	/**
	 * Text that flows from the current position and wraps at spaces between the margins, in lines
	 * of height h; "\n" starts a new line. The lines after the first start at the left margin.
	 */
	public void Write(double h, String txt) throws PdfException {
		double wmax = w - rMargin - x - 2 * cMargin;
		int sep = -1, i = 0, j = 0;
		while (i < txt.length()) {
			char c = txt.charAt(i);
			if (c == '\n') {
				Cell(w - rMargin - x, h, txt.substring(j, i), "0", 2, "");
				i++;
			} else {
				if (c == ' ') {
					sep = i;
				}
				if (GetStringWidth(txt.substring(j, i + 1)) <= wmax) {
					i++;
					continue;
				}
				if (sep == -1 && x > lMargin) {
					// not even one word fits after the text already on this line: go on below
					x = lMargin;
					y += h;
					wmax = w - rMargin - x - 2 * cMargin;
					continue;
				}
				if (sep == -1) {
					i = Math.max(i, j + 1);
					Cell(w - rMargin - x, h, txt.substring(j, i), "0", 2, "");
				} else {
					Cell(w - rMargin - x, h, txt.substring(j, sep), "0", 2, "");
					i = sep + 1;
				}
			}
			sep = -1;
			j = i;
			x = lMargin;
			wmax = w - rMargin - x - 2 * cMargin;
		}
		if (i != j) {
			String rest = txt.substring(j);
			Cell(GetStringWidth(rest) + 2 * cMargin, h, rest, "0", 0, "");
		}
	}

	/**
	 * Places the PNG or JPEG file with its top left corner at (x, y), w by h millimetres.
	 */
	public void Image(String file, double x, double y, double w, double h) throws IOException, PdfException {
		InputStream in = new FileInputStream(file);
		try {
			Image(in, x, y, w, h);
		} finally {
			in.close();
		}
	}

	/**
	 * Places the PNG or JPEG image read from in, w millimetres wide, in proportion.
	 */
	public void Image(InputStream in, double x, double y, double w) throws IOException, PdfException {
		Image(in, x, y, w, 0);
	}

	private void Image(InputStream in, double x, double y, double w, double h) throws IOException, PdfException {
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			throw new PdfException("Unsupported image");
		}
		int wpx = bitmap.getWidth(), hpx = bitmap.getHeight();
		int[] argb = new int[wpx * hpx];
		bitmap.getPixels(argb, 0, wpx, 0, 0, wpx, hpx);
		byte[] rgb = new byte[argb.length * 3];
		for (int i = 0; i < argb.length; i++) {
			// transparent pixels are laid on white
			int a = argb[i] >>> 24;
			for (int c = 0; c < 3; c++) {
				int v = (argb[i] >> (16 - 8 * c)) & 0xff;
				rgb[3 * i + c] = (byte) ((v * a + 255 * (255 - a)) / 255);
			}
		}
		if (h == 0) {
			h = w * hpx / wpx;
		}
		images.add(PhpLib.gzcompress(rgb));
		imageSizes.add(new int[] { wpx, hpx });
		out(String.format(Locale.US, "q %.2f 0 0 %.2f %.2f %.2f cm /I%d Do Q", w * k, h * k, x * k,
				(this.h - (y + h)) * k, images.size()));
	}

	/**
	 * Ends the document and gives it.
	 *
	 * @param name unused with "S"
	 * @param dest "S": the document is returned as bytes
	 */
	public byte[] Output(String name, String dest) throws PdfException {
		if (!"S".equals(dest)) {
			throw new PdfException("Incorrect output destination: " + dest);
		}
		if (!closed) {
			if (pages.isEmpty()) {
				addPage();
			}
			Footer();
			closed = true;
		}
		try {
			return document();
		} catch (IOException ex) {
			throw new PdfException(ex.getMessage(), ex);
		}
	}

	private void out(String s) {
		pages.get(pages.size() - 1).append(s).append('\n');
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int b = ByteToCharCp1252.getByte(c);
			if (c == '\\' || c == '(' || c == ')') {
				sb.append('\\');
			}
			sb.append(b < 0 ? '?' : (char) b);
		}
		return sb.toString();
	}

	/**
	 * A text string of the document information: latin-1 text as is, other text in UTF-16.
	 */
	private static String textString(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) > 0xff) {
				StringBuilder hex = new StringBuilder("<FEFF");
				for (int j = 0; j < s.length(); j++) {
					hex.append(String.format("%04X", (int) s.charAt(j)));
				}
				return hex.append('>').toString();
			}
		}
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '(' || c == ')') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.append(')').toString();
	}

	private byte[] document() throws IOException {
		PdfBuffer b = new PdfBuffer();
		b.raw("%PDF-1.3\n");
		// objects: 1 pages, 2 resources, then per page its page and content, then fonts, images,
		// information and catalog
		int n = 2;
		int[] pageObjs = new int[pages.size()];
		for (int p = 0; p < pages.size(); p++) {
			pageObjs[p] = ++n;
			b.newObj(n);
			b.raw("<</Type /Page /Parent 1 0 R /MediaBox [0 0 " + String.format(Locale.US, "%.2f %.2f", w * k, h * k)
					+ "] /Resources 2 0 R /Contents " + (n + 1) + " 0 R>>\nendobj\n");
			b.stream(++n, "", PhpLib.gzcompress(latin1(pages.get(p).toString())));
		}
		StringBuilder fontRefs = new StringBuilder();
		for (Map.Entry<String, Integer> font : fonts.entrySet()) {
			String style = font.getKey();
			String base = style.equals("B") ? "Helvetica-Bold" : "Helvetica";
			b.newObj(++n);
			b.raw("<</Type /Font /BaseFont /" + base + " /Subtype /Type1 /Encoding /WinAnsiEncoding>>\nendobj\n");
			fontRefs.append("/F").append(font.getValue()).append(' ').append(n).append(" 0 R ");
		}
		StringBuilder imageRefs = new StringBuilder();
		for (int i = 0; i < images.size(); i++) {
			int[] size = imageSizes.get(i);
			b.stream(++n, "/Type /XObject /Subtype /Image /Width " + size[0] + " /Height " + size[1]
					+ " /ColorSpace /DeviceRGB /BitsPerComponent 8 ", images.get(i));
			imageRefs.append("/I").append(i + 1).append(' ').append(n).append(" 0 R ");
		}
		b.newObj(2);
		b.raw("<</ProcSet [/PDF /Text /ImageC] /Font <<" + fontRefs + ">> /XObject <<" + imageRefs + ">>>>\nendobj\n");
		b.newObj(1);
		StringBuilder kids = new StringBuilder();
		for (int obj : pageObjs) {
			kids.append(obj).append(" 0 R ");
		}
		b.raw("<</Type /Pages /Kids [" + kids + "] /Count " + pages.size() + ">>\nendobj\n");
		int info = ++n;
		b.newObj(info);
		b.raw("<</Producer (com.ixsavio.lib.pdf)" + (title != null ? " /Title " + textString(title) : "")
				+ (author != null ? " /Author " + textString(author) : "") + " /CreationDate (D:"
				+ new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ")>>\nendobj\n");
		int catalog = ++n;
		b.newObj(catalog);
		b.raw("<</Type /Catalog /Pages 1 0 R>>\nendobj\n");
		return b.end(n, catalog, info);
	}

	private static byte[] latin1(String s) {
		byte[] bytes = new byte[s.length()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) s.charAt(i);
		}
		return bytes;
	}

	/**
	 * The bytes of a document and the offsets of its objects.
	 */
	private static final class PdfBuffer {

		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private final Map<Integer, Integer> offsets = new LinkedHashMap<Integer, Integer>();

		void raw(String s) {
			byte[] data = latin1(s);
			bytes.write(data, 0, data.length);
		}

		void newObj(int n) {
			offsets.put(n, bytes.size());
			raw(n + " 0 obj\n");
		}

		void stream(int n, String dict, byte[] data) {
			newObj(n);
			raw("<<" + dict + "/Filter /FlateDecode /Length " + data.length + ">>\nstream\n");
			bytes.write(data, 0, data.length);
			raw("\nendstream\nendobj\n");
		}

		byte[] end(int count, int root, int info) {
			int xref = bytes.size();
			raw("xref\n0 " + (count + 1) + "\n0000000000 65535 f \n");
			for (int i = 1; i <= count; i++) {
				raw(String.format(Locale.US, "%010d 00000 n \n", offsets.get(i)));
			}
			raw("trailer\n<</Size " + (count + 1) + " /Root " + root + " 0 R /Info " + info + " 0 R>>\nstartxref\n" + xref
					+ "\n%%EOF\n");
			return bytes.toByteArray();
		}
	}
}
