/*
 * Lists note groups and lets the user create, rename or recolor, and delete them. initialize binds
 * the RecyclerView to mNoteGroups, which the adapter shares, and fills it through ScheduleClient;
 * bindEvents connects the create button and the adapter's row callbacks to one shared edit dialog,
 * and isEdit and clickPosition tell its listener whether to create or update. Each change updates
 * the local list and adapter, goes to ScheduleClient, and is announced by a broadcast limited to
 * this app's package, for a new group only after the create succeeds. Handles returned by
 * ScheduleClient are added to wrappers.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevel.teams.app.cooperation.EditTextAlertDialog;
import com.zalmevel.teams.app.cooperation.Listener.OnRenameGroupListener;
import com.zalmevel.teams.app.cooperation.Listener.OnSettingNoteGroupClickListener;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.adapter.NoteGroupSetAdapter;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.callback.Callback;
import com.zalmevel.teams.schedule.callback.ResultCallback;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.util.LongIdGenerator;

import java.util.ArrayList;
import java.util.List;

public class NoteGroupSettingActivity extends SwipeBaseActivity {

	RecyclerView recyclerView;
	TextView tv_create_note_group;
	private List<Note> mAllNoteList;
	private ArrayList<NoteGroup> mNoteGroups;
	private NoteGroupSetAdapter mAdapter;
	private LongIdGenerator idGenerator;
	/**
	 * A single Intent is reused for every broadcast, so extras put by an earlier broadcast remain
	 * on it for later ones.
	 */
	private Intent mIntent;
	/**
	 * Set by whichever opened the dialog (create button false, row edit true) and read by the
	 * dialog's listener.
	 */
	private boolean isEdit;
	/**
	 * Row index being edited; only meaningful while isEdit is true.
	 */
	private int clickPosition;
	private EditTextAlertDialog editTextAlertDialog;

	/**
	 * Opens this screen from another activity with the slide animation.
	 */
	public static void launch(Activity from) {
		from.startActivity(new Intent(from, NoteGroupSettingActivity.class));
		from.overridePendingTransition(R.anim.sch_slide_in_right,
				R.anim.sch_slide_out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sch_activity_note_group_setting);
		recyclerView = (RecyclerView) findViewById(R.id.sch_recyclerView);
		tv_create_note_group = (TextView) findViewById(R.id.sch_tv_create_note_group);
		setCustomTitle(R.string.sch_str_group_set);
		initialize();
		bindEvents();

		ResultCallback<List<Note>> callback = new ResultCallback<List<Note>>() {
			@Override
			public void onSuccess(List<Note> data) {
				mAllNoteList = data;
			}

			@Override
			public void onError(ErrorMsg errorMsg) {
				Toast.makeText(NoteGroupSettingActivity.this,
						errorMsg.getErrorMsg(), Toast.LENGTH_SHORT).show();
			}
		};
		wrappers.add(ScheduleClient.getInstance().getAllNote(callback));
	}

	private void initialize() {
		// mContext must be assigned before the layout manager and the error toast use it.
		mContext = this;
		idGenerator = new LongIdGenerator();
		mIntent = new Intent();
		mNoteGroups = new ArrayList<>();
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setAutoMeasureEnabled(true);
		recyclerView.setLayoutManager(layoutManager);
		// The adapter receives mNoteGroups itself, so every change here mutates that list in place
		// and then notifies the adapter.
		mAdapter = new NoteGroupSetAdapter(mNoteGroups);
		recyclerView.setAdapter(mAdapter);
		ResultCallback<List<NoteGroup>> callbackGroup = new ResultCallback<List<NoteGroup>>() {
			@Override
			public void onSuccess(List<NoteGroup> data) {
				// Clearing and refilling keeps the same list object the adapter holds; a null
				// result leaves the list empty.
				mNoteGroups.clear();
				if (data != null) {
					mNoteGroups.addAll(data);
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(ErrorMsg errorMsg) {
				recyclerView.setVisibility(View.GONE);
				Toast.makeText(mContext, "无法读取数据", Toast.LENGTH_SHORT).show();
			}
		};
		wrappers.add(ScheduleClient.getInstance().getAllNoteGroup(callbackGroup));

		editTextAlertDialog = new EditTextAlertDialog(this,
				R.style.sch_edit_dialog);
		// requestWindowFeature has to run before the dialog is first shown.
		editTextAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (editTextAlertDialog.getWindow() != null) {
			// Clearing these flags lets the dialog's input take focus and the soft keyboard, and
			// the soft input mode opens the keyboard when the dialog appears.
			editTextAlertDialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			editTextAlertDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	private void bindEvents() {
		tv_create_note_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isEdit = false;
				editTextAlertDialog.setTitle(R.string.sch_title_create_group);
				editTextAlertDialog.show();
				// The default text is set after show, with empty text for a new group.
				editTextAlertDialog.setDefaultText("", -1);
				// Dims the activity behind the dialog to half opacity.
				Utilty.setBackgroundAlpha(NoteGroupSettingActivity.this, 0.5f);
			}
		});

		editTextAlertDialog.setOnRenameListener(new OnRenameGroupListener() {
			@Override
			public void onRenameGroupListener(String content, int color) {
				if (isEdit) {
					NoteGroup ng = mNoteGroups.get(clickPosition);
					ng.setName(content);
					ng.setColor(color);
					// The update is sent with a null callback, so the row refresh and broadcast
					// happen whatever the result.
					ScheduleClient.getInstance().updateNoteGroup(ng, null);
					mAdapter.notifyItemChanged(clickPosition);

					mIntent.setAction("ACTION_NOTE_GROUP_UPDATE");
					mIntent.putExtra("EXTRA_NOTE_GROUP_OBJECT",
							ng);
					mIntent.setPackage(getPackageName());
					sendBroadcast(mIntent);
				} else {
					final NoteGroup noteGroup = new NoteGroup();
					noteGroup.setName(content);
					noteGroup.setColor(color);
					// The id is generated locally, so the group can be listed and broadcast before
					// the server replies.
					noteGroup.setId(idGenerator.generate());
					// The group is added to the list right away, and the adapter is notified once
					// the create is answered.
					mNoteGroups.add(noteGroup);
					Callback callback = new Callback() {

						@Override
						public void onSuccess() {
							mAdapter.notifyItemInserted(mNoteGroups.size() - 1);

							// 发送添加分组广播
							mIntent.setAction("ACTION_ADD_NOTE_GROUP");
							mIntent.putExtra(
									"EXTRA_NOTE_GROUP_OBJECT",
									noteGroup);
							mIntent.setPackage(getPackageName());
							sendBroadcast(mIntent);
						}

						@Override
						public void onError(ErrorMsg errorMsg) {
							// The group stays stored and is created with the next sync, so it
							// stays listed.
							mAdapter.notifyItemInserted(mNoteGroups.indexOf(noteGroup));
							showMessage("分组创建失败");
						}

					};
					wrappers.add(ScheduleClient.getInstance()
							.createNoteGroup(noteGroup, callback));

				}
			}

		});
		mAdapter.setNoteGroupClickListener(new OnSettingNoteGroupClickListener() {
			@Override
			public void onSettingNoteGroupClickListener(int position) {
				// Records the row so the dialog's listener updates the right group.
				isEdit = true;
				clickPosition = position;
				NoteGroup ng = mNoteGroups.get(clickPosition);
				editTextAlertDialog.setTitle(R.string.sch_title_edit_group_name);
				editTextAlertDialog.show();
				editTextAlertDialog.setDefaultText(ng.getName(), ng.getColor());
				Utilty.setBackgroundAlpha(NoteGroupSettingActivity.this, 0.5f);
			}

			@Override
			public void onDeleteNoteGroupListener(final int position) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						NoteGroupSettingActivity.this);
				// The positive button calls deleteGroup with false and the negative button with
				// true.
				builder.setMessage(getString(R.string.sch_delete_group_remind))
						.setPositiveButton(
								getString(R.string.sch_delete_group_remind_dialog_save),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										deleteGroup(position,false);
										dialogInterface.dismiss();
									}
								})
						.setNegativeButton(
								getString(R.string.sch_delete_group_remind_dialog_delete),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										deleteGroup(position,true);
										dialogInterface.dismiss();
									}
								});
				builder.create().show();
			}

		});
	}

	private void deleteGroup(int position,boolean isDeleteAll) {
		// The id is read before the group is removed from the list.
		long groupId = mNoteGroups.get(position).getId();
		mAdapter.notifyItemRemoved(position);
		mNoteGroups.remove(position);
		// The flag becomes the numeric option sent to the server, e.g. deleting the group's notes
		// too gives 1, keeping them gives 0.
		long op = isDeleteAll ? 1 : 0 ;
		// Sent with a null callback, so the local removal and broadcast do not wait for or depend
		// on the result.
		ScheduleClient.getInstance().deleteNoteGroup(groupId, op, null);

		mIntent.setAction("ACTION_DELETE_NOTE_GROUP");
		mIntent.putExtra("EXTRA_NOTE_GROUP_ID", groupId);
		// Receivers get the removed id and whether the group's notes were deleted with it.
		mIntent.putExtra("EXTRA_IS_DELETE_NOTES_OF_NOTEGROUP", isDeleteAll);
		mIntent.setPackage(getPackageName());
		sendBroadcast(mIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void finish() {
		super.finish();
		// Applies the slide animation as the activity closes.
		overridePendingTransition(R.anim.sch_slide_in_right,
				R.anim.sch_slide_out_right);
	}
}
