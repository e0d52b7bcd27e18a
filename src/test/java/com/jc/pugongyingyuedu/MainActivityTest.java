/*
 * Robolectric tests for the file browser screen. Each test starts from a fixed set of files under
 * /mnt/sdcard and launches the main activity through the launcher intent. It then checks the file
 * list, the shelf of TXT books, the tag and the intents the activity starts. The helpers find rows
 * by name through the list adapter, so row order never matters. tap clicks a row and then drains
 * the main looper, so queued work is finished before the assertions run.
 */
package com.jc.pugongyingyuedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.jc.pugongyingyuedu.jcadapter.FilesListOfMainAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Setup creates this only if it is absent, and madeSdcard records that, so teardown removes
     * only what the tests added.
     */
    static final File SDCARD = new File("/mnt/sdcard");
    /**
     * Names without a dot become folders and the rest become 1500-byte files. Setup then changes
     * some sizes and fills pgydir and pgysizes. Teardown deletes each entry here recursively.
     */
    static final String[] MADE = {"pgy.txt", "PGY2.TXT", "pgy.mp3", "pgy.mp4", "pgy.png", "pgy.bin", "pgydir", "pgyempty", "pgysizes"};
    boolean madeSdcard;
    MainActivity activity;
    ListView list;

    @Before
    public void makeFilesAndStart() throws IOException {
        madeSdcard = SDCARD.mkdirs();
        for (String name : MADE) {
            if (!name.contains(".")) {
                new File(SDCARD, name).mkdir();
            } else {
                sized(new File(SDCARD, name), 1500);
            }
        }
        // Shrinks pgy.bin from 1500 to 512 bytes, since setLength truncates as well as extends.
        sized(new File(SDCARD, "pgy.bin"), 512);
        // Twenty files, f00 to f19, plus the inner folder give pgydir the 21 rows counted later.
        for (int i = 0; i < 20; i++) {
            sized(new File(SDCARD, "pgydir/f" + (i < 10 ? "0" : "") + i), 10);
        }
        sized(new File(SDCARD, "pgysizes/b"), 512);
        sized(new File(SDCARD, "pgysizes/m"), 2500000);
        // setLength gives the file this length without writing its bytes from Java. The literal
        // needs L because it is past the int range.
        sized(new File(SDCARD, "pgysizes/g"), 3000000000L);
        new File(SDCARD, "pgydir/inner").mkdir();
        sized(new File(SDCARD, "pgydir/inner/x.bin"), 10);

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jc.pugongyingyuedu");
        // setup() runs the activity through create, start and resume, so its first screen is built
        // before any test looks at it.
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

    /**
     * Creates the file if needed and sets its exact length, either extending or truncating it.
     */
    static void sized(File file, long length) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(length);
        }
    }

    /**
     * Deletes depth first, because File.delete fails on a folder that still has children.
     * listFiles returns null for a plain file, which ends the recursion.
     */
    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Matches the fileName value of each adapter item, so tests do not depend on how entries are
     * sorted. An absent name fails the test.
     */
    int row(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("fileName"))) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * Builds a fresh row view, with no recycled view passed in, and reads the given TextView from
     * it.
     */
    String text(int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    int icon(int row) {
        ImageView view = (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.fileicon_main);
        // Robolectric records which drawable resource built the image, so icons are compared as
        // resource ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startListsTheFolderWithIconsSizesAndPath() {
        assertEquals("当前路径为：/mnt/sdcard", ((TextView) activity.findViewById(R.id.path_statusbar_main)).getText().toString());
        assertEquals(R.drawable.folders, icon(row("pgydir")));
        // Folders show a single space instead of a size. Files show " | " followed by the size,
        // for example 1500 bytes as 1.5KB.
        assertEquals(" ", text(row("pgydir"), R.id.filesize_main));
        assertEquals(R.drawable.txt, icon(row("pgy.txt")));
        assertEquals(" | 1.5KB", text(row("pgy.txt"), R.id.filesize_main));
        // An upper-case extension is expected to get the TXT icon too.
        assertEquals(R.drawable.txt, icon(row("PGY2.TXT")));
        assertEquals(R.drawable.music, icon(row("pgy.mp3")));
        assertEquals(R.drawable.video, icon(row("pgy.mp4")));
        assertEquals(R.drawable.pic0, icon(row("pgy.png")));
        assertEquals(R.drawable.file, icon(row("pgy.bin")));
        assertEquals("pgy.bin", text(row("pgy.bin"), R.id.filename_main));
    }

    void tap(String name) {
        int row = row(name);
        // Passes a freshly built row view, using the row as both position and id, as the list
        // itself does on a tap.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Runs queued main-thread work, so toasts, the path text and list changes are in place
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String path() {
        return ((TextView) activity.findViewById(R.id.path_statusbar_main)).getText().toString();
    }

    Intent started() {
        // Takes the next recorded started intent, so successive calls return them in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sizeTextPerUnit() {
        tap("pgysizes");
        // The expected texts fit units in powers of 1000: 2,500,000 / 1000² gives 2.5MB and
        // 3,000,000,000 / 1000³ gives 3.0GB, while 512 stays in B.
        assertEquals(" | 512.0B", text(row("b"), R.id.filesize_main));
        assertEquals(" | 2.5MB", text(row("m"), R.id.filesize_main));
        assertEquals(" | 3.0GB", text(row("g"), R.id.filesize_main));
    }

    @Test
    public void browseDownEmptyFolderAndBackUpToRoot() {
        // An empty folder is not entered: a toast appears and the path stays at /mnt/sdcard.
        tap("pgyempty");
        assertEquals("该文件夹下没有文件!", ShadowToast.getTextOfLatestToast());
        assertEquals("当前路径为：/mnt/sdcard", path());

        tap("pgydir");
        assertEquals("当前路径为：/mnt/sdcard/pgydir", path());
        assertEquals(21, list.getAdapter().getCount());
        // Scrolls pgydir before going deeper, so the check after coming back shows that the scroll
        // position is restored.
        list.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        int scrolled = list.getFirstVisiblePosition();
        tap("inner");
        assertEquals("当前路径为：/mnt/sdcard/pgydir/inner", path());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前路径为：/mnt/sdcard/pgydir", path());
        assertEquals(scrolled, list.getFirstVisiblePosition());
        // These three backs go to /mnt/sdcard, then /mnt, then /.
        activity.onBackPressed();
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals("当前路径为：/", path());
        // At / the back key only shows the double-press hint toast, and the path stays put.
        activity.onBackPressed();
        assertEquals("双点击退出程序", ShadowToast.getTextOfLatestToast());
        assertEquals("当前路径为：/", path());
    }

    @Test
    public void tappingATxtOpensTheReader() {
        // Both a lower-case and an upper-case .txt name must open the reader, with the full path
        // in both the path and name extras.
        for (String name : new String[]{"pgy.txt", "PGY2.TXT"}) {
            tap(name);
            Intent intent = started();
            assertEquals(ReadingActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("/mnt/sdcard/" + name, intent.getStringExtra("path"));
            assertEquals("/mnt/sdcard/" + name, intent.getStringExtra("name"));
        }
    }

    @Test
    public void tappingOtherFilesOpensAViewerByType() {
        String[][] types = {{"pgy.png", "image/*"}, {"pgy.mp4", "video/*"}, {"pgy.mp3", "audio/*"}, {"pgy.bin", "*/*"}};
        for (String[] type : types) {
            tap(type[0]);
            Intent intent = started();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse("file:///mnt/sdcard/" + type[0]), intent.getData());
            assertEquals(type[1], intent.getType());
        }
    }

    @Test
    public void shelfShowsTheFoldersBooksAndOpensOne() {
        RecyclerView shelf = (RecyclerView) activity.findViewById(R.id.bookslist_recyclerview_main);
        ImageView background = (ImageView) activity.findViewById(R.id.notxtbackground_main);
        assertEquals(View.VISIBLE, shelf.getVisibility());
        assertEquals(View.GONE, background.getVisibility());
        // The root holds two TXT files, so the shelf has two cards. Their order is not fixed,
        // which is why either name is accepted.
        assertEquals(2, shelf.getChildCount());
        for (int i = 0; i < 2; i++) {
            TextView card = (TextView) shelf.getChildAt(i).findViewById(R.id.name_bookslist_recyclerview_main);
            String name = card.getText().toString();
            assertTrue(name.equals("pgy.txt") || name.equals("PGY2.TXT"));
            card.performClick();
            Intent intent = started();
            assertEquals(ReadingActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("/mnt/sdcard/" + name, intent.getStringExtra("path"));
        }

        // pgydir holds no TXT file, so the shelf is hidden and a background picture is shown
        // instead.
        tap("pgydir");
        assertEquals(View.GONE, shelf.getVisibility());
        assertEquals(View.VISIBLE, background.getVisibility());
        // The expected picture depends on the hour read here: 4–8 gives zaochen, 9–16 zhongwu,
        // 17–19 bangwan and any other hour wuye. For example, 13:00 expects zhongwu.
        int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        int picture = hour >= 4 && hour < 9 ? R.drawable.zaochen : hour >= 9 && hour < 17 ? R.drawable.zhongwu
                : hour >= 17 && hour < 20 ? R.drawable.bangwan : R.drawable.wuye;
        assertEquals(picture, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tagShowsAtStorageRootAndOpensTheHelp() {
        // The tag is visible at the storage root, clicking it opens the help dialog, and it hides
        // once a subfolder is entered.
        View tag = activity.findViewById(R.id.biaoqian_main);
        assertEquals(View.VISIBLE, tag.getVisibility());
        tag.performClick();
        assertEquals("说明", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        tap("pgydir");
        assertEquals(View.GONE, tag.getVisibility());
    }

    @Test
    public void webButtonStartsTheWebViewer() {
        activity.findViewById(R.id.ieimg).performClick();
        assertEquals(WebActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void localBitmapLoadsAndCropsTheCentredSquare() throws IOException {
        // A 300×200 red image has one blue pixel at (50, 0). A centred 200-pixel square starts at
        // x = (300 − 200) / 2 = 50, so that pixel must land at (0, 0).
        Bitmap wide = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        wide.setPixel(50, 0, Color.BLUE);
        File file = new File(SDCARD, "pgydir/wide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The image is saved as lossless PNG, so the pixel colours survive the round trip.
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap loaded = FilesListOfMainAdapter.getLocalBitmap(file.getPath());
        assertEquals(300, loaded.getWidth());
        Bitmap square = FilesListOfMainAdapter.ImageCrop(loaded, true);
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
        assertEquals(Color.BLUE, square.getPixel(0, 0));
        // A missing file must give null.
        assertNull(FilesListOfMainAdapter.getLocalBitmap(new File(SDCARD, "pgydir/none.png").getPath()));
    }
}
