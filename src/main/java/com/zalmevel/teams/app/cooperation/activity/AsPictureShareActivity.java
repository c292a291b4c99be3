/*
 * Builds a picture of a schedule or a note and shares it as an image. launch puts exactly one
 * parcelable extra, and onCreate reads both extras, preferring the schedule if present.
 * initScheduleSharePhoto or initNoteSharePhoto fills the header, then initBothView adds the
 * attachment rows and posts a delayed snapshot of the inflated view into mBitmap. The share menu
 * item depends on that snapshot: it writes mBitmap to a file, turns it into a URI suited to the
 * API level and sends it through a chooser. onDestroy recycles the bitmap.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.roundview.RoundLinearLayout;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.adapter.AttachmentAdapter;
import com.zalmevel.teams.app.cooperation.custom.CustomAttachmentView;
import com.zalmevel.teams.app.cooperation.custom.CustomRecordPlayView;
import com.zalmevel.teams.app.cooperation.custom.fresco.FrescoView;
import com.zalmevel.teams.app.cooperation.filechoose.utils.FileUtils;
import com.zalmevel.teams.app.cooperation.net.APIConstans;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleImportantLevel;
import com.zalmevel.teams.schedule.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片分享
 *
 */

public class AsPictureShareActivity extends SwipeBaseActivity {

    ImageView iv_share;
    LinearLayout ll_progressbar;
    /**
     * Suffix appended to the schedule or note id to form the file name passed to
     * FileUtils.bitMap2File, e.g. id 42 gives "42SHARE_ID", so the same item always reuses one
     * name.
     */
    private final String SHARE_ID = "SHARE_ID";
    private Schedule mSchedule;
    private Note mNote;
    private ArrayList<String> imageUrls;
    private ArrayList<String> recordUrls;//语音的地址
    private ArrayList<Attachment> mImageAttachmentList;//图片类型的附件的集合
    private ArrayList<Attachment> generalAttachments;//通用类型的附件

    private Bitmap mBitmap;//整个view 转成 bitmap
    private Handler handler;
    LinearLayout addLayout;
    private View view;
    private boolean isHasImage;//当前是否有图片

