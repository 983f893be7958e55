package com.galreria.photoshow.model;

public class EffectFrame {

    public int direction = 2;
    public int type = 0;
    public int duration = 15000;
    public String altPath;
    public String path;
    public int drawableId;

    /**
     * Copy constructor; altPath and path refer to the same strings as the source.
     */
    EffectFrame(EffectFrame o) {
        this.type = o.type;
        this.drawableId = o.drawableId;
        this.direction = o.direction;
        this.altPath = o.altPath;
        this.path = o.path;
    }

    public EffectFrame() {

    }
}
