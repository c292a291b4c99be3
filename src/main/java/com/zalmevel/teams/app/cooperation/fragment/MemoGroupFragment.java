/*
 * Shows a list of memo notes that can be filtered by group, kept in sync with a schedule service.
 * onCreate seeds mAllNotes and mNoteGroups from the fragment arguments and copies every note into
 * mShowNotes, the filtered and sorted list the recycler adapter is built over. User actions
 * (checking, swiping, regrouping, deleting, creating groups) edit these in-memory lists first,
 * then call ScheduleClient to persist them. Pushed server changes arrive through messageListener
 * and are merged into the same lists. After any change to mShowNotes, sortNoteList runs and the
 * adapter is notified. After any change to mNoteGroups, the group popup is refreshed.
 */
package com.zalmevel.teams.app.cooperation.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalmevel.teams.app.cooperation.EditTextAlertDialog;
import com.zalmevel.teams.app.cooperation.Listener.OnGroupMoreClickListener;
import com.zalmevel.teams.app.cooperation.Listener.OnGroupSelectListener;
import com.zalmevel.teams.app.cooperation.Listener.OnGroupingFinishListener;
import com.zalmevel.teams.app.cooperation.Listener.OnRenameGroupListener;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.activity.MemoDetailActivity;
import com.zalmevel.teams.app.cooperation.activity.NCalendarActivity;
import com.zalmevel.teams.app.cooperation.adapter.MemoRecyclerAdapter;
import com.zalmevel.teams.app.cooperation.custom.MemoGroupLayout;
import com.zalmevel.teams.app.cooperation.customView.swipe_delete.SwipeDeleteLayout;
import com.zalmevel.teams.app.cooperation.manager.ScheduleManager;
import com.zalmevel.teams.app.cooperation.popupwindow.GroupSelectPopupWindow;
import com.zalmevel.teams.app.cooperation.popupwindow.GroupingPopupWindow;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.app.cooperation.utils.StatusBarUtil;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.callback.Callback;
import com.zalmevel.teams.schedule.callback.CallbackWrapper;
import com.zalmevel.teams.schedule.callback.ResultCallback;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.listener.OnMessageReceivedListener;
import com.zalmevel.teams.schedule.util.LongIdGenerator;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 备忘录
 *
 */
public class MemoGroupFragment extends BaseFragment {


    /**
     * Root of the inflated layout; initialize looks up the group header through it, so it must be
     * set in onCreateView before onViewCreated runs.
     */
    private View rootView;
    RelativeLayout mHeaderlayout;
    TextView mHeaderTitleTextView;
    ImageView mHeaderImageView;
    
    SmartRefreshLayout mRefreshLayout;
    RecyclerView recyclerView;
    private MemoRecyclerAdapter memoAdapter;
    private View emptyView;

    private ScheduleClient mScheduleClient;
    private ScheduleManager mScheduleManager;

    //数据源
    private ArrayList<NoteGroup> mNoteGroups=new ArrayList<NoteGroup>();
    /**
     * Every known note, unfiltered; mShowNotes is always rebuilt from this list when the group
     * filter changes.
     */
    private ArrayList<Note>  mAllNotes;
    /**
     * The subset currently displayed; it is handed to the adapter at construction and then only
     * edited in place (clear, addAll, set, remove), never reassigned, so positions from adapter
     * callbacks index straight into it.
     */
    private ArrayList<Note>  mShowNotes=new ArrayList<Note>();

    private EditTextAlertDialog editTextAlertDialog;
    /**
     * Creates a local group for the note at clickPostion and persists it. The group is added and
     * shown locally at once; the note's group link is sent to the server only after
     * createNoteGroup succeeds, so the group exists remotely before a note refers to it.
     */
    private void addNoteGroup(String name, int color) {
        NoteGroup group = new NoteGroup();
        group.setId(idGenerator.generate());
        group.setName(name);
        group.setColor(color);
        // clickPostion must already hold the row chosen in onDoGroupingListener; this method is
        // reached only through the rename dialog opened from that flow.
        final Note note  = mShowNotes.get(clickPostion);
        note.setGroup(group);
        mNoteGroups.add(group);
        notifySetChangeGroupSelect();
        // Adapter positions count header rows, so the data index is shifted by the header count;
        // with one header, note 3 is adapter row 4.
        memoAdapter.notifyItemChanged(clickPostion+memoAdapter.getHeaderLayoutCount());
        // The returned wrapper is kept in wrappers alongside every other pending request this
        // fragment starts.
        CallbackWrapper callbackWrapper=mScheduleClient.createNoteGroup(group, new Callback() {
            @Override
            public void onSuccess() {
                mScheduleClient.updateNote_Group(note, null);
            }

            @Override
            public void onError(ErrorMsg error) {

            }
        });
        wrappers.add(callbackWrapper);
    }

    private GroupSelectPopupWindow groupSelectPopupWindow;
    /**
     * Index into mShowNotes of the row last used for grouping or opening details; the grouping
     * dialog callbacks read it after the dialog closes.
     */
    private int clickPostion;
    /**
     * When true, input from editTextAlertDialog is ignored by the rename listener;
     * onAddGroupListener clears it before showing the dialog for a new group.
     */
    private boolean isRename;
    private View headerView;

    //回收声音
    private SoundPool soundPool;
    /**
     * Sound id returned by SoundPool.load and passed to play when a note's finish state is
     * toggled.
     */
    private int soundResource;

    /***是否全部显示*/
    private boolean isAllGroupShow=true;
    /**是否归档*/
    private boolean isArchiveGroupShow=false;
    /**是否没有分组*/
    private boolean isNoGroupShow=false; 
    