    /**
     * 日程分享为图片
     */
    public static void launch(Activity activity, Schedule schedule) {
        // The extra key must match the one read in onCreate; the slide animations mirror the pair
        // used in finish().
        Intent intent = new Intent(activity, AsPictureShareActivity.class);
        intent.putExtra("EXTRA_SCHEDULE_OBJECT",schedule);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.sch_slide_in_right,R.anim.sch_slide_out_right);
    }

    /**
     * 笔记分享为图片
     */
    public static void launch(Activity activity, Note note) {
        // Same as the schedule overload but under the note key, so onCreate sees a null schedule
        // and takes the note path.
        Intent intent = new Intent(activity, AsPictureShareActivity.class);
        intent.putExtra("EXTRA_NOTE_OBJECT",note);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.sch_slide_in_right,R.anim.sch_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sch_activity_as_picture_share);

        iv_share=(ImageView) findViewById(R.id.sch_iv_share);
        ll_progressbar=(LinearLayout)findViewById(R.id.sch_ll_progressbar);
        addLayout=(LinearLayout)findViewById(R.id.sch_add_linearlayout);
        setCustomTitle(R.string.sch_title_share_by_picture);
        // Only one of the two extras is normally present, so the other field stays null; the null
        // checks below and in the share handler rely on this.
        mSchedule = getIntent().getParcelableExtra("EXTRA_SCHEDULE_OBJECT");
        mNote=getIntent().getParcelableExtra("EXTRA_NOTE_OBJECT");
        handler=new Handler();
        TypedValue tv = new TypedValue();
        // Stays 0 if the theme does not resolve actionBarSize, in which case the overlay takes the
        // full screen height.
        int actionBarHeight = 0;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        // Sizes the progress overlay to fill the area under the action bar, e.g. a 1920 px screen
        // with a 168 px bar gives 1752 px.
        ll_progressbar.getLayoutParams().height=Utilty.getScreenHeight(this)-actionBarHeight;
        // The overlay stays visible and the content hidden until the runnable posted by
        // initBothView swaps them.
        ll_progressbar.setVisibility(View.VISIBLE);
        addLayout.setVisibility(View.GONE);
        if(mSchedule!=null){
            initScheduleSharePhoto();
        }else if(mNote!=null){
            initNoteSharePhoto();
        }
        // The built view is attached while its container is still GONE; the delayed runnable
        // reveals it after taking the snapshot.
        addLayout.addView(view);
    }

    /**
     * 日程分享图片
     */
    private void initScheduleSharePhoto() {
        view = getLayoutInflater().inflate(R.layout.sch_view_as_picture, null);
        TextView tv_date = (TextView) view.findViewById(R.id.sch_tv_date);
        TextView tv_time = (TextView) view.findViewById(R.id.sch_tv_time);
        TextView tv_repeat_message = (TextView) view.findViewById(R.id.sch_tv_repeat_message);
        TextView iv_urgency = (TextView) view.findViewById(R.id.sch_iv_urgency);
        TextView tv_urgency = (TextView) view.findViewById(R.id.sch_tv_urgency);
        //日程时间设置
        if (mSchedule.isAllDay()) {
            String startTime = Utilty.getDateSpecialDisplay(AsPictureShareActivity.this, mSchedule.getStartTime(), mSchedule.getStartTime() == mSchedule.getEndTime());
            String endTime = Utilty.getDateSpecialDisplay(AsPictureShareActivity.this, mSchedule.getEndTime(), (mSchedule.getStartTime() == mSchedule.getEndTime()));
            tv_time.setVisibility(mSchedule.getStartTime() == mSchedule.getEndTime()? View.GONE : View.VISIBLE);
            tv_date.setText(startTime);
            tv_time.setText(" - " + endTime);
            tv_date.setVisibility(View.VISIBLE);
        } else {
            tv_time.setVisibility(View.VISIBLE);
            tv_date.setVisibility(View.VISIBLE);
            // An end time of 0 or equal to the start is treated as a single moment, shown as one
            // time under the start date.
            if (mSchedule.getEndTime() == 0 || mSchedule.getEndTime() == mSchedule.getStartTime()) {
                tv_time.setText(Utilty.getTime(mSchedule.getStartTime()));
                tv_date.setText(Utilty.getDateSpecialDisplay(AsPictureShareActivity.this, mSchedule.getStartTime()));
            } else {
                String startDate = Utilty.getDateSpecialDisplay(AsPictureShareActivity.this, mSchedule.getStartTime());
                // Same-day detection compares the formatted day strings, so two timestamps count
                // as one day exactly when Utilty renders them to the same text.
                if (startDate.equals(Utilty.getDateSpecialDisplay(AsPictureShareActivity.this, mSchedule.getEndTime()))) {
                    tv_date.setText(startDate);
                    tv_time.setText(Utilty.getTime(mSchedule.getStartTime()) + " - " + Utilty.getTime(mSchedule.getEndTime()));
                } else {
                    // Spanning days: the date row shows the start date, and the time row reads
                    // "startTime - endDate endTime".
                    startDate = Utilty.getDateSpecialDisplay(AsPictureShareActivity.this, mSchedule.getStartTime(), false);
                    String endDate = Utilty.getDateSpecialDisplay(AsPictureShareActivity.this, mSchedule.getEndTime(), false);
                    tv_date.setText(startDate);
                    tv_time.setText(Utilty.getTime(mSchedule.getStartTime()) + " - " + endDate + " " + Utilty.getTime(mSchedule.getEndTime()));
                }
            }
        }

        //日程重复信息的设置
        if (mSchedule.getRepeatParam() != null) {
            tv_repeat_message.setVisibility(View.VISIBLE);
            tv_repeat_message.setText(Utilty.getEveryRepeat(mSchedule.getRepeatParam()));
        } else {
            tv_repeat_message.setVisibility(View.GONE);
        }

        //日程紧急度的设置
        if (ScheduleImportantLevel.veryImportant.name().equals(mSchedule.getUrgencyLevel())) {
            iv_urgency.setBackgroundResource(R.drawable.sch_veryimportant_point);
            tv_urgency.setText(getResources().getString(R.string.sch_urgency_level_very_important));
        } else if (ScheduleImportantLevel.important.name().equals(mSchedule.getUrgencyLevel())) {
            iv_urgency.setBackgroundResource(R.drawable.sch_important_point);
            tv_urgency.setText(getResources().getString(R.string.sch_urgency_level_important));
        } else{
            iv_urgency.setBackgroundResource(R.drawable.sch_normal_point);
            tv_urgency.setText(getResources().getString(R.string.sch_urgency_level_normal));
        }
        TextView tvContent=(TextView)view.findViewById(R.id.sch_tv_content);
        // Forces the content text to the full screen width.
        tvContent.getLayoutParams().width=Utilty.getScreenWidth(this);
        tvContent.setText(mSchedule.getName());
        if(mSchedule.getScheduleAddress()!=null){
            RoundLinearLayout roundLinearLayout=(RoundLinearLayout) view.findViewById(R.id.sch_ll_address);
            // With an address present, the address block keeps its layout but gets a transparent
            // background; without one, the whole position view is hidden.
            roundLinearLayout.getDelegate().setBackgroundColor(ContextCompat.getColor(AsPictureShareActivity.this, R.color.sch_transparent));
            TextView tv_location_title=(TextView) view.findViewById(R.id.sch_tv_location_title);
            TextView tv_location_detail=(TextView) view.findViewById(R.id.sch_tv_location_detail);
            tv_location_title.setText(mSchedule.getScheduleAddress().getAddressTitle());
            tv_location_detail.setText(mSchedule.getScheduleAddress().getAddressSnippet());
        }else{
            view.findViewById(R.id.sch_position_view).setVisibility(View.GONE);
        }

        initBothView(mSchedule);
    }

    /**
     * 笔记类型的分享图片显示
     */
    private void initNoteSharePhoto(){
        view = getLayoutInflater().inflate(R.layout.sch_view_as_picture, null);
        // Notes have no time, urgency, repeat rule, divider line or address, so those parts of the
        // shared layout are hidden and only the name and attachments remain.
        view.findViewById(R.id.sch_rl_time_and_urgency).setVisibility(View.GONE);
        view.findViewById(R.id.sch_tv_repeat_message).setVisibility(View.GONE);
        view.findViewById(R.id.sch_view_line).setVisibility(View.GONE);
        TextView tv_date = (TextView) view.findViewById(R.id.sch_tv_date);
        tv_date.setVisibility(View.GONE);
        TextView tvContent=(TextView)view.findViewById(R.id.sch_tv_content);
        tvContent.getLayoutParams().width=Utilty.getScreenWidth(this);
        tvContent.setText(mNote.getName());
        view.findViewById(R.id.sch_position_view).setVisibility(View.GONE);
        initBothView(mNote);
    }

    /**
     * 笔记和日程共同的view
     */
    private void initBothView(Object data){
        // The lists are recreated on every call, so items from an earlier call never carry over.
        imageUrls=new ArrayList<String>();
        mImageAttachmentList=new ArrayList<Attachment>();
        recordUrls=new ArrayList<String>();
        generalAttachments=new ArrayList<Attachment>();
        List<Attachment> attachmentList=null;
        if(data instanceof Schedule){
            Schedule mSchedule=(Schedule)data;
            attachmentList=mSchedule.getAttachments();
        }else if(data instanceof Note){
            Note mNote=(Note)data;
            attachmentList=mNote.getAttachmentList();
        }else{
            return;
        }
        if (attachmentList != null && attachmentList.size() > 0) {
            // Sorted in place with Utilty.attachmentComparator, so each attachment group is
            // rendered in the comparator's order.
            Collections.sort(attachmentList, Utilty.attachmentComparator);
            for (Attachment attachment : attachmentList) {
                // The attachment type code selects the group: 2 goes to images, 1 to voice
                // records, and every other code to general attachments.
                if(AttachmentAdapter.getAttachmentType(attachment.getType())==2){
                    isHasImage=true;
                    // A locally cached copy is preferred; otherwise the remote URL is used with
                    // the "small" size.
                    File oldFile = AppUtils.getAttachmentFile(AsPictureShareActivity.this, attachment.getId());
                    if(oldFile.exists()){
                        imageUrls.add(Uri.fromFile(oldFile).toString());
                    }else{
                        imageUrls.add(APIConstans.getAttachmentUrl(attachment.getId() + "", "small"));
                    }
                    mImageAttachmentList.add(attachment);
                }else if(AttachmentAdapter.getAttachmentType(attachment.getType())==1){
                    // The local path is recorded whether or not the file exists yet; it is parsed
                    // into a Uri for the play view below.
                    recordUrls.add(AppUtils.getAttachmentFilePath(AsPictureShareActivity.this, attachment.getId()));
                }else{
                    generalAttachments.add(attachment);
                }
            }
        }
        LinearLayout ll_play_views=(LinearLayout) view.findViewById(R.id.sch_ll_play_views);
        // Each record gets a play view 50 dp tall with 5 dp top and bottom margins; with no
        // records, the container is hidden so it leaves no gap.
        if(recordUrls.size()>0){
            for(String recordUrl:recordUrls){
                CustomRecordPlayView rpv = (CustomRecordPlayView) LayoutInflater.from(AsPictureShareActivity.this).inflate(R.layout.sch_view_dynamic_play_view, null);
                rpv.setCustomBackgroundColor(ContextCompat.getColor(AsPictureShareActivity.this,R.color.sch_transparent));
                rpv.setFile(Uri.parse(recordUrl));
                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Utilty.dp2px(AsPictureShareActivity.this,50));
                layoutParams.setMargins(0,Utilty.dp2px(AsPictureShareActivity.this,5),0,Utilty.dp2px(AsPictureShareActivity.this,5));
                rpv.setLayoutParams(layoutParams);
                ll_play_views.addView(rpv);
            }
        }else{
            ll_play_views.setVisibility(View.GONE);
        }
        LinearLayout ll_general_attachment=(LinearLayout) view.findViewById(R.id.sch_ll_general_attachment);
        if(generalAttachments.size()>0){
            for(Attachment attachment:generalAttachments){
                CustomAttachmentView attahchmentView = (CustomAttachmentView) LayoutInflater.from(AsPictureShareActivity.this).inflate(R.layout.sch_view_dynamic_general_attachment, null);
                attahchmentView.setTvTitle(attachment.getName());
                // The raw byte size is turned into readable text, and the icon is chosen from the
                // same type code used for grouping.
                attahchmentView.setTvSize(FileUtils.getReadableFileSize(attachment.getSize()));
                attahchmentView.setImageDrawable(AttachmentAdapter.getDrawableByType(mContext, AttachmentAdapter.getAttachmentType(attachment.getType())));
                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Utilty.dp2px(AsPictureShareActivity.this,50));
                layoutParams.setMargins(0,Utilty.dp2px(AsPictureShareActivity.this,5),0,Utilty.dp2px(AsPictureShareActivity.this,5));
                attahchmentView.setLayoutParams(layoutParams);
                ll_general_attachment.addView(attahchmentView);
            }
        }else{
            ll_general_attachment.setVisibility(View.GONE);
        }
        LinearLayout ll_images=(LinearLayout) view.findViewById(R.id.sch_ll_image);
        if(mImageAttachmentList.size()>0){
            for(Attachment attachment:mImageAttachmentList){
                View itemView=LayoutInflater.from(AsPictureShareActivity.this).inflate(R.layout.sch_view_dynamic_share_image, null);
                FrescoView imageView = (FrescoView) itemView.findViewById(R.id.sch_fresco_imageview);

                File file = AppUtils.getAttachmentFile(mContext, attachment.getId());
                // The same local-file-first choice as for imageUrls decides what Fresco loads for
                // each image row.
                if (file.exists()) {
                    FrescoView.displayImage(imageView, file.toURI().toString());
                } else {
                    FrescoView.displayImage(imageView, APIConstans.getAttachmentUrl(attachment.getId() + "", "small"));
                }
                ll_images.addView(itemView);
            }
        }else{
            ll_images.setVisibility(View.GONE);
        }
        // After 1000 ms the progress overlay is swapped for the finished view. The snapshot is
        // taken then, once the images have had time to load; the share action uses only this
        // bitmap.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable runs on the thread whose Handler was created in onCreate, so the
                // view is captured and the visibility swapped there.
                mBitmap=Utilty.shotView(AsPictureShareActivity.this,view);
                ll_progressbar.setVisibility(View.GONE);
                addLayout.setVisibility(View.VISIBLE);
            }
        },1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The right-hand item from the shared confirm menu is relabelled as share in
        // onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.sch_menu_common_confirm, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.sch_menu_right).setTitle(getString(R.string.sch_str_share));
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every item returns true at the end, so all menu selections are treated as handled.
        if (id == android.R.id.home) {
            onBackPressed();
        }else if(id==R.id.sch_menu_right){//这里开始分享图片
            // Taps made before the delayed snapshot has run are ignored.
            if(mBitmap==null){
                return true;
            }
            Uri uri=null;
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= 24){
                if(mSchedule!=null){
                    File file=FileUtils.bitMap2File(mBitmap,mSchedule.getId()+SHARE_ID);
                    uri=getImageContentUri(mContext, file);
                }else if(mNote!=null){
                    File file=FileUtils.bitMap2File(mBitmap,mNote.getId()+SHARE_ID);
                    uri=getImageContentUri(mContext, file);
                }
            }else{
                if(mSchedule!=null){
                    File file=FileUtils.bitMap2File(mBitmap,mSchedule.getId()+SHARE_ID);
                    uri=Uri.fromFile(file);
                }else if(mNote!=null){
                    File file=FileUtils.bitMap2File(mBitmap,mNote.getId()+SHARE_ID);
                    uri=Uri.fromFile(file);
                }
            }
            // The uri is null when neither object is set or the MediaStore lookup returns null;
            // nothing is sent in that case.
            if(uri!=null){
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The grant flags let the receiving app open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/*");
                startActivity(Intent.createChooser(intent, "分享图片"));
            }
        }
        return true;
    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        try {
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled once, when the activity is destroyed; it must not be drawn or
        // shared after this.
        if(mBitmap!=null&&!mBitmap.isRecycled()){
            mBitmap.recycle();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish() so the exit uses the same slide pair as launch.
        overridePendingTransition(R.anim.sch_slide_in_right,R.anim.sch_slide_out_right);
    }
}
