package com.evtetro.drawmemo.brush;

import android.graphics.BlurMaskFilter;

/**
 * 번짐효과를 주는 도구
 */
public class BlurBrush extends PathBrush {

    public BlurBrush() {
        // 번짐효과를 주기 위해 filter를 적용
        BlurMaskFilter filter = new BlurMaskFilter(8f, BlurMaskFilter.Blur.NORMAL);
        // A radius of 8 px. NORMAL blurs both inside and outside the stroke edge.
        paint.setMaskFilter(filter);
    }
}
