package com.evtetro.drawmemo.actionbar;

/**
 * 선택된 색상이 변경되었을때 발동되는 inteface
 */
public interface ColorListener {
    /**
     * 색상이 변경된 경우 동작하는 메소드 정의
     * @param color 변경된 색상
     */
    void onColorChanged(int color);
}
