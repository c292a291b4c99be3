/*
 * Stand-in for io.valuesfeng.picker (not served by any registry): names the image loader the
 * picker's grid would use. The system picker that stands in for that grid loads its own images.
 */
package io.valuesfeng.picker.engine;

public class PicassoEngine {
}
