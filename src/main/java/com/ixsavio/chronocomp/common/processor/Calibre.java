package com.ixsavio.chronocomp.common.processor;

/**
 * Recording watch parameters.
 */
public class Calibre {


    /**
     * Beats per hour value.
     */
    private Double beatsPerHour;

    /**
     * Lift angle value.
     */
    private Double liftAngle;

    /**
     * Indicates whether the watch is cleaned.
     */
    private Boolean cleaned;

    /**
     * Indicates whether the watch is lubricated (oiled).
     */
    private Boolean lubricated;

    /**
     * Watch caliber name.
     */
    private String name;

    /**
     * Leaves every field null, including name, which has no setter.
     */
    public Calibre() {
    }

    public Calibre(String name) {
        this.name = name;
    }

    /**
     * Returns null until setBeatsPerHour is called; unboxing it before then throws
     * NullPointerException.
     */
    public Double getBeatsPerHour() {
        return beatsPerHour;
    }

    /**
     * Takes a primitive, so once set the value cannot be reset to null.
     */
    public void setBeatsPerHour(double beatsPerHour) {
        this.beatsPerHour = beatsPerHour;
    }

    public Double getLiftAngle() {
        return liftAngle;
    }

    public void setLiftAngle(double liftAngle) {
        this.liftAngle = liftAngle;
    }

    public String getName() {
        return name;
    }

    public Boolean getCleaned() {
        return cleaned;
    }

    public void setCleaned(Boolean cleaned) {
        this.cleaned = cleaned;
    }

    public Boolean getLubricated() {
        return lubricated;
    }

    public void setLubricated(Boolean lubricated) {
        this.lubricated = lubricated;
    }


}
