package com.galtenor.kxqp;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.galtenor.staticslio.StatisticsReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SmtServService extends Service {
    private static final String TAG = "SmtServService"; //本类的Tag
    private static Context appContext;    //Service自身的上下文
    private static boolean debug = false; //调试模式开关
    public static int startMode = 2;
    int lastStartId = -1;
    public static int lastState = -1;     //状态标志
    public static long startTime = 0L;
    public static boolean isForeground = false;
    public static boolean enabled = true;
    public static boolean active = true;
    public static boolean paused = false;
    private Timer timer;     //定时器
    private Timer emptyTimer;     //EmptyTask的定时器
    Map<String, Boolean> helperStates = new HashMap<String, Boolean>() ;
    private static ServiceConnection connection = null;
    private boolean stopRequested = false;  //是否停止Service标志
    private static ICntService cntHelper = null; //SmtCntService的远程接口
    private IBinder binder = new ServBinder();    //远程调用对象
    private static int displayStyle = -1;
    private static SharedPreferences srvTimePrefs = null; //保存srv_time的配置
    private static SharedPreferences prefs = null;
    private static String cachedText = null;
    private static boolean initialized = false;
    private static long lastEmptyRun = 0L; //EmptyTask上次执行时间

    public class ServBinder extends IServService.IServServiceStub {

        public ServBinder() {}

        @Override
        public void onCheck() {}
    }

    private final Handler handler = new Handler() {   //处理延时消息
        public void handleMessage(Message msg) {
            if(debug) Log.d(TAG, "handleMessage: msg = " + msg);
            switch(msg.what) {
                case 1:
                    int myPid = Process.myPid();       //获得当前进程ID
                    Process.killProcess(myPid);        //杀掉当前进程
                    break;
                case 4:
                    final SharedPreferences sp = appContext
                            .getSharedPreferences("UPLOADTIME", Context.MODE_PRIVATE);
                    boolean firstSent = sp.getBoolean("FIRST_SENT", false);
                    //首次发送后置为true，以后由{EmptyTask}每隔8个小时发送
                    if(!firstSent) {
                        final StatisticsReporter collect = StatisticsReporter.getInstance(appContext);
                        //首次开启发送数据
                        if(collect != null) {
                            new Thread(new Runnable() {
                                public void run() {
                                    collect.report("105", "200", false, "A", true);
                                }
                            }).start();
                            long currentTime = System.currentTimeMillis();
                            long updateTime = sp.getLong("UPDATA_TIME", currentTime);
                            sp.edit().putLong("UPDATA_TIME", updateTime).commit();
                            sp.edit().putBoolean("FIRST_SENT", true).commit();
                        }
                    }
                    break;
                case 8:
                    bindCntService(); //绑定SmtCntService
            }
        }
    };

    public void onCreate() {
        super.onCreate();     //在每次服务创建的时候调用
        lastState = 0;
        appContext = this;    //拿到Service中的Context
        this.handler.removeMessages(8);
        this.handler.sendEmptyMessageDelayed(8, 3000L);
        if(debug) Log.d(TAG, "onCreate, timer = " + this.timer);
        if(debug) Log.d(TAG, "onCreate, emptyTimer = " + this.emptyTimer);
        if(emptyTimer == null) {
            if(srvTimePrefs == null) {
                srvTimePrefs = this
                        .getSharedPreferences("srvtime", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
            }
            long currentTime = System.currentTimeMillis();
            srvTimePrefs.edit().putLong("srv_time", currentTime).commit();
            try {
                emptyTimer = new Timer();
                emptyTimer.scheduleAtFixedRate(new SmtServService.EmptyTask(), 180000L, 600000L);
            } catch(Throwable ignored) {

            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
        this.stopForeground(true);
        if(this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if(this.emptyTimer != null) {
            this.emptyTimer.cancel();
            this.emptyTimer = null;
        }
        if(!this.stopRequested) {
            Intent intent = new Intent("com.galtenor.kxqp.action.SmtCntService");
            intent.setComponent(new ComponentName(SmtServService.this.getPackageName(),
                    "com.galtenor.kxqp.SmtCntService"));
            SmtServService.this.startService(intent);
        }
        if(debug) Log.d(TAG, "onDestroy, mServSvcHelper = " + this.binder);
    }

    public IBinder onBind(Intent intent) {
        if(debug) Log.d(TAG, "onBind intent = " + intent + ", mServSvcHelper = " + this.binder);
        return this.binder;
    }

    public boolean onUnbind(Intent intent) {
        if(debug) Log.d(TAG, "onUnbind intent = " + intent + ", mServSvcHelper = " + this.binder);
        return super.onUnbind(intent);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        int startMode = 1;
        String action = null;
        if(intent != null) {
            action = intent.getAction();
        }

        if (srvTimePrefs == null) {
            srvTimePrefs = this.getSharedPreferences("srvtime",
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        }

        long storedTime = srvTimePrefs.getLong("srv_time", 0L); //返回保存的srv_time
        long currentTime = System.currentTimeMillis();         //返回当前时间毫秒数
        //保存的时间晚于当前时间时，重新启动EmptyTask定时器
        if(currentTime + 5000L < storedTime && this.emptyTimer != null) {
            this.emptyTimer.cancel();
            this.emptyTimer = null;
            try {
                this.emptyTimer = new Timer();
                this.emptyTimer.scheduleAtFixedRate(new SmtServService.EmptyTask(),
                        3000L, 600000L);
            } catch(Throwable ignored) {

            }
        }
        if(debug) Log.d(TAG, "onStartCommand action = " + action);
        if(intent != null) {
            this.stopRequested = intent.getBooleanExtra("stop", false); //请求停止Service标志
            if (this.stopRequested) {  //如果请求停止Service的标志为true
                unbindCntService();  //解除绑定SmtCntService
                if (debug) Log.d(TAG, "onStartCommand stop startId = " + startId);
                this.stopService(new Intent(this, SmtServService.class));
                startMode = 2;
            } else if (action != null && action.equals("com.galtenor.kxqp.action.srvready")) {
                if (intent.getIntExtra("src", 0) == 1) {
                    try {
                        boolean atLeastN = false;          //SDK Version不小于24为true
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) atLeastN = true;
                        Notification notification = null;     //前台Notification

                        try {
                            notification = (new Notification.Builder(appContext))
                                    .setSmallIcon(appContext
                                            .getResources()
                                            .getIdentifier("icon", "drawable",
                                                    appContext.getPackageName())).build();
                        } catch (NoSuchMethodError e) {
                            Log.d(TAG, "Notification.Builder NoSuchMethodError");
                        } catch (Exception e) {
                            Log.d(TAG, "Notification.Builder Exception");
                        }

                        if (notification == null) {
                            notification = new Notification();
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            notification.priority = Notification.PRIORITY_MIN;
                        }

                        this.startForeground(atLeastN ? 0x10000000 : 20732, notification);
                    } catch (Exception ignored) {

                    }

                    this.stopForeground(true);
                }
            } else if (action == null || !action.equals("com.galtenor.kxqp.action.smtsrv")) {
                if (action != null && action.equals("com.galtenor.kxqp.action.upload")) {
                    String comApkNames = intent
                            .getStringExtra("comApkNames");
                    Message msg = new Message();
                    Log.e(TAG, "firststart" + comApkNames);
                    displayStyle = intent.getIntExtra("defDisplayStyle", -1);
                    msg.what = 4;
                    msg.obj = comApkNames;
                    this.handler.sendMessageDelayed(msg, 30000L);
                } else if (action != null && action.equals("com.galtenor.kxqp.action.init")) {
                    if (displayStyle == -1) {
                        displayStyle = intent.getIntExtra("defDisplayStyle", -1);
                    }
                } else {
                    if(debug) {
                        Log.d(TAG, "onStartCommand startId = " + startId + ",intent = " + intent +
                              ", mServSvcHelper = " + this.binder);
                    }
                    startMode = super.onStartCommand(intent, flags, startId);
                }
            }
        } else {
            this.stopRequested = false;
        }

        return startMode;
    }

    private void bindCntService() {
        if(connection == null) {
            connection = new ServiceConnection() {
                public void onServiceConnected (ComponentName name, IBinder service) {
                    cntHelper = ICntService.ICntServiceStub.asInterface(service);
                    if(debug)
                        Log.d(TAG, "onServiceConnected: mIcsc = " + cntHelper);
                }
                public void onServiceDisconnected(ComponentName name) {
                    if(debug)
                        Log.d(TAG, "onServiceDisconnected: mIcsc = " + cntHelper);
                    cntHelper = null;
                    if(debug)
                        Log.d(TAG, "onServiceDisconnected: bgRunning = true,mIssc = " + cntHelper);
                    Intent intent = new Intent("com.galtenor.kxqp.action.SmtCntService");
                    intent.setComponent(new ComponentName(SmtServService.this.getPackageName(),
                        "com.galtenor.kxqp.SmtCntService"));
                    SmtServService.this.startService(intent);
                }
            };
        }

        try {
            Intent intent = new Intent("com.galtenor.kxqp.action.SmtCntService");
            intent.setComponent(new ComponentName(SmtServService.this.getPackageName(),
                           "com.galtenor.kxqp.SmtCntService"));
            this.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch(Exception ignored) {

        }
    }

    private void unbindCntService() {
        if(connection != null && cntHelper != null) {
            this.getApplicationContext().unbindService(connection);
            connection = null;
            cntHelper = null;
        }
    }

    class EmptyTask extends TimerTask {  //定时器任务：启动SmtCntService，并每隔8小时上报统计数据
        public void run() {
            if(SmtServService.debug) {
                Log.d(TAG, "EmptyTask run...");
            }
            if(SmtServService.this.emptyTimer != null &&
               Math.abs(System.currentTimeMillis() - SmtServService.lastEmptyRun) < 1000L) {
                // 距上次执行不足1秒时重新安排定时器
                SmtServService.lastEmptyRun = 0L;
                SmtServService.this.emptyTimer.cancel();
                SmtServService.this.emptyTimer = null;
                try {
                    SmtServService.this.emptyTimer = new Timer();
                    SmtServService.this.emptyTimer
                            .scheduleAtFixedRate(new SmtServService.EmptyTask(), 180000L, 600000L);
                } catch (Throwable ignored) {

                }
            } else {
                Intent intent = new Intent("com.galtenor.kxqp.action.cntsrv");
                intent.setComponent(new ComponentName(appContext.getPackageName(),
                        "com.galtenor.kxqp.SmtCntService"));

                try {
                    appContext.startService(intent); //启动SmtCntService
                } catch (Exception ignored) {

                }

                long currentTime = System.currentTimeMillis();
                final SharedPreferences sp = appContext
                        .getSharedPreferences("UPLOADTIME", Context.MODE_PRIVATE);
                long lastTime = sp.getLong("UPDATA_TIME", currentTime);
                if (SmtServService.debug) {
                    Log.d(TAG, "time diff: " + (currentTime - lastTime));
                }
                if (Math.abs(currentTime - lastTime) >= 28800000L) {

                    if(SmtServService.debug) {
                        Log.d(TAG, "EmptyTask running.");
                    }

                    if (StatisticsReporter.getInstance(appContext) != null) {
                        StatisticsReporter.getInstance(appContext).report("105", "200", false, "A", false);
                        appContext
                                .getSharedPreferences("UPLOADTIME", Context.MODE_PRIVATE)
                                .edit().putLong("UPDATA_TIME", currentTime).commit();
                    }
                }

                SmtServService.lastEmptyRun = System.currentTimeMillis();
            }
        }
    }
}
