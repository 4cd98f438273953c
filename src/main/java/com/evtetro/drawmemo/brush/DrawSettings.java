package com.evtetro.drawmemo.brush;

import android.graphics.Color;

/**
 * 페인트도구, 커서 등의 그리기 속성을 가지는 클래스
 */
public class DrawSettings {
    public static boolean preserveMemo;
    public static int penSize = 3;
    public static int penColor = Color.RED;
    /**
     * Shared mutable state for every brush and dialog. Brushes read these values only when they
     * are constructed.
     */
    public static int eraserSize = 40;   //eraser Size radius

    //기본 펜 종류
    public static int penType = 0;
    /**
     * The pen type to go back to after the eraser. Copied from penType once, when the class
     * loads; changing penType later does not update it.
     */
    public static int previousPenType = penType;

    public static boolean captureSupported = false;

}
