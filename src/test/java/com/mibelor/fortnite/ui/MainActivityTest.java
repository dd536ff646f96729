package com.mibelor.fortnite.ui;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVideoPlayerStandard;

import com.galtenor.kxqp.IServService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mibelor.fortnite.R;
import com.mibelor.fortnite.Wait;
import com.mibelor.fortnite.adapter.ResourceAdapter;
import com.mibelor.fortnite.adapter.ViewHolder;
import com.mibelor.fortnite.adapter.LayoutTypeSupport;
import com.mibelor.fortnite.retrofit.ApiService;
import com.mibelor.fortnite.retrofit.HttpManager;
import com.mibelor.fortnite.retrofit.RetrofitProvider;
import com.mibelor.fortnite.util.CacheUtil;
import com.mibelor.fortnite.widget.ViewPagerIndicator;
import com.mibelor.fortnite.widget.ViewPagerLoop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import standin.Servers;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen against the stand-in server: tabs and their lists, load more, load errors,
 * opening items, the drawer, the operation bar with download and subscribe, the service binding.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String[] PROXY = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    @Before
    public void setUp() {
        server = Servers.get();
    }

    @After
    public void tearDown() {
        for (String property : PROXY) {
            System.clearProperty(property);
        }
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return a = controller.get();
    }

    private Fragment tab(int position) {
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    private View tabView(int position, int id) throws Exception {
        Wait.until(() -> tab(position) != null && tab(position).getView() != null);
        return tab(position).getView().findViewById(id);
    }

    /** The tab's list once its adapter is there. */
    private RecyclerView list(int position) throws Exception {
        RecyclerView list = (RecyclerView) tabView(position, R.id.recyclerView);
        Wait.until(() -> list.getAdapter() != null);
        return list;
    }

    private static void frames(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The row at position, scrolled into view and laid out. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        frames(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String str(int id) {
        return app.getString(id);
    }

    private void assertToast(int id) {
        assertEquals(str(id), ShadowToast.getTextOfLatestToast());
    }

    private void assertOpened(Class<?> screen, String extra, long id) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(id, ((ApiService.Json.Result.Resource) intent.getSerializableExtra(extra)).id);
    }

    private View bar() throws Exception {
        Wait.until(() -> a.findViewById(R.id.ll_download).getVisibility() == View.VISIBLE);
        return a.findViewById(R.id.ll_download);
    }

    /**
     * Offline as the app sees it, and the server unreachable: requests go through a proxy on a
     * closed port (kept-alive connections dropped first).
     */
    private void networkDown() throws Exception {
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        System.setProperty("http.nonProxyHosts", "");
        ((OkHttpClient) RetrofitProvider.getInstance().callFactory()).connectionPool().evictAll();
    }

    @Test
    public void tabsFollowThePagerAndListTheirTypeInTwoColumns() throws Exception {
        start();
        ViewPagerIndicator indicator = a.findViewById(R.id.imagePagerIndicator);
        ViewPager pager = a.findViewById(R.id.viewPager);
        String[] titles = a.getResources().getStringArray(R.array.tab_titles);
        assertEquals(titles.length, indicator.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) ((ViewGroup) indicator.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        indicator.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertSelectedTab(indicator, 2);
        pager.setCurrentItem(1); // where a swipe back one page ends
        assertSelectedTab(indicator, 1);

        // Type = tab position, page 0; the footer follows the page's items.
        int[] sizes = {8, 4, 4, 4};
        String[] second = {"武器图鉴", "道具说明", "双排配合", "上分心得"};
        for (int i = 0; i < 4; i++) {
            RecyclerView list = list(i);
            assertEquals(sizes[i] + 1, list.getAdapter().getItemCount());
            assertEquals(LayoutTypeSupport.TYPE_FOOTER, list.getAdapter().getItemViewType(sizes[i]));
            assertEquals(second[i], text(row(list, 1), R.id.tv_title));
        }
        GridLayoutManager grid = (GridLayoutManager) list(0).getLayoutManager();
        assertEquals(2, grid.getSpanCount());
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(0)); // type 11
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1)); // type 10
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(8)); // footer
    }

    private void assertSelectedTab(ViewPagerIndicator indicator, int selected) {
        int color = a.getResources().getColor(R.color.tab_selected_color);
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) indicator.getChildAt(i);
            assertEquals(i == selected, ((TextView) tab.getChildAt(0)).getCurrentTextColor() == color);
            assertEquals(i == selected ? View.VISIBLE : View.INVISIBLE, tab.getChildAt(1).getVisibility());
        }
    }

    @Test
    public void loadMoreInsertsTheNextPageBeforeTheFooterUntilEmpty() throws Exception {
        start();
        RecyclerView list = list(1);
        row(list, 4).findViewById(R.id.btn_loadmore).performClick();
        Wait.until(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("宝箱位置", text(row(list, 4), R.id.tv_title));
        assertEquals("补给空投", text(row(list, 5), R.id.tv_title));
        assertEquals(LayoutTypeSupport.TYPE_FOOTER, list.getAdapter().getItemViewType(6));

        row(list, 6).findViewById(R.id.btn_loadmore).performClick();
        Wait.until(() -> str(R.string.no_more).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, list.getAdapter().getItemCount());
    }

    @Test
    public void offlineShowsTheErrorViewAndRetryShowsTheList() throws Exception {
        // A new HttpManager has an empty response cache, so every first load goes to the network.
        Field instance = HttpManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        networkDown();
        start();
        View error = tabView(0, R.id.layout_error);
        Wait.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(str(R.string.please_check_network), text(error, R.id.btn_error));
        // The operation config failed as well: no bar, the same hint as a toast.
        Wait.until(() -> str(R.string.please_check_network).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.ll_download).getVisibility());

        tearDown(); // proxy gone
        shadowOf(connectivity).setActiveNetworkInfo(network);
        error.findViewById(R.id.btn_error).performClick();
        assertEquals(9, list(0).getAdapter().getItemCount());
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, tabView(0, R.id.swipe_refresh_layout).getVisibility());
    }

    @Test
    public void listItemsOpenTheirScreens() throws Exception {
        start();
        RecyclerView list = list(0);
        row(list, 1).performClick();
        assertOpened(SourceDetailActivity.class, "resources", 110); // hasDetail 1
        row(list, 2).performClick();
        assertOpened(WallpaperActivity.class, "resources", 120); // hasDetail 0
        row(list, 3).performClick();
        assertOpened(ArticleDetailActivity.class, "resource", 130); // a source with a link only
        row(list, 6).performClick();
        assertOpened(ArticleDetailActivity.class, "resource", 150); // an article
    }

    @Test
    public void bannerScrollsByItselfAndOpensItsItem() throws Exception {
        start();
        ViewPager pager = (ViewPager) ((ViewGroup) row(list(0), 0).findViewById(R.id.viewPagerLoop)).getChildAt(0);
        int first = pager.getCurrentItem();
        assertEquals(0, first % 3);
        bannerImage(pager, "新赛季皮肤合集").performClick();
        assertOpened(SourceDetailActivity.class, "resources", 101);

        frames(3000);
        assertEquals(first + 1, pager.getCurrentItem());
        bannerImage(pager, "新手入门指南").performClick();
        assertOpened(ArticleDetailActivity.class, "resource", 104);
    }

    private static View bannerImage(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.tv_title) != null && title.equals(text(page, R.id.tv_title))) {
                return page.findViewById(R.id.iv_img);
            }
        }
        throw new AssertionError("no page " + title);
    }

    @Test
    public void rowsBoundAgainShowTheirNewItemsResources() throws Exception {
        start();
        ResourceAdapter adapter = new ResourceAdapter(a, Arrays.asList(nested(11, 2), nested(11, 3),
                nested(21, 2), nested(21, 3)), new LayoutTypeSupport());
        ViewHolder banner = adapter.onCreateViewHolder(list(0), 11);
        adapter.onBindViewHolder(banner, 0);
        adapter.onBindViewHolder(banner, 1);
        ViewPagerLoop loop = banner.findView(R.id.viewPagerLoop);
        assertEquals(3, loop.getAdapter().getRealCount());
        assertEquals(2, loop.getChildCount()); // the pager and one row of bars
        assertEquals(3, ((ViewGroup) loop.getChildAt(1)).getChildCount());

        ViewHolder videos = adapter.onCreateViewHolder(list(0), 21);
        adapter.onBindViewHolder(videos, 2);
        adapter.onBindViewHolder(videos, 3);
        assertEquals(3, ((RecyclerView) videos.findView(R.id.recyclerView)).getAdapter().getItemCount());
    }

    private static ApiService.Json.Result.Resource nested(int type, int count) {
        ApiService.Json.Result.Resource item = new ApiService.Json.Result.Resource();
        item.resType = type;
        item.resource = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ApiService.Json.Result.Resource sub = new ApiService.Json.Result.Resource();
            sub.resType = 3;
            item.resource.add(sub);
        }
        return item;
    }

    @Test
    public void switchingTabsReleasesThePlayingVideo() throws Exception {
        // On wifi the player starts without asking first.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        start();
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(2);
        JZVideoPlayerStandard player = row(list(2), 0).findViewById(R.id.videoplayer);
        player.startButton.performClick();
        assertSame(player, JZVideoPlayerManager.getCurrentJzvd());

        ((ViewGroup) a.findViewById(R.id.imagePagerIndicator)).getChildAt(0).performClick();
        assertNull(JZVideoPlayerManager.getCurrentJzvd());
        assertEquals(JZVideoPlayer.CURRENT_STATE_NORMAL, player.currentState);
    }

    /** Robolectric draws nothing, so the drawer's slide is stepped as drawn frames would step it. */
    private static void slide(DrawerLayout drawer) {
        for (int i = 0; i < 60; i++) {
            frames(16);
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerOpensClosesAndItsItemsAct() throws Exception {
        Files.write(new File(app.getCacheDir(), "junk.bin").toPath(), new byte[5200937]);
        start();
        DrawerLayout drawer = a.findViewById(R.id.drawerLayout);
        View navigation = a.findViewById(R.id.navigationView);
        a.findViewById(R.id.iv_navigation).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(navigation));
        a.findViewById(R.id.iv_navigation).performClick();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(navigation));

        for (int id : new int[]{R.id.tv_community, R.id.tv_share, R.id.ll_update}) {
            int toasts = ShadowToast.shownToastCount();
            a.findViewById(id).performClick();
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertToast(R.string.not_open);
        }
        int[] items = {R.id.tv_disclaimer, R.id.tv_feedback, R.id.tv_about_us};
        Class<?>[] screens = {DisclaimerActivity.class, FeedbackActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            a.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }

        assertEquals("v1.0", text(navigation, R.id.tv_verstion));
        // 4.96 MB, so the few KB that loading may add meanwhile keep the text at "5.0MB".
        Wait.until(() -> "5.0MB".equals(text(navigation, R.id.tv_cache_size)));
        assertEquals("5.0MB", CacheUtil.getCacheSize(a));
    }

    @Test
    public void clearCacheEmptiesTheCacheAndShowsZero() throws Exception {
        File junk = new File(app.getCacheDir(), "junk.bin");
        Files.write(junk.toPath(), new byte[4096]);
        start();
        TextView size = a.findViewById(R.id.tv_cache_size);
        Wait.until(() -> size.getText().length() > 0 && !"0B".contentEquals(size.getText()));

        a.findViewById(R.id.ll_clear_cache).performClick();
        Wait.until(() -> str(R.string.clear_complete).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0B", size.getText().toString());
        assertFalse(junk.exists());
        assertTrue(ShadowToast.showedToast(str(R.string.clear_success)));
    }

    @Test
    public void configShowsTheDownloadBarWhichFollowsScrolling() throws Exception {
        int configs = server.hits("/ppConfig.php");
        start();
        View bar = bar();
        assertEquals(configs + 1, server.hits("/ppConfig.php"));
        assertEquals(str(R.string.download_immediately), text(bar, R.id.btn_download));
        frames(3500); // slides in after 1 s, over 2 s
        float shown = bar.getY();
        assertEquals(bar.getTop(), shown, 0.5);
        float hidden = shown + bar.getHeight() + ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).bottomMargin;

        RecyclerView list = list(0);
        list.scrollBy(0, 20);
        assertEquals(shown + 20, bar.getY(), 0.5);
        list.scrollBy(0, 1000);
        assertEquals(hidden, bar.getY(), 0.5);
        list.scrollBy(0, -2000);
        assertEquals(shown, bar.getY(), 0.5);
        // When scrolling stops the bar snaps to the nearer end, hidden from half its height on.
        int half = bar.getHeight() / 2;
        list.scrollBy(0, 300);
        list.smoothScrollBy(0, -(int) (hidden - shown - half + 1));
        frames(1500);
        assertEquals(shown, bar.getY(), 0.5);
        list.smoothScrollBy(0, half);
        frames(1500);
        assertEquals(hidden, bar.getY(), 0.5);

        ApiService.OperationInfo off = new ApiService.OperationInfo();
        off.controls = "01";
        a.onOperationInfoLoaded(off);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void downloadCopiesIconWritesAssistantJsonAndEnqueuesGspace() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        bar().findViewById(R.id.btn_download).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.download_tips), text(dialog.getWindow().getDecorView(), android.R.id.message));

        File assistant = new File(Environment.getExternalStorageDirectory(), ".assistant");
        File icon = new File(assistant, "icon/com.epicgames.fortnite_Fortnite 堡垒之夜.png");
        assertTrue(icon.length() > 0);
        JsonObject entry = new JsonParser().parse(new String(Files.readAllBytes(new File(assistant, ".assistant.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Fortnite: 堡垒之夜", entry.get("name").getAsString());
        assertEquals(icon.getAbsolutePath(), entry.get("image").getAsString());
        assertEquals("com.epicgames.fortnite", entry.get("pkg").getAsString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(0);
        assertToast(R.string.start_download);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals(server.url() + "gspace.apk", shadowOf(downloads.getRequest(0)).getUri().toString());
    }

    @Test
    public void downloadWithoutPermissionAsksForItAndDenialToasts() throws Exception {
        start();
        bar().findViewById(R.id.btn_download).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        a.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertToast(R.string.write_external_storage_denied);
    }

    @Test
    public void subscribeRefusesBadInputThenPostsTheNumber() throws Exception {
        start();
        bar();
        a.onResourceLoaded(new ApiService.Json()); // no gameUrl
        TextView button = a.findViewById(R.id.btn_download);
        assertEquals(str(R.string.subscribe_immediately), button.getText().toString());
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText phone = dialog.findViewById(R.id.et_phone_number);
        View submit = dialog.findViewById(R.id.btn_subscribe);
        submit.performClick();
        assertToast(R.string.enter_phone_number);
        phone.setText("1380013800");
        submit.performClick();
        assertToast(R.string.enter_correct_phone_number);
        phone.setText("13800138000");
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submit.performClick();
        assertToast(R.string.no_internet);
        assertTrue(dialog.isShowing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        submit.performClick();
        Wait.until(() -> !dialog.isShowing());
        assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> kept = server.subscriptions();
        assertEquals("13800138000", kept.get(kept.size() - 1).get("phoneNumber"));
    }

    @Test
    public void bindsServServiceAndUnbindsOnDestroy() throws Exception {
        ComponentName service = new ComponentName(app.getPackageName(), "com.galtenor.kxqp.SmtServService");
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IServService.IServServiceStub() {
            @Override
            public void onCheck() {
            }
        });
        start();
        assertEquals(service, shadowOf(app).getNextStartedService().getComponent());
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        // Work still under way when the screen goes would reach a detached presenter view.
        for (int i = 0; i < 4; i++) {
            list(i);
        }
        bar();
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
    }
}