    /**
     * 轻度滑动
     */
    private  SwipeDeleteLayout targetView;
    
    /***
     * 当前页面使用的分组
     */
    private NoteGroup mCurrentNoteGroup;
    /**
     * Supplies ids for groups created in addNoteGroup; notes created by voice use the current time
     * as their id instead.
     */
    private LongIdGenerator idGenerator;
    
    /**
     * Request code for the detail screen launched from a row click; onActivityResult takes no
     * action for it.
     */
    public static final int REQUEST_CODE_DETAIL=2;
    public static final int REQUEST_CODE_GROUP_SORT=3;
    /***
     * 默认分组id
     */
    public static final long CONSTANS_DEFAULT_NAME = 22222L;
    
    /***
     * 归档分组id
     */
    public static final long CONSTANS_ARCHIVE_NAME = 9223372036854775806L;

   
    /**
     * Handles changes pushed by the schedule service. It is registered in onViewCreated and
     * unregistered in onDestroy. Each handler wraps its work in try/catch, so a failure only
     * prints a stack trace and leaves the lists partly updated.
     */
    private OnMessageReceivedListener messageListener = new OnMessageReceivedListener() {

        // Merges an updated note into both lists by id. It first swaps the note's group for the
        // local group object with the same id, so group edits made locally apply to it too.
        @Override
        public void onNoteUpdated(Note note) {
            super.onNoteUpdated(note);
            Log.i("messageListener", "onNoteUpdated");
            try {
                // Only the first group with a matching id is used; if none matches, the note keeps
                // the group object it arrived with.
                if(mNoteGroups!=null&&mNoteGroups.size()>0)for (int i =0; i <mNoteGroups.size();i++){
                    NoteGroup group=mNoteGroups.get(i);
                    if(note!=null&&note.getGroup()!=null&&group!=null)if(group.getId()==note.getGroup().getId()){
                        note.setGroup(group);
                        break;
                    }
                }
                if(mAllNotes!=null&&mAllNotes.size()>0&&note!=null)
                    for (int i = 0; i <mAllNotes.size(); i++) if(mAllNotes.get(i).getId()==note.getId()){
                        mAllNotes.set(i,note);
                        break;
                    }
                
                // In the all view, the note simply replaces its old copy by id, with no filtering.
                if(isAllGroupShow){
                    if(mShowNotes!=null&&mShowNotes.size()>0&&note!=null)
                    for (int i = 0; i <mShowNotes.size(); i++)if(mShowNotes.get(i).getId()==note.getId()){
                        mShowNotes.set(i,note);
                        break;
                    }
                }else {
                    // In a filtered view, a note whose group no longer matches mCurrentNoteGroup
                    // is dropped from the display instead of replaced.
                    if(mShowNotes!=null&&mShowNotes.size()>0&&note!=null)
                        for (int i = 0; i <mShowNotes.size(); i++)if(mShowNotes.get(i).getId()==note.getId()){
                            Note oldNote=mShowNotes.get(i);
                            // The removal needs both a note group and a current group; a note that
                            // became ungrouped stays in place and is replaced.
                            if(note.getGroup()!=null&&mCurrentNoteGroup!=null&&note.getGroup().getId()!=mCurrentNoteGroup.getId()) {
                                mShowNotes.remove(oldNote);
                            } else {
                                mShowNotes.set(i,note);
                            }
                            break;
                        }
                    // If that removal emptied the filtered view, the view falls back to all notes
                    // and the header title switches to the all label, so the user is not left on
                    // an empty group.
                    if(note.getGroup()!=null&&mCurrentNoteGroup!=null)
                        if(note.getGroup().getId()!=mCurrentNoteGroup.getId())if(mShowNotes.size()==0){
                            mShowNotes.clear();
                            mShowNotes.addAll(mAllNotes);
                            isAllGroupShow=true;
                            isArchiveGroupShow=false;
                            isNoGroupShow=false;
                            memoAdapter.setIsAllNoteGroup(true);
                            mHeaderTitleTextView.setText(getString(R.string.sch_all_str));
                            memoAdapter.setIsAllNoteGroup(isAllGroupShow);
                        }
                }
                sortNoteList();
                memoAdapter.notifyDataSetChanged();
                notifySetChangeGroupSelect();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Removes every note whose id is in ids from both lists; a null or empty array changes
        // nothing, but the adapter is still notified.
        @Override
        public void onNoteDeleted(long[] ids) {
            super.onNoteDeleted(ids);
            Log.i("messageListener", "onNoteDeleted");
            try {
                // The iterator is used so removal during the scan does not throw
                // ConcurrentModificationException; each note is checked against every id.
                if(mShowNotes!=null&&mShowNotes.size()>0&&ids!=null&&ids.length>0)
                    for (Iterator<Note> iterator=mShowNotes.iterator(); iterator.hasNext();){
                        Note temp=iterator.next();
                        for (int i = 0; i < ids.length; i++) {
                            long id = ids[i];
                            if(temp.getId()==id)iterator.remove();
                        }
                    }
                if(mAllNotes!=null&&mAllNotes.size()>0&&ids!=null&&ids.length>0)
                    for (Iterator<Note> iterator=mAllNotes.iterator(); iterator.hasNext();){
                        Note temp=iterator.next();
                        for (int i = 0; i < ids.length; i++) {
                            long id = ids[i];
                            if(temp.getId()==id)iterator.remove();
                        }
                    }
                memoAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Adds a newly created note to mAllNotes always, and to the displayed list only when it
        // passes the active filter.
        @Override
        public void onNewNoteCreated(Note note) {
            super.onNewNoteCreated(note);
            Log.i("messageListener", "onNewNoteCreated");
            try {
                if(mNoteGroups!=null&&mNoteGroups.size()>0)for (int i =0; i <mNoteGroups.size();i++){
                    NoteGroup group=mNoteGroups.get(i);
                    if(note!=null&&note.getGroup()!=null&&group!=null)if(group.getId()==note.getGroup().getId()){
                        note.setGroup(group);
                        break;
                    }
                }
                // The filter is checked case by case: all view, archive (finished notes), no group
                // (note has no group), or the selected group by id. For example, with group 7
                // selected and a note in group 7, the last clause adds it.
                if(isAllGroupShow
                        ||(isArchiveGroupShow&&note.isFinish())
                        ||(isNoGroupShow&&note.getGroup()==null)
                        ||(!isArchiveGroupShow&&!isNoGroupShow&&note.getGroup()!=null&&mCurrentNoteGroup!=null&&note.getGroup().getId()==mCurrentNoteGroup.getId()))
                    mShowNotes.add(note);
                mAllNotes.add(note);
                sortNoteList();
                memoAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
           
        }

        // Replaces the stored group with the same id and re-points every note in that group to the
        // new object, so new names or colors show without reloading notes.
        @Override
        public void onNoteGroupUpdated(NoteGroup group) {
            super.onNoteGroupUpdated(group);
            Log.i("messageListener", "onNoteGroupUpdated");
            try {
                // Nothing is merged when there are no local groups, but the adapter and popup are
                // still refreshed.
                if(mNoteGroups!=null&&mNoteGroups.size()>0&&group!=null){
                    for (int i=0; i<mNoteGroups.size();i++){
                        if(mNoteGroups.get(i).getId() ==group.getId()){
                            mNoteGroups.set(i,group);
                            break;
                        }
                    }
                    for (Note note:mShowNotes){
                        // Id 0 on either side is never matched, so notes or groups carrying that
                        // id are left untouched.
                        if(note.getGroup()!=null&&group.getId()!=0&&note.getGroup().getId()!=0){
                            if(note.getGroup().getId()==group.getId()){
                                note.setGroup(group);
                            }
                        }
                    }
                    for (Note note:mAllNotes){
                        if(note.getGroup()!=null&&group.getId()!=0&&note.getGroup().getId()!=0){
                            if(note.getGroup().getId()==group.getId()){
                                note.setGroup(group);
                            }
                        }
                    }
                }
                memoAdapter.notifyDataSetChanged();
                notifySetChangeGroupSelect();
            } catch (Exception e) {
               e.printStackTrace();
            }
          
        }

        // Drops the group with the given id, then handles its notes according to isDeleteGroup: 1
        // removes them from both lists, and any other value only clears their group.
        @Override
        public void onNoteGroupDeleted(long id,long isDeleteGroup) {
            try {
                Log.i("messageListener", "onNoteGroupDeleted");
                if(mNoteGroups!=null&&mNoteGroups.size()>0){
                    for (Iterator<NoteGroup> iterator=mNoteGroups.iterator(); iterator.hasNext();){
                        NoteGroup group=iterator.next();
                        if(group.getId()==id)iterator.remove();
                    }
                    for (Iterator<Note> iterator=mShowNotes.iterator(); iterator.hasNext();){
                        Note note=iterator.next();
                        // A deleted id of 0 matches no notes, so for that id only the group list
                        // changes.
                        if(note.getGroup()!=null&&id!=0&&note.getGroup().getId()!=0){
                            if(note.getGroup().getId()==id){
                                // For example, isDeleteGroup 1 removes a note of group 5 when
                                // group 5 is deleted, while 0 keeps the note as ungrouped.
                                if(isDeleteGroup==1L)iterator.remove();
                                else note.setGroup(null);
                            }
                        }
                    }
                    
                    for (Iterator<Note> iterator=mAllNotes.iterator(); iterator.hasNext();){
                        Note note=iterator.next();
                        if(note.getGroup()!=null&&id!=0&&note.getGroup().getId()!=0){
                            if(note.getGroup().getId()==id){
                                if(isDeleteGroup==1L)iterator.remove();
                                else note.setGroup(null);
                            }
                        }
                    }
                }
                memoAdapter.notifyDataSetChanged();
                notifySetChangeGroupSelect();
            } catch (Exception e) {
               e.printStackTrace();
            }
           

        }

        // Appends the pushed group with no duplicate check, then refreshes the popup so it can be
        // selected.
        @Override
        public void onNewNoteGroupCreated(NoteGroup group) {
            super.onNewNoteGroupCreated(group);
            Log.i("messageListener", "onNewNoteGroupCreated");
            try {
                mNoteGroups.add(group);
                notifySetChangeGroupSelect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /***
     * 获取当前页面实例
     * @param customGroups 适配器数据集合
     * @param notes 适配器数据集合
     *
     */
    public static MemoGroupFragment newInstance(ArrayList<NoteGroup> customGroups, ArrayList<Note> notes) {
        // Both lists travel as parcelables in the arguments bundle under keys that onCreate reads
        // back.
        MemoGroupFragment fragment = new MemoGroupFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("EXTRA_MEMO_DATA_LIST",notes);
        args.putParcelableArrayList("EXTRA_MEMO_GROUP_LIST",customGroups);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Restores both lists from the arguments and makes the display equal to all notes in sorted
     * order, before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if( getArguments() != null){
            mAllNotes =  getArguments().getParcelableArrayList("EXTRA_MEMO_DATA_LIST");
            mNoteGroups =  getArguments().getParcelableArrayList("EXTRA_MEMO_GROUP_LIST");
        }
        // Missing arguments leave empty lists, so later code can iterate without null checks.
        if(null==mAllNotes)mAllNotes=new ArrayList<>();
        if(null==mNoteGroups)mNoteGroups=new ArrayList<>();
        // The initial view is the all view, which matches the default value of isAllGroupShow.
        mShowNotes.addAll(mAllNotes);
        sortNoteList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sch_fragment_memo_group, container, false);
        return rootView;
    }

    /**
     * initialize must run before bindEvents, because bindEvents attaches listeners to the adapter,
     * dialog and popup that initialize creates.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize(view);
        bindEvents();

        // mScheduleClient is assigned inside initialize, so registration can only come after it.
        mScheduleClient.registerOnReceiveMessageListener(messageListener);
    }

    /**
     * Builds the adapter, the empty and footer views, the group popup and the text dialog, and
     * wires the header tap to open the popup below the header.
     */
    private void initialize(View view) {
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.sch_refreshLayout);
        recyclerView = (RecyclerView)view.findViewById(R.id.sch_recyclerView_grouped);

        idGenerator = new LongIdGenerator();
        mScheduleClient=ScheduleClient.getInstance();
        mScheduleManager=ScheduleManager.getInstance(getActivity());
        // The adapter starts in all-groups mode, matching the initial filter flags.
        memoAdapter = new MemoRecyclerAdapter(mShowNotes,getActivity());
        memoAdapter.setIsAllNoteGroup(true);

        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.sch_view_empty,null);
        ImageView desImage = (ImageView) emptyView.findViewById(R.id.sch_des_image);
        desImage.setImageResource(R.drawable.sch_ic_memo_empty);
        ImageView desImage2 = (ImageView) emptyView.findViewById(R.id.sch_des_image2);
        desImage2.setImageResource(R.drawable.sch_ic_memo_empty2);
        // The empty image's parent is pulled up by 120 dp through a negative top margin, which
        // shifts the empty-state art upward in the list.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ((View)desImage.getParent()).getLayoutParams();
        layoutParams.topMargin = Utilty.dp2px(getContext(),-120);
        ((View)desImage.getParent()).setLayoutParams(layoutParams);
        emptyView.findViewById(R.id.sch_des_image2).setVisibility(View.VISIBLE);
        ((TextView)emptyView.findViewById(R.id.sch_des_text)).setText(R.string.sch_empty_hint_no_memo);
        ((TextView)emptyView.findViewById(R.id.sch_des_sub_text)).setText(R.string.sch_empty_hint_voice_create);
        memoAdapter.setEmptyView(emptyView);

        headerView = rootView.findViewById(R.id.sch_group_header_layout);
        MemoGroupLayout memoGroupLayout = (MemoGroupLayout) rootView.findViewById(R.id.sch_memo_group_layout);

        mHeaderlayout = (RelativeLayout) headerView.findViewById(R.id.sch_group_header_layout);
        mHeaderTitleTextView = (TextView) headerView.findViewById(R.id.sch_tv_group_title);
        mHeaderImageView = (ImageView)headerView.findViewById(R.id.sch_iv_group_expand);
        // A blank 30 dp footer adds space below the last note.
        View footerView = new View(getContext());
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Utilty.dp2px(getContext(),30)));
        memoAdapter.setFooterView(footerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        
       // The popup gets the same mNoteGroups list object; later changes are pushed to it through
       // notifyDataSetChanged calls.
       groupSelectPopupWindow = new GroupSelectPopupWindow(getActivity(),mNoteGroups);
        groupSelectPopupWindow.setBackgroundDrawable(new ColorDrawable());

        editTextAlertDialog  = new EditTextAlertDialog(getActivity(), R.style.sch_edit_dialog);
        editTextAlertDialog .requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing the not-focusable flags and asking for a visible soft input lets the dialog's
        // text field take focus and show the keyboard when the dialog opens.
        if (null!=editTextAlertDialog.getWindow()){
            editTextAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            editTextAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        mHeaderTitleTextView.setText(getString(R.string.sch_all_str));
        mHeaderImageView.setImageDrawable(AppCompatResources.getDrawable(getContext(),R.drawable.sch_ic_keyboard_arrow_down_grey_600_18dp));
        
        mHeaderlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The theme's action bar height is read each time the header is tapped; the typed
                // array is recycled right after the value is taken.
                TypedArray actionBarAttrs = getActivity().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
                float actionBarSize = actionBarAttrs.getDimension(0, 0);
                actionBarAttrs.recycle();
                // The popup fills the space below the header: screen height minus action bar,
                // header and status bar. For example, 1920 − 168 − 144 − 72 gives 1536 px.
                groupSelectPopupWindow.setHeight((int) (Utilty.getScreenHeight(getActivity())
                        -actionBarSize
                        -mHeaderlayout.getHeight()
                        -StatusBarUtil.getStatusBarHeight(getActivity())));
                // The popup is anchored to the header and moved 15 dp to the left.
                groupSelectPopupWindow.showAsDropDown(mHeaderlayout,-Utilty.dp2px(getActivity(),15),0);
            }
        });
        recyclerView.setAdapter(memoAdapter);
        initSoundPool();
    }

    /**
     * Creates a pool that plays at most two sounds at once on the music stream and loads the
     * finish sound. Loading is asynchronous, so a play call made right after may not sound.
     */
    private void initSoundPool() {
        //设置声音的流
       soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC,0);
        // 第一个参数Context:上下文
        // 第二个参数resId：资源ID
       soundResource = soundPool.load(getActivity(),R.raw.sch_task_finish_recover_sound,1);
    }

    /**
     * Sorts mShowNotes in place. Unfinished notes come before finished ones, then newer updateTime
     * comes first, then names are compared with a Chinese collator.
     */
    private void sortNoteList() {
        Collections.sort(mShowNotes, new Comparator<Note>() {
            @Override
            public int compare(Note o1, Note o2) {
                // For example, notes A (unfinished, time 100), B (finished, time 200) and C
                // (unfinished, time 300) sort as C, A, B.
                if (!o1.isFinish()&&o2.isFinish())return -1;
                if (o1.isFinish()&&!o2.isFinish())return 1;
                if (o1.getUpdateTime()>o2.getUpdateTime())return -1;
                if (o1.getUpdateTime()<o2.getUpdateTime())return 1;
                // Names are compared only on equal update times, so two notes both updated at 500
                // are ordered by their collated names.
                if (o1.getUpdateTime()==o2.getUpdateTime())return Collator.getInstance(Locale.CHINESE).compare(o1.getName(),o2.getName());
                return -1;
            }
        });
    }

    /**
     * Connects pull-to-refresh, the group-name dialog, row actions from the adapter and the group
     * filter popup to this fragment's lists.
     */
    private void bindEvents() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // When the stored login flag is false, no sync happens and the spinner is closed
                // after 1.5 s; otherwise local data is synced and updateAllData reloads
                // everything, closing the spinner when it finishes.
                if(!SharedPreferencesUtil.getBoolean(getActivity(),"APP_IS_NEED_LOGIN",false)){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.finishRefresh();
                        }
                    },1500);
                    return;
                }
               // After a successful sync, the refresh is finished by updateAllData's callbacks
               // rather than here.
               CallbackWrapper callbackWrapper= ScheduleClient.getInstance().syncLocalData(new Callback() {
                    @Override
                    public void onSuccess() {
                        updateAllData();
                    }

                    @Override
                    public void onError(ErrorMsg error) {
                        mRefreshLayout.finishRefresh();
                    }
                });
                wrappers.add(callbackWrapper);
            }
        });
        editTextAlertDialog.setOnRenameListener(new OnRenameGroupListener() {
            @Override
            public void onRenameGroupListener(String content, int color) {
                // Only the create path is handled; input given while isRename is true is dropped.
                if(!isRename)addNoteGroup(content,color);
            }
        });
        memoAdapter.setGroupMoreClickListener(new OnGroupMoreClickListener() {
            @Override
            public void onCheckBoxCheckListener(CompoundButton buttonView, boolean isChecked, int position) {
                // position comes from the adapter and indexes mShowNotes directly.
                final Note note = mShowNotes.get(position);
                if(null!=note){
                    note.setFinish(isChecked);
                    mScheduleClient.updateNote_Status(note,null);
                    sortNoteList();
                    memoAdapter.notifyDataSetChanged();

                }
                // The sound plays only when the finish-sound preference is set, whether the note
                // was checked or unchecked.
                if(SharedPreferencesUtil.getBoolean(getActivity(),"EXTRA_FINISH_NOTE_VOICE"))soundPool.play(soundResource, 1,1,0,0,1);
            }

            @Override
            public void onSwipeToggleListener(int position, boolean isOpen) {
                final Note note = mShowNotes.get(position);
                if(null!=note){
                    note.setFinish(isOpen);
                    mScheduleClient.updateNote_Status(note,null);
                    sortNoteList();
                    memoAdapter.notifyDataSetChanged();
                }
                if(SharedPreferencesUtil.getBoolean(getActivity(),"EXTRA_FINISH_NOTE_VOICE"))soundPool.play(soundResource, 1,1,0,0,1);
            }

            // Hides the host's floating button while a row is swiped open; the host must be an
            // NCalendarActivity or the cast throws.
            @Override
            public void onSwipeOpen(SwipeDeleteLayout superLayout,SwipeDeleteLayout targetView) {
                ((NCalendarActivity)getActivity()).switchFabVisibility(false);
                // Records the opened row, and the adapter is told which layout is now open.
                MemoGroupFragment.this.targetView=superLayout;
                memoAdapter.updateMenuState(superLayout);
            }

            @Override
            public void onDoGroupingListener(int itemPostion) {
                // Saved before the dialog is built because its callbacks run later and read
                // clickPostion instead of itemPostion.
                MemoGroupFragment.this.clickPostion =itemPostion;
                GroupingPopupWindow.Builder builder = new GroupingPopupWindow.Builder(getActivity());
                // The dialog is built from the note's current group and the full group list.
                final Dialog dialog = builder.createRemindDialog(mShowNotes.get(itemPostion).getGroup(),mNoteGroups);
                builder.setOnGroupingListener(new OnGroupingFinishListener() {
                            @Override
                            public void onClickGroupListener(int position) {
                                // Selections are acted on only while the dialog is still showing;
                                // each path dismisses it first.
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                    final Note selectNote = mShowNotes.get(clickPostion);
                                    // position indexes mNoteGroups. The note is changed locally,
                                    // re-sorted, and then sent to the server.
                                    selectNote.setGroup(mNoteGroups.get(position));
                                    sortNoteList();
                                    memoAdapter.notifyDataSetChanged();
                                    mScheduleClient.updateNote_Group(selectNote,null);
                                }
                            }

                     @Override
                             public void onAddGroupListener() {
                                 if (dialog.isShowing()) {
                                     dialog.dismiss();
                                     isRename = false;
                                     editTextAlertDialog.setTitle(R.string.sch_title_create_group);
                                     editTextAlertDialog.show();
                                     Note note =mShowNotes.get(clickPostion);
                                     // -1 is the default color when the note has no group;
                                     // otherwise the new group's default color is the note's
                                     // current group color.
                                     int color =-1;
                                     if(note.getGroup()!=null) {
                                         color= note.getGroup().getColor();
                                     }
                                     editTextAlertDialog.setDefaultText("", color);
                                     Utilty.setBackgroundAlpha(getActivity(), 0.5f);
                                 }
                             }
                         }
                );
                builder.notifyDataSetChanged();
                dialog.show();

            }

            @Override
            public void onDeleteItem(int itemPostion) {
                // The note is removed from mAllNotes by equality and from the adapter by position,
                // then deleted on the server; a toast is shown only on success.
                final Note deleteNote =mShowNotes.get(itemPostion);
                if (null!=deleteNote){
                    mAllNotes.remove(deleteNote);
                    memoAdapter.remove(itemPostion);
                    mScheduleClient.deleteNote(deleteNote, new Callback() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(ErrorMsg error) {

                        }
                    });
                    showFab();
                }
            }

            //点击item跳转详情
            @Override
            public void onChildClickListener(View v, int itemPostion) {
                // The row index is kept in clickPostion, and the detail screen gets the note plus
                // all groups, with REQUEST_CODE_DETAIL as its request code.
                Note note = mShowNotes.get(itemPostion);
                MemoGroupFragment.this.clickPostion =itemPostion;
                MemoDetailActivity.launchWithGroup(MemoGroupFragment.this,REQUEST_CODE_DETAIL,note,true,mNoteGroups);
            }

            // The floating button comes back only when the closed row is the one that was open.
            @Override
            public void onSwipeClose(int superPostion, int targetPostion) {
                if (superPostion==targetPostion){
                    showFab();
                }
            }

        });

        // Rebuilds mShowNotes from mAllNotes for the chosen filter. The flags are checked in
        // order: all, archive, no group, then a specific group taken from mNoteGroups at position.
        groupSelectPopupWindow.setOnGroupSelectListener(new OnGroupSelectListener() {
            @Override
            public void onSelectListener(int position, boolean isShowAll, boolean isArchive, boolean isNoGroup) {
                // The three flags are stored first, so later pushed updates and new notes use the
                // same filter.
                MemoGroupFragment.this.isAllGroupShow=isShowAll;
                MemoGroupFragment.this.isArchiveGroupShow=isArchive;
                MemoGroupFragment.this.isNoGroupShow=isNoGroup;
                if (isShowAll){
                    mShowNotes.clear();
                    mShowNotes.addAll(mAllNotes);
                    mHeaderTitleTextView.setText(getString(R.string.sch_all_str));
                }else if (isArchive){
                    mShowNotes.clear();
                    for ( Note note:mAllNotes){
                        if(note.isFinish())mShowNotes.add(note);
                    }
                    mHeaderTitleTextView.setText(getString(R.string.sch_str_archive));
                }else if (isNoGroup){
                    mShowNotes.clear();
                    for ( Note note:mAllNotes){
                         if(note.getGroup()==null)mShowNotes.add(note);
                    }
                    mHeaderTitleTextView.setText(getString(R.string.sch_schedule_no_group_name));
                }
                else {
                    // Only a specific group sets mCurrentNoteGroup; the other choices leave its
                    // previous value in place.
                    MemoGroupFragment.this.mCurrentNoteGroup=mNoteGroups.get(position);
                    setNotesFromNoteGroup(mCurrentNoteGroup);
                    mHeaderTitleTextView.setText(mNoteGroups.get(position).getName());
                }
                memoAdapter.setIsAllNoteGroup(isAllGroupShow);
                sortNoteList();
                memoAdapter.notifyDataSetChanged();
                groupSelectPopupWindow.dismiss();
            }
        });

        
    }

    /**
     * Shows the host's floating button again; it needs an NCalendarActivity host.
     */
    private void showFab() {
        ((NCalendarActivity)getActivity()).switchFabVisibility(true);
    }
    
    /***修改便签后刷新*/
    public void updateNote(Note note) {
        // Replaces the edited note in both lists by equality, re-sorts, and scrolls to the top
        // after layout. If the note is not in mShowNotes, indexOf gives -1, set throws, and the
        // catch skips the remaining steps.
        try {
            int allIndex = mAllNotes.indexOf(note);
            if(allIndex>=0)mAllNotes.set(allIndex,note);
            mShowNotes.set(mShowNotes.indexOf(note),note);
            sortNoteList();
            memoAdapter.notifyDataSetChanged();
        // The scroll is posted so it runs after the adapter change has been laid out.
        recyclerView.post(new Runnable() {
                @Override
                public void run() {
                        recyclerView.smoothScrollToPosition(0);
                    }
                });
            showFab();
        } catch (Exception e) {
            e.printStackTrace();
        }
       
    }
 
    /***删除更新*/
    public void deleteMemo(long id) {
       // Finds the first note with the id in mAllNotes, removes it and deletes it on the server;
       // the server call is made only when the note is found here.
       for (int i=0; i<mAllNotes.size(); i++){
            if(mAllNotes.get(i).getId()==id){
                final Note deleteNote = mAllNotes.get(i);
                mAllNotes.remove(deleteNote);
                mScheduleClient.deleteNote(deleteNote, new Callback() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(ErrorMsg error) {

                    }
                });
                break;
            }
        }
        // The displayed list is searched by id separately, because the two lists can hold
        // different objects for the same note.
        for (int i=0; i<mShowNotes.size(); i++){
            if(mShowNotes.get(i).getId()==id){
                mShowNotes.remove(i);
                break;

            }
        }
        sortNoteList();
        memoAdapter.notifyDataSetChanged();
        showFab();
    }

    /***
     * 外部分组更新
     * @param arrayList 分组内容
     *
     */
    public void updateGrouping(ArrayList<NoteGroup> arrayList) {
        // Replaces the group list contents but keeps the same list object; the popup is not
        // refreshed here.
        mNoteGroups.clear();
        mNoteGroups.addAll(arrayList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only for RESULT_OK with data; a canceled or empty result does
        // nothing.
        if (resultCode==Activity.RESULT_OK&&data!=null)switch (requestCode) {
            case REQUEST_CODE_DETAIL:
            break;
            case REQUEST_CODE_GROUP_SORT:
                showFab();
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The sound pool lives with the view and is released and cleared when the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(null!=soundPool){
            soundPool.release();
            soundPool=null;
        }
    }

    /**
     * The message listener is removed only when the fragment itself is destroyed, so pushed
     * updates keep editing the lists while the view is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(null!=mScheduleClient)mScheduleClient.unregisterOnReceiveMessageListener(messageListener);
    }

    //日程转备忘录
    public void scheduleToMemo(Note note) {
        // When the all or no-group view is not showing, the note takes mCurrentNoteGroup, which
        // can be null if no group was ever selected.
        if(!isAllGroupShow&&!isNoGroupShow)//当前显示某个分组时归入该分组
            note.setGroup(mCurrentNoteGroup);
        // With existing rows, the adapter is told of an insert at row 0 and the note is put at the
        // front without sorting; with none, the empty list is sorted and fully refreshed.
        if(mShowNotes.size()>0)memoAdapter.notifyItemInserted(0);
        else {
            sortNoteList();
            memoAdapter.notifyDataSetChanged();
        }
        mShowNotes.add(0,note);
        mAllNotes.add(note);
        showFab();
        // The note appears locally before the server call; a success toast is shown, and errors
        // are ignored.
        mScheduleClient.createNote(note, new Callback() {
            @Override
            public void onSuccess() {
            Toast.makeText(getActivity(), getResources().getString(R.string.sch_schedule_to_memo_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(ErrorMsg error) {

            }
        });
    }

    //语音创建备忘录
    public void createMemoFinish(String result, Attachment attachment) {
        // Builds a note from recognized text and an optional attachment, shows it at the top of
        // the list, and sends it to the server.
        Note note = new Note();
        // The id and create time come from two calls to the clock, so they can differ by a
        // millisecond; the update time copies the create time.
        note.setId(System.currentTimeMillis());
        note.setCreateTime(System.currentTimeMillis());
        note.setUpdateTime(note.getCreateTime());
        note.setName(result);
        if(null!=attachment){
            // The attachment's reference id is set to the new note's id so the two stay linked.
            attachment.setRefId(note.getId());
            List<Attachment> attachments=new ArrayList<>();
            attachments.add(attachment);
            note.setAttachmentList(attachments);
        }
        // The same group rule as scheduleToMemo applies: outside the all and no-group views, the
        // note joins mCurrentNoteGroup.
        if(!isAllGroupShow&&!isNoGroupShow)//当前显示某个分组时归入该分组
            note.setGroup(mCurrentNoteGroup);
        if(mShowNotes.size()>0)memoAdapter.notifyItemInserted(0);
        else {
            sortNoteList();
            memoAdapter.notifyDataSetChanged();
        }
        mShowNotes.add(0,note);
        mAllNotes.add(note);
        showFab();
        mScheduleClient.createNote(note, new Callback() {
            @Override
            public void onSuccess() {
                Toast.makeText(getActivity(), "创建成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(ErrorMsg error) {

            }
        });
    }

    /***
     * 根据分组更改显示内容
     * @param noteGroup 分组 
     *
     */
    private void setNotesFromNoteGroup(NoteGroup noteGroup) {
        // Fills mShowNotes with the notes whose group id equals the given group's id; a null group
        // selects the ungrouped notes instead.
        mShowNotes.clear();
        for (Note note :mAllNotes){
            if (note.getGroup()!=null && noteGroup !=null && note.getGroup().getId()==noteGroup.getId())mShowNotes.add(note);
            else if(noteGroup ==null&&note.getGroup()==null)mShowNotes.add(note);
        }
    }
    
    /**
     * Returns the groups except the two reserved ids, the default and the archive group constants.
     */
    private ArrayList<NoteGroup> getCustomGroups(){
        ArrayList<NoteGroup> arrayList = new ArrayList<>();
        if(null!=mNoteGroups) for(NoteGroup note :mNoteGroups){
            if(CONSTANS_DEFAULT_NAME!=note.getId()&&CONSTANS_ARCHIVE_NAME!=note.getId()) arrayList.add(note);
        }
        return arrayList;
    }

    /***
     * 刷新分组选择窗口的数据
     */
    private void notifySetChangeGroupSelect() {
        // Sends the current mNoteGroups to the filter popup so its entries match.
        groupSelectPopupWindow.notifyDataSetChanged(mNoteGroups);
    }
    /***
     * 更新分组数据
     * @param note 更新便签数据 
     * @param noteGroupList  最新的分组数据
     *
     */
    public void updateNoteGroupOfNote(Note note,ArrayList<NoteGroup> noteGroupList) {
        // Replaces the note by equality in both lists when present, then takes the given group
        // list as the full group set.
        int index = mShowNotes.indexOf(note);
        if(0<=index&&index<mShowNotes.size())mShowNotes.set(index,note);
        int index2 = mAllNotes.indexOf(note);
        if(0<=index2&&index2<mAllNotes.size())mAllNotes.set(index2,note);
        this.mNoteGroups.clear();
        this.mNoteGroups.addAll(noteGroupList);
        groupSelectPopupWindow.notifyDataSetChanged(mNoteGroups);
        sortNoteList();
        memoAdapter.notifyDataSetChanged();
    }

    /***
     * 最新的全部分组和全部便签
     */
    public void updateAllData() {
       // Reloads in two steps: all notes, then all groups inside the notes callback. Only after
       // the groups arrive is the view reset to show all notes.
       CallbackWrapper callbackWrapper=    ScheduleClient.getInstance().getAllNote(new ResultCallback<List<Note>>() {
            @Override
            public void onSuccess(List<Note> done) {
                if(null==mNoteGroups) mNoteGroups=new ArrayList<>();
                if(null==mAllNotes) mAllNotes=new ArrayList<>();
                // Both lists are cleared before the groups request is made, so the group list
                // stays empty until that second call returns.
                mNoteGroups.clear();
                mAllNotes.clear();
                if (null!=done){
                    mAllNotes.addAll(done);
                    // mAllNotes uses Note's natural ordering, while mShowNotes is sorted later by
                    // sortNoteList.
                    Collections.sort(mAllNotes);
                }
                // The inner request's wrapper is also added to wrappers, so both requests are
                // tracked.
                CallbackWrapper callbackWrapper=     ScheduleClient.getInstance().getAllNoteGroup(new ResultCallback<List<NoteGroup>>() {
                    @Override
                    public void onSuccess(List<NoteGroup> done) {
                        mNoteGroups.addAll(done);
                        // A full reload always returns to the all view; isArchiveGroupShow and
                        // isNoGroupShow are not reset here.
                        isAllGroupShow=true;
                        mShowNotes.clear();
                        mShowNotes.addAll(mAllNotes);
                        // The title is set only while the fragment is attached, because getString
                        // needs an attached context.
                        if(isAdded())mHeaderTitleTextView.setText(getString(R.string.sch_all_str));
                        sortNoteList();
                        if(null!=memoAdapter) {
                            memoAdapter.setIsAllNoteGroup(isAllGroupShow);
                            memoAdapter.notifyDataSetChanged();
                        }
                        if(null!=groupSelectPopupWindow)groupSelectPopupWindow.notifyDataSetChanged(mNoteGroups);
                        if (null!=mRefreshLayout)mRefreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        if (null!=mRefreshLayout)mRefreshLayout.finishRefresh();
                    }
                });
                wrappers.add(callbackWrapper);
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (null!=mRefreshLayout)mRefreshLayout.finishRefresh();
                Toast.makeText(getActivity(), errorMsg.getErrorMsg(), Toast.LENGTH_SHORT).show();
            }
        });
        wrappers.add(callbackWrapper);
    }

    /**
     * Replaces the stored group equal to groupNew and re-points the notes in mAllNotes that hold
     * an equal group, then re-sorts and refreshes.
     */
    public void updateNoteGroup(NoteGroup groupNew) {
        for (int i=0; i<mNoteGroups.size(); i++){
            // Matching uses equals, so the first equal group in the list is replaced and the rest
            // are left as they are.
            if (mNoteGroups.get(i).equals(groupNew)){
                mNoteGroups.set(i,groupNew);
                break;
            }
        }
        groupSelectPopupWindow.notifyDataSetChanged(mNoteGroups);
        for (int i=0; i<mAllNotes.size(); i++){
            if (mAllNotes.get(i).getGroup()!=null&&mAllNotes.get(i).getGroup().equals(groupNew)){
                mAllNotes.get(i).setGroup(groupNew);
            } 
        }
        sortNoteList();
        memoAdapter.notifyDataSetChanged(); 
    }

    /**
     * Appends a group made elsewhere and refreshes the popup; the group is not sent to the server
     * here.
     */
    public void addNoteGroup(NoteGroup group) {
        mNoteGroups.add(group);
        groupSelectPopupWindow.notifyDataSetChanged(mNoteGroups);
    }

    /**
     * Removes the group by id, clears the group on each of its notes and pushes that change; when
     * flag is true, those notes are also removed from both lists and deleted on the server in one
     * batch.
     */
    public void deleteNoteGroup(long groupId,boolean flag) {
        for (int i=0; i<mNoteGroups.size(); i++){
            if (groupId==mNoteGroups.get(i).getId()){
                mNoteGroups.remove(i);
                break;
            }
        }
        groupSelectPopupWindow.notifyDataSetChanged(mNoteGroups);
        List<Note> deleteList =new ArrayList<>();
        List<Long> deleteIds =new ArrayList<>();
        // Matching notes are collected here before any removal, so mAllNotes is not changed while
        // it is scanned by index.
        for (int i=0; i<mAllNotes.size(); i++){
            if (mAllNotes.get(i).getGroup()!=null&&mAllNotes.get(i).getGroup().getId()==groupId){
                mAllNotes.get(i).setGroup(null);
                ScheduleClient.getInstance().updateNote_Group(mAllNotes.get(i),null);
               deleteList.add(mAllNotes.get(i));
               deleteIds.add(mAllNotes.get(i).getId());
            }
        }
        // The delete step runs only with flag set and at least one affected note; otherwise the
        // notes stay as ungrouped.
        if (flag&&deleteIds.size()>0){
                for ( Iterator<Note> iterator = mAllNotes.iterator();iterator.hasNext();){
                    Note note =iterator.next();
                    if (deleteIds.contains(note.getId()))iterator.remove();
                }
                for ( Iterator<Note> iterator = mShowNotes.iterator();iterator.hasNext();){
                    Note note =iterator.next();
                    if (deleteIds.contains(note.getId()))iterator.remove();
                }
            memoAdapter.notifyDataSetChanged();
            mScheduleClient.deleteNote(deleteList,null);
        }
        
        sortNoteList();
        memoAdapter.notifyDataSetChanged();
    }
}
