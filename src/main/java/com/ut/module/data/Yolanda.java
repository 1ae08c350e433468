/*
 * Runs a background upload of stored records for the resource identifier named in the start
 * intent, allowing at most one upload thread per identifier within three minutes. handleCommand
 * checks and sets a timestamped entry in the static uploadLocks table under that table's monitor.
 * It then starts a daemon UploadThread, which pulls record packages from a RecordManager and posts
 * them to the URL for up to one minute, backing off on failure. When the thread ends, it clears
 * the ISYRunning flag, releases its DataStore, removes its lock through the completion callback
 * and calls stopService, which stops the service only once no lock entries remain.
 */
package com.ut.module.data;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.DataStore;
import unnamed.HttpUploader;
import unnamed.PersistentConfig;
import unnamed.RecordManager;
import unnamed.ResponseChecker;
import unnamed.StringUtil;
import unnamed.UTLog;
import unnamed.UploadCompleteListener;
import unnamed.UploadLock;

/**
 * 利用系统service，进行数据上传。</br>
 * 同一个资源标识在三分钟内只能启动一次后台上传线程（即不能有两个资源标识相同的上传线程在相互竞争）。</br>
 */
public class Yolanda extends Service implements UploadCompleteListener
{
    /**
     * A lock key is this prefix plus the resource identifier. UploadThread builds the same key, so
     * its completion callback removes the entry that handleCommand added.
     */
    private static final String LOCK_PREFIX="Lock_";
    public static final long FIVE_MINUTES = 300000L;
    /**
     * Minimum age an existing lock must reach before another upload for the same identifier may
     * start.
     */
    private static final long THREE_MINUTES=180000L;
    /**
     * Time budget for one UploadThread run. The loop checks it before each attempt, so a post
     * already under way can run past it.
     */
    private static final long ONE_MINUTE=60000L;
    /**
     * Static, so it is shared by every instance and thread of this service. It maps each lock key
     * to the time its upload was started.
     */
    private static Hashtable<String,UploadLock> uploadLocks = new Hashtable<String,UploadLock>();

    private UploadThread uploadThread = null;
    /**
     * These fields belong to the service instance and are overwritten by each accepted command, so
     * the latest intent decides logging for every running thread.
     */
    private boolean logSwitch = false;
    private String logPrefix = "UTEngine:";
    private String localIdentifier = null;

