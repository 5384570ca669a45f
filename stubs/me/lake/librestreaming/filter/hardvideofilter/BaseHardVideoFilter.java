/* Stand-in for librestreaming (not served by any registry): the base of the OpenGL filters a
 * RESClient applies to the camera picture. */
package me.lake.librestreaming.filter.hardvideofilter;

/**
 * The RESClient stand-in draws nothing, so a filter has nothing to override.
 */
public class BaseHardVideoFilter {
}
