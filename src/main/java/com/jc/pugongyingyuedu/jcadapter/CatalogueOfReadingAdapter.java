/*
 * Fills a list with catalogue rows. Each entry is a map whose "onelineofmulu" value is trimmed,
 * indented and shown in a single TextView using the typeface the caller passes in. A row view is
 * inflated only when the list offers none to reuse, and its ViewHolder travels with it as the
 * view's tag.
 */
package com.jc.pugongyingyuedu.jcadapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jc.pugongyingyuedu.R;

import java.util.ArrayList;
import java.util.Map;

public class CatalogueOfReadingAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Map<String, String>> shujvyuanArrayList;
    private Typeface tf;
    private AssetManager mgr;

    public CatalogueOfReadingAdapter(Context context, ArrayList<Map<String, String>> list, Typeface tf) {
        this.context = context;
        this.shujvyuanArrayList = list;
        this.tf=tf;
        this.mgr=context.getAssets();
    }

    @Override
    public int getCount() {
        // One row per map in the list. The list must not be null here.
        return shujvyuanArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return shujvyuanArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than content.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            // The layout is inflated with no parent. The list attaches it itself.
            convertView = mInflater.inflate(R.layout.catalogue_style_reading, null, false);

            holder.catalogueLinesView = convertView.findViewById(R.id.oneline_catalogue_reading);

            convertView.setTag(holder);
        } else {
            // A reused view brings back the holder stored at inflation, so findViewById runs once
            // per view.
            holder = (ViewHolder) convertView.getTag();
        }
        //得到一行数据
        String yiHangShuJv = shujvyuanArrayList.get(position).get("onelineofmulu");

        // 设置内容的字体及类型样式
        holder.catalogueLinesView.setTypeface(tf);
        // Every map must hold an "onelineofmulu" string. The string is trimmed and given a
        // four-space indent, so "  Preface " becomes "    Preface".
        holder.catalogueLinesView.setText("    " + yiHangShuJv.trim());

        return convertView;
    }

    class ViewHolder {
        TextView catalogueLinesView;
    }
}
