/*
 * Holds the metrics and PDF font descriptor data of one font; subclasses fill the package fields
 * when built, and the getters and public fields expose them to the code that writes the font out.
 * Fields start with defaults, such as a missing-glyph width of 600 and cp1252 encoding, which a
 * subclass may keep or replace.
 */
package com.ixsavio.lib.pdf.font;

import java.io.Serializable;
import java.util.Map;

public abstract class ExternalFont implements Serializable {

    public static String FONT_TYPE1 = "Type1";
    public static String FONT_TRUETYPE = "TrueType";

    /**
     * Number of single-byte character codes, matching the 256-entry width arrays that
     * DefaultType1Font builds.
     */
    static final int MAXCHARCODES = 256;

    short ascent = 1000;
    String familyName;
    short flags;
    boolean fixedPitch;
    float italicAngle;
    short descent = -200;
    short capHeight;
    String fullName;
    String fontBBox = "0 -300 1000 1100";
    /**
     * Width for each single-byte character code.
     */
    public short[] charWidths;
    short missingWidth = 600;
    short stemV;
    short up = -100;
    short ut = 50;
    String fontName;
    String weight;
    boolean bold;
    String encoding = "cp1252";
    public String diff = "";
    public String file;
    boolean symbol;
    boolean italic;
    /**
     * Compressed font program bytes; size1 and size2 hold an offset and a length measured in the
     * uncompressed file data.
     */
    byte[] zdata;
    public int size1;
    public int size2;
    boolean noEmbed;
    public int originalsize;
    public String type;
    /**
     * Descriptor entries are keyed by PDF names such as Ascent and Flags, with every value stored
     * as a string.
     */
    public Map desc;
    boolean regular;
    String version;
    String notice;
    String uniqueFontId;

    public String getFamilyName() {
        return familyName;
    }

    public String getFontName() {
        return fontName;
    }

    public String getFullName() {
        return fullName;
    }

    public short[] getCharWidths() {
        // Returns the array itself, so a change made by the caller alters this font's widths.
        return charWidths;
    }

    public String getType() {
        return type;
    }

    public short getUnderlinePosition() {
        return up;
    }

    public short getUnderlineThickness() {
        return ut;
    }

    public short getMissingWidth() {
        return missingWidth;
    }

    public boolean canEmbed() {
        // Embedding is allowed unless noEmbed is set, and noEmbed defaults to false.
        return !noEmbed;
    }

    public String getEncoding() {
        return encoding;
    }

    public short getStemV() {
        return stemV;
    }

    public short getAscent() {
        return ascent;
    }

    public short getDescent() {
        return descent;
    }

    public String getNotice() {
        return notice;
    }

    public String getUniqueFontId() {
        return uniqueFontId;
    }

    public String getVersion() {
        return version;
    }

    public String getWeight() {
        return weight;
    }

    public boolean isSymbol() {
        return symbol;
    }

    public boolean isRegular() {
        return regular;
    }

    public float getItalicAngle() {
        return italicAngle;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isFixedPitch() {
        return fixedPitch;
    }

    public boolean isBold() {
        return bold;
    }

    public short getCapHeight() {
        return capHeight;
    }

    public String getFontBBox() {
        return fontBBox;
    }

    public short getFlags() {
        return flags;
    }

    public byte[] getZdata() {
        return zdata;
    }
}
