/*
 * Shows an eraser settings dialog with a size slider, a circle preview of that size and a clean
 * button, and reports changes through a PenDialog.PenSettingsListener. The slider's progress maps
 * to size as progress + 2, and each move both reports the new size and redraws the preview.
 * Touches outside the decor view's hit rectangle dismiss it.
 */
package com.evtetro.drawmemo.actionbar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;

import com.evtetro.drawmemo.R;

/**
 * 지우기 도구에 대한 대화상자
 */
public class EraserDialog extends Dialog // DialogFragment를 만들기 보다는 Dialog를 사용함
        implements SeekBar.OnSeekBarChangeListener {
    /**
     * Only onEraserSizeChanged and onClean of this listener are called from here.
     */
    private final PenDialog.PenSettingsListener listener;
    private int size;           //Dialog 생성시 기본 사이즈
    private PaintView preview;  //Eraser UI 미리보기 View

    public EraserDialog(Context context, PenDialog.PenSettingsListener listener, int size) {
        super(context);
        this.listener = listener;
        this.size = size;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, since a window feature can't be requested once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.eraser_dialog);

        SeekBar seekBar = findViewById(R.id.seekBar2);
        this.preview = findViewById(R.id.view2);

        this.preview.setSize(this.size);
        this.preview.setColor(Color.BLACK);
        this.preview.setStyle(Paint.Style.STROKE);
        // This is the inverse of the progress + 2 mapping, so a size of 40 puts the bar at 38; it
        // is set before the listener is registered, so opening the dialog reports no change.
        seekBar.setProgress(this.size - 2);

        // CLEAN 버튼 동작 setting
        Button btn = findViewById(R.id.btn_clean);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 그림판 클린 실시
                EraserDialog.this.listener.onClean();
                // Closes the dialog once the clean request has been passed on.
                EraserDialog.this.dismiss();    //화면을 없애줌
            }
        });

        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekBar2: {
                // 지우기 크기 영역을 seekBar의 크기 + 2만큼 설정
                this.size = progress + 2;
                this.listener.onEraserSizeChanged(this.size);
                this.preview.setSize(this.size);
                break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Dialog 아닌부분 터치시 사라지도록
     * @param ev event
     * @return boolean
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        Rect dialogBounds = new Rect();
        if (this.getWindow() != null) {
            getWindow().getDecorView().getHitRect(dialogBounds);
            if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
                dismiss();
            }
        }
        // The event is still passed on even when it has just caused a dismiss.
        return super.dispatchTouchEvent(ev);
    }
}
