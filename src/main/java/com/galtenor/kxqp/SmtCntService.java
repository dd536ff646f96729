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

import java.util.Timer;

public class SmtCntService extends Service {
    private static final String TAG = "SmtCntService";
    private static Context appContext;    //Service自身的上下文
    static {
        try {
            System.loadLibrary("apmeplt");
        } catch (Throwable e) {

        }
    }
    private Timer timer;     //定时器
    private static boolean debug = false; //调试模式开关
    private static long lastCntTime = 0;
    private final Handler handler = new Handler() {   //处理延时停止Service与结束进程的消息
        public void handleMessage(Message msg) {
            if (debug) Log.d(TAG, "handleMessage: msg = " + msg.what);
            switch(msg.what) {
                case 1:
                    int myPid = Process.myPid();       //获得当前进程ID
                    Process.killProcess(myPid);        //杀掉当前进程
                    break;
                case 2:
                    SmtCntService.this.stopSelf(); //停止当前Service
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 2000L);//2秒后结束当前进程
            }
        }
    };

    private boolean stopRequested = false;  //是否停止Service标志
    private IBinder binder = new CntBinder();    //远程调用对象

    public class CntBinder extends ICntService.ICntServiceStub {  //继承自AIDL的ICntService.ICntServiceStub
        public CntBinder() {}

        @Override
        public void onCheck() {}
    }

    public void onCreate() {
        super.onCreate();
        SmtCntService.appContext = this;  //保存上下文

        bindServService();                //绑定SmtServService
        initPltSafe("0", SmtCntService.this.getPackageName() +
                "/" + "com.galtenor.kxqp.SmtServService", 3690);

        try {
            boolean atLeastN = false;            //SDK Version不小于24为true
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) atLeastN = true;
            Notification notification = null;       //前台Notification
            try{
                notification = (new Notification.Builder(appContext))
                        .setSmallIcon(appContext.getResources()
                                        .getIdentifier("icon", "drawable", appContext.getPackageName()))
                        .build();
            } catch(NoSuchMethodError e) {
                Log.d(TAG, "Notification.Builder NoSuchMethodError");
            } catch(Exception e) {
                Log.d(TAG, "Notification.Builder Exception");
            }

            if(notification == null) notification = new Notification();   //创建失败时使用空的Notification
                                                      //ID为20732
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) notification.priority = Notification.PRIORITY_MIN;
            if(!atLeastN) this.startForeground(20732, notification);        //变成前台Service

            Intent intent = new Intent("com.galtenor.kxqp.action.srvready");//action
            intent.setComponent(new ComponentName(appContext.getPackageName(),
                                "com.galtenor.kxqp.SmtServService"));       //设置目标intent
            intent.putExtra("src", 1);               //设置intent携带数据
            appContext.startService(intent);         //启动SmtServService
        } catch (Exception ignored) {

        }
        handler.removeMessages(2);   //半分钟后停止Service
        if(!"Lenovo".equals(Build.BRAND) || Build.PRODUCT == null
        || !Build.PRODUCT.contains("A3860")) {
            handler.sendEmptyMessageDelayed(2, 30000L);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if(this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if(!this.stopRequested) {
            Intent intent = new Intent("com.galtenor.kxqp.action.SmtServService");
            intent.setComponent(new ComponentName(SmtCntService.this.getPackageName(),
                                "com.galtenor.kxqp.SmtServService"));
            SmtCntService.this.startService(intent);
        }
        if(debug) Log.d(TAG, "onDestroy, mCntSvcHelper = " + this.binder);
        handler.removeMessages(2);
    }

    public IBinder onBind(Intent intent) {
        if(debug) Log.d(TAG, "onBind, mCntSvcHelper = " + this.binder);
        return this.binder;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        if(debug) Log.d(TAG, "onStartCommand, mCntSvcHelper = " + this.binder);
        int startMode = 0;
        String action = null;
        if(intent != null) {
            this.stopRequested = intent.getBooleanExtra("stop", false);
            action = intent.getAction();
        }

        if(action != null && action.equals("com.galtenor.kxqp.action.smtcnt")) {

            startMode = 2;
        } else if (this.stopRequested) {     //如果请求停止Service的标志为true
            unbindServService();    //解除绑定SmtServService
            this.stopService(new Intent(SmtCntService.this, SmtCntService.class));
            this.handler.removeMessages(1);
            this.handler.sendEmptyMessageDelayed(1, 3000L);
            startMode = 1;
        } else {
            if(debug) {
                Log.d(TAG, "onStartCommand startId = " + startId);
            }
            startMode = super.onStartCommand(intent, flags, startId);
        }

        return startMode;
    }

    private static IServService servHelper = null;
    private static ServiceConnection connection = null;
    private void bindServService() {
        if(connection == null) {
            connection = new ServiceConnection() {
                public void onServiceConnected(ComponentName name,IBinder service) {
                    servHelper = IServService.IServServiceStub.asInterface(service);
                    if(debug) Log.d(TAG, "onServiceConnected: mIssc = " + servHelper);
                }

                public void onServiceDisconnected(ComponentName name) {
                    if(debug) Log.d(TAG, "onServiceDisconnected: mIssc = " + servHelper);
                    servHelper = null;
                    SharedPreferences sp = SmtCntService.this
                            .getSharedPreferences("gameCenter_setting", Context.MODE_MULTI_PROCESS);
                    boolean bgRunning = sp.getBoolean("bg_running", true);
                    if(debug) {
                        Log.d(TAG, "onServiceDisconnected: bgRunning = " +
                                bgRunning + ",mIssc = " + servHelper);
                    }
                    if(bgRunning) {
                        Intent intent = new Intent("com.galtenor.kxqp.action.SmtServService");
                        intent.setComponent(new ComponentName(SmtCntService.this
                                .getPackageName(),
                                "com.galtenor.kxqp.SmtServService"));
                        SmtCntService.this.startService(intent);  //尝试启动SmtServService
                    }
                }
            };
        }

        try {
            Intent intent = new Intent("com.galtenor.kxqp.action.SmtServService");
            intent.setComponent(new ComponentName(SmtCntService.this.getPackageName(),
                           "com.galtenor.kxqp.SmtServService"));
            this.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch(Exception ignored) {

        }

    }

    private void unbindServService() {
        if(connection != null && servHelper != null) {
            this.getApplicationContext().unbindService(connection);
            connection = null;
            servHelper = null;
        }

    }
    public native boolean initPlt(String mode, String component, int code);
    public boolean initPltSafe(String mode, String component, int code) {
        boolean ret = false;

        try {
            ret = this.initPlt(mode, component, code);
        } catch(Throwable ignored) {

        }

        return ret;
    }
}
