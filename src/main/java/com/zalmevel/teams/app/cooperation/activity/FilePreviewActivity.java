/*
 * Shows one attachment by name and icon and lets the user download it through the system
 * DownloadManager and then view it. init reads the name and id from the launching intent,
 * classifies the file as text or other by its name, and looks for a copy already on disk; the
 * button label then serves as the screen state (download, downloading, open here, open with
 * another app). The click handler dispatches on that label, documentDownload enqueues a download
 * and keeps its id, and the completion receiver, registered in onCreate and unregistered in
 * onDestroy, matches that id before queryDownloadStatus updates the view. Text files are read
 * whole and shown in a TextView.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.custom.SkinRoundTextView;
import com.zalmevel.teams.app.cooperation.net.APIConstans;
import com.zalmevel.teams.schedule.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;

public class FilePreviewActivity extends SwipeBaseActivity {

    private final String TXT_TYPE = "TXT_TYPE";
    private final String PDF_TYPE = "PDF_TYPE";
    private final String OTHERS_TYPE = "OTHERS_TYPE";

    /**
     * init sets this to TXT_TYPE or OTHERS_TYPE before any click or download callback reads it.
     */
    private String mType = "";
    private long mFileId;
    private String mFileName;

    private DownloadManager mDownLoadManager;
    /**
     * Set only by documentDownload; until then it is null, and it is the fallback path when no
     * local copy was found at startup.
     */
    private String mDownLoadPath;
    private String mDownLoadUrl;
    /**
     * -1 means nothing has been enqueued here; the receiver compares each completed download's id
     * against it so other downloads are ignored.
     */
    private long mDownloadId = -1;
    /**
     * Set only when init finds an existing copy, so it stays null for files downloaded during this
     * visit.
     */
    private File mLocalFile;

    ImageView mIconImageView;
    TextView mNameTextView;
    SkinRoundTextView mDownLoadRoundTextView;
    TextView mRemindTextView01;
    TextView mRemindTextView02;
    TextView mTextView;

    /**
     * True from onCreate until the user taps download; while true the receiver ignores every
     * completion broadcast.
     */
    private boolean isCreate;

    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.sch_file_preview_activity);
		mIconImageView = (ImageView) findViewById(R.id.sch_file_icon);
	    mNameTextView = (TextView) findViewById(R.id.sch_file_name);
	    mDownLoadRoundTextView = (SkinRoundTextView) findViewById(R.id.sch_rount_textview_download);
	    mRemindTextView01 = (TextView)findViewById(R.id.sch_other_open_remind_one);
	    mRemindTextView02 = (TextView)findViewById(R.id.sch_other_open_remind_two);
	    mTextView = (TextView)findViewById(R.id.sch_tv_file_content);
		setCustomTitle(R.string.sch_file_preview);
		this.isCreate = true;
		init();
		// Registered after init, so mDownLoadManager, mType and the file fields are set before any
		// broadcast can be handled.
		registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

    private void init(){
    	mFileName = getIntent().getStringExtra("DOWNLOAD_FILE_NAME");
    	// An id of 0 means none was passed, which skips both local lookups and leaves mDownLoadUrl
    	// null.
    	mFileId = getIntent().getLongExtra("DOWNLOAD_FILE_ID" , 0);

        mDownLoadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        // These are substring checks, so a name like "notes.txt.zip" is also treated as text.
        if(mFileName.contains(".txt") || mFileName.contains(".sql") || mFileName.contains(".log")){
            mType = TXT_TYPE;
            mIconImageView.setImageResource(R.drawable.sch_ic_file_text);
        }else{
            mType = OTHERS_TYPE;
            mIconImageView.setImageResource(R.drawable.sch_ic_file_others);
        }
        /**
         * 先从本地查位置
         */
        if (mFileId != 0){
            File destFile = AppUtils.getAttachmentFile(mContext, mFileId);
            if (destFile != null && destFile.exists()){
                mLocalFile = destFile;
                if(mType.equals(OTHERS_TYPE)){
                    mDownLoadRoundTextView.setText(getResources().getString(R.string.sch_file_open_by_other_application));
                }else if (mType.equals(TXT_TYPE) || mType.equals(PDF_TYPE)){
                    mDownLoadRoundTextView.setText(getResources().getString(R.string.sch_open_file));
                }
            } else {
                // Second lookup: the download path for this id plus an extension taken from the
                // name, the same path documentDownload writes to.
                String filePath = AppUtils.getAttachmentDownloadPath(mContext, mFileId);
                if (!TextUtils.isEmpty(mFileName)){
                    // The second split part is used, e.g. "a.txt" appends ".txt", while
                    // "report.v2.txt" appends ".v2".
                    String[] strs = mFileName.split("\\.");
                    if (strs != null && strs.length >1){
                        filePath += "." + strs[1];
                    }
                }

                File destFile2 = new File(filePath);
                if (destFile2.exists()){
                    mLocalFile = destFile2;
                    if(mType.equals(OTHERS_TYPE)){
                        mDownLoadRoundTextView.setText(getResources().getString(R.string.sch_file_open_by_other_application));
                    }else if (mType.equals(TXT_TYPE) || mType.equals(PDF_TYPE)){
                        mDownLoadRoundTextView.setText(getResources().getString(R.string.sch_open_file));
                    }
                } else {
                    // The URL is set only when neither local copy exists; if it stays null, a
                    // download tap shows the failure toast.
                    mDownLoadUrl = APIConstans.getAttachmentUrl(String.valueOf(mFileId));
                }
            }
        }

        if(!TextUtils.isEmpty(mFileName)){
        	mNameTextView.setText(mFileName);
        }
        // The handler matches the current label against three strings; any other label, including
        // the downloading one, makes a tap do nothing.
        mDownLoadRoundTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(mDownLoadRoundTextView.getText().equals(getResources().getString(R.string.sch_file_down))){
                    mDownLoadRoundTextView.setText(getResources().getString(R.string.sch_file_downing));
                    // Clearing isCreate lets the receiver act on this download's completion.
                    isCreate = false;
                    documentDownload();
                }else if(mDownLoadRoundTextView.getText().equals(getResources().getString(R.string.sch_file_open_by_other_application))){
                    // Prefers the copy found at startup, otherwise the path chosen by
                    // documentDownload.
                    if (mLocalFile == null || TextUtils.isEmpty(mLocalFile.getPath())){
                        openFilebyotherWay(mFileId+mFileName, mDownLoadPath);
                    } else {
                        openFilebyotherWay(mFileId+mFileName, mLocalFile.getPath());
                    }
                }else if(mDownLoadRoundTextView.getText().equals(getResources().getString(R.string.sch_open_file))){
                    mIconImageView.setVisibility(View.GONE);
                    mNameTextView.setVisibility(View.GONE);
                    mDownLoadRoundTextView.setVisibility(View.GONE);
                    if(mType.equals(TXT_TYPE)){
                        mTextView.setVisibility(View.VISIBLE);
                        if (mLocalFile != null && mLocalFile.exists()){
                            // loadFromSDFile returns null on failure, in which case the text view
                            // keeps its content.
                            String fileString = loadFromSDFile(mLocalFile);
                            if(!TextUtils.isEmpty(fileString))
                                mTextView.setText(fileString);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(downloadReceiver!=null)
            unregisterReceiver(downloadReceiver);
    }

    /**
     * Rebuilds the same path init checked and stores it in mDownLoadPath; if the file already
     * exists, only the label changes and nothing is enqueued.
     */
    private void documentDownload(){
        String filePath=AppUtils.getAttachmentDownloadPath(mContext, mFileId);
        if (!TextUtils.isEmpty(mFileName)){
            String[] strs = mFileName.split("\\.");
            if (strs != null && strs.length >1){
                filePath += "." + strs[1];
            }
        }
        mDownLoadPath = filePath;
        File destFile = new File(filePath);
        if (destFile.exists()){
            showMessage(getResourcesString(R.string.sch_file_exits)+" \n" +
                    getResourcesString(R.string.sch_file_catalog)+filePath);
            if(mType.equals(OTHERS_TYPE)){
                mDownLoadRoundTextView.setText(getResources().getString(R.string.sch_file_open_by_other_application));
            }else{
                mDownLoadRoundTextView.setText(getResources().getString(R.string.sch_open_file));
            }
            return;
        }

        // mDownLoadUrl is null when no id was passed or a local copy was found at startup; the
        // label goes back to download so the user can tap again.
        if (TextUtils.isEmpty(mDownLoadUrl)){
            Toast.makeText(FilePreviewActivity.this, getResources().getString(R.string.sch_download_file_faile),Toast.LENGTH_SHORT).show();
            mDownLoadRoundTextView.setText(getResources().getString(R.string.sch_file_down));
            return;
        }
        Uri uri = Uri.parse(mDownLoadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        //允许在移动网络和WiFi下下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE| DownloadManager.Request.NETWORK_WIFI);
        //如果我们希望下载的文件可以被系统的Downloads应用扫描到并管理，
        //我们需要调用Request对象的setVisibleInDownloadsUi方法，传递参数true.
        request.setVisibleInDownloadsUi(true);
        //设置是否允许漫游
        request.setAllowedOverRoaming(true);
        // 设置是否显示通知
        request.setShowRunningNotification(true);
        // VISIBILITY_VISIBLE_NOTIFY_COMPLETED keeps the notification visible while downloading and
        // after it finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            // 下载中和下载完成后通知栏是否显示
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        // Writing to the path init checks lets a later visit find the file without downloading
        // again.
        request.setDestinationUri(Uri.fromFile(new File(filePath)));
        request.setTitle(mFileName);
        // The returned id is what the receiver and queryDownloadStatus filter on.
        mDownloadId = mDownLoadManager.enqueue(request);
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Both conditions must hold: the user started a download on this screen, and the
            // broadcast is for that download.
            if (!isCreate && id == mDownloadId){
                queryDownloadStatus();
            }
        }
    };

    /**
     * Only the status of the download started here is examined. Paused, pending and
     * running states leave the UI unchanged.
     */
    private void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(mDownloadId);

        if(mDownLoadManager == null){
            return;
        }
        // The query is filtered to mDownloadId, so at most one row is expected.
        Cursor cursor = mDownLoadManager.query(query);

        try {
        // If the download is no longer known to the manager, the cursor is empty and nothing
        // changes.
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                // 下载完成
                case DownloadManager.STATUS_SUCCESSFUL:
                    // Other file types show the two reminder lines and are handed straight to
                    // another app, using the startup copy if there was one.
                    if(mType.equals(OTHERS_TYPE)){
                        mRemindTextView01.setVisibility(View.VISIBLE);
                        mRemindTextView02.setVisibility(View.VISIBLE);
                        mDownLoadRoundTextView.setText(getResources().getString(R.string.sch_file_open_by_other_application));
                        if(mLocalFile == null || TextUtils.isEmpty(mLocalFile.getPath())){
                            openFilebyotherWay(mFileId+mFileName, mDownLoadPath);
                        }else{
                            openFilebyotherWay(mFileId+mFileName, mLocalFile.getPath());
                        }
                    }else if(mType.equals(TXT_TYPE)){
                        mIconImageView.setVisibility(View.GONE);
                        mNameTextView.setVisibility(View.GONE);
                        mTextView.setVisibility(View.VISIBLE);
                        mDownLoadRoundTextView.setVisibility(View.GONE);
                        if(!TextUtils.isEmpty(mDownLoadPath)){
                            File mFile = new File(mDownLoadPath);
                            if(mFile.exists()){
                                String fileString = loadFromSDFile(mFile);
                                if(!TextUtils.isEmpty(fileString))
                                    mTextView.setText(fileString);
                            }
                        }
                    }else{
                        mIconImageView.setVisibility(View.GONE);
                        mNameTextView.setVisibility(View.GONE);
                    }
                    // Returning inside the try still runs the finally block, so the cursor is
                    // closed.
                    return;
                // 下载暂停
                case DownloadManager.STATUS_PAUSED:
                    break;
                // 下载延迟
                case DownloadManager.STATUS_PENDING:
                    break;
                // 正在下载
                case DownloadManager.STATUS_RUNNING:
                    break;
                // 下载失败
                case DownloadManager.STATUS_FAILED:
                    // Resetting the label to download lets the next tap enqueue a new attempt.
                    Toast.makeText(FilePreviewActivity.this, getResources().getString(R.string.sch_download_file_faile),Toast.LENGTH_SHORT).show();
                    mDownLoadRoundTextView.setText(getResources().getString(R.string.sch_file_down));
                    break;
            }
        }
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the whole file into a buffer sized by its length with a single read and decodes it as
     * UTF-8; any exception is printed and null is returned.
     */
    private String loadFromSDFile(File f) {
        //获得文件字节数（换算为KB要除以1024）
        String res = null;
        try{
            int longth = (int) f.length();
            //声明字节数组
            byte[] buff = new byte[longth];
            //声明文件输入流
            FileInputStream fin = new FileInputStream(f);
            //将数据读到字节数组中
            fin.read(buff);
            //关闭文件输入流
            fin.close();
            //将字节数组buff拼接成字符串
            res = new String(buff, "UTF-8");
        }catch(Exception e){
            e.printStackTrace();
        }
        return res;
    }


	@Override
	public void finish() {
		super.finish();
		// The slide animation is applied after super.finish so it runs as the activity closes.
		overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
	}

	/**
	 * 根据Uri返回文件绝对路径
	 * 兼容了file:///开头的 和 content://开头的情况
	 * @param context
	 * @param uri
	 * @return
	 */
	public static String getRealFilePath( final Context context, final Uri uri ) {
		if ( null == uri ) return null;
		final String scheme = uri.getScheme();
		String data = null;
		// A URI with no scheme or a file scheme yields its path; a content URI is resolved through
		// the DATA column; any other scheme returns null.
		if ( scheme == null )
			data = uri.getPath();
		else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
			data = uri.getPath();
		} else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
			// A null cursor, an empty result or a missing column all leave data null.
			Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
			if ( null != cursor ) {
				if ( cursor.moveToFirst() ) {
					int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
					if ( index > -1 ) {
						data = cursor.getString( index );
					}
				}
				cursor.close();
			}
		}
		return data;
	}

}
