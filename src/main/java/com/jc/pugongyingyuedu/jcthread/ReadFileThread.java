/*
 * Reads a text file on a background thread, splits it into indented paragraphs, picks out
 * chapter-like heading lines and reports the result to a Handler. run() decodes the file, builds
 * the paragraph list, then scans that list for headings, recording each heading's paragraph index.
 * Everything is packed into one Bundle and sent as a what == 3 message, or what == 4 on failure.
 */
package com.jc.pugongyingyuedu.jcthread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jc.pugongyingyuedu.checkcharset.CheckCharSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReadFileThread extends Thread {

    private String filePath;                    //文件地址
    private String quanWenString = "";          //全文内容，此处始终为空串
    private String bianmageshi = null;          //编码格式如“GBK”
    private ArrayList<Map<String, String>> linesOfContent;//已经分段落的内容
    private ArrayList<Map<String, String>> mapLinesOfMuLu;//目录的各个数据行
    /**
     * Maps trimmed heading text to its index in linesOfContent; a repeated heading keeps only its
     * last index, while mapLinesOfMuLu keeps every occurrence.
     */
    private HashMap<String,Long> muLusAndPositions;

    private Handler handler;

    public ReadFileThread(Handler handler, String filePath) {
        this.filePath = filePath;
        this.handler = handler;
    }

    public ReadFileThread(Handler handler, String filePath, String bianmageshi) {
        this.filePath = filePath;
        this.handler = handler;
        this.bianmageshi = bianmageshi;
    }

    @Override
    public void run() {

        try {

            String lineTXT = null;
            InputStreamReader isr;
            BufferedReader br;
            File urlFile = new File(filePath);
            // Without an explicit charset, CheckCharSet inspects the file to choose the decoding.
            if (bianmageshi == null) {
                String txtStyle = CheckCharSet.getCharset(urlFile);
                if (txtStyle != "GBK") {
                    isr = new InputStreamReader(new FileInputStream(urlFile), txtStyle);
                } else {
                    isr = new InputStreamReader(new FileInputStream(urlFile), "GBK");
                }
            } else {
                isr = new InputStreamReader(new FileInputStream(urlFile), bianmageshi);
            }

            br = new BufferedReader(isr);

            linesOfContent = new ArrayList<Map<String, String>>();
            while ((lineTXT = br.readLine()) != null) {
                // The length check runs before trim, so a whitespace-only line is kept and becomes
                // eight spaces of indentation only.
                if (lineTXT.length() > 0) {//不是空行
                    Map<String, String> oneLineOfContent = new HashMap<String, String>();
                    String oneLine = lineTXT.trim();
                    oneLineOfContent.put("onelinecontent","        " + oneLine);
                    linesOfContent.add(oneLineOfContent);
                }
            }
            br.close();

            mapLinesOfMuLu = new ArrayList<Map<String, String>>();
            muLusAndPositions = new HashMap<>();
            // Incremented for every paragraph, so a heading's value equals its position in
            // linesOfContent, e.g. the third paragraph gets 2.
            long muLuPosition = 0;
            for (Map<String,String> mp:linesOfContent){
                String oneLine = mp.get("onelinecontent");
                Map<String, String> mapLineOfMuLu = new HashMap<String, String>();
                // Because && binds tighter than ||, either rule matches. With the eight-space
                // prefix, "第一章 开始" gives "        第一章 开始", which contains " 第" and "章 ".
                // Alternatively, a line of at most 20 characters with 第 at index 8 or earlier,
                // i.e. within the first character after the prefix, plus 章/回/节/段, also counts.
                if (oneLine.contains(" 第") && (oneLine.contains("章 ") || oneLine.contains("回 ") || oneLine.contains("节 ") || oneLine.contains("段 ")) || oneLine.contains("第") && (oneLine.contains("章") || oneLine.contains("回") || oneLine.contains("节") || oneLine.contains("段")) && oneLine.indexOf("第") <= 8 && oneLine.length() <= 20) {
                    mapLineOfMuLu.put("onelineofmulu","        " + oneLine.trim());
                    muLusAndPositions.put(oneLine.trim(),muLuPosition);
                    mapLinesOfMuLu.add(mapLineOfMuLu);
                }
                muLuPosition++;
            }
            System.out.println("加载完毕！");
            Message message = Message.obtain();
            // The Handler is expected to check what == 3; arg1, arg2 and obj carry fixed values.
            message.arg1 = 1;
            message.arg2 = 2;
            message.obj = "QRS";
            message.what = 3;
            Bundle bundleData = new Bundle();
            bundleData.putSerializable("QUANWENSTRING",quanWenString);
            bundleData.putSerializable("LINESOFCONTENT",linesOfContent);
            bundleData.putSerializable("MAPLINESOFMULU",mapLinesOfMuLu);
            bundleData.putSerializable("MULULOCATED",muLusAndPositions);
            message.setData(bundleData);
            // Sent only after the whole file is read; on any exception the handler gets an empty
            // message with what == 4 instead.
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(4);
        }
    }

}
