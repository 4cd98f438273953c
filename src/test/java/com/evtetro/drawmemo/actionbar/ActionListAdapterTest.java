/*
 * Checks the adapter built from the action_list string array in its two roles. getView, the closed
 * spinner, hides the swatch image and shows only text. getDropDownView gives each row a swatch
 * background that fits its position. A recycled row must get its swatch replaced.
 */
package com.evtetro.drawmemo.actionbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetro.drawmemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActionListAdapterTest {

    @Test
    public void closedSpinnerShowsTextOnlyAndDropDownRowsShowTheirSwatch() {
        Application app = RuntimeEnvironment.getApplication();
        ActionListAdapter adapter = new ActionListAdapter(app, R.layout.action_list_row,
                Arrays.asList(app.getResources().getStringArray(R.array.action_list)));
        FrameLayout parent = new FrameLayout(app);

        // Position 2 is the "Yellow" entry. The closed spinner view must have its swatch GONE even
        // though the entry has a colour.
        View closed = adapter.getView(2, null, parent);
        assertEquals(View.GONE, closed.findViewById(R.id.action_list_row_image).getVisibility());
        assertEquals("Yellow", ((TextView) closed.findViewById(R.id.action_list_row_text)).getText().toString());

        View row = adapter.getDropDownView(3, null, parent);
        ImageView swatch = row.findViewById(R.id.action_list_row_image);
        // Position 3's swatch is a bitmap made from the tile drawable rather than a plain colour.
        // The shadow reports which resource id the BitmapDrawable came from.
        assertEquals(R.drawable.tile, shadowOf((BitmapDrawable) swatch.getBackground()).getCreatedFromResId());

        // The old row goes back in as convertView. The assertion reads the same swatch ImageView
        // fetched above, so it passes only if that view is reused and its tile background is
        // replaced by position 5's black ColorDrawable.
        row = adapter.getDropDownView(5, row, parent);
        assertEquals(Color.BLACK, ((ColorDrawable) swatch.getBackground()).getColor());
        assertEquals("Black", ((TextView) row.findViewById(R.id.action_list_row_text)).getText().toString());
    }
}
