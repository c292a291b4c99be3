/*
 * Application class that sets up, in order on create, statistics reporting, the FileDownloader,
 * the ScheduleKit library, Fresco with a size-capped disk cache, and a handler for uncaught
 * exceptions. Each setup runs once per process before any activity.
 */
package com.zalmevel.teams.enter.cooperation;

import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.liulishuo.filedownloader.FileDownloader;
import com.zalmevel.teams.app.cooperation.ScheduleKit;
import com.zalmevel.teams.app.cooperation.crash.AtsCrash;
import com.zalmevel.teams.app.cooperation.utils.FileUtils;

public class GlobalApplication extends MultiDexApplication {
    // 最大磁盘缓存量50M
    public static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;
    /**
     * Caps used when free disk space is low (30 MB) and very low (10 MB), both below the 50 MB
     * normal cap.
     */
    public static final int MAX_DISK_CACHE_LOW_SIZE = 30 * 1024 * 1024;
    public static final int MAX_DISK_CACHE_VERYLOW_SIZE = 10 * 1024 * 1024;
    @Override
    public void onCreate() {
        StatService.setDebugOn(false);
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        StatService.setStartType(true);
        StatService.autoTrace(this);

        StatService.setDebugOn(false);
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        StatService.setStartType(true);
        StatService.autoTrace(this);
        super.onCreate();

        // 初始化下载框架
        FileDownloader.setupOnApplicationOnCreate(this);
        // 初始化日程kit库
        ScheduleKit.init(this);

        // 初始化图片加载库
        initFresco();
        // 系统异常捕获类
        initCrash();
    }

    private void initFresco() {
        // The cache lives in an "IMAGE" directory inside the directory returned by
        // FileUtils.createSDDir for the images path, and shrinks to the lower caps as free space
        // drops.
        DiskCacheConfig mainDiskCacheConfig = DiskCacheConfig
                .newBuilder(this)
                .setBaseDirectoryPath(
                        FileUtils.createSDDir(FileUtils.getImagesPath()))
                .setBaseDirectoryName("IMAGE")
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERYLOW_SIZE)
                .build();
        // With downsampling and network resize/rotate enabled, Fresco can decode images smaller
        // than their source when the target view is smaller.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMainDiskCacheConfig(mainDiskCacheConfig)
                .setDownsampleEnabled(true)
                .setResizeAndRotateEnabledForNetwork(true)
                .build();
        Fresco.initialize(this, config);
    }

    private void initCrash() {
        // On an uncaught exception the handler reports it to the statistics service, logs the
        // stack trace, saves it through FileUtils, and shows the text from obtainExceptionInfo in
        // a long toast.
        AtsCrash.init(new AtsCrash.CrashHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // 百度统计服务的异常收集方法
                StatService.recordException(
                        GlobalApplication.this.getApplicationContext(), ex);
                // 打印日志
                Log.e(ScheduleKit.class.getSimpleName(),
                        Log.getStackTraceString(ex));

                // 保存关键数据
                FileUtils.savaInfoToSD(GlobalApplication.this, ex);
                String exceptionMessage = FileUtils.obtainExceptionInfo(ex);

                Toast.makeText(GlobalApplication.this, exceptionMessage,
                        Toast.LENGTH_LONG).show();

            }
        });
    }

}
