/*
 * Checks how BackView keeps its drawing bitmap when the view is resized. Sizes are forced with
 * measure and layout, and pixels are read by rendering the whole view into a fresh bitmap, so the
 * assertions see what the screen shows, not the raw bitmap. NATIVE graphics mode makes those
 * pixels really rasterized.
 */
package com.evtetro.drawmemo.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackViewTest {

    /**
     * EXACTLY specs followed by layout at the origin give the view exactly w by h, as a real
     * layout pass would, which triggers BackView's size-change handling.
     */
    private static void size(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    /**
     * A result of 0 is a fully transparent pixel, meaning nothing is drawn there.
     */
    private static int drawnAt(View view, int x, int y) {
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen.getPixel(x, y);
    }

    @Test
    public void heightOnlyChangeKeepsTheDrawingAtTheBottomUnderTheFingerAndWidthChangeStartsBlankAtTheTop() {
        BackView back = new BackView(RuntimeEnvironment.getApplication());
        size(back, 100, 200);
        Bitmap drawing = back.getBitmap();
        // A default Paint fills opaque black, so any pixel it covers reads Color.BLACK.
        back.getCanvas().drawRect(5, 145, 15, 155, new android.graphics.Paint());
        assertEquals(Color.BLACK, drawnAt(back, 10, 150));

        // Height grows by 50 while width stays the same, so the bitmap must be the same object.
        // The mark drawn at y 150 now shows at 150 + 50 = 200, which keeps the drawing at the
        // bottom.
        size(back, 100, 250);
        assertSame(drawing, back.getBitmap());
        assertEquals(Color.BLACK, drawnAt(back, 10, 200));
        // After the shift, a rect drawn at canvas y 100 shows at view y 100, so getCanvas keeps
        // strokes aligned with the view, where the finger is.
        back.getCanvas().drawRect(55, 95, 65, 105, new android.graphics.Paint());
        assertEquals(Color.BLACK, drawnAt(back, 60, 100));

        size(back, 100, 200);
        assertEquals(Color.BLACK, drawnAt(back, 10, 150));

        // A width change replaces the bitmap, and the old mark at 10,150 is gone.
        size(back, 120, 200);
        assertNotSame(drawing, back.getBitmap());
        assertEquals(0, drawnAt(back, 10, 150));

        // Two resizes, height then width, leave a mapping with no offset: canvas 10,10 shows at
        // view 10,10.
        size(back, 120, 260);
        size(back, 140, 260);
        back.getCanvas().drawRect(5, 5, 15, 15, new android.graphics.Paint());
        assertEquals(Color.BLACK, drawnAt(back, 10, 10));
    }

    @Test
    public void strokesGoToABitmapThatIsSet() {
        BackView back = new BackView(RuntimeEnvironment.getApplication());
        size(back, 100, 200);
        // The set bitmap matches the view size, and getCanvas must then draw into it.
        back.setBitmap(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
        back.getCanvas().drawRect(5, 5, 15, 15, new android.graphics.Paint());
        assertEquals(Color.BLACK, drawnAt(back, 10, 10));
    }
}
