/*
 * Holds one effect's settings as public fields with defaults, plus an initially empty list of
 * EffectFrame entries.
 */
package com.galreria.photoshow.model;

import java.util.ArrayList;

public class EffectConfig {
    public int id;
    public String name;
    public int iconId;
    public int category = 0;
    public int columns = 2;
    public int offset = 0;
    public float speed = 1.0f;
    public int repeat = 1;

    // frame array
    public ArrayList<EffectFrame> frames = new ArrayList<EffectFrame>();
}
