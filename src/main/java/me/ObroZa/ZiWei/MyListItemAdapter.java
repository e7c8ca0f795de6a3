/*
 * Adapter that shows a list of maps: for each row it inflates mResource and fills the views whose
 * ids are in mTo with the values stored under the keys at the same index in mFrom. Every pair
 * except the last fills a TextView with the value's toString. The last pair sets an ImageView
 * background from the value parsed as a resource id.
 */
package me.ObroZa.ZiWei;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class MyListItemAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context context;
    private List<? extends Map<String, ?>> mData;
    private int mResource;
    private String[] mFrom;
    private int[] mTo;

    /**
     * Text size for each row's text views when above 0; 0 keeps the layout size.
     */
    public int g_iTextSize = 0;

    public MyListItemAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        this.context = context;
        this.mData = data;
        this.mResource = resource;
        this.mFrom = from;
        this.mTo = to;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is replaced, not reused.
        convertView = mLayoutInflater.inflate(mResource, parent, false);
        int index = 0;
        // mFrom and mTo are paired by index; with three ids, indices 0 and 1 are text and index 2
        // is the image.
        while (index < mTo.length-1)//最后一项单独处理.
        {
            //获取mTo，也就是每个文本框id
            TextView currentTextView = (TextView)convertView.findViewById(mTo[index]);
            currentTextView.setText(mData.get(position).get(mFrom[index]).toString());
            if( g_iTextSize>0 ) currentTextView.setTextSize(g_iTextSize);
            index++;
        }
        //处理图片
        ImageView img = (ImageView)convertView.findViewById(mTo[index]);
        img.setBackgroundResource(Integer.parseInt(mData.get(position).get(mFrom[index]).toString()));
        return convertView;
    }
}
