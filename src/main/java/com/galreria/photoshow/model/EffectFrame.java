package com.galreria.photoshow.model;

public class EffectFrame {

    public int order = 2;
    public int type = 0;
    public int interval = 15000;
    public String label;
    public String path;
    public int index;

    /**
     * Copy constructor; label and path refer to the same strings as the source.
     */
    EffectFrame(EffectFrame o) {
        this.type = o.type;
        this.index = o.index;
        this.order = o.order;
        this.label = o.label;
        this.path = o.path;
    }

    public EffectFrame() {

    }
}
