/*
 * Robolectric tests for the reading screen. Setup writes a UTF-8 book with two chapter titles
 * under /storage/emulated/0/pgytest. Each test opens it through an intent and waits for the
 * background load, then checks rows, progress, the catalogue, the tool panel, the floating window,
 * and view and share intents. read() drives ReadFileThread directly and collects the lines it
 * posts to a main-looper handler, which lets the charset test work without the activity.
 */
package com.jc.pugongyingyuedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jc.pugongyingyuedu.jcthread.ReadFileThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReadingActivityTest {

    static final File STORAGE = new File("/storage");
    static final File DIR = new File("/storage/emulated/0/pgytest");
    boolean madeStorage;
    File book;
    ReadingActivity activity;
    ListView content;

    @Before
    public void makeBook() throws Exception {
        // Checked before mkdirs creates anything, so teardown deletes all of /storage only when
        // the test made it, and otherwise just the book folder.
        madeStorage = !STORAGE.exists();
        DIR.mkdirs();
        StringBuilder text = new StringBuilder("第一章 开始\n这是第一行。\n\n   second line  \n");
        // The blank third line gives no row, so the book becomes 203 rows: the title, two text
        // lines, then the 200 loop lines from row 3 onward, which puts i = 100 at row 103.
        for (int i = 0; i < 200; i++) {
            text.append(i == 100 ? "第二章 继续\n" : "第" + i + "行的正文，内容足够长，不算作章节标题。\n");
        }
        book = write("book.txt", text.toString(), "UTF-8");
    }

    @After
    public void removeFiles() {
        MainActivityTest.delete(madeStorage ? STORAGE : DIR);
    }

    static File write(String name, String text, String charset) throws Exception {
        File file = new File(DIR, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(charset));
        }
        return file;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void open(Intent intent) throws InterruptedException {
        // setup() starts the load. The loop then polls up to 500 times, 10 ms apart (about 5 s),
        // because the book is read on another thread and only later handed to the list or reported
        // by a toast.
        activity = Robolectric.buildActivity(ReadingActivity.class, intent).setup().get();
        content = (ListView) activity.findViewById(R.id.contentlist_reading);
        for (int i = 0; i < 500 && content.getAdapter() == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        // One more pass finishes work posted after the adapter was set.
        idle();
    }

    void openBook(File file) throws InterruptedException {
        open(new Intent(RuntimeEnvironment.getApplication(), ReadingActivity.class)
                .putExtra("path", file.getPath()).putExtra("name", file.getPath()));
    }

    String row(int position, int id) {
        View view = content.getAdapter().getView(position, null, content).findViewById(id);
        // Returns null for a hidden view, which is how the tests tell title rows from text rows.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    String statusBar() {
        return ((TextView) activity.findViewById(R.id.filename_statusbar_reading)).getText().toString();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event goes straight to the view, so its coordinates are taken relative to that view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A slow drag that scrolls the list and stops there. */
    static void swipeUp(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 100, 300);
        // Twenty moves of 10 px, from y = 290 to 100 and 100 ms apart, plus a 500 ms pause before
        // release, keep the release speed low, so the list stays where the finger stopped.
        for (int y = 290; y >= 100; y -= 10) {
            SystemClock.sleep(100);
            touch(view, MotionEvent.ACTION_MOVE, 100, y);
        }
        SystemClock.sleep(500);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        idle();
    }

    static List<String> read(File file, String charset) throws Exception {
        // A one-element array lets the anonymous handler pass the bundle back, because a local
        // captured by it must be effectively final.
        Bundle[] got = new Bundle[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                got[0] = msg.getData();
            }
        };
        // A null charset picks the two-argument constructor, which leaves detection to the thread.
        // Otherwise the given name is passed on.
        Thread thread = charset == null ? new ReadFileThread(handler, file.getPath()) : new ReadFileThread(handler, file.getPath(), charset);
        thread.start();
        // join waits for the thread, and idle then delivers its posted message, so got[0] is set
        // before it is read.
        thread.join();
        idle();
        List<String> lines = new ArrayList<>();
        for (Map<?, ?> line : (List<Map<?, ?>>) got[0].get("LINESOFCONTENT")) {
            // Lines are trimmed, so spaces around each stored line do not affect the comparison.
            lines.add(((String) line.get("onelinecontent")).trim());
        }
        return lines;
    }

    @Test
    public void readsTheBookWithTitlesAndIndentedRows() throws Exception {
        openBook(book);
        assertEquals(book.getPath(), statusBar());
        assertEquals(203, content.getAdapter().getCount());
        // Row 0 is a title row with its text view hidden. Text rows show eight leading spaces
        // after trimming, as row 2 shows.
        assertEquals("\n第一章 开始\n_ _ _ _ _ _ _ _ _ _ _ _ _", row(0, R.id.title_main_xuanfu));
        assertEquals(null, row(0, R.id.content_line_reading));
        assertEquals("        这是第一行。", row(1, R.id.content_line_reading));
        assertEquals("        second line", row(2, R.id.content_line_reading));
        // The second title is at row 103, which is i = 100 after the three rows before the loop.
        assertEquals("\n第二章 继续\n_ _ _ _ _ _ _ _ _ _ _ _ _", row(103, R.id.title_main_xuanfu));
    }

    @Test
    public void charsetIsPickedByMarkOrBytesOrGiven() throws Exception {
        String text = "第一章 开始\n中文内容\n";
        assertEquals(List.of("第一章 开始", "中文内容"), read(write("u8.txt", text, "UTF-8"), null));
        assertEquals(List.of("第一章 开始", "中文内容"), read(write("gbk.txt", text, "GBK"), null));
        assertEquals("中文内容", read(write("u16.txt", "\uFEFF" + text, "UTF-16LE"), null).get(1));
        assertEquals("中文内容", read(write("u16be.txt", "\uFEFF" + text, "UTF-16BE"), null).get(1));
        // This UTF-16BE file has no mark, so its charset is passed in.
        assertEquals(List.of("第一章 开始", "中文内容"), read(write("given.txt", text, "UTF-16BE"), "UTF-16BE"));
    }

    @Test
    public void progressShowsWhenScrollingStops() throws Exception {
        openBook(book);
        assertEquals("0%", ((TextView) activity.findViewById(R.id.jindu_statusbar_reading)).getText().toString());
        swipeUp(content);
        assertTrue(content.getFirstVisiblePosition() > 0);
        // Expected progress is the last visible row times 100, divided by 203, plus one, then
        // truncated. For example, last row 20 gives 20 × 100 / 203 + 1 = 10.85, shown as 10%.
        int percent = (int) (content.getLastVisiblePosition() * 100.0 / 203 + 1);
        assertEquals(percent + "%", ((TextView) activity.findViewById(R.id.jindu_statusbar_reading)).getText().toString());
    }

    @Test
    public void catalogueListsChaptersAndJumps() throws Exception {
        openBook(book);
        View panel = activity.findViewById(R.id.catalogue_in_reading);
        ListView catalogue = (ListView) activity.findViewById(R.id.catalogue_list_reading);
        activity.findViewById(R.id.mulu_reading).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The catalogue has one entry per chapter title, shown with four leading spaces.
        assertEquals(2, catalogue.getAdapter().getCount());
        View chapter = catalogue.getAdapter().getView(1, null, catalogue);
        assertEquals("    第二章 继续", ((TextView) chapter.findViewById(R.id.oneline_catalogue_reading)).getText().toString());
        // Picking the second chapter scrolls the text so that its title, row 103, comes first.
        catalogue.performItemClick(chapter, 1, 1);
        idle();
        assertEquals(103, content.getFirstVisiblePosition());

        // Tapping the text closes the catalogue. The second button then toggles it open and shut.
        content.performItemClick(null, 0, 0);
        assertEquals(View.GONE, panel.getVisibility());
        activity.findViewById(R.id.mulu_reading0).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.mulu_reading0).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // A book with no chapter title gives no catalogue. A toast reports this instead of showing
        // the panel.
        openBook(write("plain.txt", "没有章节的一行\n", "UTF-8"));
        activity.findViewById(R.id.mulu_reading).performClick();
        assertEquals("无目录或加载失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toolPanelSwitchesSceneAndOpensHelpAndWeb() throws Exception {
        openBook(book);
        View panel = activity.findViewById(R.id.toolpanel_in_reading);
        activity.findViewById(R.id.shezhi_reading).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        int light = activity.getResources().getColor(R.color.quanjvyanse);
        int dark = activity.getResources().getColor(R.color.quanjvyanyese);
        int[] backgrounds = {R.id.quanjvbeijing_reading, R.id.toolbar_reading, R.id.catalogue_list_reading, R.id.shezhi_linear_0_reading};
        ImageView scene = (ImageView) activity.findViewById(R.id.yueduchangjing0);
        assertEquals(R.drawable.night, shadowOf(scene.getDrawable()).getCreatedFromResId());
        // Each click on the scene button flips every listed background between the light and dark
        // colours and swaps the button icon. Starting from light with the night icon, the first
        // click gives dark with the day icon.
        for (int[] expected : new int[][]{{dark, R.drawable.day}, {light, R.drawable.night}}) {
            activity.findViewById(R.id.yueduchangjing).performClick();
            for (int id : backgrounds) {
                assertEquals(expected[0], ((ColorDrawable) activity.findViewById(id).getBackground()).getColor());
            }
            assertEquals(expected[1], shadowOf(scene.getDrawable()).getCreatedFromResId());
        }

        // The help and web buttons inside the panel are checked next, then shezhi_reading0 hides
        // the panel.
        activity.findViewById(R.id.toolpanelshuoming).performClick();
        assertEquals("说明", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        activity.findViewById(R.id.bianmageshi).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.shezhi_reading0).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    /**
     * Finds the floating window among the views added to the window manager by looking for its
     * list. Null means the window has been removed.
     */
    static View floating(WindowManager windows) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view.findViewById(R.id.linesofcontent_xuanfu) != null) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void floatingWindowShowsMovesResizesAndReturns() throws Exception {
        openBook(book);
        swipeUp(content);
        // myPosition is the reading position the activity keeps, and the floating list must start
        // from it.
        int reading = activity.myPosition;
        assertTrue(reading > 0);
        activity.findViewById(R.id.xuanfu_reading).performClick();
        idle();
        // Opening the floating window starts the home screen, checked through the HOME category of
        // the started intent.
        assertEquals(Intent.CATEGORY_HOME, shadowOf(activity).getNextStartedActivity().getCategories().iterator().next());

        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        View window = floating(windows);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        int width = ReadingActivity.screenXpix;
        int height = ReadingActivity.screenYpix;
        // The window starts at three quarters of the screen width and one third of its height. For
        // example, 1080 × 1920 gives 1080 / 4 × 3 = 810 by 1920 / 3 = 640.
        assertEquals(width / 4 * 3, params.width);
        assertEquals(height / 3, params.height);
        ListView lines = (ListView) window.findViewById(R.id.linesofcontent_xuanfu);
        assertEquals(203, lines.getAdapter().getCount());
        assertEquals(reading, lines.getFirstVisiblePosition());

        // Dragging from near the top-right corner by 20 across and by 30 + top down must move the
        // window to (20, 30), so the top offset is taken off the vertical position.
        touch(window, MotionEvent.ACTION_DOWN, params.width - 5, 5);
        touch(window, MotionEvent.ACTION_MOVE, params.width + 15, 35 + activity.top);
        assertEquals(20, params.x);
        assertEquals(30, params.y);

        View handle = window.findViewById(R.id.move_xunfu);
        touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
        // Dragging the handle far out must clamp the size to 90% of the screen. Dragging it back
        // to the origin must clamp it to 40% of the width and 30% of the height.
        touch(handle, MotionEvent.ACTION_MOVE, 1000, 1000);
        assertEquals((int) (width * 0.9), params.width);
        assertEquals((int) (height * 0.9), params.height);
        touch(handle, MotionEvent.ACTION_MOVE, 0, 0);
        assertEquals((int) (width * 0.4), params.width);
        assertEquals((int) (height * 0.3), params.height);
        float dp = ReadingActivity.scaleDensity;
        // Within those limits the width follows the handle: with the window's left at x = 20, a
        // touch at 20 + width/2 gives width/2 plus 35 dp. The dp value is rounded with +0.5, so a
        // density of 3 gives 105.5, kept as 105 px.
        touch(handle, MotionEvent.ACTION_MOVE, 20 + width / 2, 30 + activity.top + height / 2);
        assertEquals(width / 2 + (int) (35 * dp + 0.5), params.width);

        // Returning removes the window and restarts the reader in singleTop mode at the saved row.
        // Opening the returned intent loads all 203 rows again.
        window.findViewById(R.id.fanhui_xuanfu).performClick();
        idle();
        assertEquals(null, floating(windows));
        Intent back = shadowOf(activity).getNextStartedActivity();
        ActivityInfo info = activity.getPackageManager().getActivityInfo(back.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        assertEquals(reading, content.getFirstVisiblePosition());
        open(back);
        assertEquals(203, content.getAdapter().getCount());
    }

    @Test
    public void viewIntentOpensAFilePathOrAContentUri() throws Exception {
        File named = write("书 a.txt", "另一本书\n", "UTF-8");
        // The percent-encoding in the file URI must decode to the file name with its space and
        // Chinese characters.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///storage/emulated/0/pgytest/%E4%B9%A6%20a.txt")));
        assertEquals(named.getPath(), statusBar());
        assertEquals("        另一本书", row(0, R.id.content_line_reading));

        // A content URI from the registered provider below resolves to the book's path through its
        // _data column.
        Robolectric.setupContentProvider(DataProvider.class, "pgy.files");
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("content://pgy.files/book/7")));
        assertEquals(book.getPath(), statusBar());
        assertEquals(203, content.getAdapter().getCount());

        // A temp file outside the test folder. It is deleted right after opening, which works
        // because open waits until the lines are loaded.
        File outside = File.createTempFile("pgy", ".txt");
        Files.write(outside.toPath(), "外面的书\n".getBytes("UTF-8"));
        open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(outside)));
        outside.delete();
        assertEquals("        外面的书", row(0, R.id.content_line_reading));
    }

    @Test
    public void failedLoadIsShownAndTheToolsStillWork() throws Exception {
        // linesOfContent is static, so it is cleared to keep lines from an earlier test out of
        // this one.
        ReadingActivity.linesOfContent = null;
        openBook(new File(DIR, "missing.txt"));
        assertEquals("加载失败！", ShadowToast.getTextOfLatestToast());
        // Even after a failed load the floating window opens, and its list is empty.
        activity.findViewById(R.id.xuanfu_reading).performClick();
        View window = floating((WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        assertEquals(0, ((ListView) window.findViewById(R.id.linesofcontent_xuanfu)).getAdapter().getCount());
        window.findViewById(R.id.fanhui_xuanfu).performClick();
        // A share intent without text must still leave a working tool panel.
        open(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        activity.findViewById(R.id.shezhi_reading).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolpanel_in_reading).getVisibility());
    }

    @Test
    public void sharedTextIsSavedAsUtf8AndShown() throws Exception {
        File saved = new File("/storage/emulated/0/xunfuyuedu");
        // The shared text is stored as a numbered .txt file in xunfuyuedu. The emoji is a
        // surrogate pair, written as four bytes in UTF-8.
        open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "分享的中文内容😀ab"));
        File[] files = saved.listFiles();
        try {
            assertEquals(1, files.length);
            assertTrue(files[0].getName().matches("\\d+\\.txt"));
            assertEquals("分享的中文内容😀\n", new String(Files.readAllBytes(files[0].toPath()), Charset.forName("UTF-8")));
            assertEquals("        分享的中文内容😀", row(0, R.id.content_line_reading));
        } finally {
            // Deleted in finally, so a failed assertion does not leave the saved file behind for
            // later tests.
            MainActivityTest.delete(saved);
        }
    }

    /** Stands in for another app's provider: its _data column gives the book's path. */
    public static class DataProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns come from the caller's projection, and the row holds one value, so the
            // projection must name exactly one column or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Every URI gets the same book path.
            cursor.addRow(new Object[]{new File(DIR, "book.txt").getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
