/*
 * Supplies rows for a spinner of background choices held as a list of labels. The closed spinner
 * shows only the label, with the row's image hidden. Each drop-down row also shows a swatch picked
 * by its position: a plain colour, a tiled drawable or transparent. Both views reuse the recycled
 * row when one is given and otherwise inflate the same row layout.
 */
package com.evtetro.drawmemo.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetro.drawmemo.R;

import java.util.List;

/**
 * 배경 선택을 위한 색, 텍스쳐 선택 SpinnerAdapter
 */
public class ActionListAdapter extends ArrayAdapter<String> {
    /**
     * This is the same list handed to the superclass; rows read their labels from it by position,
     * so positions must stay within its size.
     */
    private List<String> items;
    private LayoutInflater inflater;

    public ActionListAdapter(Context context, int resId, List<String> items) {
        super(context, resId, items);
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Inflates only when nothing is offered for reuse, because a reused row already has the
        // image and text children.
        if (view == null) {
            view = inflater.inflate(R.layout.action_list_row, parent, false);
        }

        String item = items.get(position);
        if (item != null) {
            ImageView img = view.findViewById(R.id.action_list_row_image);
            // The selected value shows text alone, so the swatch is hidden here.
            img.setVisibility(View.GONE);
            TextView text = view.findViewById(R.id.action_list_row_text);
            if (text != null) text.setText(item);
        }

        return view;
    }

    /**
     * listView의 항목을 선택할때 표시될 drop down view
     * @param position position of the selected item
     * @param view reused view
     * @param parent parent view
     * @return inflated view
     */
    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.action_list_row, parent, false);
        }

        String item = items.get(position);
        if (item != null) {
            ImageView img = view.findViewById(R.id.action_list_row_image);

            // The swatch depends on the position, not the label, so the list order must match
            // these cases; a position above 5 hits no case and keeps whatever swatch the reused
            // row last had.
            switch (position) {
                case 0:
                    img.setBackgroundColor(Color.TRANSPARENT);
                    img.setImageBitmap(null);
                    break;
                case 1:
                    img.setBackgroundColor(Color.WHITE);
                    img.setImageBitmap(null);
                    break;
                case 2:
                    img.setBackgroundColor(Color.YELLOW);
                    img.setImageBitmap(null);
                    break;
                case 3:
                    img.setBackgroundResource(R.drawable.tile);
                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    img.setImageBitmap(null);
                    break;
                case 4:
                    img.setBackgroundResource(R.drawable.graph);
                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    img.setImageBitmap(null);
                    break;
                case 5:
                    img.setBackgroundColor(Color.BLACK);
                    img.setImageBitmap(null);
                    break;
            }

            TextView text = view.findViewById(R.id.action_list_row_text);
            if (text != null)
                text.setText(item);
        }

        return view;
    }
}
