package com.evtetro.drawmemo.brush;

/**
 * 형광펜 느낌의 페인트 도구
 */
public class HighlighterBrush extends PathBrush{

    /**
     * 0x70 is 112 of 255, about 44% opacity. The RGB stays the DrawSettings.penColor read by
     * super().
     */
    public HighlighterBrush() {
        // alpha값을 내려줌
        paint.setAlpha(0x70);
    }

}
