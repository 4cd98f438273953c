package com.evtetro.drawmemo.brush;

import android.graphics.Color;

/**
 * 페인트도구, 커서 등의 그리기 속성을 가지는 클래스
 */
public class DrawSettings {
    public static boolean enabled;
    public static int basePenWidth = 3;
    public static int defaultColor = Color.RED;
    /**
     * Shared mutable state for every brush and dialog. Brushes read these values only when they
     * are constructed.
     */
    public static int eraserSize = 40;   //eraser Size radius

    //기본 펜 종류
    public static int defaultStyle = 0;
    /**
     * Copied from defaultStyle once, when the class loads. Changing defaultStyle later does not
     * update penType.
     */
    public static int penType = defaultStyle;

    public static boolean modified = false;

}
