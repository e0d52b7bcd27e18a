package com.jc.pugongyingyuedu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    static final File SDCARD = new File("/mnt/sdcard");
    static final String[] MADE = {"pgy.txt", "PGY2.TXT", "pgy.mp3", "pgy.mp4", "pgy.png", "pgy.bin", "pgydir", "pgyempty"};
    boolean madeSdcard;
    MainActivity activity;
    ListView list;

    @Before
    public void makeFilesAndStart() throws IOException {
        madeSdcard = SDCARD.mkdirs();
        for (String name : MADE) {
            if (name.startsWith("pgydir") || name.equals("pgyempty")) {
                new File(SDCARD, name).mkdir();
            } else {
                sized(new File(SDCARD, name), 1500);
            }
        }
        sized(new File(SDCARD, "pgy.bin"), 512);
        for (int i = 0; i < 20; i++) {
            sized(new File(SDCARD, "pgydir/f" + (i < 10 ? "0" : "") + i), 10);
        }
        new File(SDCARD, "pgydir/inner").mkdir();
        sized(new File(SDCARD, "pgydir/inner/x.bin"), 10);

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jc.pugongyingyuedu");
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        list = (ListView) activity.findViewById(R.id.fileslist_main);
    }

    @After
    public void removeFiles() {
        for (String name : MADE) {
            delete(new File(SDCARD, name));
        }
        if (madeSdcard) {
            SDCARD.delete();
        }
    }

    static void sized(File file, long length) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(length);
        }
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    int row(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("fileName"))) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    String text(int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    int icon(int row) {
        ImageView view = (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.fileicon_main);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startListsTheFolderWithIconsSizesAndPath() {
        assertEquals("当前路径为：/mnt/sdcard", ((TextView) activity.findViewById(R.id.path_statusbar_main)).getText().toString());
        assertEquals(R.drawable.folders, icon(row("pgydir")));
        assertEquals(" ", text(row("pgydir"), R.id.filesize_main));
        assertEquals(R.drawable.txt, icon(row("pgy.txt")));
        assertEquals(" | 1.5KB", text(row("pgy.txt"), R.id.filesize_main));
        assertEquals(R.drawable.txt, icon(row("PGY2.TXT")));
        assertEquals(R.drawable.music, icon(row("pgy.mp3")));
        assertEquals(R.drawable.video, icon(row("pgy.mp4")));
        assertEquals(R.drawable.pic0, icon(row("pgy.png")));
        assertEquals(R.drawable.file, icon(row("pgy.bin")));
        assertEquals("pgy.bin", text(row("pgy.bin"), R.id.filename_main));
    }
}
