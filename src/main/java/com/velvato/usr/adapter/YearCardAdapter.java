/*
 * Lists a fixed array of year card labels, one TextView per row, and reuses row views through a
 * ViewHolder kept in each view's tag.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvato.usr.R;

public class YearCardAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] carditems;
    private Context context;

    public YearCardAdapter(Context context, String[] carditems) {
        this.context = context;
        // The array is stored as given and must not be null, since getCount reads its length.
        this.carditems = carditems;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Logs the item count on every call, and the list calls this often.
        Log.i("devtag", carditems.length + "");
        return carditems.length;
    }

    @Override
    public Object getItem(int position) {
        return carditems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated and its TextView looked up once; a recycled row gets the same
        // holder back from its tag, so findViewById is not repeated on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_yearcard, null);
            holder = new ViewHolder();
            holder.tvYearItem = (TextView) convertView.findViewById(R.id.tv_yearcartitem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvYearItem.setText(carditems[position]);
        return convertView;
    }

    static class ViewHolder {
        TextView tvYearItem;
    }
}
