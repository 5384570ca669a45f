package com.dorvolio.utils;

import me.lake.librestreaming.filter.hardvideofilter.BaseHardVideoFilter;

/**
 * The beauty filter set on the recorder while beauty is on, made with the strengths of its three
 * passes: skin smoothing, brightening and tone. The recorder stand-in draws nothing, so they are
 * not kept.
 */
public class MakeUpFilter extends BaseHardVideoFilter {

    public MakeUpFilter(float smooth, float bright, float tone) {
    }
}
