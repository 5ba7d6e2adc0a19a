// Stand-in for Xiaomi's ad mediation SDK, which no registry here serves: only what this module calls.
package com.xiaomi.ad.mediation;

public class MMAdImage {
    public String mImageUrl;

    public MMAdImage(String imageUrl) {
        mImageUrl = imageUrl;
    }
}
