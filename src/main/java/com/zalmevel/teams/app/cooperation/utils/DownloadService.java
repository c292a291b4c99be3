/*
 * Runs as a started service that downloads one attachment and reports it in a notification.
 * onStartCommand reads the name and attachment from intent extras, rebuilds the notification and
 * hands the attachment to FileDownloadManager. The listener callbacks then update the shared
 * builder. On success they store the file path, so the notification's tap intent opens the file.
 * The service stops itself after success or failure. onCreate must run first, because initNotify
 * reads resources through mContext.
 */
package com.zalmevel.teams.app.cooperation.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.eteams.utils.CooperateUtility;
import com.zalmevel.teams.app.cooperation.manager.FileDownloadListenter;
import com.zalmevel.teams.app.cooperation.manager.FileDownloadManager;
import com.zalmevel.teams.schedule.domain.Attachment;

import java.io.File;
import java.util.UUID;

public class DownloadService extends Service {

	private Context mContext;
	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;
	private FileDownloadManager mManager;
	private String mDownloadFilePath;
	private String mAttachmentName;
	private Attachment mAttachment;
	/**
	 * Chosen once when the class loads. Every download in this process posts under the same ID, so
	 * a later notification replaces an earlier one.
	 */
	private static final int NOTIFICATION_ID = UUID.randomUUID().hashCode();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			mAttachmentName = intent.getStringExtra("EXTRA_DOWNLOAD_FILE_NAME");
			mAttachment = intent.getParcelableExtra("EXTRA_DOWNLOAD_ATTACHMENT");
			// Rebuilt here because the build in onCreate ran before mAttachmentName was read, and
			// "%s" formats a null name as "null".
			initNotify();
			startDownload();
		}
		// A restart that delivers a null intent skips both the notification and the download.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned before initNotify, which reads the ticker string through mContext.
		mContext = this;
		initNotify();
		mManager = FileDownloadManager.getInstance(mContext);
	}

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void initNotify() {
		mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle(String.format("%s", mAttachmentName))
				.setTicker(mContext.getResources().getString(R.string.sch_download_attachment_text))
				.setWhen(System.currentTimeMillis());
		mBuilder.setAutoCancel(true);
		Bitmap appIcon = null;
		Drawable drawable = getAppIcon(this);
		if (drawable != null)
			appIcon = drawableToBitmap(drawable);
		// The large icon is set only when the app icon could be turned into a bitmap; otherwise
		// the application's own icon serves as the small icon.
		if (appIcon != null) {
			mBuilder.setSmallIcon(CooperateUtility.getSmallIcon());
			mBuilder.setLargeIcon(appIcon);
		} else {
			mBuilder.setSmallIcon(this.getApplicationInfo().icon);
		}
	}

	private void updateProgress(boolean finish, int progress) {
		if (!finish) {
			// progress is a percentage on a bar of 100. For example, 42 draws the bar 42% full and
			// is also passed into the formatted text.
			mBuilder.setContentText(
					String.format(mContext.getResources().getString(R.string.sch_downloading_str), progress))
					.setProgress(100, progress, false);
		} else {
			mBuilder.setContentText(mContext.getResources().getString(R.string.sch_download_finished))
					.setProgress(100, 100, false);
			Notification notification = mBuilder.build();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		}
		// Rebuilt on every update. Until onSuccess sets mDownloadFilePath, getIntent returns an
		// empty Intent. FLAG_UPDATE_CURRENT replaces the extras of the existing PendingIntent with
		// request code 0.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, getIntent(),
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);
		mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
		// Only the finished update ends the service; progress updates leave it running.
		if (finish)
			stopSelf();
	}

	/**
	 * Returns a view intent for the downloaded file, or an empty Intent when no path is set or
	 * anything throws. If the file no longer exists, the intent carries no data or type.
	 */
	private Intent getIntent() {
		try {
			if (!TextUtils.isEmpty(mDownloadFilePath)) {
				// 放宽VM策略，使API 24及以上可以传递file://类型的uri
				if (Build.VERSION.SDK_INT >= 24) {
					StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
					StrictMode.setVmPolicy(builder.build());
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				File file = new File(mDownloadFilePath);
				if (file.exists()) {
					String type = com.zalmevel.teams.app.cooperation.filechoose.utils.FileUtils.getMimeType(mContext,
							file);
					intent.setDataAndType(Uri.fromFile(file), type);
				}
				return intent;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new Intent();
	}

	private void startDownload() {
		// Each callback calls notify on the shared builder, so the notification always shows the
		// latest state.
		mManager.downloadAttachment(mAttachment, new FileDownloadListenter() {

			@Override
			public void onSuccess(String path) {
				// Stored before updateProgress, because getIntent reads this path to build the tap
				// intent.
				mDownloadFilePath = path;
				updateProgress(true, 100);
			}

			@Override
			public void onProgress(long totalSize, long currentSize, int progress) {
				Log.i("onProgress", "progress:" + progress);
				Log.i("onProgress", "currentSize:" + currentSize);
				Log.i("onProgress", "totleSize:" + totalSize);
				updateProgress(false, progress);
			}

			@Override
			public void onFailed() {
				// setProgress(0, 0, false) removes the progress bar, leaving only the failure
				// text.
				mBuilder.setContentText(mContext.getResources().getString(R.string.sch_download_file_faile))
						.setProgress(0, 0, false);
				mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
				stopSelf();
			}
		});
	}

	public Bitmap drawableToBitmap(final Drawable drawable) {
		// The bitmap takes the drawable's intrinsic size, and opaque drawables use RGB_565, which
		// has no alpha channel. A drawable with no intrinsic size reports -1, and createBitmap
		// rejects that.
		Bitmap bitmap = Bitmap
				.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Returns null when the package lookup fails, which sends initNotify to its fallback icon.
	 */
	public Drawable getAppIcon(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		try {
			return pm.getApplicationIcon(ctx.getPackageName());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
