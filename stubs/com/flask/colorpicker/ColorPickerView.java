/* Stand-in for the colour picker library (com.flask.colorpicker), which no registry here serves. */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of swatches: the given number of colours spaced evenly around the colour wheel. A tap
 * selects one, which is drawn opaque while the others fade.
 */
public class ColorPickerView extends LinearLayout {

    /** The wheel's look; every type shows the same swatches here. */
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private final Integer[] colors;
    private final View[] swatches;
    private int selected;

    public ColorPickerView(Context context, int density, final OnColorSelectedListener listener) {
        super(context);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        colors = new Integer[density];
        swatches = new View[density];
        for (int i = 0; i < density; i++) {
            colors[i] = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
            swatches[i] = new View(context);
            swatches[i].setBackgroundColor(colors[i]);
            final int index = i;
            swatches[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                    if (listener != null) {
                        listener.onColorSelected(colors[index]);
                    }
                }
            });
            addView(swatches[i], new LayoutParams(0, size, 1f));
        }
        select(0);
    }

    private void select(int index) {
        selected = index;
        for (int i = 0; i < swatches.length; i++) {
            swatches[i].setAlpha(i == index ? 1f : 0.3f);
        }
    }

    public int getSelectedColor() {
        return colors[selected];
    }

    public Integer[] getAllColors() {
        return colors;
    }
}
