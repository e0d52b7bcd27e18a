/*
 * Builds the rows of the main file list. Each row shows an icon, a file name and a size, all taken
 * from one map per entry, and the two text views use the typeface the caller passes in. The class
 * also has two static bitmap helpers: one decodes an image file from a path, and the other crops a
 * bitmap to a centred square. getView calls neither of them.
 */
package com.jc.pugongyingyuedu.jcadapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jc.pugongyingyuedu.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class  FilesListOfMainAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Map<String, Object>> shujvyuanArrayList;
    private Typeface tf;
    private AssetManager mgr;

    public FilesListOfMainAdapter(Context context, ArrayList<Map<String, Object>> list,Typeface tf) {
        this.context = context;
        this.shujvyuanArrayList = list;
        this.tf=tf;
        this.mgr=context.getAssets();

    }

    @Override
    public int getCount() {
        // The list must not be null, since size() is called on it directly.
        return shujvyuanArrayList.size();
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

        if (convertView == null) {
            // The layout is inflated only when there is no view to reuse, and its holder is
            // attached as the tag.
            convertView = mInflater.inflate(R.layout.fileslist_style_main, null, false);

            holder.fileImageView = convertView.findViewById(R.id.fileicon_main);
            holder.fileNameTextView = convertView.findViewById(R.id.filename_main);
            holder.fileSizeTextView = convertView.findViewById(R.id.filesize_main);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 得到并设置封面图片
        holder.fileImageView.setImageResource((int) shujvyuanArrayList.get(position).get("icon"));

        // 设置文件名称的字体及类型样式
        holder.fileNameTextView.setTypeface(tf);
        // "fileName" must be present. Any object is shown through its toString().
        holder.fileNameTextView.setText(shujvyuanArrayList.get(position).get("fileName").toString());

        // 设置文件大小的字体及类型样式
        holder.fileSizeTextView.setTypeface(tf);
        // "fileSize" is shown as given, so its formatting is left to whoever builds the map.
        holder.fileSizeTextView.setText(shujvyuanArrayList.get(position).get("fileSize").toString());

        return convertView;
    }

    class ViewHolder {
        ImageView fileImageView;
        TextView fileNameTextView;
        TextView fileSizeTextView;
    }

    /*
* 加载本地图片
* @param url
* @return
*/
    public static Bitmap getLocalBitmap(String url) {
        Bitmap bitmap;
        try {
            // The path is opened as a local file.
            FileInputStream fis = new FileInputStream(url);
            // decodeStream returns null when the data is not a decodable image, so callers can get
            // null even without an exception.
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException, such as a missing file, is logged and turned into a null result.
            return null;
        }
    }

    /**
     * 将读取的封面图片等比例截取成正方形
     *
     * @param image       读取的封面图片
     * @param isRecycled: whether recycle the input Bitmap
     * @return
     */
    public static Bitmap ImageCrop(Bitmap image, boolean isRecycled) {
        // It stays null and is returned as null when no image is passed in.
        Bitmap bmp = null;
        System.out.println(" ImageCrop runs............0");
        if (image != null) {
            System.out.println(" ImageCrop runs............1");
            int w = image.getWidth();
            int h = image.getHeight();
            // The side of the square is the shorter dimension.
            int wh = w > h ? h : w;
            System.out.println(" ImageCrop runs............2");
            // The offset centres the crop on the longer axis. For a 400×300 image, wh is 300, retX
            // is 50 and retY is 0, so columns 50 to 349 are kept. A square image gets both offsets
            // at 0.
            int retX = w > h ? (w - h) / 2 : 0;
            int retY = w > h ? 0 : (h - w) / 2;
            System.out.println(" ImageCrop runs............3");
            //下面这句是关键
            bmp = Bitmap.createBitmap(image, retX, retY, wh, wh, null, false);
            System.out.println(" ImageCrop runs............4");
            // When the crop covers the whole source, Bitmap.createBitmap can return the source
            // object itself. Recycling the source only when it differs from the result keeps the
            // returned bitmap usable.
            if (isRecycled && image != null && !image.equals(bmp) && !image.isRecycled()) {
                image.recycle();
            }
        }

        return bmp;
    }
}
