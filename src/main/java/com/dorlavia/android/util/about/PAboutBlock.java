package com.dorlavia.android.util.about;

/**
 * One block of an about section: a message, plain, numbered, or beside an icon.
 */
public class PAboutBlock {

    public enum Type {
        SIMPLE, NUMBERED, ICONIFIED
    }

    private final Type type;
    private final String message;
    private String number;
    private int ressourceIdIcon;
    private int imgWidth;
    private int imgHeight;

    public PAboutBlock(String message) {
        this.type = Type.SIMPLE;
        this.message = message;
    }

    public PAboutBlock(String number, String message) {
        this.type = Type.NUMBERED;
        this.number = number;
        this.message = message;
    }

    /**
     * @param imgWidth the width of the icon, in dip
     * @param imgHeight the height of the icon, in dip
     */
    public PAboutBlock(int ressourceIdIcon, int imgWidth, int imgHeight, String message) {
        this.type = Type.ICONIFIED;
        this.ressourceIdIcon = ressourceIdIcon;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
        this.message = message;
    }

    public Type getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getNumber() {
        return number;
    }

    public int getRessourceIdIcon() {
        return ressourceIdIcon;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }
}
