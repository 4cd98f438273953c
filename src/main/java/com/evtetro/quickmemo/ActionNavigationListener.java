/*
 * Maps the position chosen in the action bar's navigation list onto QuickMemo's drawCanvas
 * background. Positions 0, 1, 2 and 5 set plain colours, and positions 3 and 4 set drawable
 * resources.
 */
package com.evtetro.quickmemo;

import android.app.ActionBar;
import android.graphics.Color;

import com.evtetro.drawmemo.R;

/**
 * QuickMemo's action-bar list: each entry of R.array.action_list sets the canvas background.
 */
@SuppressWarnings("deprecation")
class ActionNavigationListener implements ActionBar.OnNavigationListener {
    /**
     * Each selection reaches drawCanvas through this reference, so the QuickMemo passed in must
     * already have its canvas.
     */
    private final QuickMemo quickMemo;

    ActionNavigationListener(QuickMemo quickMemo) {
        this.quickMemo = quickMemo;
    }

    @Override
    public boolean onNavigationItemSelected(int position, long itemId) {
        // Positions follow the order of R.array.action_list. A position outside 0 to 5 changes
        // nothing but is still reported as handled.
        switch (position) {
            case 0:
                quickMemo.drawCanvas.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 1:
                quickMemo.drawCanvas.setBackgroundColor(Color.WHITE);
                break;
            case 2:
                quickMemo.drawCanvas.setBackgroundColor(Color.YELLOW);
                break;
            case 3:
                quickMemo.drawCanvas.setBackgroundResource(R.drawable.tilexml);
                break;
            case 4:
                quickMemo.drawCanvas.setBackgroundResource(R.drawable.graphxml);
                break;
            case 5:
                quickMemo.drawCanvas.setBackgroundColor(Color.BLACK);
                break;
        }
        return true;
    }
}
