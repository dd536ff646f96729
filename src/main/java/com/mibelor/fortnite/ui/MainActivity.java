package com.mibelor.fortnite.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.mibelor.fortnite.R;
import com.mibelor.fortnite.adapter.TabPageAdapter;
import com.mibelor.fortnite.adapter.FragmentPageFactory;
import com.mibelor.fortnite.base.BaseActivity;
import com.mibelor.fortnite.base.Presenter;
import com.mibelor.fortnite.contract.AppInfoView;
import com.mibelor.fortnite.interfaces.OnRecyclerScrollListener;
import com.mibelor.fortnite.presenter.MainPresenter;
import com.mibelor.fortnite.retrofit.ApiService;
import com.mibelor.fortnite.util.AppUtils;
import com.mibelor.fortnite.util.DensityUtils;
import com.mibelor.fortnite.util.Logger;
import com.mibelor.fortnite.util.NetworkUtils;
import com.mibelor.fortnite.util.PhoneUtils;
import com.mibelor.fortnite.widget.ViewPagerIndicator;
import com.galtenor.kxqp.IServService;

/**
 * Home screen with a tabbed pager, a side drawer of settings links, and a download/subscribe bar
 * that slides with list scrolling.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, AppInfoView, OnRecyclerScrollListener {


    private DrawerLayout drawerLayout;
    private ImageView navigationIcon;
    private ViewPager viewPager;

    private View downloadLayout;
    private Button downloadButton;


    private int downloadLayoutHeight = 0;
    private float downloadLayoutMaxY;
    private float downloadLayoutMinY = 0;

    private ApiService.Json gameInfo;
    private AlertDialog subscribeDialog;
    private View navigationView;
    private TextView versionText;
    private TextView cacheSizeText;

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindDownloadService();
    }

    /**
     * The MainPresenter return type keeps the (MainPresenter) casts on presenter valid for any
     * override.
     */
    protected MainPresenter newPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationIcon = findViewById(R.id.iv_navigation);

        downloadLayout = findViewById(R.id.ll_download);
        // The bar is measured once. A height of 0 means "not yet measured", so later layout passes
        // skip this block, and a pass that reports height 0 just tries again on the next one. The
        // measured Y becomes the shown position (downloadLayoutMinY). The hidden position sits
        // below it by height plus bottom margin: Y 1600, height 120 and margin 24 give 1744. The
        // bar starts at that hidden Y.
        downloadLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (downloadLayoutHeight == 0 && downloadLayout.getHeight() != 0) {
                    downloadLayoutHeight = downloadLayout.getHeight();
                    downloadLayoutMinY = downloadLayout.getY();
                    int bottomMargin = ((ViewGroup.MarginLayoutParams) downloadLayout.getLayoutParams()).bottomMargin;
                    downloadLayoutMaxY = bottomMargin + downloadLayoutHeight + downloadLayoutMinY;
                    downloadLayout.setY(downloadLayoutMaxY);
                }
            }
        });

        downloadButton = findViewById(R.id.btn_download);

        navigationView = findViewById(R.id.navigationView);
        ViewPagerIndicator indicator = findViewById(R.id.imagePagerIndicator);

        indicator.setTabItemTitles(getResources().getStringArray(R.array.tab_titles));
        viewPager = findViewById(R.id.viewPager);


        navigationIcon.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        // Keeps up to four pages on each side of the current one alive instead of recreating them
        // on every swipe.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new TabPageAdapter(getSupportFragmentManager(), getResources().getStringArray(R.array.tab_titles), new FragmentPageFactory()));
        indicator.bindViewPager(viewPager, 0);
        viewPager.addOnPageChangeListener(this);

        findViewById(R.id.tv_community).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        findViewById(R.id.ll_clear_cache).setOnClickListener(this);
        findViewById(R.id.ll_update).setOnClickListener(this);
        findViewById(R.id.tv_disclaimer).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        findViewById(R.id.tv_about_us).setOnClickListener(this);
        cacheSizeText = findViewById(R.id.tv_cache_size);
        versionText = findViewById(R.id.tv_verstion);

    }

    @Override
    protected void onViewsReady() {
        versionText.setText("v" + AppUtils.getVersionName(this));
        ((MainPresenter) presenter).loadCacheSize();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar, menu);
        return true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_community:
                showToast(getResources().getString(R.string.not_open));
                break;
            case R.id.tv_share:
                showToast(getResources().getString(R.string.not_open));
                break;

            case R.id.ll_clear_cache:
                drawerLayout.closeDrawer(navigationView, false);
                ((MainPresenter) presenter).clearCache();
                break;
            case R.id.ll_update:
                showToast(getResources().getString(R.string.not_open));
                break;
            case R.id.tv_disclaimer:
                drawerLayout.closeDrawer(navigationView, false);
                startActivity(new Intent(this, DisclaimerActivity.class));
                break;
            case R.id.tv_feedback:
                drawerLayout.closeDrawer(navigationView, false);
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.tv_about_us:
                drawerLayout.closeDrawer(navigationView, false);
                startActivity(new Intent(this, AboutActivity.class));
                break;


            case R.id.btn_download:
                // A non-empty gameUrl means the game can be downloaded, which first needs storage
                // permission. Otherwise the user can only subscribe by phone number.
                if (!TextUtils.isEmpty(gameInfo.gameUrl)) {
                    checkStoragePermission();
                } else {
                    showSubscribeDialog();
                }
                break;
            case R.id.iv_navigation:
                if (drawerLayout.isDrawerOpen(navigationView)) {
                    drawerLayout.closeDrawer(navigationView);
                } else {
                    drawerLayout.openDrawer(navigationView);
                }
                break;
            default:
                throw new RuntimeException("error opertional");

        }
    }

    /**
     * Request code 1 must match the case handled in onRequestPermissionsResult. When the
     * permission is already held, processGameInfo runs at once.
     */
    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog appears only after an earlier denial, and its confirm button
            // repeats the same request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog();
            } else {
                // 直接请求権限
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

            }
        } else {
            ((MainPresenter) presenter).processGameInfo(gameInfo);
        }
    }

    private void showPermissionDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getResources().getString(R.string.request_permission));
        builder.setMessage(R.string.request_permission_message);
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        });
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // grantResults can be empty when the request is interrupted, hence the length
                // check before reading index 0.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((MainPresenter) presenter).processGameInfo(gameInfo);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.write_external_storage_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void showSubscribeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_subscribe, null);
        final EditText phoneInput = view.findViewById(R.id.et_phone_number);
        builder.setView(view);

        subscribeDialog = builder.create();
        subscribeDialog.show();

        //设置宽高
        WindowManager.LayoutParams params = subscribeDialog.getWindow().getAttributes();
        params.width = DensityUtils.dpToPx(this, 289.5f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        subscribeDialog.getWindow().setAttributes(params);


        // Checks run in order: empty input, phone format, then network. Only input that passes all
        // three is submitted, and the dialog stays open until showInfo or showSubscribeError dismisses
        // it.
        view.findViewById(R.id.btn_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0); //强制隐藏键盘
                final String phone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Animation shakeAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.shake);
                    phoneInput.startAnimation(shakeAnimation);
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.enter_phone_number), Toast.LENGTH_SHORT).show();
                } else if (!PhoneUtils.isValidPhoneNumber(phone)) {
                    Animation shakeAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.shake);
                    phoneInput.startAnimation(shakeAnimation);
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.enter_correct_phone_number), Toast.LENGTH_SHORT).show();
                } else if (!NetworkUtils.isNetworkAvailable(MainActivity.this)) {
                    showToast(getResources().getString(R.string.no_internet));
                } else {
                    ((MainPresenter) presenter).submitPhoneNumber(phone);
                }

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }


    @Override
    public void onResourceLoaded(ApiService.Json data) {
        if (data == null) {
            downloadLayout.setVisibility(View.GONE);
        } else {
            // gameInfo must be set before the bar becomes visible, because the download button's
            // click reads it.
            gameInfo = data;
            Logger.log("onResume", "data" + data.icon);
            downloadLayout.setVisibility(View.VISIBLE);

            // The label follows the same rule as the click handler: an empty gameUrl means
            // subscribe, otherwise download.
            downloadButton.setText(TextUtils.isEmpty(data.gameUrl) ? getResources().getString(R.string.subscribe_immediately) : getResources().getString(R.string.download_immediately));

            // Waits 1000 ms, then slides the bar up to its shown Y over 2000 ms. Every non-null
            // result schedules its own slide-in, even if the bar is already shown.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Logger.log("MainActivity", "显示");
                    //显示订阅视图
                    ObjectAnimator animator = ObjectAnimator.ofFloat(downloadLayout, "y", downloadLayoutMinY);
                    animator.setDuration(2000);
                    animator.start();
                }
            }.sendEmptyMessageDelayed(0, 1000);
        }

    }

    @Override
    public void showInfo(String message) {
        // An empty message falls back to the subscribe-success text. This method and showSubscribeError
        // both dismiss subscribeDialog, so they must only run after showSubscribeDialog has
        // created it.
        showToast(TextUtils.isEmpty(message) ? getResources().getString(R.string.subscribe_success) : message);
        subscribeDialog.dismiss();
    }

    @Override
    public void showSubscribeError(String message) {
        showToast(message);
        subscribeDialog.dismiss();
    }

    @Override
    public void showCacheSize(String cache) {
        cacheSizeText.setText(cache);
    }


    @Override
    public void onOperationInfoLoaded(ApiService.OperationInfo data) {
        // A null result hides the bar and skips loading the home resources.
        if (data == null) {
            downloadLayout.setVisibility(View.GONE);
        } else {
            Logger.log("MainActivity", "setOperationInfo:" + data.controls);
            // Only the first character of controls is checked. "1" loads the home resources and
            // any other digit hides the bar. A non-digit first character makes parseInt throw
            // NumberFormatException, and an empty string makes charAt throw.
            if (1 == Integer.parseInt(String.valueOf(data.controls.charAt(0)))) {
                ((MainPresenter) presenter).loadHomeResources();
            } else {
                Logger.log("MainActivity", "隐藏");
                downloadLayout.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log("MainActivity", "onNewIntent()");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindDownloadService();
        Logger.log("MainActivity", "onDestroy()");
    }

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dismissLoading();
                    uiHandler.removeMessages(1);
                    break;
            }
        }
    };
    private ProgressDialog progressDialog = null;

    @Override
    public void showWarning(String message) {
        // One ProgressDialog is reused. Each call queues a message 1 that hides it after 6000 ms,
        // and the first message to fire also removes the rest. So a second call made 3 s after the
        // first is hidden only 3 s later.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
        uiHandler.sendEmptyMessageDelayed(1, 6000);
    }

    @Override
    public void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("onResume", "onResume()");
        ((MainPresenter) presenter).loadOperationInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Logger.log("MainActivity", "onKeyDown");

        boolean result = false;
        // Back is always consumed here. When JZVideoPlayer.backPress() is false, the task goes to the
        // background instead of this activity finishing. moveTaskToBack(isTaskRoot()) only acts
        // when this activity is the task root; otherwise back does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!JZVideoPlayer.backPress()) {
                moveTaskToBack(isTaskRoot());
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        // Moves the bar by the scroll delta, clamped to the range from downloadLayoutMinY to
        // downloadLayoutMaxY. A positive dy pushes it toward hidden and a negative dy pulls it
        // back. With min 1600 and max 1744, Y 1700 plus dy 80 stops at 1744. Skipped while the bar
        // is GONE.
        if (dy != 0 && downloadLayout.getVisibility() != View.GONE) {
            float moveY = downloadLayout.getY() + dy;
            if (moveY < downloadLayoutMinY) {
                moveY = downloadLayoutMinY;
            }
            if (moveY > downloadLayoutMaxY) {
                moveY = downloadLayoutMaxY;
            }
            downloadLayout.setY(moveY);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:

                if (downloadLayout.getVisibility() == View.VISIBLE) {
                    // When scrolling stops, the bar snaps to whichever end is nearer the halfway
                    // mark, over 500 ms. downloadLayoutHeight / 2 is integer division, so height
                    // 121 gives 60. With min 1600, a Y of 1660 or more slides to hidden and
                    // anything less slides back to shown.
                    if (downloadLayout.getY() >= downloadLayoutMinY + downloadLayoutHeight / 2) {
                        ObjectAnimator.ofFloat(downloadLayout, "y", downloadLayoutMaxY)
                                .setDuration(500)
                                .start();
                    } else if (downloadLayout.getY() < downloadLayoutMinY + downloadLayoutHeight / 2) {
                        ObjectAnimator.ofFloat(downloadLayout, "y", downloadLayoutMinY)
                                .setDuration(500)
                                .start();
                    }


                }


                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Same call as in onPause, made whenever another tab is selected.
        JZVideoPlayer.releaseAllVideos();

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private ServiceConnection serviceConnection = null;
    private IServService smtService = null;

    /**
     * "bg_running" defaults to true and is read with MODE_MULTI_PROCESS, so a value written by
     * another process is picked up. The connection object is created once and reused. If
     * bindService throws, the service is started without binding, and a failure there is ignored.
     */
    private void bindDownloadService() {
        final String DEF_SMT_CONF = "gameCenter_setting";
        //判断是否后台运行
        SharedPreferences spPreferences = getSharedPreferences(DEF_SMT_CONF, Context.MODE_MULTI_PROCESS);

        if (spPreferences.getBoolean("bg_running", true)) {
            if (serviceConnection == null) {
                serviceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        smtService = IServService.IServServiceStub.asInterface(service);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        smtService = null;
                    }
                };
            }
            try {
                Intent intent = new Intent("com.galtenor.kxqp.action.SmtServService");
                intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtServService"));
                // Binds through the application context, so unbindDownloadService must unbind
                // through that same context.
                getApplicationContext().bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            } catch (Exception e) {
                try {
                    Intent intent = new Intent("com.galtenor.kxqp.action.SmtServService");
                    intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtServService"));
                    startService(intent);
                } catch (Exception e1) {
                }
            }
        }
    }

    private void unbindDownloadService() {
        // Unbinds only once onServiceConnected has set smtService. Both fields are then cleared,
        // so the next bind creates a new connection.
        if (serviceConnection != null && smtService != null) {
            getApplicationContext().unbindService(serviceConnection);
            serviceConnection = null;
            smtService = null;
        }
    }


}
