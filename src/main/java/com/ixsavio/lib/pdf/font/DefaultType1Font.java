/*
 * Builds ExternalFont metrics from a Type 1 font program. getFont creates the instance and calls
 * init, which reads the whole file, compresses the part up to the trailing zeros for embedding,
 * and scans the text for dictionary keys with the getString family of helpers. Each helper reports
 * through the shared found flag whether its key was present and parsed, and init checks that flag
 * right after the call, before the next helper resets it. setWidths runs last because it needs the
 * parsed bounding box and fixed-pitch flag.
 */
package com.ixsavio.lib.pdf.font;

import com.ixsavio.lib.php.PhpLib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Default implementation of Type 1 font.
 *
 **/

public class DefaultType1Font extends ExternalFont {
    /**
     * Set by getString and cleared by the numeric helpers when parsing fails; it only has meaning
     * right after the call that set it.
     */
    boolean found;
    String afmFile;

    private DefaultType1Font() {
        this.type = FONT_TYPE1;
    }

    private void init(String filename) throws IOException, FileNotFoundException {
        file = filename;
        File file = new File(filename);
        FileInputStream fin = new FileInputStream(file);
        long len = file.length();
        byte b[] = new byte[0x7fffffff & (int) len];
        fin.read(b);
        fin.close();
        String s = new String(b);
        // size1 becomes the offset just past "eexec" and one separator character, so "eexec" at
        // 100 gives 106; with no "eexec" it stays negative and zdata is left unset.
        size1 = s.indexOf("eexec");
        if (size1 >= 0) {
            size1 += 6;
            // The first run of eight zeros after size1 ends the data to embed; without one, the
            // whole file is used.
            size2 = s.indexOf("00000000", size1);
            if (size2 < 0)
                size2 = (int) len;
            if (size2 > 0) {
                zdata = new byte[size2];
                System.arraycopy(b, 0, zdata, 0, size2);
                zdata = PhpLib.gzcompress(zdata);
                // zdata keeps everything from the start up to size2, while size2 becomes the
                // length of the part after size1: zeros at 5000 with size1 at 106 give 4894.
                this.size2 = size2 - size1;
            }

        }
        desc = new HashMap();
        // The width recorded here is the value before setWidths, which may change missingWidth
        // later.
        desc.put("MissingWidth", "" + (int) missingWidth);
        fullName = getString(s, "/FullName", "()");
        familyName = getString(s, "/FamilyName", "()");
        fontName = getString(s, "/FontName", "/ ");
        fixedPitch = getBoolean(s, "/isFixedPitch", " ");
        notice = getString(s, "/Notice", "()");
        version = getString(s, "/version", "()");
        uniqueFontId = getString(s, "/UniqueID", " ");
        int val = getInt(s, "/ascent", " ");
        if (found) {
            ascent = (short) val;
            desc.put("Ascent", "" + (int) ascent);
        }
        // The file value is negated, so /descent 200 is stored as -200; a failed parse gives 0 and
        // leaves found false.
        val = -getInt(s, "/descent", " ");
        if (found) {
            descent = (short) val;
            desc.put("Descent", "" + (int) descent);
        }
        italicAngle = getFloat(s, "/ItalicAngle", " ");
        desc.put("ItalicAngle", "" + (int) italicAngle);
        val = (short) getInt(s, "/UnderlinePosition", " ");
        if (found)
            up = (short) val;
        val = getInt(s, "/UnderlineThickness", " ");
        if (found)
            ut = (short) val;
        // The brace filter keeps only the inner numbers, so {-173 -234 1328 899} becomes -173 -234
        // 1328 899, which is wrapped in square brackets for the descriptor.
        String str = getString(s, "/FontBBox", "{}");
        if (found) {
            fontBBox = str;
            desc.put("FontBBox", "[" + fontBBox + "]");
        }
        weight = getString(s, "/Weight", "()");
        // The weight text decides the style: "bold" sets bold, "italic" or "oblique" sets italic,
        // and regular holds only when neither is set.
        if (weight.toLowerCase().indexOf("bold") >= 0)
            bold = true;
        if (weight.toLowerCase().indexOf("italic") >= 0)
            italic = true;
        else
        if (weight.toLowerCase().indexOf("oblique") >= 0)
            italic = true;
        regular = !bold && !italic;
        if (bold)
            stemV = 120;
        else
            stemV = 70;
        desc.put("StemV", "" + (int) stemV);
        // Flag bits follow the PDF descriptor: 1 for fixed pitch, 4 for symbolic, 0x20 for
        // nonsymbolic and 0x40 for italic; symbol is never assigned in this class, so 0x20 is set.
        flags = 0;
        if (fixedPitch)
            flags |= 1;
        if (symbol)
            flags |= 4;
        else
            flags |= 0x20;
        if (italicAngle != 0)
            flags |= 0x40;
        desc.put("Flags", "" + (int) flags);
        setWidths();
    }

