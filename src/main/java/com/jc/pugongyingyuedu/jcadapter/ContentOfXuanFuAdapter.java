/*
 * Lays out text lines much like the reading adapter above, but loads its own font from the app's
 * assets instead of taking one from the caller. Each line becomes either a title row or an
 * indented body row. The mode given at construction picks the body view: 0 for the main view, 1
 * for the floating view. Each row inflates a layout with three TextViews, and exactly one of them
 * is made visible. Rows are reused through a ViewHolder held in the view's tag.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class ContentOfXuanFuAdapter extends BaseAdapter  implements Serializable{

    private Context context;
    private ArrayList<Map<String, String>> shujvyuanArrayList;
    private int mode = 0;
    /**
     * The field is static, so every instance shares one typeface. Each new adapter replaces it for
     * all instances.
     */
    private static Typeface tf;
    private AssetManager mgr;

    public ContentOfXuanFuAdapter(Context context, ArrayList<Map<String, String>> list, int mode) {
        this.context = context;
        this.shujvyuanArrayList = list;
        this.mode=mode;
        this.mgr=context.getAssets();
        // The font file is read again on every construction.
        tf = Typeface.createFromAsset(mgr, "fonts/myfontstyle.ttf");
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return shujvyuanArrayList == null ? 0 : shujvyuanArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return shujvyuanArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        ViewHolder holder = new ViewHolder();

        // One layout carries all three views. Later steps only toggle which one shows.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.content_line_style_reading_xuanfu, null, false);

            holder.mainContentView = convertView.findViewById(R.id.content_line_reading);
            holder.xuanfuContentView = convertView.findViewById(R.id.content_line_xunfu);
            holder.titleXuanfuMainView = convertView.findViewById(R.id.title_main_xuanfu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //得到一行数据
        String yiHangShuJv = shujvyuanArrayList.get(position).get("onelinecontent");

        // 设置显示数据，并设置内容的字体及类型样式，如果这行是章名，那么设置为标题字体，如果这行并不用设置为标题文字，那么设为正文字体
        if (yiHangShuJv.contains(" 第") && (yiHangShuJv.contains("章 ") || yiHangShuJv.contains("回 ") || yiHangShuJv.contains("节 ") || yiHangShuJv.contains("段 ")) || yiHangShuJv.contains("第") && (yiHangShuJv.contains("章") || yiHangShuJv.contains("回") || yiHangShuJv.contains("节") || yiHangShuJv.contains("段")) && yiHangShuJv.indexOf("第") <= 8 && yiHangShuJv.length() <= 20) {

            // The test above treats a line as a title in two cases. The first is a line containing
            // " 第" plus 章, 回, 节 or 段 followed by a space. The second is a line of at most 20
            // characters with 第 at index 8 or less and one of those four characters anywhere. For
            // example, "第2章" qualifies, and so does "  第二节 起" by the first case. Bold is added
            // only in mode 1.
            if(mode==1){
                holder.titleXuanfuMainView.getPaint().setFakeBoldText(true);
            }
            holder.titleXuanfuMainView.setTypeface(tf);
            holder.titleXuanfuMainView.setVisibility(View.VISIBLE);
            // Unlike the reading adapter, the title is framed only by blank lines, with no dashed
            // line.
            holder.titleXuanfuMainView.setText("\n" + yiHangShuJv.trim() + "\n");
            // The body views are hidden so that a reused body row shows nothing but the title.
            holder.mainContentView.setVisibility(View.GONE);
            holder.xuanfuContentView.setVisibility(View.GONE);
        } else {
            // Mode 0 puts the body text, indented by eight spaces, in the main view with the
            // shared font.
            if(mode==0){
                holder.mainContentView.setTypeface(tf);
                holder.mainContentView.setVisibility(View.VISIBLE);
                holder.mainContentView.setText("        " + yiHangShuJv.trim());
                holder.titleXuanfuMainView.setVisibility(View.GONE);
                holder.xuanfuContentView.setVisibility(View.GONE);
            }
            if(mode==1){
                // Mode 1 makes the floating body text bold and sets the shared font on it as well.
                holder.xuanfuContentView.getPaint().setFakeBoldText(true);
                holder.xuanfuContentView.setTypeface(tf);
                holder.xuanfuContentView.setVisibility(View.VISIBLE);
                holder.xuanfuContentView.setText("        " + yiHangShuJv.trim());
                holder.titleXuanfuMainView.setVisibility(View.GONE);
                holder.mainContentView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView mainContentView;
        TextView xuanfuContentView;
        TextView titleXuanfuMainView;
    }
}
