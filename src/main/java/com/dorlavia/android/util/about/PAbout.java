package com.dorlavia.android.util.about;

import java.util.ArrayList;

/**
 * about page in the application
 */
public class PAbout {

    /**
     * title of the section
     */
    private       String title;
    /**
     * list of all the about blocks of the section
     */
    private final ArrayList<PAboutBlock> pAboutBlocks = new ArrayList<PAboutBlock>();


    /**
     * A null or empty title makes the about screen show no heading for this section.
     */
    public PAbout(String title) {
        this.title = title;
    }

    public PAbout() {
        this(null);
    }


    public ArrayList<PAboutBlock> getpAboutBlocks() {
        return pAboutBlocks;
    }


    /**
     * Returns this so calls can be chained. Blocks are shown in the order they were added.
     */
    public PAbout addPAboutBlock(PAboutBlock pAboutBlock) {
        if (pAboutBlocks != null) {
            pAboutBlocks.add(pAboutBlock);
        }
        return this;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
