/*
 * Shows a month calendar above a list of the schedules that fall on the selected day. All known
 * schedules, both the app's own and those read from the device calendar, sit in dataList;
 * showSchedules is the sorted subset for the chosen date and backs the RecyclerView adapter.
 * Changes arrive from several places: the schedule client's message listener, a content observer
 * on the system calendar (through calendarHandler), swipe actions in the list, and result
 * activities. Each path edits dataList, then rebuilds the day markers (updatePoint) and the day
 * list (updateShowDatas) before notifying the adapter. Reminders are written through
 * ScheduleClient and handed on to a scheduled job or a service.
 */
package com.zalmevel.teams.app.cooperation.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.Listener.CalendarCallback;
import com.zalmevel.teams.app.cooperation.Listener.OnRecyclerItemListener;
import com.zalmevel.teams.app.cooperation.Module.CalendarWeekFrom;
import com.zalmevel.teams.app.cooperation.activity.NCalendarActivity;
import com.zalmevel.teams.app.cooperation.activity.ScheduleDetailActivity;
import com.zalmevel.teams.app.cooperation.activity.ScheduleTimeSetActivity;
import com.zalmevel.teams.app.cooperation.adapter.ScheduleRvListAdapter;
import com.zalmevel.teams.app.cooperation.calendar.Utils.LunarCalendarUtils;
import com.zalmevel.teams.app.cooperation.calendar.Utils.Utils;
import com.zalmevel.teams.app.cooperation.custom.CalendarObserver;
import com.zalmevel.teams.app.cooperation.customView.swipe_delete.SwipeDeleteLayout;
import com.zalmevel.teams.app.cooperation.service.AlarmReceiver;
import com.zalmevel.teams.app.cooperation.service.AlarmService;
import com.zalmevel.teams.app.cooperation.service.AllDayScheduleService;
import com.zalmevel.teams.app.cooperation.service.LocalService;
import com.zalmevel.teams.app.cooperation.utils.LocalCalendarUtil;
import com.zalmevel.teams.app.cooperation.utils.RxAsyncUtil;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.app.cooperation.utils.time.DateTime;
import com.zalmevel.teams.app.cooperation.widget.calendarview.CalendarLayout;
import com.zalmevel.teams.app.cooperation.widget.calendarview.CalendarView;
import com.zalmevel.teams.app.cooperation.widget.calendarview.MyCalendar;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.callback.CallbackWrapper;
import com.zalmevel.teams.schedule.callback.ResultCallback;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.RemindObj;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleRemind;
import com.zalmevel.teams.schedule.domain.ScheduleRepeatParam;
import com.zalmevel.teams.schedule.json.ScheduleData;
import com.zalmevel.teams.schedule.listener.OnMessageReceivedListener;
import com.zalmevel.teams.schedule.util.LongIdGenerator;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.functions.Action1;
import rx.functions.Func0;

/**
 * The host activity must implement CalendarCallback, or onAttach throws; it is told each date the
 * user picks.
 */
