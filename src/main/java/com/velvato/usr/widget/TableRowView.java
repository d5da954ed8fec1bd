/*
 * A horizontal row built from a TableRow, adding one view per cell at that cell's width and
 * height. Type 0 cells become single-line centred text and type 1 cells become images; any other
 * type adds nothing.
 */
package com.velvato.usr.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TableRowView extends LinearLayout {
    public TableRowView(Context context, TableRow tr,int occr_odd) {
        super(context);
        this.setOrientation(HORIZONTAL);
        for (int i = 0; i < tr.getSize(); i++) {
            TableCell tc = tr.getCellValue(i);

            LayoutParams param = new LayoutParams(tc.width, tc.height);
            // The 1-pixel margins leave gaps through which the row's blue background shows as grid
            // lines.
            param.setMargins(1, 1, 1, 1);

            //判断放入TextView还是放入ImageView
            if (tc.type == 0) {
                TextView tv = new TextView(context);
                tv.setLines(1);
                tv.setGravity(Gravity.CENTER);
                // occr_odd picks the text background: 0 or 2 gives green, 1 or 3 gives white.
                // Image cells are always white.
                if(occr_odd%2==0){
                    tv.setBackgroundColor(Color.GREEN);
                }else{
                    tv.setBackgroundColor(Color.WHITE);
                }

                tv.setText(String.valueOf(tc.value));
                addView(tv, param);
            } else if (tc.type == 1) {
                ImageView iv = new ImageView(context);
                iv.setBackgroundColor(Color.WHITE);
                // For image cells, value must be an Integer drawable resource id, whereas text
                // cells accept any value through String.valueOf.
                iv.setImageResource((Integer) tc.value);
                addView(iv, param);
            }
        }
        setBackgroundColor(Color.BLUE);
    }
}
