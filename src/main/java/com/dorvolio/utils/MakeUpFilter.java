package com.dorvolio.utils;

import me.lake.librestreaming.filter.hardvideofilter.BaseHardVideoFilter;

/**
 * The beauty filter set on the recorder while beauty is on. It carries the strengths of its
 * three passes: skin smoothing, brightening and tone.
 */
public class MakeUpFilter extends BaseHardVideoFilter {
    private final float smooth;
    private final float bright;
    private final float tone;

    public MakeUpFilter(float smooth, float bright, float tone) {
        this.smooth = smooth;
        this.bright = bright;
        this.tone = tone;
    }

    public float getSmooth() {
        return smooth;
    }

    public float getBright() {
        return bright;
    }

    public float getTone() {
        return tone;
    }
}