public class CalendarNewFragment
  extends BaseFragment
  implements CalendarView.OnDateSelectedListener, CalendarView.OnYearChangeListener
{
  /**
   * Request code for the detail screen, matched in onActivityResult; the row to refresh is
   * clickPosition.
   */
  public static final int REQUEST_CODE_DETAIL = 18;
  /**
   * Request code for the time-set screen; its result replaces the entry at clickPosition in
   * showSchedules.
   */
  public static final int REQUEST_CODE_MODIFY_SCHEDULE_TIME = 19;
  /**
   * Index into showSchedules, saved before launching the detail or time-set screen so the returned
   * result can find its row.
   */
  private int clickPosition;
  private View rootView;
  com.zalmevel.teams.app.cooperation.custom.CalendarView mCalendarView;
  CalendarLayout mCalendarLayout;
  RecyclerView recyclerView;
  private ScheduleRvListAdapter mAdapter;
  private CalendarCallback mCallback;
  /**
   * Last date reported through onDateSelected; getNewOnSelectedCalendar prefers it over asking the
   * calendar view.
   */
  private MyCalendar mSelectedCalendar;
  private ScheduleClient mScheduleClient;
  /**
   * Midnight of the selected day (now, until a date is picked); drives which schedules are shown
   * and the month range that gets markers.
   */
  private DateTime mCurrentDateTime;
  private RxPermissions mRxPermissions;
  private Snackbar snackbar;
  private SoundPool soundPool;
  private int soundResource;
  /**
   * Kept so onDestroyView can unregister the observer that bindEvents registers.
   */
  private CalendarObserver calendarObserver;
  /**
   * Bound to the looper of the thread that constructs the fragment; CalendarObserver posts to it
   * when device calendar events change.
   */
  @SuppressLint({"HandlerLeak"})
  private Handler calendarHandler = new Handler()
  {
	 public void handleMessage(Message msg)
		  {
		    // A message can arrive after the fragment has detached, when there is no activity to
		    // read preferences from.
		    if (getActivity() == null) {
		      return;
		    }
		    // The device calendar is merged in only when the subscription preference is set;
		    // otherwise the message is ignored.
		    boolean flag = SharedPreferencesUtil.getBoolean(getActivity(), "EXTRA_SUBSCRIPTION_SCHEDULE");
		    if (flag)
		    {
		      // dataList is passed in as input; the result holds the device calendar entries to
		      // merge.
		      ArrayList<Schedule> systemSchedules = 
		        LocalCalendarUtil.getSystemCalendar(getActivity(), dataList);
		      
		      // Keeps only the app's own entries from dataList and then adds the fresh device
		      // entries. Stale system entries are therefore replaced, not duplicated.
		      ArrayList<Schedule> mergedSchedules = new ArrayList<Schedule>();
		      for (int i = 0; i < dataList.size(); i++)
		      {
		        Schedule schedule = dataList.get(i);
		        if (!schedule.isSystemSchedule()) {
		          mergedSchedules.add(schedule);
		        }
		      }
		      if ((systemSchedules != null) && (systemSchedules.size() > 0)) {
		        for (int i = 0; i < systemSchedules.size(); i++)
		        {
		          Schedule schedule = systemSchedules.get(i);
		          if (schedule.isSystemSchedule()) {
		            mergedSchedules.add(schedule);
		          }
		        }
		      }
		      // Filled in place, so the same list object stays in dataList for the other members
		      // that iterate it.
		      dataList.clear();
		      dataList.addAll(mergedSchedules);
		      
		      // showSchedules must be rebuilt before the adapter is notified, or the list would
		      // draw the old day contents.
		      updateShowDatas();
		      updatePoint();
		      
		      notifyChangeAdapter();
		    }
		  }
  };
  
  /**
   * Every known schedule, app and device, whatever its date; seeded from the arguments in
   * onCreate.
   */
  private ArrayList<Schedule> dataList = new ArrayList<>();
  /**
   * The schedules for mCurrentDateTime in display order. It is handed to the adapter in initialize
   * and afterwards only cleared and refilled, never reassigned.
   */
  private ArrayList<Schedule> showSchedules = new ArrayList<>();
  /**
   * The schedule most recently removed by deleteSchedule; the snackbar's undo action re-adds it.
   */
  private Schedule tempDeletedSchedule;
  /**
   * Records the size of showSchedules just before each rebuild in updateShowDatas.
   */
  private int orialSize = 0;
  /**
   * Day keys from Utilty.getDateDisplay. setCalendarPoint splits each on "-" into year, month and
   * day, so the keys must keep that shape.
   */
  private List<String> pointList = new ArrayList<>();
  /**
   * Position the last deleted schedule held in showSchedules; undo re-inserts it there. It stays
   * -1 until a delete finds a match.
   */
  private int tempIndex = -1;
  private boolean isAppOperate;
  /**
   * Registered in onViewCreated and unregistered in onDestroyView; it receives schedule changes
   * pushed by ScheduleClient.
   */
  private OnMessageReceivedListener messageListener = new OnMessageReceivedListener()
  {
    public void onScheduleUpdated(Schedule schedule)
    {
      Log.i("messageListener", "onScheduleUpdated");
      super.onScheduleUpdated(schedule);
      try
      {
        long newId;
        // A missing start or end is filled from the other. For example, start 0 and end 1000
        // become start 1000 and end 1000, so the date filters see a one-instant range.
        if ((schedule.getStartTime() == 0L) && (schedule.getEndTime() != 0L))
        {
          schedule.setStartTime(schedule.getEndTime());
        }
        if ((schedule.getEndTime() == 0L) && (schedule.getStartTime() != 0L))
        {
          schedule.setEndTime(schedule.getStartTime());
        }
        // Only the first entry with the same id is replaced; an unknown id leaves dataList
        // unchanged.
        if ((dataList != null) && (dataList.size() > 0) && (schedule != null)) {
          for (int i = 0; i < dataList.size(); i++)
          {
            newId = dataList.get(i).getId();
            if (newId == schedule.getId())
            {
              dataList.set(i, schedule);
              break;
            }
          }
        }
        if (schedule != null) {
          // Re-stores the reminder, but only when the start is still in the future (see
          // updateRemind).
          updateRemind(schedule);
        }
        // Markers and the day list are both recomputed from the updated dataList, then the adapter
        // is refreshed.
        updatePoint();
        
        updateShowDatas();
        
        notifyChangeAdapter();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    
    // Removes every entry whose id appears in ids and deletes its stored reminder through the
    // client.
    public void onScheduleDeleted(long[] ids) {
      Log.i("messageListener", "onScheduleDeleted");
      super.onScheduleDeleted(ids);
      try {
    	  if ((dataList != null) && (dataList.size() > 0) && (ids != null) && (ids.length > 0))
	      {
	        // An Iterator is used so entries can be removed while dataList is being walked.
	        Iterator<Schedule> it = dataList.iterator();
	        while (it.hasNext())
	        {
	          Schedule schedule = it.next();
	          for (int i = 0; i < ids.length; i++)
	          {
	            long id = ids[i];
	            if (schedule.getId() == id)
	            {
	              it.remove();
	              
	              ScheduleClient.getInstance().deleteScheduleRemind(schedule.getId());
	            }
	          }
	        }
	      }
	      updatePoint();
	      
	      updateShowDatas();
	      
	      notifyChangeAdapter();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    // The new schedule is appended without checking for an existing id, after its missing start or
    // end has been filled in.
    public void onNewScheduleCreated(Schedule schedule)
    {
      Log.i("messageListener", "onNewScheduleCreated");
      super.onNewScheduleCreated(schedule);
      try
      {
        if ((schedule.getStartTime() == 0L) && (schedule.getEndTime() != 0L))
        {
          schedule.setStartTime(schedule.getEndTime());
        }
        if ((schedule.getEndTime() == 0L) && (schedule.getStartTime() != 0L))
        {
          schedule.setEndTime(schedule.getStartTime());
        }
        if (schedule != null) {
          updateRemind(schedule);
        }
        dataList.add(schedule);
        
        updatePoint();
        
        updateShowDatas();
        
        notifyChangeAdapter();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };
  
  /**
   * Reloads every stored reminder and writes it back through the client. The first function
   * produces the list and the Action1 consumes it, arming the alarm job only when at least one
   * reminder exists.
   */
  public void addAllRemindData()
  {
    RxAsyncUtil.run(new Func0<List<ScheduleRemind>>()
    {
      public List<ScheduleRemind> call()
      {
        List<ScheduleRemind> result = ScheduleClient.getInstance().loadOutAllScheduleRemind();
        ScheduleClient.getInstance().insertScheduleRemindList(result);
        return result;
      }
    }, new Action1<List<ScheduleRemind>>()
    {
      public void call(List<ScheduleRemind> t)
      {
        if (t.size() > 0) {
          setAlarmRemind();
        }
      }
    });
  }
  
  /**
   * Needs an attached activity, because getActivity() is dereferenced on every branch.
   */
  private void setAlarmRemind()
  {
    // API 24+ gets a one-shot job 300 ms out, API 21–23 a periodic job, and older devices start
    // LocalService directly. Job id 1 is shared, so rescheduling replaces the pending job.
    if (Build.VERSION.SDK_INT >= 21)
    {
      JobScheduler scheduler = (JobScheduler)getActivity().getSystemService(Context.JOB_SCHEDULER_SERVICE);
      if (Build.VERSION.SDK_INT >= 24)
      {
        JobInfo job = new JobInfo.Builder(1, new ComponentName(getActivity().getPackageName(), AlarmService.class.getName()))
          .setMinimumLatency(300L)
          .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
          .build();
        scheduler.schedule(job);
      }
      else
      {
        JobInfo job = new JobInfo.Builder(1, new ComponentName(getActivity().getPackageName(), AlarmService.class.getName()))
          .setPeriodic(300L)
          .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
          .build();
        scheduler.schedule(job);
      }
    }
    else
    {
      // Before API 21 the reminder work is handed to LocalService instead of a job.
      Intent pushIntent = new Intent(getActivity(), LocalService.class);
      getActivity().startService(pushIntent);
    }
  }
  
  /**
   * The list is stored under the arguments key that onCreate reads back, so it survives fragment
   * re-creation.
   */
  public static CalendarNewFragment newInstance(ArrayList<Schedule> dataList)
  {
    CalendarNewFragment calendarSchedule = new CalendarNewFragment();
    Bundle args = new Bundle();
    args.putParcelableArrayList("EXTRA_SCHEDULE_LIST", dataList);
    calendarSchedule.setArguments(args);
    return calendarSchedule;
  }
  
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    this.rootView = inflater.inflate(R.layout.sch_fragment_calendar_new, container, false);
    return this.rootView;
  }
  
  public void toToday()
  {
    if (this.mCalendarView != null) {
      this.mCalendarView.scrollToCurrent();
    }
  }
  
  /**
   * Returns 0 before the view exists, since mCalendarView is set only in initialize.
   */
  public int getCurDay()
  {
    if (this.mCalendarView != null) {
      return this.mCalendarView.getCurDay();
    }
    return 0;
  }
  
  /**
   * Dereferences mCalendarView, so it may only be called after onViewCreated.
   */
  public MyCalendar getSelectCalendar()
  {
    return this.mCalendarView.getSelectedCalendar();
  }
  
  /**
   * initialize creates the adapter, the client and the permission helper, which bindEvents and the
   * listener registration below depend on, so the calls must stay in this order.
   */
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    initialize(view);
    bindEvents();
    
    this.mScheduleClient.registerOnReceiveMessageListener(this.messageListener);
  }
  
  /**
   * Builds the reminder from the schedule. It is stored and the alarm job re-armed only when the
   * start is after now; a past start leaves any stored reminder as it was.
   */
  public void updateRemind(Schedule schedule)
  {
    if (schedule != null)
    {
      final ScheduleRemind remind = getRemindBySchedule(schedule);
      if (schedule.getStartTime() > System.currentTimeMillis()) {
        RxAsyncUtil.run(new Func0()
        {
          public Object call()
          {
            ScheduleClient.getInstance().insertScheduleRemindList(Collections.singletonList(remind));
            return null;
          }
        }, new Action1()
        {
          public void call(Object o)
          {
            setAlarmRemind();
          }
        });
      }
    }
  }
  
  private void bindEvents()
  {
    this.mAdapter.setOnRecyclerItemListener(new OnRecyclerItemListener()
    {
      public void onItemClickListener(View v, int position)
      {
          // Positions come from the adapter, which is backed by showSchedules, so they index that
          // list.
          Schedule schedule = CalendarNewFragment.this.showSchedules.get(position);
          // Device calendar entries open in the system app and do not set clickPosition.
          if (schedule.isSystemSchedule())
          {
            LocalCalendarUtil.openSystemSchedule(getActivity(), schedule);
            return;
          }

          clickPosition = position;
          ScheduleDetailActivity.launch(CalendarNewFragment.this, REQUEST_CODE_DETAIL, schedule);
          // Updates the adapter's record of which item's menu is open, using the clicked view.
          mAdapter.updateMenuState(v);
       
      }
      
      // A swipe toggles the finished flag on the shown entry, which is the same object held in
      // dataList.
      public void onSwipeListener(int position, boolean isFinish) {
        Schedule temp = showSchedules.get(position);
        if (temp != null)
        {
          temp.setFinish(isFinish);
          
          // The swipe writes the finish flag through the client. The reminder is re-armed only
          // when the schedule is un-finished, and removed when it is finished.
          ScheduleClient.getInstance().updateSchedule(ScheduleData.MASK_STATUS, temp, null);
          updateSchedule(temp, !isFinish, true);
          
          if (isFinish) {
            deleteScheduleRemind(temp);
          }
          // The sound plays only when the preference is on; soundPool is created in initialize and
          // released in onDestroyView.
          if (SharedPreferencesUtil.getBoolean(getActivity(), "EXTRA_FINISH_NOTE_VOICE")) {
            soundPool.play(CalendarNewFragment.this.soundResource, 1.0F, 1.0F, 
              0, 0, 1.0F);
          }
        }
      }
      
      // Stops the parent from stealing the horizontal drag and dismisses any pending undo snackbar
      // before another row opens.
      public void onSwipeOpen(SwipeDeleteLayout swipeDeleteLayout, SwipeDeleteLayout swipeDeleteLayout1) {
        CalendarNewFragment.this.rootView.getParent().requestDisallowInterceptTouchEvent(true);
        mAdapter.updateMenuState(swipeDeleteLayout);
        dismissSnackbar();
      }
      
      // showSchedules still holds the item at this point, because deleteSchedule rebuilds it only
      // afterwards. Passing isSkipNofify true leaves the adapter with just this removal notice
      // instead of a full refresh.
      public void onRemoveItemListener(int position) {
        mAdapter.notifyItemRemoved(position);
        deleteSchedule(showSchedules.get(position).getId(), true, true);
        CalendarNewFragment.this.showFab();
        
        updatePoint();
        Utilty.showMessage(getActivity(), 
          getString(R.string.sch_message_delete_success));
      }
      
      public void onModifyScheduleDateListener(int position) {
        CalendarNewFragment.this.clickPosition = position;
        // clickPosition must still index showSchedules when the result returns.
        ScheduleTimeSetActivity.launch(CalendarNewFragment.this, REQUEST_CODE_MODIFY_SCHEDULE_TIME, CalendarNewFragment.this.showSchedules.get(position));
      }
      
      // The floating button comes back only when the row that closed is the one whose menu was
      // open.
      public void onSwipeClose(int position, int menuPositon) {
        CalendarNewFragment.this.rootView.getParent().requestDisallowInterceptTouchEvent(true);
        if (position == menuPositon) {
          CalendarNewFragment.this.showFab();
        }
      }
    });
    // The observer reports device calendar changes through calendarHandler. It is registered with
    // descendants enabled, so a change to any event URI under Events triggers it, and only after
    // both calendar permissions are granted.
    final CalendarObserver calObserver = new CalendarObserver(getActivity(), this.calendarHandler);
    this.calendarObserver = calObserver;
    this.mRxPermissions.request(new String[] { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR })
      .subscribe(new Action1<Boolean>()
      {
        public void call(Boolean granted)
        {
          if (granted) {
            getActivity().getContentResolver().registerContentObserver(
              CalendarContract.Events.CONTENT_URI, true, calObserver);
          } else {
            // Without permission the device calendar is not watched and a short notice is shown.
            Toast.makeText(getActivity(), "请开启日程读取权限", Toast.LENGTH_SHORT)
              .show();
          }
        }
      });
  }
  
  /**
   * A result with no data intent is ignored, whichever request it answers.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (data == null) {
      return;
    }
    if (requestCode == REQUEST_CODE_DETAIL)
    {
      // For the detail screen only the clicked row is redrawn; the returned object is not stored
      // in either list here.
      Schedule mScheduleEntity = data.getParcelableExtra("EXTRA_SCHEDULE_OBJECT");
      if (mScheduleEntity != null)
      {

          mAdapter.notifyItemChanged(this.clickPosition);
        
        showFab();
      }
    }
    else if (requestCode == REQUEST_CODE_MODIFY_SCHEDULE_TIME)
    {
      Schedule schedule = data.getParcelableExtra("EXTRA_SCHEDULE_OBJECT");
      // The mask tells the client which fields changed; it defaults to 0 when the extra is
      // missing.
      long mask = data.getLongExtra("EXTRA_SCHEDULE_MASK", 0L);
      if (schedule != null)
      {
        ScheduleClient.getInstance().updateSchedule(mask, schedule, null);
        // Replaces the entry at the row saved when the time-set screen was launched.
        this.showSchedules.set(this.clickPosition, schedule);
        
        this.mAdapter.notifyItemChanged(this.clickPosition);
      }
    }
  }
  
  /**
   * The selected day is passed to the adapter before the full refresh so rows are drawn relative
   * to it. The floating button is shown even when the adapter does not exist yet.
   */
  private void notifyChangeAdapter()
  {
    if (this.mAdapter != null)
    {
      this.mAdapter.setCurrentTime(this.mCurrentDateTime.getMillis());
      this.mAdapter.notifyDataSetChanged();
    }
    showFab();
  }
  
  /**
   * Only an NCalendarActivity host has the floating button to show.
   */
  private void showFab()
  {
    if ((getActivity() instanceof NCalendarActivity)) {
      ((NCalendarActivity)getActivity()).switchFabVisibility(true);
    }
  }
  
  public void onDestroyView()
  {
    super.onDestroyView();
    // Drops queued observer messages so no merge runs against a destroyed view.
    this.calendarHandler.removeCallbacksAndMessages(null);
    if (this.mScheduleClient != null) {
      this.mScheduleClient.unregisterOnReceiveMessageListener(this.messageListener);
    }
    // Unregistering needs a content resolver, so it is skipped when the activity is already gone.
    if ((this.calendarObserver != null) && (getActivity() != null)) {
      getActivity().getContentResolver().unregisterContentObserver(this.calendarObserver);
    }
    this.calendarObserver = null;
    if (this.soundPool != null) {
      this.soundPool.release();
      this.soundPool = null;
    }
  }
  
  /**
   * Rebuilds showSchedules for mCurrentDateTime. A repeating schedule counts from its repeat
   * start, or its own start when that is 0. With a repeat end it is shown only if the day lies in
   * that range and the pattern hits it; without one, the pattern check alone decides. A one-off
   * schedule is shown when the day lies between its start and end.
   */
  private void updateShowDatas()
  {
    this.orialSize = this.showSchedules.size();
    this.showSchedules.clear();
    
    Calendar start = Calendar.getInstance();
    Calendar end = Calendar.getInstance();
    for (Schedule schedule : this.dataList)
    {
      start.setTimeInMillis(schedule.getStartTime());
      end.setTimeInMillis(schedule.getEndTime());
      long startTime;
      if ((schedule.getRepeatParam() != null) && (schedule.getRepeatParam().isEveryTime()))
      {
        
        if (schedule.getRepeatParam().getRepeatEndTime() != 0L)
        {
          if (schedule.getRepeatParam().getRepeatStartTime() != 0L) {
            startTime = schedule.getRepeatParam().getRepeatStartTime();
          } else {
            startTime = schedule.getStartTime();
          }
          if ((Utilty.isBetweenDate(this.mCurrentDateTime.getMillis(), startTime, 
            schedule.getRepeatParam().getRepeatEndTime())) && 
            (Utilty.isShowCalendar(
            this.mCurrentDateTime.getMillis(), startTime, 
            schedule.getRepeatParam()))) {
            this.showSchedules.add(schedule);
          }
        }
        else if (schedule.getRepeatParam().getRepeatStartTime() != 0L)
        {
          if (Utilty.isShowCalendar(
            this.mCurrentDateTime.getMillis(), 
            schedule.getRepeatParam().getRepeatStartTime(), 
            schedule.getRepeatParam())) {
            this.showSchedules.add(schedule);
          }
        }
        else if (Utilty.isShowCalendar(
          this.mCurrentDateTime.getMillis(), schedule.getStartTime(), 
          schedule.getRepeatParam())) {
          this.showSchedules.add(schedule);
        }

      }
      else if (Utilty.isBetweenDate(this.mCurrentDateTime.getMillis(), 
        schedule.getStartTime(), schedule.getEndTime())) {
        this.showSchedules.add(schedule);
      }
    }
    // Orders unfinished before finished, then all-day before timed, then by earlier start, then by
    // earlier end, and finally by name. For example, two unfinished timed items at 9:00 and 10:00
    // sort 9:00 first.
    Collections.sort(this.showSchedules, new Comparator<Schedule>()
    {
      public int compare(Schedule a, Schedule b)
      {
        if ((!a.isFinish()) && (b.isFinish())) return -1;
        if ((a.isFinish()) && (!b.isFinish())) { 
          return 1;
        }
        if (((!a.isFinish()) && (!a.isFinish())) || (
        
          (a.isFinish()) && (a.isFinish())))
        {
          if ((a.isAllDay()) && (!b.isAllDay())) return -1;
          if ((!a.isAllDay()) && (b.isAllDay())) return 1;
          if (a.getStartTime() > b.getStartTime()) { return 1;
          }
          if (a.getStartTime() < b.getStartTime()) { return -1;
          }
          if (a.getEndTime() > b.getEndTime()) { return 1;
          }
          if (a.getEndTime() < b.getEndTime()) { return -1;
          }
          
          // The Chinese-locale collator orders names by that locale's collation rules instead of
          // by character code.
          Collator instance = Collator.getInstance(Locale.CHINESE);
          
          int result = instance.compare(a.getName(), b.getName());
          return result;
        }
        return -1;
      }
    });
  }
  
  /**
   * Turns a quick-entry task into one or more schedules. With no start, a specific-time repeat
   * creates one schedule per matching month and day, an every-time repeat creates the next
   * occurrence, and no repeat starts now. With a start, the repeat is anchored there. Each result
   * goes through addNewSchedule with index -1, so the calendar scrolls to it.
   */
  public void createScheduleFinish(String task, long startTime, long endTime, boolean isAllDay, ScheduleRepeatParam repeatParam, ScheduleRemind remind, RemindObj remindObj)
  {
    long startTime1;
    long endTime1;
    Schedule schedule;
    if (startTime == 0L)
    {
      if ((repeatParam != null) && (repeatParam.isSpecificTime()))
      {
        // getDateMore splits a field into values, with null meaning the field is absent. Year,
        // month and day are required; only the first year is used.
        String[] year = Utilty.getDateMore(repeatParam.getYear());
        String[] month = Utilty.getDateMore(repeatParam.getMonth());
        String[] week = Utilty.getDateMore(repeatParam.getWeek());
        String[] day = Utilty.getDateMore(repeatParam.getDay());
        if ((year == null) || (month == null) || (day == null)) {
          return;
        }
        // Base time is 08:00:00.000 on today's date in the given year. The time-of-day offsets
        // below are added to it.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(year[0]));
        
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        for (String thisMonth : month)
        {
          
          // Positive months are 1-based and turned into Calendar's 0-based value; negative ones
          // count back from the end, so -1 gives 11, which is December. A month of 0 leaves the
          // current month in place.
          if (Integer.parseInt(thisMonth) > 0) {
            calendar.set(Calendar.MONTH, Integer.parseInt(thisMonth) - 1);

          }
          else if (Integer.parseInt(thisMonth) < 0) {
            calendar.set(Calendar.MONTH, 12 + Integer.parseInt(thisMonth));

          }
          
          // Days default to day of month. Once a week value exists they are read as weekdays, with
          // "W" selecting the nth weekday in the month and "w" selecting the nth week.
          int dayField = Calendar.DAY_OF_MONTH;
          if (week != null)
          {
            dayField = Calendar.DAY_OF_WEEK;
            if (!TextUtils.isEmpty(repeatParam.getRepeatText())) {
              if (repeatParam.getRepeatText().contains("W"))
              {
                if (Integer.parseInt(week[0]) > 0) {
                  calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, Integer.parseInt(week[0]));

                }
                  else if (Integer.parseInt(week[0]) < 0)
                {
                  // A negative week counts back from the month's last: with a maximum of 5, -1
                  // gives 5 and -2 gives 4.
                  calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, 
                    calendar
                    .getActualMaximum(Calendar.DAY_OF_WEEK_IN_MONTH) + 
                    Integer.parseInt(week[0]) + 1);
                }
              }
              else if (repeatParam.getRepeatText().contains("w"))
              {
                if (Integer.parseInt(week[0]) > 0) {
                  calendar.set(Calendar.WEEK_OF_MONTH, Integer.parseInt(week[0]));

                }
                  else if (Integer.parseInt(week[0]) < 0)
                {
                  calendar.set(Calendar.WEEK_OF_MONTH, 
                    calendar
                    .getActualMaximum(Calendar.WEEK_OF_MONTH) + 
                    Integer.parseInt(week[0]) + 1);
                }
              }
            }
          }
          for (String thisDay : day)
          {
            if (dayField == Calendar.DAY_OF_WEEK) {
              if (Integer.parseInt(thisDay) > 0) {
                // Calendar numbers weekdays from 1 for Sunday, so an input of 1 becomes 2, which
                // is Monday.
                calendar.set(dayField, Integer.parseInt(thisDay) + 1);
              }
              else
              {
                // A non-positive weekday counts from the end: with 7 weekdays, -1 gives 7, which
                // is Saturday.
                calendar.set(dayField, 
                  calendar
                  .getActualMaximum(dayField) + 
                  Integer.parseInt(thisDay) + 1);
              }

            }
            else if (Integer.parseInt(thisDay) > 0) {
              calendar.set(dayField, Integer.parseInt(thisDay));

            }
              else
            {
              // A non-positive day of month counts from the month's end: in a 31-day month, -1
              // gives 31 and -2 gives 30.
              calendar.set(dayField, 
                calendar
                .getActualMaximum(dayField) + 
                Integer.parseInt(thisDay) + 1);
            }
            
            // A schedule is created only when a time string exists. "_" separates the start and
            // end offsets; a single value gives the same start and end.
            if (!TextUtils.isEmpty(repeatParam.getTime()))
            {
              String timeString = repeatParam.getTime();
              startTime1 = 0L;
              endTime1 = 0L;
              if (timeString.contains("_"))
              {
                String [] splitStr = timeString.split("_");
                startTime1 = calendar.getTimeInMillis() + Utilty.getTimeMillis(splitStr[0]);
                
                endTime1 = calendar.getTimeInMillis() + Utilty.getTimeMillis(splitStr[1]);
              }
              else
              {
                startTime1 = calendar.getTimeInMillis() + Utilty.getTimeMillis(timeString);
                
                endTime1 = calendar.getTimeInMillis() + Utilty.getTimeMillis(timeString);
              }
              // Each generated occurrence gets its own generated id; no repeat data is attached to
              // it.
              schedule = new Schedule();
              schedule.setId(new LongIdGenerator().generate());
              schedule.setStartTime(startTime1);
              schedule.setEndTime(endTime1);
              
              schedule.setCreateTime(System.currentTimeMillis());
              
              schedule.setScheduleRemind(remind);
              schedule.setRemindObj(remindObj);
              
              schedule.setAllDay(isAllDay);
              schedule.setName(task);
              addNewSchedule(schedule, -1, true);
            }
          }
        }
      }
      else if ((repeatParam != null) && (repeatParam.isEveryTime()))
      {
        Calendar calendar = Calendar.getInstance();
        // With no hour, minute or second offsets, the date comes from the repeat pattern. A given
        // end becomes the repeat's end rather than this occurrence's end.
        if ((repeatParam.getHour() == 0) && (repeatParam.getMinute() == 0) && 
          (repeatParam.getSecond() == 0))
        {

          if (endTime != 0L) {
            repeatParam.setRepeatEndTime(endTime);
          }
          // Steps forward one day at a time from today until the pattern accepts the day, measured
          // from now as the repeat start.
          while (!Utilty.isShowCalendar(calendar.getTimeInMillis(), System.currentTimeMillis(), repeatParam)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
          }
          calendar.set(Calendar.HOUR_OF_DAY, 8);
          calendar.set(Calendar.MINUTE, 0);
          calendar.set(Calendar.SECOND, 0);
          calendar.set(Calendar.MILLISECOND, 0);
          if (!TextUtils.isEmpty(repeatParam.getTime()))
          {
            String timeString = repeatParam.getTime();
            if (timeString.contains("_"))
            {
              String [] splitStr = timeString.split("_");
              startTime = calendar.getTimeInMillis() + Utilty.getTimeMillis(splitStr[0]);
              
              endTime = calendar.getTimeInMillis() + Utilty.getTimeMillis(splitStr[1]);
            }
            else
            {
              startTime = calendar.getTimeInMillis() + Utilty.getTimeMillis(timeString);
              
              endTime = calendar.getTimeInMillis() + Utilty.getTimeMillis(timeString);
            }
          }
          else
          {
            startTime = calendar.getTimeInMillis();
            endTime = calendar.getTimeInMillis();
            // Without a time string the occurrence becomes all-day at the 08:00 base.
            isAllDay = true;
          }
        }
        else
        {
          // Offset mode: the first day value is added as days, then hours, minutes and seconds.
          // For example, day "1" with hour 2 lands one day and two hours from now. A non-numeric
          // day is skipped.
          String[] day = Utilty.getDateMore(repeatParam.getDay());
          if (day != null) {
            try {
              calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(day[0]));
            } catch (NumberFormatException e) {
              e.printStackTrace();
            }
          }
          if (repeatParam.getHour() != 0) {
            calendar.add(Calendar.HOUR_OF_DAY, repeatParam.getHour());
          }
          if (repeatParam.getMinute() != 0) {
            calendar.add(Calendar.MINUTE, repeatParam.getMinute());
          }
          if (repeatParam.getSecond() != 0) {
            calendar.add(Calendar.SECOND, repeatParam.getSecond());
          }
          startTime = calendar.getTimeInMillis();
          endTime = calendar.getTimeInMillis();
        }
        schedule = new Schedule();
        schedule.setId(new LongIdGenerator().generate());
        schedule.setStartTime(startTime);
        schedule.setEndTime(endTime);
        
        schedule.setCreateTime(System.currentTimeMillis());
        
        schedule.setAllDay(isAllDay);
        schedule.setName(task);
        // The repeat type is derived from the final start, after alignment.
        schedule.setRepeat(Utilty.getRepeatFastType(repeatParam, startTime));
        schedule.setRepeatParam(repeatParam);
        schedule.setScheduleRemind(remind);
        schedule.setRemindObj(remindObj);
        addNewSchedule(schedule, -1, true);
      }
      else
      {
        // A task with no start and no repeat starts now, its end defaults to that start, and its
        // id comes from the clock instead of the generator.
        startTime = System.currentTimeMillis();
        if (endTime == 0L) {
          endTime = startTime;
        }
        schedule = new Schedule();
        schedule.setId(System.currentTimeMillis());
        schedule.setStartTime(startTime);
        schedule.setEndTime(endTime);
        schedule.setCreateTime(System.currentTimeMillis());
        schedule.setAllDay(isAllDay);
        schedule.setName(task);
        schedule.setRepeatParam(null);
        schedule.setScheduleRemind(remind);
        schedule.setRemindObj(remindObj);
        addNewSchedule(schedule, -1, true);
      }
    }
    else
    {
      schedule = new Schedule();
      schedule.setId(new LongIdGenerator().generate());
      if ((repeatParam != null) && (
        (repeatParam.isEveryTime()) || 
        (repeatParam.isSpecificTime())))
      {

        // The repeat start is always the given start; the given end is this time's end, not the
        // repeat's (a repeat end of 0 repeats without end).
        repeatParam.setRepeatStartTime(startTime);
        schedule.setRepeatParam(repeatParam);
        schedule.setRepeat(Utilty.getRepeatFastType(repeatParam, startTime));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        // Specific-time repeats, and every-time repeats with no offsets, are aligned to 08:00 and
        // stepped forward a day at a time to the first day on or after the start's date that the
        // pattern accepts.
        if ((!repeatParam.isEveryTime()) || 
          ((TextUtils.isEmpty(repeatParam.getDay())) && 
          (repeatParam.getHour() == 0) && (repeatParam.getMinute() == 0) && 
          (repeatParam.getSecond() == 0)))
        {
          calendar.set(Calendar.HOUR_OF_DAY, 8);
          calendar.set(Calendar.MINUTE, 0);
          calendar.set(Calendar.SECOND, 0);
          calendar.set(Calendar.MILLISECOND, 0);
          while (!Utilty.isShowCalendar(calendar.getTimeInMillis(), startTime, repeatParam)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
          }
          if (!TextUtils.isEmpty(repeatParam.getTime()))
          {
            String timeString = repeatParam.getTime();
            if (timeString.contains("_"))
            {
              String [] splitStr = timeString.split("_");
              startTime = calendar.getTimeInMillis() + Utilty.getTimeMillis(splitStr[0]);
              
              endTime = calendar.getTimeInMillis() + Utilty.getTimeMillis(splitStr[1]);
            }
            else
            {
              startTime = calendar.getTimeInMillis() + Utilty.getTimeMillis(timeString);
              
              endTime = calendar.getTimeInMillis() + Utilty.getTimeMillis(timeString);
            }
          }
          else
          {
            startTime = calendar.getTimeInMillis();
            endTime = calendar.getTimeInMillis();
            // Without a time string the first occurrence becomes all-day.
            isAllDay = true;
          }
        }
        else if (repeatParam.getRepeatStartTime() == 0L)
        {
          String[] day = Utilty.getDateMore(repeatParam.getDay());
          if (day != null) {
            try {
              calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(day[0]));
            } catch (NumberFormatException e) {
              e.printStackTrace();
            }
          }
          if (repeatParam.getHour() != 0) {
            calendar.add(Calendar.HOUR_OF_DAY, repeatParam.getHour());
          }
          if (repeatParam.getMinute() != 0) {
            calendar.add(Calendar.MINUTE, repeatParam.getMinute());
          }
          if (repeatParam.getSecond() != 0) {
            calendar.add(Calendar.SECOND, repeatParam.getSecond());
          }
          startTime = calendar.getTimeInMillis();
          endTime = calendar.getTimeInMillis();
        }
      }
      else
      {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        // A one-off schedule with no end ends at its start.
        if (endTime == 0L) {
          endTime = calendar.getTimeInMillis();
        }
      }
      schedule.setStartTime(startTime);
      schedule.setEndTime(endTime);
      
      schedule.setCreateTime(System.currentTimeMillis());
      
      schedule.setAllDay(isAllDay);
      schedule.setName(task);
      schedule.setScheduleRemind(remind);
      schedule.setRemindObj(remindObj);
      addNewSchedule(schedule, -1, true);
    }
  }
  
  /**
   * Passes isMemoToSchedule true so a success toast appears once the client has stored the
   * schedule.
   */
  public void memoToSchedule(Schedule schedule)
  {
    addNewSchedule(schedule, -1, true, true);
  }
  
  /**
   * Cancels both alarm PendingIntents and deletes the stored reminder, off the calling thread
   * through AsyncTask's default executor.
   */
  private void deleteScheduleRemind(final Schedule schedule)
  {
    AsyncTask.execute(new Runnable()
    {
      public void run()
      {
        deleteAlarm(schedule);
        
        deleteOnTimeAlarm(schedule);
        
        ScheduleClient.getInstance().deleteScheduleRemind(schedule.getId());
      }
    });
  }
  
  private void deleteAlarm(Schedule bean)
  {
    AlarmManager alarmManager = (AlarmManager)getActivity()
      .getSystemService(Context.ALARM_SERVICE);
    
    Intent intent = new Intent(getActivity(), AlarmReceiver.class);
    
    // cancel() only matches a PendingIntent with the same request code and an equal intent, so
    // (int)id * 2 must stay the code the alarm was registered with. The cast keeps only the low 32
    // bits of the id.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), (int)bean.getId() * 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    
    alarmManager.cancel(pendingIntent);
  }
  
  private void deleteOnTimeAlarm(Schedule bean) {
    AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(getActivity(), AlarmReceiver.class);
    // The on-time alarm uses the odd request code (int)id * 2 + 1, as opposed to the even (int)id * 2
    // in deleteAlarm. The cast happens before the multiply, so e.g. id 5 gives code 11.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), (int)bean.getId() * 2 + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    alarmManager.cancel(pendingIntent);
  }
  
  /**
   * The reminder shares the schedule's id. All-day schedules fire at the start of their day via
   * getDayInitial, timed ones at their start.
   */
  private ScheduleRemind getRemindBySchedule(Schedule bean) {
    ScheduleRemind data = new ScheduleRemind();
    data.setTitle(getString(R.string.sch_message_has_remind));
    data.setId(bean.getId());
    if (bean.isAllDay()) {
      data.setTime(Utilty.getDayInitial(bean.getStartTime()));
    } else {
      data.setTime(bean.getStartTime());
    }
    data.setContent(bean.getName());
    return data;
  }
  
  private void addNewSchedule(Schedule schedule, int index, boolean isAppOperate)
  {
    addNewSchedule(schedule, index, isAppOperate, false);
  }
  
  /**
   * Builds the reminder, appends the schedule to dataList, then either inserts it into the shown
   * list or scrolls the calendar to its date. A future reminder is stored, and the schedule is
   * sent to the client unless it came from the device calendar. All-day schedules get no reminder
   * time here.
   */
  private void addNewSchedule(final Schedule schedule, int index, boolean isAppOperate, final boolean isMemoToSchedule)
  {
    if (schedule == null) {
      return;
    }
    final ScheduleRemind remind = new ScheduleRemind();
    remind.setTitle(getString(R.string.sch_message_has_remind));
    remind.setId(schedule.getId());
    if (!schedule.isAllDay()) {
      remind.setTime(schedule.getStartTime());
      try
      {
        // The preference is in seconds, with -2 meaning unset. -1 clears the reminder time, 0
        // means no lead, and any other value applies only when the start is at least that far
        // away. For example, a 600-second lead with a start 300 s away gives lead 0.
        long time = SharedPreferencesUtil.getLong(getActivity(), "DEFAULT_NOT_ALL_DAY_AHEAD", -2L);
        // A lead chosen on the time screen (the remindObj's remind, in seconds) is kept; the
        // defaults apply only when none came.
        if (schedule.getRemindObj() != null && schedule.getRemindObj().getRemind() != null) {
          remind.setAheadSecond(Integer.parseInt(schedule.getRemindObj().getRemind()));
        } else if (time != -2L)
        {
          if (time == -1L) {
            remind.setTime(0L);
          } else if (time == 0L) {
            remind.setAheadSecond(0);
          } else {
            long now = System.currentTimeMillis();
            long aheadTime = schedule.getStartTime() - now;
            if (aheadTime >= time * 1000L)
            {
              remind.setAheadSecond((int)time);
            } else {
              remind.setAheadSecond(0);
            }
          }
        } else {
          // With no preference the default lead is 1800 s, used only when the start is at least
          // 1,800,000 ms away.
          long now = System.currentTimeMillis();
          long aheadTime = schedule.getStartTime() - now;
          if (aheadTime >= 1800000L) {
            remind.setAheadSecond(1800);
          } else {
            remind.setAheadSecond(0);
          }
        }
        
        // The on-time flag becomes "0" when the on-time setting (default true) is on and a lead
        // exists, otherwise "-3". The lead is then written back into remindObj as text.
        if ((SharedPreferencesUtil.getBoolean(getActivity(), "EXTRA_NOT_ALLDAY_ONTIME_SETTING", true)) && 
          (remind.getAheadSecond() != 0))
        {
          if (schedule.getRemindObj() != null) {
            schedule.getRemindObj().setOnTimeRemind("0");
          }
        } else if (schedule.getRemindObj() != null) {
          schedule.getRemindObj().setOnTimeRemind("-3");
        }
        if (schedule.getRemindObj() != null) {
          schedule.getRemindObj().setRemind(String.valueOf(remind.getAheadSecond()));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    remind.setContent(schedule.getName());
    schedule.setScheduleRemind(remind);
    this.isAppOperate = isAppOperate;
    this.dataList.add(schedule);
    // A valid index from 0 to the list size inserts directly, as undo does. When the list was
    // empty a full refresh is used instead of an insert notice. Any other index, such as -1,
    // scrolls the calendar to the schedule's date instead.
    if ((index >= 0) && (index <= this.showSchedules.size()))
    {
      this.showSchedules.add(index, schedule);
      if (this.showSchedules.size() == 1) {
        this.mAdapter.notifyDataSetChanged();
      } else {
        this.mAdapter.notifyItemInserted(index);
      }
      
      updatePoint();
    } else {
      // Posted to the view's queue so the scroll runs after any pending layout of the calendar.
      this.mCalendarView.post(new Runnable()
      {
        public void run()
        {
          try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(schedule.getStartTime());
            mCalendarView.scrollToCalendar(calendar
              .get(Calendar.YEAR), calendar
              .get(Calendar.MONTH) + 1, calendar
              .get(Calendar.DAY_OF_MONTH));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    }
    // Only reminders still ahead of now are stored and armed.
    if (schedule.getStartTime() > System.currentTimeMillis()) {
      RxAsyncUtil.run(new Func0()
      {
        public Object call()
        {
          ScheduleClient.getInstance().insertScheduleRemindList(Collections.singletonList(remind));
          return null;
        }
      }, new Action1()
      {
        public void call(Object o)
        {
          setAlarmRemind();
        }
      });
    }
    // Device calendar entries are not sent to the schedule client.
    if (!schedule.isSystemSchedule()) {
      CallbackWrapper wrapper = this.mScheduleClient.createSchedule(schedule, new com.zalmevel.teams.schedule.callback.Callback()
      {
        public void onSuccess()
        {
          if (isMemoToSchedule) {
            Toast.makeText(getActivity(), getResources().getString(R.string.sch_memo_to_schedule_success), Toast.LENGTH_SHORT).show();
          }
        }
        
        public void onError(ErrorMsg errorMsg) {}
      });
      wrappers.add(wrapper);
    }
  }
  
  public void dismissSnackbar()
  {
    if ((this.snackbar != null) && (this.snackbar.isShown())) {
      this.snackbar.dismiss();
    }
  }
  
  /**
   * All-day schedules get their reminder moved to the start of their day. A schedule with no
   * reminder has its stored reminder deleted and skips re-arming. Entries matching either the id
   * or oldId are replaced, so a schedule whose id changed still finds its old entry. When
   * isAppOperate is set, the change is also written to the device calendar.
   */
  public void updateSchedule(Schedule schedule, boolean isUpdateCalendar, boolean isAppOperate)
  {
    this.isAppOperate = isAppOperate;
    if ((schedule.isAllDay()) && (schedule.getScheduleRemind() != null))
    {
      schedule.getScheduleRemind().setTime(Utilty.getDayInitial(schedule.getStartTime()));
    }
    else if (schedule.getScheduleRemind() == null)
    {
      isUpdateCalendar = false;
      ScheduleClient.getInstance().deleteScheduleRemind(schedule.getId());
    }
    ArrayList<Schedule> tempSchedules = new ArrayList<>();
    for (Schedule existing : this.dataList) {
      if ((existing.getId() == schedule.getId()) || 
        (existing.getId() == schedule.oldId)) {
        tempSchedules.add(schedule);
      } else {
        tempSchedules.add(existing);
      }
    }
    this.dataList.clear();
    this.dataList.addAll(tempSchedules);
    
    updatePoint();
    if (isUpdateCalendar)
    {
      final Schedule s = schedule;
      RxAsyncUtil.run(new Func0()
      {
        public Object call()
        {
          ScheduleClient.getInstance()
            .insertScheduleRemindList(Collections.singletonList(s.getScheduleRemind()));
          return null;
        }
      }, new Action1()
      {
        public void call(Object o)
        {
          setAlarmRemind();
        }
      });
    }
    updateShowDatas();
    
    notifyChangeAdapter();
    if (isAppOperate) {
      LocalCalendarUtil.updateCalendarEvent(getActivity(), schedule);
    }
  }
  
  /**
   * Removes the schedule with this id from dataList, cancels its reminders, and remembers it and
   * its shown position for undo. It then refreshes the markers and day list, shows the undo
   * snackbar for app entries, and asks the client to delete it. A device entry deleted by the user
   * is also removed from the system calendar once permission is granted.
   */
  public void deleteSchedule(long id, boolean isSkipNofify, boolean isAppOperate)
  {
    this.isAppOperate = isAppOperate;
    ArrayList<Schedule> tempSchedules = new ArrayList<>();
    for (Schedule existing : this.dataList)
    {

      if (id != existing.getId())
      {
        tempSchedules.add(existing);
      }
      else
      {
        tempDeletedSchedule = existing;
        deleteScheduleRemind(tempDeletedSchedule);
      }
    }

      // Runs before showSchedules is rebuilt, so tempIndex is the row the entry held; with several
      // matches, the last one wins.
      for (int i = 0; i < this.showSchedules.size(); i++)
      {
        Schedule showObj = this.showSchedules.get(i);
        if (showObj.getId() == id) {
          this.tempIndex = i;
        }
      }
    
    this.dataList.clear();
    this.dataList.addAll(tempSchedules);
    
    updatePoint();
    updateShowDatas();
    // With isSkipNofify the caller has already sent a precise removal notice, so no full refresh
    // is sent here.
    if (!isSkipNofify) {
      notifyChangeAdapter();
    }
    if (!this.tempDeletedSchedule.isSystemSchedule()) {
      this.snackbar.show();
    }
    if (tempDeletedSchedule != null) {
      mScheduleClient.deleteSchedule(tempDeletedSchedule, new com.zalmevel.teams.schedule.callback.Callback()
      {
        public void onSuccess()
        {
          if (getActivity() != null)
          {
            Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT)
              .show();
          }
        }
        
        public void onError(ErrorMsg errorMsg) {}
      });
    }
    if ((isAppOperate) && (tempDeletedSchedule != null) && 
      (tempDeletedSchedule.isSystemSchedule())) {
      mRxPermissions.request(new String[] { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR })
        .subscribe(new Action1<Boolean>()
        {
          public void call(Boolean granted)
          {
            if (granted) {
              LocalCalendarUtil.deleteCalendarEvent(
                getActivity(), tempDeletedSchedule.getEventId());
            }
          }
        });
    }
  }
  
  /**
   * Copies name, all-day flag, start and end onto every entry with the same id, then refreshes the
   * day list, markers and adapter.
   */
  private void updateScheduleFromSystem(Schedule schedule) {
    if (schedule == null) return;
    for (Schedule obj : this.dataList)
    {
      if (schedule.getId() == obj.getId())
      {
        obj.setName(schedule.getName());
        obj.setAllDay(schedule.isAllDay());
        obj.setStartTime(schedule.getStartTime());
        obj.setEndTime(schedule.getEndTime());
      }
    }
    updateShowDatas();
    updatePoint();
    notifyChangeAdapter();
  }
  
  /**
   * Builds the marker object for one date; the color and text are passed straight through.
   */
  private MyCalendar getSchemeCalendar(int year, int month, int day, int color, String text)
  {
    MyCalendar calendar = new MyCalendar();
    calendar.setYear(year);
    calendar.setMonth(month);
    calendar.setDay(day);
    calendar.setSchemeColor(color);
    calendar.setScheme(text);
    return calendar;
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // A missing or null list from the arguments falls back to an empty one below, so dataList is
      // never null after onCreate.
      this.dataList = getArguments().getParcelableArrayList("EXTRA_SCHEDULE_LIST");
    }
    if (this.dataList == null) {
      this.dataList = new ArrayList<>();
    }
  }
  
  public void onAttach(Context context)
  {
    super.onAttach(context);
    if ((context instanceof CalendarCallback)) {
      this.mCallback = ((CalendarCallback)context);
    } else {
      throw new RuntimeException(context.toString() + 
        " must implement CalendarCallback");
    }
  }
  
  public void onDetach()
  {
    super.onDetach();
  }
  
  private void initialize(View view)
  {
    // Views, the client, the permission helper and the selected day are set up before the adapter
    // and listeners that use them.
    this.mCalendarView = ((com.zalmevel.teams.app.cooperation.custom.CalendarView)view.findViewById(R.id.sch_calendarView));
    this.mCalendarLayout = ((CalendarLayout)view.findViewById(R.id.sch_calendarLayout));
    this.recyclerView = ((RecyclerView)view.findViewById(R.id.sch_recyclerView));
    

    this.mScheduleClient = ScheduleClient.getInstance();
    
    this.mRxPermissions = new RxPermissions(getActivity());
    this.mCurrentDateTime = new DateTime();
    this.mCalendarView.setOnYearChangeListener(this);
    this.mCalendarView.setOnDateSelectedListener(this);
    setupCalendarWeekStart();
    this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    // The adapter receives showSchedules itself, which is why that list is only refilled in place.
    this.mAdapter = new ScheduleRvListAdapter(getActivity(), this.showSchedules);
    this.recyclerView.setAdapter(this.mAdapter);
    final StickyRecyclerHeadersDecoration mStickyRecyclerHeadersDecoration = new StickyRecyclerHeadersDecoration(
      this.mAdapter);
    this.recyclerView.addItemDecoration(mStickyRecyclerHeadersDecoration);
    // Sticky headers are recomputed on each full refresh so header text follows the new day's
    // data.
    this.mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
    {
      public void onChanged()
      {
        mStickyRecyclerHeadersDecoration.invalidateHeaders();
      }
    });
    // Posted so the markers are applied after the calendar view has been laid out.
    this.mCalendarView.post(new Runnable()
    {
      public void run()
      {
        setCalendarPoint();
      }
    });
    
    updatePoint();
    this.snackbar = Snackbar.make(this.rootView, R.string.sch_message_delete_success, Snackbar.LENGTH_LONG);
    this.snackbar.setAction(R.string.sch_str_operate_cancle, new android.view.View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Undo re-adds the schedule at its old row only when its eventId is non-negative.
        if ((tempDeletedSchedule != null) && 
          (tempDeletedSchedule.getEventId() >= 0L)) {
          addNewSchedule(tempDeletedSchedule, tempIndex, true);
        }
      }
    });
    addAllRemindData();
    initSoundPool();
    // Starts AllDayScheduleService each time the view is initialized.
    setAllDayAlerm();
  }
  
  private void setAllDayAlerm()
  {
    Intent intent = new Intent(getActivity(), AllDayScheduleService.class);
    getActivity().startService(intent);
  }
  
  /**
   * The finish sound is loaded once per view and released in onDestroyView.
   */
  private void initSoundPool() {
    // At most two streams play at once.
    this.soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    this.soundResource = this.soundPool.load(getActivity(), 
      R.raw.sch_task_finish_recover_sound, 1);
  }
  
  /**
   * The "sunday" and "monday" preferences fix the week start, and "theSameDay" starts weeks on
   * today's weekday. Any other value, or none, starts them on yesterday's weekday: on a Wednesday
   * that gives Tuesday.
   */
  public void setupCalendarWeekStart()
  {
    String weekStarStr = SharedPreferencesUtil.getString(getActivity(), "EXTRA_WEEK_START");
    Calendar calendar = Calendar.getInstance();
    if (CalendarWeekFrom.sunday.name().equals(weekStarStr))
    {
      this.mCalendarView.setWeekStarWithSun(); return;
    }
    if (CalendarWeekFrom.monday.name().equals(weekStarStr))
    {
      this.mCalendarView.setWeekStarWithMon(); return;
    }
    if (CalendarWeekFrom.theSameDay.name().equals(weekStarStr))
    {
      setCalendarWeekStart(calendar); return;
    }
    calendar.add(Calendar.DAY_OF_MONTH, -1);
    setCalendarWeekStart(calendar);
  }
  
  private void setCalendarWeekStart(Calendar calendar)
  {
    // Maps 1 through 7 to Monday through Sunday. Any other value leaves the calendar's week start
    // unchanged.
    switch (Utilty.getDayofWeekToInt(calendar)) {
    case 1: 
      this.mCalendarView.setWeekStarWithMon(); break;
    case 2: 
      this.mCalendarView.setWeekStarWithTue(); break;
    case 3: 
      this.mCalendarView.setWeekStarWithWen(); break;
    case 4: 
      this.mCalendarView.setWeekStarWithThu(); break;
    case 5: 
      this.mCalendarView.setWeekStarWithFri(); break;
    case 6: 
      this.mCalendarView.setWeekStarWithSat(); break;
    case 7: 
      this.mCalendarView.setWeekStarWithSun();
    }
  }
  
  public void setLunarShow()
  {
    // The preference value is read but not kept; the calendar view is then redrawn with update().
    SharedPreferencesUtil.getBoolean(getActivity(), "EXTRA_CALENDAR_LUNAR_SHOW", true);
    mCalendarView.update();
  }
  
  /**
   * Converts each day key into a marker with color 0. A malformed key throws inside the try, so no
   * markers are set on that pass.
   */
  private void setCalendarPoint()
  {
    try
    {
      List<MyCalendar> myCalendars = new ArrayList();
      if ((this.pointList != null) && (this.pointList.size() > 0)) {
        for (int i = 0; i < this.pointList.size(); i++)
        {
          String p = this.pointList.get(i);
          String[] ps = p.split("-");
          
          MyCalendar sc = getSchemeCalendar(Integer.parseInt(ps[0]), Integer.parseInt(ps[1]), 
            Integer.parseInt(ps[2]), 0, "假");
          
          myCalendars.add(sc);
        }
      }
      this.mCalendarView.setSchemeDate(myCalendars);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Rebuilds pointList for all of dataList, then posts setCalendarPoint. One-off schedules mark
   * each day from start while the cursor stays at or before the end: a schedule from 10:00 on day
   * 1 to 09:00 on day 2 marks only day 1, because 10:00 on day 2 is past the end.
   */
  private void updatePoint()
  {
    this.pointList.clear();
    
    Calendar start = Calendar.getInstance();
    Calendar end = Calendar.getInstance();
    Calendar thisDay;
    long startTime;
    for (Schedule schedule : this.dataList)
    {
      start.setTimeInMillis(schedule.getStartTime());
      end.setTimeInMillis(schedule.getEndTime());
      if ((schedule.getRepeatParam() != null) && (schedule.getRepeatParam().isEveryTime()))
      {

        // lastDay is the last day to mark, cursor walks forward from the first one
        Calendar lastDay = Calendar.getInstance();
        lastDay.setTimeInMillis(this.mCurrentDateTime.getMillis());
        lastDay.set(Calendar.DAY_OF_MONTH, lastDay.getActualMaximum(Calendar.DAY_OF_MONTH));
        lastDay.add(Calendar.DAY_OF_MONTH, 6);
        // A repeat end replaces the scan's last day, and a repeat start replaces its first day, so
        // the scan can run over any span between the two.
        Calendar cursor; String day; if (schedule.getRepeatParam().getRepeatEndTime() != 0L)
        {
          lastDay.setTimeInMillis(
            schedule.getRepeatParam().getRepeatEndTime());
        }
        lastDay.set(Calendar.HOUR_OF_DAY, 23);
        lastDay.set(Calendar.MINUTE, 59);
        lastDay.set(Calendar.SECOND, 59);
        lastDay.set(Calendar.MILLISECOND, 59);
        cursor = Calendar.getInstance();
        cursor.setTimeInMillis(this.mCurrentDateTime.getMillis());
        cursor.set(Calendar.DAY_OF_MONTH, 1);
        cursor.add(Calendar.DAY_OF_MONTH, -6);
        
        startTime = schedule.getStartTime();
        if (schedule.getRepeatParam().getRepeatStartTime() != 0L)
        {
          startTime = schedule.getRepeatParam().getRepeatStartTime();
          cursor.setTimeInMillis(startTime);
        }
        while (cursor.getTimeInMillis() <= lastDay.getTimeInMillis())
        {
          if (Utilty.isShowCalendar(cursor.getTimeInMillis(), startTime, 
            schedule.getRepeatParam()))
          {
            day = Utilty.getDateDisplay(
              cursor.getTimeInMillis());
            // contains keeps each day key once, and empty keys are skipped.
            if ((!this.pointList.contains(day)) && 
              (!TextUtils.isEmpty(day))) {
              this.pointList.add(day);
            }
          }
          cursor.add(Calendar.DAY_OF_MONTH, 1);
        }

      }
      else
      {
        thisDay = Calendar.getInstance();
        thisDay.setTimeInMillis(schedule.getStartTime());
        while (thisDay.getTimeInMillis() <= schedule.getEndTime())
        {
          String day = Utilty.getDateDisplay(
            thisDay.getTimeInMillis());
          if ((!this.pointList.contains(day)) && 
            (!TextUtils.isEmpty(day))) {
            this.pointList.add(day);
          }
          thisDay.add(Calendar.DAY_OF_MONTH, 1);
        }
      }
    }

    if (this.mCalendarView != null) {
      // Posted so the calendar is updated on the view's queue after the current work.
      this.mCalendarView.post(new Runnable()
      {
        public void run()
        {
          setCalendarPoint();
        }
      });
    }
  }
  
  /**
   * Falls back to the calendar view's own selection before any date has been reported; that
   * fallback needs the view to exist.
   */
  public MyCalendar getNewOnSelectedCalendar()
  {
    if (this.mSelectedCalendar != null) {
      return this.mSelectedCalendar;
    }
    return getSelectCalendar();
  }
  
  /**
   * A scroll event only jumps the calendar back to today. A pick sets mCurrentDateTime to that day
   * at midnight, tells the host, builds the list header from the date and its lunar day, and then
   * refreshes markers, the day list and the adapter.
   */
  public void onDateSelected(MyCalendar calendar, boolean isClick, boolean isScroll)
  {
    this.mSelectedCalendar = calendar;
    if (isScroll) {
      this.mCalendarView.scrollToCurrent();
    } else {
      DateTime mSelect = new DateTime(
        calendar.getYear(), calendar.getMonth(), 
        calendar.getDay(), 0, 0);
      this.mCallback.onDateChange(mSelect);
      this.mCurrentDateTime = mSelect;
      String title = "";
      // The header starts with one label for today, the month alone for a date in this year, or
      // year and month otherwise.
      if (Utils.isToday(mSelect)) {
        title = "今天";
      } else if (Utilty.isThisYear(mSelect.getMillis())) {
        title = mSelect.getMonthOfYear() + "月";
      } else {
        title = mSelect.getYear() + "年" + mSelect.getMonthOfYear() + "月";
      }
      title = title + " 农历 ";
      com.zalmevel.teams.app.cooperation.calendar.Utils.LunarCalendarUtils.Solar solar = new com.zalmevel.teams.app.cooperation.calendar.Utils.LunarCalendarUtils.Solar(mSelect
        .getYear(), mSelect.getMonthOfYear(), 
        mSelect.getDayOfMonth());
      com.zalmevel.teams.app.cooperation.calendar.Utils.LunarCalendarUtils.Lunar lunar = LunarCalendarUtils.solarToLunar(solar);
      Map<String, Boolean> isFirstDayStrMap = Utilty.getLunarDayString(mSelect
        .getYear(), mSelect.getMonthOfYear(), mSelect
        .getDayOfMonth(), lunar.lunarYear, lunar.lunarMonth, 
        lunar.lunarDay);
      // title is not reset between entries, so each entry extends it, and the header ends with the
      // text built for the last entry iterated.
      for (Map.Entry<String, Boolean> entry : isFirstDayStrMap
        .entrySet())
      {
        String time = entry.getKey();
        Boolean isFist = entry.getValue();
        // When the flag is false, the lunar month name is appended, indexed by lunarMonth - 1
        // because lunar months start at 1.
        if (!isFist) {
          title = title + Utilty.CHINESE_MONTH[(lunar.lunarMonth - 1)];
        }
        this.mAdapter.setHeaderText(title + time);
      }
      updatePoint();
      updateShowDatas();
      
      notifyChangeAdapter();
    }
  }
  
  /**
   * Year changes need no action here.
   */
  public void onYearChange(int year) {}
  
  /**
   * Replaces dataList with every schedule from the client. When the subscription preference is set
   * and permission is granted, device calendar entries are added after it. It then rebuilds the
   * day list and markers and refreshes the adapter.
   */
  public void updateAllData()
  {
    CallbackWrapper request = ScheduleClient.getInstance().getAllSchedule(new ResultCallback<List<Schedule>>()
    {
      public void onSuccess(List<Schedule> newScheduleList)
      {
        dataList.clear();
        // A null result leaves dataList empty rather than throwing.
        if (newScheduleList != null) {
          dataList.addAll(newScheduleList);
        }
        if (getActivity() != null)
        {
          boolean flag = SharedPreferencesUtil.getBoolean(getActivity(), "EXTRA_SUBSCRIPTION_SCHEDULE");
          if (flag) {
            mRxPermissions
              .request(new String[] { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR })
              .subscribe(new Action1<Boolean>()
              {
                public void call(Boolean granted)
                {
                  if (granted)
                  {
                    // Ids are collected first so a device entry already in dataList is not added
                    // again.
                    ArrayList<Long> ids = new ArrayList();
                    for (Schedule schedule : dataList)
                      ids.add(Long.valueOf(schedule.getId()));
                    List<Schedule> tempList = LocalCalendarUtil.getSystemCalendar(getActivity(), dataList);
                    for (Schedule schedule : tempList) {
                      if (!ids.contains(Long.valueOf(schedule.getId()))) {
                        dataList.add(schedule);
                      }
                    }
                  }
                }
              });
          }
          updateShowDatas();
          updatePoint();
          notifyChangeAdapter();
        }
      }
      
      // Failures are only reported with a toast; dataList is left as it was.
      public void onError(ErrorMsg errorMsg)
      {
        Toast.makeText(getActivity(), errorMsg.getErrorMsg(), Toast.LENGTH_SHORT).show();
      }
    });
    this.wrappers.add(request);
  }
}
