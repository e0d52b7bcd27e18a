/*
 * An Android file browser that lists one directory of device storage at a time, starting from the
 * SD card path or, if that is missing, the filesystem root. Every navigation step updates
 * currentParent, currentFiles, dangqianlujing and a fresh muluItems, then calls inflateListView.
 * That method rebuilds the ListView rows with icons and sizes and shows the directory's TXT files
 * as a horizontal shelf in a RecyclerView. Descending into a folder pushes the list's scroll
 * position onto a stack, and the back key pops it when returning to the parent. TXT files open in
 * ReadingActivity, and other files go to a typed VIEW intent.
 */
package com.jc.pugongyingyuedu;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jc.pugongyingyuedu.jcadapter.FilesListOfMainAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

public class MainActivity extends AppCompatActivity {

    /**
     * Used only to load the custom font from the app's assets.
     */
    private AssetManager mgr;
    /**
     * Time of the last back press at the filesystem root. It starts at 0, so the first press there
     * can never count as a double press.
     */
    private long startTime;
    /**
     * One typeface shared by the file list adapter and every shelf item.
     */
    private Typeface tf;
    ListView filesListView;
    TextView filePathView;

    /**
     * Static path string that inflateListView compares with a fixed set of storage-root spellings
     * to decide whether the tag icon is shown.
     */
    static String dangqianlujing;
    /**
     * currentFiles holds the entries of currentParent, in the same order as the ListView rows, so
     * a click position indexes straight into this array.
     */
    File currentParent;
    File[] currentFiles;
    private RecyclerView mRecyclerView;  // 过滤后可直接阅读的TXT所在列表~~
    /**
     * One single-entry map ("muluname" to file name) per TXT file in the shown directory. It must
     * be replaced before each inflateListView call, or shelf entries pile up across directories.
     */
    private ArrayList<Map<String, String>> muluItems = new ArrayList<Map<String, String>>();
    /**
     * Maps a TXT file name to its full path. The code only adds to it, so names from earlier
     * directories stay, and a same-named file in a later directory overwrites the stored path.
     */
    private Map<String, String> muluPathItems = new HashMap<String, String>();
    /**
     * Twelve cover drawables, one of which is picked at random for each shelf item when it is
     * bound.
     */
    int[] txttupian = {R.drawable.book0, R.drawable.book1, R.drawable.book2, R.drawable.book3, R.drawable.book4, R.drawable.book5, R.drawable.book6, R.drawable.book7, R.drawable.book8, R.drawable.book9, R.drawable.book10, R.drawable.book11};
    /**
     * Holds one first-visible list position, as an Integer, for each successful descent into a
     * folder. It is popped only when inflateListView runs with flag 1.
     */
    Stack huiFuMuLuWeiZhiStack = new Stack();
    static Animation animation;
    ImageView biaoqianView = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mgr = this.getAssets();
        // The font is loaded before setContentView so that tf is ready when inflateListView builds
        // the adapters below.
        tf = Typeface.createFromAsset(mgr, "fonts/myfontstyle.ttf");

        // 状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Translucent status and navigation bars are requested only on API 19 and up, where
            // these flags exist.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_main);

        filesListView = (ListView) findViewById(R.id.fileslist_main);
        filePathView = (TextView) findViewById(R.id.path_statusbar_main);