    private void setWidths() throws FileNotFoundException, IOException {
        charWidths = new short[256];
        // max starts at missingWidth and becomes the bounding-box width x2 - x1, which also
        // replaces missingWidth; for example, -173 and 1328 give 1501. A missing or malformed box
        // leaves both unchanged.
        int max = (int) missingWidth;
        try {
            StringTokenizer tk = new StringTokenizer(fontBBox, " ");
            int x1 = Integer.parseInt(tk.nextToken());
            tk.nextToken();
            int x2 = Integer.parseInt(tk.nextToken());
            max = x2 - x1;
            missingWidth = (short) max;
        } catch (Exception e) {
        }
        if (afmFile != null) {
            BufferedReader reader = new BufferedReader(new FileReader(afmFile));
            String line;
            boolean notdefFound = false;
            while ((line = reader.readLine()) != null) {
                // AFM character lines read "C code ; WX width ; N name ;", and splitting on spaces
                // and semicolons yields those tokens in order, so the width is the fourth token
                // and the name the sixth.
                StringTokenizer tk = new StringTokenizer(line, " ;");
                if (tk.hasMoreTokens() && tk.nextToken().equals("C"))
					try {
						int code = Integer.parseInt(tk.nextToken());
						tk.nextToken();
						short w = Short.parseShort(tk.nextToken());
						// Codes outside 0 to 255, such as -1 for unencoded glyphs, are skipped, as
						// are negative widths; lines that do not parse are dropped by the catch.
						if (code >= 0 && code < charWidths.length && w >= 0) {
							charWidths[code] = w;
							// Only the first .notdef entry can set missingWidth, and only when its
							// width is nonzero.
							if (!notdefFound) {
								tk.nextToken();
								if (tk.nextElement().equals(".notdef")) {
									notdefFound = true;
									if (w != 0)
										missingWidth = w;
								}
							}
						}
					} catch (Exception ignore) {
					}
            }
            reader.close();
        } else if (isFixedPitch()) {
            for (int i = 0; i < 256; i++)
                charWidths[i] = missingWidth;
        } else {
            // The HelveticaCharWidths table is scaled so that its widest entry maps to max: with a
            // table maximum of 1000 and max at 1501, a width of 500 becomes 750 after integer
            // division.
            short w[] = HelveticaCharWidths.charWidths;
            int maxHelv = 0;
            for (int i = 0; i < 256; i++)
                if (w[i] > maxHelv)
                    maxHelv = w[i];
            for (int i = 0; i < 256; i++) {
                charWidths[i] = (short) (w[i] * max / maxHelv);
            }
        }
    }

    /**
     * Create a new Type 1 font
     *
     * @param filename The font file.
     * @param afmfile  If specified the widths are taken from the .afm file
     * @return ExternalFont
     */
    public static ExternalFont getFont(String filename, String afmfile) throws IOException, FileNotFoundException {
        DefaultType1Font f = new DefaultType1Font();
        // afmFile must be set before init, because setWidths reads it at the end of init.
        f.afmFile = afmfile;
        f.init(filename);
        return f;
    }

    /**
     * Create a new Type 1 font
     *
     * @param filename The font file.
     * @return ExternalFont
     */
    public static ExternalFont getFont(String filename) throws IOException, FileNotFoundException {
        return getFont(filename, null);
    }

    /**
     * Finds the first occurrence of the key, takes the text up to the next "def", skips leading
     * spaces and returns the first token split on the filter characters, so "/FullName (Foo Bar)
     * readonly def" with "()" gives Foo Bar; found is true only when a token was produced.
     */
    private String getString(String s, String val, String filter) {
        found = false;
        String ret = "";
        int indx = s.indexOf(val);
        if (indx >= 0) {
            indx += val.length();
            int indx2 = s.indexOf("def", indx);
            String s2;
            if (indx2 >= 0)
                s2 = s.substring(indx, indx2);
            else
                s2 = s.substring(indx);
            for (indx = 0; indx < s2.length() && s2.charAt(indx) == ' '; indx++)
                ;
            StringTokenizer tk = new StringTokenizer(s2.substring(indx), filter);
            if (tk.hasMoreTokens()) {
                ret = tk.nextToken();
                found = true;
            }
        }
        return ret;
    }

    /**
     * Returns 0 with found cleared when the key is absent or its token is not an integer.
     */
    private int getInt(String s, String val, String filter) {
        int ret = 0;
        try {
            String str = getString(s, val, filter);
            ret = Integer.parseInt(str);
        } catch (Exception e) {
            found = false;
        }
        return ret;
    }

    /**
     * Any token other than "true", in any letter case, yields false.
     */
    private boolean getBoolean(String s, String val, String filter) {
        boolean ret = false;
        try {
            String str = getString(s, val, filter);
            ret = Boolean.parseBoolean(str);
        } catch (Exception e) {
            found = false;
        }
        return ret;
    }

    private float getFloat(String s, String val, String filter) {
        float ret = 0;
        try {
            String str = getString(s, val, filter);
            ret = Float.parseFloat(str);
        } catch (Exception e) {
            found = false;
        }
        return ret;
    }
}