    public Yolanda()
    {
        super();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    private void stopService(){
        // The service stays alive while any lock entry exists, including entries left by uploads
        // for other identifiers.
        if(!uploadLocks.isEmpty()){
            return;
        }
        if(logSwitch){
            Log.i("BackgroundUpload", logPrefix+"StopSelf");
        }
        stopSelf();
    }

    /**
     * Returns every non-empty key of the upload-time config. The list is empty when the store, its
     * config or the config's map is null.
     */
    public static ArrayList<String> getServiceUploadPackageList(DataStore dataStore){
        ArrayList<String> serviceUploadPackages=new ArrayList<String>();
        if(dataStore!=null){
            PersistentConfig ppc=dataStore.getUploadTimeConfig();
            if(ppc!=null){
                ppc.prepare();
                HashMap<String,?> ppcMap = (HashMap<String,?>)ppc.getAll();
                if(ppcMap!=null){
                    Iterator<?> i = ppcMap.entrySet().iterator();
                    while (i.hasNext()){
                        Map.Entry<String,?> e = (Map.Entry<String,?>) i.next();
                        String key=e.getKey();
                        if(!StringUtil.isEmpty(key)){
                            serviceUploadPackages.add(key);
                        }
                    }
                }
            }
        }
        return serviceUploadPackages;
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        handleCommand(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        handleCommand(intent);
        // START_STICKY lets the system restart the service after it is killed, possibly with a
        // null intent. handleCommand treats that as nothing to upload and ends in stopService.
        return START_STICKY;
    }

    void handleCommand(Intent intent)
    {
        if (null != intent)
        {
            if(intent.hasExtra("url")&&intent.hasExtra("resourceIdentifier")){
                // logSwitch keeps its previous value when the extra is absent, and isDev can only
                // switch dev mode on, never off.
                if(intent.hasExtra("logSwitch")){
                    logSwitch=intent.getBooleanExtra("logSwitch", false);
                }
                if(intent.hasExtra("isDev")){
                    boolean isDev=intent.getBooleanExtra("isDev",false);
                    if(isDev){
                        UTLog.setDevMode(true);
                    }
                }
                String url = intent.getStringExtra("url");
                String resourceIdentifier=intent.getStringExtra("resourceIdentifier");
                if(!StringUtil.isEmpty(resourceIdentifier)){
                    logPrefix = String.format("UTEngine(%s):",resourceIdentifier);
                }
                if(logSwitch){
                    Log.i("BackgroundUpload", logPrefix+"ResourceIdentifier-->"+resourceIdentifier);
                }
                // An empty url, like a missing extra or a null intent, skips the upload and falls
                // through to stopService.
                if (!StringUtil.isEmpty(url))
                {
                    boolean isOK=true;
                    String lockKey=LOCK_PREFIX+resourceIdentifier;
                    // Holding the table's monitor makes the check and the put a single step, so
                    // two commands for the same identifier cannot both start a thread.
                    synchronized (uploadLocks){
                        if(uploadLocks.containsKey(lockKey)){
                            UploadLock uploadLock=uploadLocks.get(lockKey);
                            if(uploadLock!=null){
                                long currentTime=System.currentTimeMillis();
                                // For example, a lock made at 0 ms rejects a command at 100000 ms,
                                // while a command at 200000 ms removes it and starts a new thread.
                                // A lock already removed by the completion callback allows a
                                // restart at once.
                                if(currentTime-uploadLock.getTimestamp()<THREE_MINUTES){
                                    isOK=false;
                                }else if(currentTime-uploadLock.getTimestamp()>=THREE_MINUTES){
                                    uploadLocks.remove(lockKey);
                                }
                            }
                        }
                        if(isOK){
                            if(logSwitch){
                                Log.i("BackgroundUpload", logPrefix+"StartUploadThread");
                            }
                            localIdentifier=lockKey;
                            UploadLock uploadLock=new UploadLock("",System.currentTimeMillis());
                            uploadLocks.put(lockKey, uploadLock);
                            uploadThread = new UploadThread(url,resourceIdentifier);
                            uploadThread.setUploadCompleteListener(this);
                            uploadThread.setDaemon(true);
                            uploadThread.start();
                            // Returning here skips stopService, so the service keeps running for
                            // the new thread.
                            return;
                        }else{
                            if(logSwitch){
                                Log.i("BackgroundUpload", logPrefix+"Within three minutes,you can not start the background service multiple times for the same resource identification upload.");
                            }
                        }
                    }
                }
            }
        }
        stopService();
    }

    @Override
    public void onServiceUploadCompleteCallback(String localIdentifier) {
        if(!StringUtil.isEmpty(localIdentifier)){
            if(uploadLocks.containsKey(localIdentifier)){
                uploadLocks.remove(localIdentifier);
                if(logSwitch){
                    Log.i("BackgroundUpload", logPrefix+"Remove Background Upload Lock:"+localIdentifier);
                }
            }
        }
    }

    class UploadThread extends Thread
    {
        /**
         * Doubled after each failed attempt and never reset after a success, so the backoff counts
         * failures across the whole run.
         */
        private int retryDelay = 1000;
        private String url = "";
        private String lockKey = null;
        private RecordManager recordManager = null;
        private DataStore dataStore = null;
        private UploadCompleteListener uploadCompleteListener=null;

        public UploadThread(String url,String resourceIdentifier)
        {
            this.url = url;
            this.lockKey = LOCK_PREFIX + resourceIdentifier;
            // Each identifier gets its own DataStore under a per-package config directory. The
            // store and the RecordManager are built on the thread that handles the command, before
            // run starts.
            String configFileDir = ".UTSystemConfig" + File.separator + Yolanda.this.getPackageName();
            dataStore= new DataStore(Yolanda.this, resourceIdentifier, configFileDir);
            recordManager = new RecordManager(dataStore);
        }

        public void setUploadCompleteListener(UploadCompleteListener uploadCompleteListener){
            this.uploadCompleteListener=uploadCompleteListener;
        }

        @Override
        public void run()
        {
            long start=System.currentTimeMillis();
            int retCode=-1;
            PersistentConfig ppc=dataStore.getUploadTimeConfig();
            RecordManager.RecordPackage grp=null;
            // Runs until no package is left, one minute has passed or the backoff gives up.
            while(System.currentTimeMillis()-start<=ONE_MINUTE&&recordManager!=null){
                // A package is fetched only after the previous one was sent, so a failed package
                // is posted again on the next pass.
                if(grp==null){
                    grp=recordManager.getRecordPackage(true, getServiceUploadPackageList(dataStore));
                }
                if(null==grp){break;}//normal case,already no more records
                byte[] uploadBytes=grp.getData();
                if(uploadBytes!=null&&uploadBytes.length>0){
                    if(logSwitch){
                        Log.i("BackgroundUpload", logPrefix+"UploadSize-->"+uploadBytes.length);
                        if(grp.getHandlers()!=null){
                            for(String key:grp.getHandlers()){
                                UTLog.log(Log.VERBOSE, "BackgroundUpload", "Upload:"+key);
                            }
                        }
                    }
                    byte[] result=HttpUploader.post(url, uploadBytes);
                    // A null or empty reply, empty package data, or a reply that ResponseChecker
                    // rejects all fall through to the sleep below.
                    if (result != null && result.length > 0){
                        String ret=null;
                        try {
                            ret=new String(result,0,result.length,"UTF-8");
                            if(logSwitch){
                                Log.i("BackgroundUpload", logPrefix+ret);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // If decoding failed, ret is still null when it is checked here.
                        if(ResponseChecker.isSuccess(ret)){
                            List<String> packageList=grp.getHandlers();
                            // On success the package is released and the upload-time entries of
                            // its handlers are dropped. The loop then goes on at once, without
                            // sleeping.
                            recordManager.releaseRecordPackage(grp);
                            if(logSwitch){
                                Log.i("BackgroundUpload", logPrefix+"ReleaseRecordPackage");
                            }
                            if(ppc!=null&&packageList!=null&&packageList.size()>0){
                                ppc.prepare();
                                for(String lastUploadTimeKey:packageList){
                                    ppc.remove(lastUploadTimeKey);
                                }
                                ppc.commit();
                            }
                            retCode=1;
                            grp=null;
                            continue;
                        }else{
                            if(retCode==1||retCode==-1){
                                retCode=0;
                            }
                        }
                    }
                }
                //需要延时，并且采用增长的方式，如果超过2秒的延时，则停止上传，等待下次务发
                try {
                    this.sleep(retryDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Trace from 1000 ms: sleep 1000, delay becomes 2000; sleep 2000, delay becomes
                // 4000; sleep 4000, then 4000 exceeds 2000 and the loop stops. That allows at most
                // three failed passes and 7 s of sleeping per run.
                if (retryDelay > 2000){
                    break;
                }else{
                    retryDelay = retryDelay * 2;
                }
            }
            //上传完成，设置上传标识为FALSE
            PersistentConfig commonPPC=dataStore.getCommonConfig();
            if(commonPPC!=null){
                // Clears the running flag in the common config whatever the loop's outcome.
                commonPPC.putLong("ISYRunning", 0l);
                commonPPC.commit();
                UTLog.log(Log.VERBOSE, "BackgroundUpload", "set ISYRunning=0l");
            }
            // The store is released and nulled before the lock is removed.
            dataStore.release();
            dataStore = null;
            if(uploadCompleteListener!=null){
                uploadCompleteListener.onServiceUploadCompleteCallback(lockKey);
            }
            // Calls the outer stopService, which stops the service only if the callback above left
            // the lock table empty.
            stopService();
        }
    }
}