        // 标签
        biaoqianView = (ImageView) findViewById(R.id.biaoqian_main);
        animation = AnimationUtils.loadAnimation(this, R.anim.biaoqian_rotate_main);
        biaoqianView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tiShiDialogMain();
            }
        });
        // The rotate animation starts once here, and clicking the tag opens the info dialog.
        biaoqianView.startAnimation(animation);


        // 浏览器
        ImageView ieImage = (ImageView) findViewById(R.id.ieimg);
        ieImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WebActivity is started with an empty bundle, so it gets no extras.
                Bundle bundle = new Bundle();
                ComponentName comp = new ComponentName(MainActivity.this, WebActivity.class);

                Intent intent = new Intent();
                intent.setComponent(comp);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        // 设定默认根目录为sd卡
        File root = new File("/mnt/sdcard/");
        // This must be set before inflateListView, which calls equals on it. "/mnt/sdcard" is one
        // of the root spellings, so the tag starts out visible.
        dangqianlujing = "/mnt/sdcard";

        //如果sd卡存在
        if (root.exists()) {
            currentParent = root;
            // listFiles can return null for an unreadable directory; inflateListView swaps that
            // for an empty array.
            currentFiles = root.listFiles();
            muluItems = new ArrayList<>();
            inflateListView(currentFiles, 0);
        } else {
            // Fallback to "/". dangqianlujing keeps its "/mnt/sdcard" value here, so the tag stays
            // visible even though the list shows the root.
            root = new File("/");
            currentParent = root;
            currentFiles = root.listFiles();
            muluItems = new ArrayList<>();
            inflateListView(currentFiles, 0);
        }

        //列表项List点击后的处理
        filesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Set before the branch below, so it takes the clicked path even when the entry is
                // a file or an empty folder and no navigation happens.
                dangqianlujing = currentFiles[position].toString();

                if (currentFiles[position].isFile()) {
                    String fileName = currentFiles[position].toString();
                    if (fileName.endsWith(".txt") || fileName.endsWith(".TXT")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("path", fileName);
                        // Both extras carry the full path string; "name" is not reduced to the
                        // bare file name.
                        bundle.putString("name", currentFiles[position].toString());

                        ComponentName comp = new ComponentName(MainActivity.this, ReadingActivity.class);

                        Intent intent = new Intent();
                        intent.setComponent(comp);
                        intent.putExtras(bundle);
                        startActivity(intent);


                    } else if (fileName.endsWith(".png") || fileName.endsWith(".jpg") || fileName.endsWith(".bmp") || fileName.endsWith(".jpeg") || fileName.endsWith(".PNG") || fileName.endsWith(".JPG") || fileName.endsWith(".BMP") || fileName.endsWith(".JPEG")) {

                        Intent intent = new Intent("android.intent.action.VIEW");
                        File file = new File(currentFiles[position].toString());
                        Uri mUri = Uri.fromFile(file);
                        intent.setDataAndType(mUri, "image/*");
                        startActivity(intent);

                    } else if (fileName.endsWith(".mkv") || fileName.endsWith(".mp4") || fileName.endsWith(".avi") || fileName.endsWith(".flv") || fileName.endsWith(".rmvb") || fileName.endsWith(".rm") || fileName.endsWith(".wmv") || fileName.endsWith(".mpeg")) {

                        Intent intent = new Intent("android.intent.action.VIEW");
                        File file = new File(currentFiles[position].toString());
                        Uri mUri = Uri.fromFile(file);
                        intent.setDataAndType(mUri, "video/*");
                        startActivity(intent);

                    } else if (fileName.endsWith(".mp3") || fileName.endsWith(".wav") || fileName.endsWith(".wma")) {

                        Intent intent = new Intent("android.intent.action.VIEW");
                        File file = new File(currentFiles[position].toString());
                        Uri mUri = Uri.fromFile(file);
                        intent.setDataAndType(mUri, "audio/*");
                        startActivity(intent);

                    } else {

                        Intent intent = new Intent("android.intent.action.VIEW");
                        File file = new File(currentFiles[position].toString());
                        Uri mUri = Uri.fromFile(file);
                        intent.setDataAndType(mUri, "*/*");
                        startActivity(intent);
                    }

                } else {

                    // A null result from an unreadable folder and an empty folder both end in the
                    // toast below, with no navigation and no stack push.
                    File[] tmp = currentFiles[position].listFiles();
                    if (tmp == null || tmp.length == 0) {
                        Toast.makeText(MainActivity.this,
                                "该文件夹下没有文件!", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 记住当前目录ListView的位置，便于返回上级时恢复显示位置
                        huiFuMuLuWeiZhiStack.push(filesListView
                                .getFirstVisiblePosition());
                        // The position is pushed before the state changes. Then the directory, its
                        // entries and a new shelf list are set, and flag 0 makes inflateListView
                        // leave the stack alone.
                        currentParent = currentFiles[position];
                        currentFiles = tmp;
                        muluItems = new ArrayList<Map<String, String>>();
                        inflateListView(currentFiles, 0);
                    }
                }

            }
        });
    }

    /*
    遍历当前目录下的所有文件填充列表，并收集其中的TXT文件显示在书架上。
     */
    private void inflateListView(File[] files, int flag) {

        // A null array is treated as an empty directory, so the list and shelf are cleared instead
        // of throwing.
        if (files == null) {
            files = new File[0];
        }

        // The tag shows only on an exact string match. A trailing slash matters:
        // "/storage/emulated/" has one, while "/mnt/sdcard" must have none.
        if (!dangqianlujing.equals("/storage/emulated/") && !dangqianlujing.equals("/storage/sdcard0") && !dangqianlujing.equals("/sdcard") && !dangqianlujing.equals("/storage/emulated/legacy") && !dangqianlujing.equals("/storage/emulated/0") && !dangqianlujing.equals("/mnt/sdcard")) {
            biaoqianView.setVisibility(View.GONE);
        } else {
            biaoqianView.setVisibility(View.VISIBLE);
        }

        // Each row map uses the keys "icon", "fileName", "fileSize" and "filePath", which
        // FilesListOfMainAdapter reads.
        ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < files.length; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            // This map is filled only for TXT files. The check at the end of the loop adds it to
            // the shelf only if it is non-empty.
            Map<String, String> muluItem = new HashMap<String, String>();

            if (files[i].isDirectory()) { // 如果是文件夹，则赋予文件夹图标
                listItem.put("icon", R.drawable.folders);

            } else {
                if (files[i].toString().endsWith(".txt")
                        || files[i].toString().endsWith(".TXT")) {  // 当遇到txt文件后拿到两个list里面相应的数据
                    listItem.put("icon", R.drawable.txt);
                    muluItem.put("muluname", files[i].getName().trim());
                    // The trimmed file name is the key the shelf's click handler later looks up by
                    // the text it displays.
                    muluPathItems.put(files[i].getName().trim(), files[i].toString().trim());
                } else if (files[i].toString().endsWith(".mp3")
                        || files[i].toString().endsWith(".wav")
                        || files[i].toString().endsWith(".wma")) {  // 遇到音频文件
                    listItem.put("icon", R.drawable.music);
                } else if (files[i].toString().endsWith(".mp4")
                        || files[i].toString().endsWith(".avi")
                        || files[i].toString().endsWith(".flv")
                        || files[i].toString().endsWith(".rmvb")
                        || files[i].toString().endsWith(".rm")
                        || files[i].toString().endsWith(".wmv")
                        || files[i].toString().endsWith(".mpeg")) { // 遇到视频文件
                    listItem.put("icon", R.drawable.video);
                } else if (files[i].toString().endsWith(".png")
                        || files[i].toString().endsWith(".jpg")
                        || files[i].toString().endsWith(".bmp")
                        || files[i].toString().endsWith(".jpeg")
                        || files[i].toString().endsWith(".PNG")
                        || files[i].toString().endsWith(".JPG")
                        || files[i].toString().endsWith(".BMP")
                        || files[i].toString().endsWith(".JPEG")
                        ) {  // 遇到图片文件
                    listItem.put("icon", R.drawable.pic0);
                }
                else {  // 遇到其他文件
                    listItem.put("icon", R.drawable.file);
                }

            }

            if (files[i].isFile()) {
                // 设置文件路径
                listItem.put("filePath", files[i].toString().trim());

                // 设置文件名
                String filename = files[i].getName();

                // 如果文件大小超过了1G
                if ((Math.round(files[i].length()/1000f/1000f/1000f*100f))/100f > 1) {
                    listItem.put("fileName", filename);
                    listItem.put("fileSize", " | "+ Math.round(files[i].length()/1000f/1000f/1000f*100f)/100f+"GB");
                } else if((Math.round(files[i].length()/1000f/1000f*100f))/100f > 1){
                    listItem.put("fileName", filename);
                    listItem.put("fileSize", " | "+Math.round(files[i].length()/1000f/1000f*100f)/100f+"MB");
                } else if((Math.round(files[i].length()/1000f*100f))/100f > 1){
                    listItem.put("fileName", filename);
                    listItem.put("fileSize", " | "+Math.round(files[i].length()/1000f*100f)/100f+"KB");
                } else{
                    listItem.put("fileName", filename);
                    // Byte counts are still shown with one decimal digit. For example, 512 bytes
                    // gives " | 512.0B".
                    listItem.put("fileSize", " | "+Math.round(files[i].length()*100)/100f+"B");
                }


            } else {
                // Directories get a blank size so that the adapter still finds every key.
                listItem.put("fileName", files[i].getName());
                listItem.put("fileSize", " ");
                listItem.put("filePath", files[i].toString().trim());
            }

            listItems.add(listItem);

            if (muluItem.size()>0) {
                muluItems.add(muluItem);
            }

        }

        // 添加一个适配器
        FilesListOfMainAdapter filesListAdapter = new FilesListOfMainAdapter(this, listItems, tf);
        //显示数据
        filesListView.setAdapter(filesListAdapter);

        if (!huiFuMuLuWeiZhiStack.empty()) {
            // Selection is set after setAdapter so that the restored position applies to the new
            // list. The value is only peeked and then popped, so flag 0 never consumes it.
            if (flag == 1) { //1是返回上级，0是进入下级目录
                filesListView.setSelection((Integer) huiFuMuLuWeiZhiStack.peek());
                huiFuMuLuWeiZhiStack.pop();
            }
        }

        // recyclerview
        mRecyclerView = (RecyclerView) this.findViewById(R.id.bookslist_recyclerview_main);
        if (muluItems.size() > 0) {

            mRecyclerView.setVisibility(View.VISIBLE);
            // 水平方向的线性布局
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            //设置适配器
            mRecyclerView.setAdapter(new RecyclerViewAdapter());

            // The shelf and this placeholder image exclude each other: the placeholder appears
            // only when the directory has no TXT files.
            ImageView my_imgbg = (ImageView) findViewById(R.id.notxtbackground_main);
            my_imgbg.setVisibility(View.GONE);

        } else {
            mRecyclerView.setVisibility(View.GONE);
            ImageView my_imgbg = (ImageView) findViewById(R.id.notxtbackground_main);
            my_imgbg.setVisibility(View.VISIBLE);

            Calendar c = Calendar.getInstance();
            int my_hour = c.get(Calendar.HOUR_OF_DAY);

            // The four hour ranges cover 0 to 23 exactly once: 4–8, 9–16, 17–19, and 20 to 3. For
            // example, hour 3 falls in the last range.
            if (my_hour >= 4 && my_hour < 9) {
                my_imgbg.setImageResource(R.drawable.zaochen);  // 早晨
            }
            if (my_hour >= 9 && my_hour < 17) {
                my_imgbg.setImageResource(R.drawable.zhongwu);  // 中午
            }
            if (my_hour >= 17 && my_hour < 20) {
                my_imgbg.setImageResource(R.drawable.bangwan);  // 傍晚
            }
            if (my_hour >= 20 || my_hour < 4) {
                my_imgbg.setImageResource(R.drawable.wuye);  // 午夜
            }

        }

        try {
            // getCanonicalPath resolves symbolic links, so the displayed path can differ from the
            // path that was navigated to.
            filePathView.setText("当前路径为：" + currentParent.getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();


        }

    }

    @Override
    public void onBackPressed() {
        try {
            // Moving up stops at the canonical "/". A link such as /mnt/sdcard is still left
            // through getParentFile of the path as stored, not the resolved one.
            if (!currentParent.getCanonicalPath().equals("/")) {
                currentParent = currentParent.getParentFile();
                currentFiles = currentParent.listFiles();
                muluItems = new ArrayList<Map<String, String>>();   // 进入新目录前清空书架数据
                // Here the canonical spelling is stored, so the tag test compares a resolved path
                // after going back, whereas clicks store the unresolved path.
                dangqianlujing = currentParent.getCanonicalPath();
                // Flag 1 restores the scroll position saved when this directory was entered. If
                // the stack is empty, inflateListView skips the restore.
                inflateListView(currentFiles, 1);
            } else {
                Toast.makeText(MainActivity.this, "双点击退出程序", Toast.LENGTH_SHORT).show();
                // The first press at the root only shows the toast and records the time. A second
                // press within 1000 ms exits the process.
                if (System.currentTimeMillis() - startTime < 1000) {
                    System.exit(0);
                }
                startTime = System.currentTimeMillis();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建一个RecyclerView的适配器(adapter)来对数据进行处理，必须继承自RecyclerView.Adapter并实现其中的方法：
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {

        //创建Viewholder
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated against the parent without attaching, so the item layout's parameters apply
            // and the RecyclerView adds the view itself.
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(MainActivity.this).inflate(R.layout.bookslist_recyclerview_style_main, parent, false));
            return holder;
        }

        //绑定数据
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            String valString = null;
            // Each shelf map has exactly one entry, so the first value is the TXT file name.
            // valString stays null only for an empty map, which inflateListView never adds.
            Map<String, String> mp = muluItems.get(position);
            Iterator<Map.Entry<String, String>> it = mp.entrySet().iterator();
            if (it.hasNext()) {
                Map.Entry<String, String> en = it.next();
                valString = en.getValue();
            }
            int tupiangrand;
            Random rm = new Random();
            // 对txttupian.length取模，结果可能为负数
            tupiangrand = rm.nextInt()%txttupian.length;
            // 直到得到一个有效的非负下标为止
            while (true) {
                // Only the lower bound can fail here, since the remainder is always below
                // length. The loop ends once a non-negative value is drawn, about half of the
                // draws.
                if (tupiangrand >= 0 && tupiangrand <= (txttupian.length-1)) {
                    break;
                } else {
                    tupiangrand = rm.nextInt()%txttupian.length;
                }
            }

            // A new cover is drawn on every bind, so an item can change cover when it scrolls out
            // of view and back.
            holder.keyView.setBackgroundResource(txttupian[tupiangrand]);

            // The displayed name also serves as the lookup key for the click handler in
            // MyViewHolder.
            holder.keyView.setText(valString);
        }

        //item的数量
        @Override
        public int getItemCount() {
            return muluItems.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView keyView;

            /**
             * Each holder sets the shared typeface once and attaches a click listener that reads
             * the text currently shown, so it works after the holder is rebound to another
             * position.
             */
            public MyViewHolder(View view) {
                super(view);
                keyView = (TextView) view.findViewById(R.id.name_bookslist_recyclerview_main);
                keyView.setTypeface(tf);

                keyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The displayed file name is looked up in muluPathItems, and the stored
                        // full path is sent as both "path" and "name", matching what the list
                        // click sends.
                        if (muluPathItems.containsKey(keyView.getText().toString())) {

                            Bundle bundle = new Bundle();
                            bundle.putString("path", muluPathItems.get(keyView.getText().toString()));
                            bundle.putString("name", muluPathItems.get(keyView.getText().toString()));
                            ComponentName comp = new ComponentName(MainActivity.this, ReadingActivity.class);

                            Intent intent = new Intent();
                            intent.setComponent(comp);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            // Reached only if the shown text is not a key in the map.
                            Toast.makeText(MainActivity.this, "打开失败!", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        }

    }

    /**
     * Builds and shows a titled information dialog with an icon, opened by clicking the rotating
     * tag.
     */
    private void tiShiDialogMain(){

        // 自定义一个绘制弹出框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 设置标题
        builder.setTitle("说明");
        // 设置内容
        builder.setMessage("菜鸟设计，设计之初就是简单实现悬浮窗口阅读TXT，本来是自己用的，现在发布出来，有需要就试着用用吧^_^。\n" +
                "2017.05.17更新：\n" +
                "1.修改了外部一些文本不显示错误\n" +
                "2.添加了程序内部浏览网页功能\n" +
                "3.文本分享到本程序时可以悬浮显示（如在浏览器中选择文本再分享到本程序则可悬浮显示)\n" +
                "注意！！！分享到本程序的文本会自动保存在xunfuyuedu文件夹下！）");
        // 设置图标
        builder.setIcon(R.drawable.tishipic);
        // 显示弹出框
        AlertDialog d = builder.create();
        d.show();
    }

}
