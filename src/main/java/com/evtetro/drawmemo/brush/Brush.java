package com.evtetro.drawmemo.brush;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * 페인트도구를 위한 interface
 */
public interface Brush {

    /**
     * brush를 이용하여 draw하는 method
     * @param canvas 그려지는 영역
     */
    public void onDraw(Canvas canvas);

    /**
     * 터치시 동작하는 method
     * @param event MotionEvent
     * @return 동작이 적용되었는지 여부
     */
    public boolean onTouch(MotionEvent event) ;

}
