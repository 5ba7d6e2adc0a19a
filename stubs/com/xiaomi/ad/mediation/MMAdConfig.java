// Stand-in for Xiaomi's ad mediation SDK, which no registry here serves: only what this module calls.
package com.xiaomi.ad.mediation;

/**
 * What a load asks for: the wished image size and how many ads at most.
 */
public class MMAdConfig {
    public int imageWidth;
    public int imageHeight;
    public int adCount;
}
