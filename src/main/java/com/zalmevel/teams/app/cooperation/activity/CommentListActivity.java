/*
 * Shows and edits the feedback comments attached to a Schedule passed in the launching intent, and
 * hands the edited Schedule back as the activity result. onCreate finds the views, then
 * getIntentData loads the list, initialize builds the adapter and bindEvents wires typing, sending
 * and long-press options. Each step uses what the step before it set. Every add or delete updates
 * feedBacks, the count in the title, the adapter and the pending result together, so the caller
 * gets the current list whenever the screen closes.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalmevel.teams.app.cooperation.EmptyView;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.RecyclerViewChild.DividerDecoration;
import com.zalmevel.teams.app.cooperation.adapter.CommentListAdapter;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.domain.FeedBack;
import com.zalmevel.teams.schedule.domain.Schedule;

import java.util.ArrayList;

public class CommentListActivity extends SwipeBaseActivity {


    RecyclerView recyclerView;
    EditText editText;
    ImageView btn_finish;

    private CommentListAdapter mAdapter;
    private Schedule mSchedule;
    private ArrayList<FeedBack> feedBacks;
    private ClipboardManager clipboardManager;

    /**
     * Puts the schedule under the same extra key that getIntentData reads and setResultFeedBack
     * writes, and starts for a result so the caller receives the edited list.
     */
    public static void launch(Activity activity, int requestCode, Schedule schedule) {
        Intent intent = new Intent(activity, CommentListActivity.class);
        intent.putExtra("EXTRA_SCHEDULE_OBJECT", schedule);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sch_activity_feedback_list);
        recyclerView = (RecyclerView) findViewById(R.id.sch_recyclerView);
        editText = (EditText) findViewById(R.id.sch_et_feed_content);
        btn_finish = (ImageView) findViewById(R.id.sch_btn_finish_feed);
        // initialize needs feedBacks from getIntentData, and bindEvents needs mAdapter from
        // initialize, so these calls must run in this order.
        getIntentData();
        initialize();
        bindEvents();
    }

    private void getIntentData() {
        mSchedule = getIntent().getParcelableExtra("EXTRA_SCHEDULE_OBJECT");
        // A missing schedule, or one with no feedback list, falls back to an empty list, so later
        // size, add and remove calls never meet null; mSchedule itself may stay null until
        // setResultFeedBack.
        if (mSchedule != null && mSchedule.getFeedBacks() != null) {
            feedBacks = mSchedule.getFeedBacks();
        } else {
            feedBacks = new ArrayList<>();
        }

        // The title carries the comment count, for example the comment label followed by " (3) "
        // for three comments; the same expression is rebuilt after every add and delete.
        setCustomTitle(getString(R.string.sch_str_comment) + " (" + feedBacks.size() + ") ");
    }

    private void initialize() {
        mAdapter = new CommentListAdapter(feedBacks);
        EmptyView emptyView = new EmptyView(this);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setDescriptionImage(R.mipmap.sch_ic_comment_empty);
        emptyView.setDescriptionText(R.string.sch_empty_hint_no_comment);
        emptyView.setSubDescriptionText(R.string.sch_empty_hint_create_comment);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new DividerDecoration(mContext));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setEmptyView(emptyView);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void bindEvents() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // After each edit the send button is shown only while the field holds text and is
                // hidden once it is empty.
                if (!TextUtils.isEmpty(s)) {
                    btn_finish.setVisibility(View.VISIBLE);
                } else {
                    btn_finish.setVisibility(View.GONE);
                }
            }
        });

        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a comment with a fixed commenter name, the typed text and the current
                // time in milliseconds, then appends it to the end of the list.
                FeedBack feedBack = new FeedBack();
                feedBack.setName("评论者");
                feedBack.setDetail(editText.getText().toString());
                feedBack.setFeedTime(System.currentTimeMillis());
                feedBacks.add(feedBack);
                setCustomTitle(getString(R.string.sch_str_comment) + " (" + feedBacks.size() + ") ");
                // The new item sits at the last index: after adding, a size of 4 means position 3
                // is reported as inserted.
                mAdapter.notifyItemInserted(feedBacks.size() - 1);
                // Clearing the field fires afterTextChanged again, which hides the send button.
                editText.setText("");
                setResultFeedBack();
            }
        });

        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
                // Option 0 copies the comment text to the clipboard, option 1 deletes the comment,
                // and any other choice only dismisses the dialog.
                Utilty.showSelectDialog(CommentListActivity.this, "", getResources().getStringArray(R.array.sch_comment_more_options), new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                clipboardManager.setText(feedBacks.get(position).getDetail());
                                showMessage("已复制内容到剪贴板");
                                break;
                            case 1:
                                // position is the index captured at the long press; the list,
                                // title and result are updated before the adapter is told which
                                // row was removed.
                                feedBacks.remove(position);
                                setCustomTitle(getString(R.string.sch_str_comment) + " (" + feedBacks.size() + ") ");
                                setResultFeedBack();
                                mAdapter.notifyItemRemoved(position);
                                break;
                            default:
                                dialog.dismiss();
                        }
                    }
                }).show();
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
    }

    /**
     * Called after every change so a result is already set before finish; if no schedule came in,
     * a new Schedule is created just to carry the feedback list.
     */
    private void setResultFeedBack() {
        if (mSchedule == null) {
            mSchedule = new Schedule();
        }
        mSchedule.setFeedBacks(feedBacks);
        Intent intent = new Intent();
        intent.putExtra("EXTRA_SCHEDULE_OBJECT", mSchedule);
        setResult(RESULT_OK, intent);
    }
}
