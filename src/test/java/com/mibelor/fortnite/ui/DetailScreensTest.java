package com.mibelor.fortnite.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mibelor.fortnite.R;
import com.mibelor.fortnite.Wait;
import com.mibelor.fortnite.presenter.FeedbackPresenter;
import com.mibelor.fortnite.retrofit.ApiService;
import com.mibelor.fortnite.retrofit.ApiService.Json.Result.Resource;
import com.mibelor.fortnite.retrofit.RetrofitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import standin.Servers;
import standin.StandInServer;

/**
 * The screens opened from the lists and the drawer, with items taken from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = Servers.get();
        app = RuntimeEnvironment.getApplication();
    }

    private static Resource item(String type, long id) {
        Map<String, String> query = new HashMap<>();
        query.put("gameId", "1");
        query.put("type", type);
        query.put("page", "0");
        for (Resource r : RetrofitProvider.getInstance().create(ApiService.class)
                .getResourceList(query).blockingFirst().result.resource) {
            if (r.id == id) {
                return r;
            }
        }
        throw new AssertionError("no item " + id);
    }

    private static <T extends Activity> T open(Class<T> type, String key, Resource extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, extra);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String string(int id) {
        return app.getString(id);
    }

    @Test
    public void articleLoadsLinkAndShowsPageWhenFinished() {
        Resource article = item("3", 410);
        ArticleDetailActivity activity = open(ArticleDetailActivity.class, "resource", article);
        WebView webView = activity.findViewById(R.id.webView);
        View loading = activity.findViewById(R.id.loading_view);

        assertEquals(server.url() + "article/410.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, article.linkUrl);

        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void sourceDetailShowsTitleAndNestedItems() {
        SourceDetailActivity activity = open(SourceDetailActivity.class, "resources", item("0", 110));
        RecyclerView grid = activity.findViewById(R.id.recyclerView);

        assertEquals("武器图鉴", text(activity, R.id.tv_top_title));
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("突击步枪", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }

    private WallpaperActivity wallpapers() {
        return open(WallpaperActivity.class, "resources", item("0", 120));
    }

    private void confirmSaveOnPagerImage(WallpaperActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_img).performClick();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        ShadowLooper.idleMainLooper();
        pager.getChildAt(0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.save_pirtures), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void wallpaperListOpensPagerAtTappedItemAndBackReturns() {
        WallpaperActivity activity = wallpapers();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals("高清壁纸", text(activity, R.id.tv_top_title));
        assertEquals(4, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_img).performClick();

        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/4", text(activity, R.id.tv_postion));
        pager.setCurrentItem(3);
        assertEquals("4/4", text(activity, R.id.tv_postion));

        activity.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_postion).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressDownloadsPictureIntoPicturesWhenPermitted() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WallpaperActivity activity = wallpapers();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        confirmSaveOnPagerImage(activity, 0);

        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(saved[0])) {
            assertEquals(4, in.read(head));
        }
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
        // Not checked: the MediaStore insert and the save_success toast. On SDK 35
        // Images.Media.insertImage(cr, path, ...) decodes the file through ImageDecoder, which
        // Robolectric's legacy graphics cannot build from a file (NullPointerException "decoder is
        // null"), so here the chain ends in save_failure.
    }

    @Test
    public void longPressWithoutPermissionRequestsItAndSavesTheCurrentPageOnceGranted() throws Exception {
        WallpaperActivity activity = wallpapers();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        confirmSaveOnPagerImage(activity, 2);

        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;

        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        String denied = string(R.string.write_external_storage_denied);
        assertEquals(denied, ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertTrue(dir.listFiles() == null || dir.listFiles().length == 0);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});

        Wait.until(() -> !denied.equals(ShadowToast.getTextOfLatestToast()));
        // save_failure here, past the written file: see the test above
        assertTrue(Arrays.asList(string(R.string.save_success), string(R.string.save_failure))
                .contains(ShadowToast.getTextOfLatestToast()));
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        try (InputStream in = new URL(server.url() + "img/wall3.png").openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved[0].toPath()));
        }
    }

    @Test
    public void feedbackIsCheckedInOrderThenPostedAndCleared() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText msg = activity.findViewById(R.id.et_feedback_msg);
        EditText phone = activity.findViewById(R.id.et_phone_number);
        View submit = activity.findViewById(R.id.btn_submit);
        int kept = server.feedbacks().size();

        msg.setText("  ");
        submit.performClick();
        assertEquals(string(R.string.feedback_msg_hint), ShadowToast.getTextOfLatestToast());
        msg.setText("卡顿");
        submit.performClick();
        assertEquals(string(R.string.phone_hint), ShadowToast.getTextOfLatestToast());
        phone.setText("12345678901");
        submit.performClick();
        assertEquals(string(R.string.enter_correct_phone_number), ShadowToast.getTextOfLatestToast());
        phone.setText("13800138000");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        submit.performClick();
        assertEquals(string(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);

        submit.performClick();

        Wait.until(() -> string(R.string.feedback_suc).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(kept + 1, server.feedbacks().size());
        Map<String, String> sent = server.feedbacks().get(kept);
        assertEquals("卡顿", sent.get("content"));
        assertEquals("13800138000", sent.get("phoneNumber"));
        assertEquals("", msg.getText().toString());
        assertEquals("", phone.getText().toString());
    }

    @Test
    public void feedbackRefusedByServerShowsItsMessage() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        FeedbackPresenter presenter = new FeedbackPresenter();
        presenter.attachView(activity);

        // The stand-in refuses an empty content, which the screen's own checks never let through.
        presenter.submitFeedback("", "13800138000");

        Wait.until(() -> "缺少 content".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aboutShowsNameWithVersionAndBackFinishes() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals(string(R.string.about_us), text(activity, R.id.tv_top_title));
        assertEquals(string(R.string.app_name) + "1.0", text(activity, R.id.tv_appname));
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disclaimerShowsTitleAndBackFinishes() {
        DisclaimerActivity activity = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();

        assertEquals(string(R.string.disclaimer), text(activity, R.id.tv_top_title));
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
