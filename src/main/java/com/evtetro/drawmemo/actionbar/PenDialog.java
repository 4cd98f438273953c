package com.evtetro.drawmemo.actionbar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.evtetro.drawmemo.R;

/**
 * 펜 도구에 대한 대화상자
 */
public class PenDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, ColorListener { // Dialog를 만들 때 DialogFragment를 사용하지 않음
    public PaintView preview;
    private final int color;        //Dialog 생성시 기본 색상
    private final int penType;        //Dialog 생성시 기본 펜 종류
    private RadioGroup penTypeGroup;
    private PenSettingsListener listener;
    private int size;               //Dialog 생성시 기본 사이즈



    /**
     * size, color and penType only seed the dialog's controls. Color and pen type are reported
     * back from dismiss.
     */
    public PenDialog(Context context, PenSettingsListener listener, int size, int color, int penType) {
        super(context);
        this.listener = listener;
        this.size = size;
        this.color = color;
        this.penType = penType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.size_dialog);

        // Pen Type 선택탭을 선택
        this.penTypeGroup = this.findViewById(R.id.radio_pen_type);
        // The 0, 1, 2 mapping must match the one in dismiss. Any other value leaves the group's
        // default selection.
        switch (penType)
        {
            case 0:
            {
                RadioButton radioButton = this.findViewById(R.id.radio_normal);
                radioButton.setChecked(true);
                break;
            }
            case 1:
            {
                RadioButton radioButton = this.findViewById(R.id.radio_spray);
                radioButton.setChecked(true);
                break;
            }
            case 2:
            {
                RadioButton radioButton = this.findViewById(R.id.radio_highlighter);
                radioButton.setChecked(true);
                break;
            }
            default:
            {
                break;
            }
        }

        SeekBar sizeBar = this.findViewById(R.id.seekBar1);

        this.preview = this.findViewById(R.id.view1);
        this.preview.setSize(this.size);
        this.preview.setColor(this.color);
        // Set before the listener is registered, so opening the dialog does not report a size
        // change. The bar reports progress + 2, so it is set to the size - 2.
        sizeBar.setProgress(this.size - 2);
        sizeBar.setOnSeekBarChangeListener(this);

        final GradientColorView gradientColorView = this.findViewById(R.id.gradientColorView);
        gradientColorView.setOnColorChangedListener(this);

        final ColorPalletView colorPalletView = this.findViewById(R.id.colorPalletView);
        colorPalletView.setOnColorChangedListener(this);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId())
        {
            case R.id.seekBar1:
            {
                // 도구 크기 영역을 seekBar의 크기 + 2만큼 설정
                this.size = progress + 2;
                this.listener.onPenSizeChanged(this.size);

                this.preview.setSize(size);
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

    @Override
    public void onColorChanged(int color) { this.preview.setColor(color); }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect dialogBounds = new Rect();
        if (this.getWindow() != null) {
            getWindow().getDecorView().getHitRect(dialogBounds);
            if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
                dismiss();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void dismiss() {
        // Every dismissal reports the current color and pen type, including an outside touch.
        this.listener.onPenColorChanged(this.preview.getColor());

        // 선택된 펜 종류를 전달
        int checkRadio = penTypeGroup.getCheckedRadioButtonId();
        RadioButton btn = this.findViewById(checkRadio);
        switch (btn.getId())
        {
            case R.id.radio_normal:
            {
                this.listener.onPenTypeChanged(0);
                break;
            }
            case R.id.radio_spray:
            {
                this.listener.onPenTypeChanged(1);
                break;
            }
            case R.id.radio_highlighter:
            {
                this.listener.onPenTypeChanged(2);
                break;
            }
        }

        super.dismiss();
                }


    public interface PenSettingsListener{

        /**
         * 펜색이 바꼈을때 처리하는 메소드
         * @param color 변경된 색
         */
        public void onPenColorChanged(int color);

        /**
         * 펜사이즈가 바꼈을때 처리하는 메소드
         * @param size 변경된 사이즈
         */
        public void onPenSizeChanged(int size);

        /**
         * 지우개크기가 바꼈을때 처리하는 메소드
         * @param size 변경된 사이즈
         */
        public void onEraserSizeChanged(int size);

        /**
         * 펜종류가 바꼈을때 처리하는 메소드
         * @param penType 변경된 펜종류
         */
        public void onPenTypeChanged(int penType);

        /**
         * CLEAN 버튼이 눌러졌을때 처리하는 메소드
         */
        public void onClean();

    }
}
