package com.velsalor.otdrassistant;

import static com.velsalor.otdrassistant.DeviceLinkTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudServer;

/** Jobs 12 to 15: the file browser and the cloud. */
@RunWith(RobolectricTestRunner.class)
public class FileActivityTest {
    private File root;
    private CloudServer cloud;
    private FileActivity activity;

    @Before
    public void setUp() throws Exception {
        root = new File(MyApp.sorDirectory);
        FileUtils.cleanDirectory(root);
        new File(root, "20260101").mkdirs();
        Files.write(new File(root, "20260101/first.sor").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(root, "second.sor").toPath(), new byte[]{4});
        File server = Files.createTempDirectory("cloud").toFile();
        Files.write(new File(server, "remote.sor").toPath(), new byte[]{7, 7});
        cloud = new CloudServer(server);
        activity = Robolectric.buildActivity(FileActivity.class, new Intent(Intent.ACTION_GET_CONTENT)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private RecyclerView files() {
        RecyclerView list = activity.findViewById(R.id.file_recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        RecyclerView list = files();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.filename_textView)).getText().toString());
        }
        names.sort(null);
        return names;
    }

    private View row(String name) {
        RecyclerView list = files();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.filename_textView)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Long-presses a row and presses one of the operation buttons. */
    private void operate(String name, int button) {
        row(name).performLongClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the name dialog and presses OK. */
    private Dialog enterName(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        dialog.findViewById(R.id.ok_TextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void browsesTheRecordingsAndReturnsAPickedSor() {
        assertEquals(List.of("20260101", "second.sor"), names());
        row("20260101").performClick();
        assertEquals(List.of("first.sor"), names());
        activity.onBackPressed();
        assertEquals(List.of("20260101", "second.sor"), names());
        row("20260101").performClick();
        RecyclerView path = activity.findViewById(R.id.path_recyclerView);
        path.measure(0, 0);
        path.layout(0, 0, 720, 100);
        assertEquals("20260101/", ((TextView) path.getChildAt(1)).getText().toString());
        path.getChildAt(0).performClick();
        assertEquals(List.of("20260101", "second.sor"), names());

        row("second.sor").performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(new File(root, "second.sor")), shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void newFolderRenameDeleteMoveAndShare() throws Exception {
        // a report keeps its own extension
        Files.write(new File(root, "report.pdf").toPath(), new byte[]{5});
        row("20260101").performClick();
        activity.onBackPressed();
        operate("report.pdf", R.id.rename_button);
        enterName("site report.pdf");
        assertTrue(new File(root, "site report.pdf").exists());

        activity.findViewById(R.id.new_folder_imageButton).performClick();
        Dialog dialog = enterName("");
        assertEquals(activity.getString(R.string.filename_cannot_be_empty), ((EditText) dialog.findViewById(R.id.editText)).getError().toString());
        enterName("20260101");
        assertEquals(activity.getString(R.string.same_filename), ((EditText) dialog.findViewById(R.id.editText)).getError().toString());
        enterName("site");
        assertTrue(new File(root, "site").isDirectory());

        operate("second.sor", R.id.rename_button);
        enterName("renamed");
        assertTrue(new File(root, "renamed.sor").exists());
        assertFalse(new File(root, "second.sor").exists());

        operate("renamed.sor", R.id.move_button);
        row("site").performClick();
        activity.findViewById(R.id.paste_imageButton).performClick();
        assertTrue(new File(root, "site/renamed.sor").exists());
        assertEquals(List.of("renamed.sor"), names());

        operate("renamed.sor", R.id.share_button);
        Intent share = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.velsalor.otdrassistant.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        operate("renamed.sor", R.id.delete_button);
        assertFalse(new File(root, "site/renamed.sor").exists());
        assertEquals(List.of(), names());
    }

    @Test
    public void searchListsTheMatches() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.app_bar_search).getActionView();
        search.setQuery("first", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("first.sor"), names());
    }

    @Test
    public void cloudListsDownloadsAndUploads() throws Exception {
        activity.findViewById(R.id.cloud_toggleButton).performClick();
        RecyclerView remote = activity.findViewById(R.id.listView);
        waitUntil(() -> remote.getAdapter().getItemCount() == 1);
        remote.measure(0, 0);
        remote.layout(0, 0, 720, 400);
        remote.getChildAt(0).performClick();
        File downloaded = new File(FileActivity.Companion.getDownloadDir(), "remote.sor");
        waitUntil(downloaded::exists);
        assertEquals(2, downloaded.length());

        activity.findViewById(R.id.local_toggleButton).performClick();
        operate("second.sor", R.id.upload_button);
        File uploaded = new File(cloud.folder, "second.sor");
        waitUntil(uploaded::exists);
        assertEquals(1, uploaded.length());
    }

    private void showsTheCloudError() throws Exception {
        activity = Robolectric.buildActivity(FileActivity.class).setup().get();
        activity.findViewById(R.id.cloud_toggleButton).performClick();
        TextView offline = activity.findViewById(R.id.offline);
        waitUntil(() -> offline.getVisibility() == View.VISIBLE && offline.getText().length() > 0);
    }

    @Test
    public void anUnreachableOrFailingCloudShowsItsError() throws Exception {
        cloud.stop();
        showsTheCloudError();
        // a server that answers with an error status
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        System.setProperty("cloud.url", "http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            showsTheCloudError();
        } finally {
            failing.stop(0);
        }
    }
}
