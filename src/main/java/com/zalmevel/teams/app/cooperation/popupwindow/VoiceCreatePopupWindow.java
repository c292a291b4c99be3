/*
 * A full-screen popup that records speech with SpeechRecognizer, shows the recognized text in a
 * one-row conversation list, and turns it into a schedule, a memo, or extra memo content. The
 * constructor builds the views, registers scheduleManageCallback with ScheduleManager and asks for
 * permissions; a grant runs init, which starts the first listening session. Partial results go to
 * ScheduleManager under offsetCallbackId as a preview, and the final result goes under the
 * callback's own id. In add-content mode it goes straight to the listener instead. Success
 * broadcasts ACTION_VOICE_CREATE_FINISH, answers by sound or speech, then dismisses; dismiss tears
 * down the handler, recognizer and callback registration.
 */
package com.zalmevel.teams.app.cooperation.popupwindow;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SynthesizerListener;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zalmevel.teams.app.cooperation.Listener.VoiceCreateListener;
import com.zalmevel.teams.app.cooperation.Module.ScheduleParams;
import com.zalmevel.teams.app.cooperation.Module.VoiceRequstAnswer;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.adapter.VoiceAskAnswerAdapter;
import com.zalmevel.teams.app.cooperation.adapter.VoiceRecogTipAdapter;
import com.zalmevel.teams.app.cooperation.drawable.VolumeWaveDrawable;
import com.zalmevel.teams.app.cooperation.filechoose.utils.FileUtils;
import com.zalmevel.teams.app.cooperation.manager.BaseScheduleCallback;
import com.zalmevel.teams.app.cooperation.manager.IScheduleManageCallback;
import com.zalmevel.teams.app.cooperation.manager.ScheduleManager;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.app.cooperation.utils.TtsUtils;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.app.cooperation.utils.XunfeiParser;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.domain.ScheduleRepeatParam;
import com.zalmevel.teams.schedule.util.AppUtils;
import com.zalmevel.teams.schedule.util.LongIdGenerator;
import com.zalmevel.teams.schedule.util.WLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.functions.Action1;

import skin.support.content.res.SkinCompatResources;

public class VoiceCreatePopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * MSG_SHOW_CONTINUE is sent 2000 ms after speech begins, and MyHandler uses it to swap in the
     * keep-speaking tip if no text has arrived yet; MSG_SWITCH_TIPS drives the tip rotation, which
     * re-posts itself every 5000 ms.
     */
    public static final int MSG_SHOW_CONTINUE = 1;
    public static final int MSG_SWITCH_TIPS = 2;
    private Context mContext;
    private SpeechRecognizer speechRecognizer;
    /**
     * Touch-down point on animView, compared on ACTION_UP to detect an upward swipe.
     */
    private float startX, startY;
    /**
     * Epoch milliseconds parsed from the final schedule reply; each is assigned only when the
     * reply carries that time string, so they stay 0 until then.
     */
    private long startTime;
    private long endTime;
    private VolumeWaveDrawable mAnimDrawable;
    RelativeLayout mRl_root_parent;
    RelativeLayout mRl_root;
    TextView tvTip;
    private String finalContent;
    ImageView btn_speak;
    View animView;
    private ScheduleManager mScheduleManager;
    FloatingActionButton fab_speak;
    private VoiceCreateListener listener;
    private MyHandler mHandler;
    RecyclerView mTipsView;
    /**
     * Starts true and is only ever cleared, by a start time or a repeat rule in the final reply;
     * it is sent as EXTRA_IS_ALL_DAY.
     */
    private boolean isAllDay = true;
    /**
     * Chosen at construction: true sends the final text to the listener as memo content, false
     * asks ScheduleManager to classify it.
     */
    private boolean isAddContent = false;
    private VoiceAskAnswerAdapter mAdapter;
    /**
     * The conversation row being filled; the constructor adds it as the only entry of
     * requstAnswerData, so every size() - 1 index in this class points at it.
     */
    private VoiceRequstAnswer mCurrentData;
    private StringBuilder mNlpText;
    RecyclerView mRecyclerView;
    private RxPermissions mRxPermissions;
    private VoiceRecogTipAdapter tipAdapter;
    // Each session picks its own path in startListening.
    private String mVoicePath;
    /**
     * Collects the text of every result chunk in one session; startListening replaces it with an
     * empty builder.
     */
    private StringBuilder mVoiceTrack = new StringBuilder();
    private long mVoiceTime = 0;
    private ArrayList<VoiceRequstAnswer> requstAnswerData;
    private long mIntentTime = -1;
    private String mIntentContent;
    private LongIdGenerator idGenerator;
    /**
     * Three pools, each holding one clip loaded in the constructor, played by the three methods
     * below.
     */
    private SoundPool mCreateNotePool;
    private int mCreateNoteSource;
    private SoundPool mCreateSchedulePool;
    private int mCreateScheduleSource;
    private SoundPool mAddNotePool;
    private int mAddNoteSource;
    /**
     * Read once from preferences, defaulting to true; it gates both the clips and text-to-speech.
     */
    private boolean isNeedVoice;

    /**
     * Each play call uses full left and right volume, priority 0, no loop and normal rate.
     */
    private void playNoteSound() {
        if (isNeedVoice) {
            mCreateNotePool.play(mCreateNoteSource, 1, 1, 0, 0, 1);
        }
    }

    private void playScheduleSound() {
        if (isNeedVoice) {
            mCreateSchedulePool.play(mCreateScheduleSource, 1, 1, 0, 0, 1);

        }
    }

    private void suppleNoteSound() {
        if (isNeedVoice) {
            mAddNotePool.play(mAddNoteSource, 1, 1, 0, 0, 1);
        }
    }

    /**
     * A second id for preview requests on partial results, so the callback can tell preview
     * replies from the final reply that carries getCallbackId().
     */
    long offsetCallbackId = new LongIdGenerator().generate();
    /**
     * Registered in the constructor and unregistered in dismiss; every method first checks the id,
     * because replies can come under either of the two ids.
     */
    private IScheduleManageCallback scheduleManageCallback = new BaseScheduleCallback() {
        @Override
        public void onGetScheduleParamsSuccess(long callbackId, ScheduleParams result) {
            super.onGetScheduleParamsSuccess(callbackId, result);
            // Both ids update the row; only the final id goes on to create anything.
            if (callbackId != getCallbackId() && callbackId != offsetCallbackId)
                return;
            tvTip.setVisibility(View.GONE);
            mCurrentData.setRequest(result.getText());
            // A missing params object or an empty offset writes an empty offset, replacing
            // whatever an earlier preview set.
            if (result.getParams() != null) {
                if (!TextUtils.isEmpty(result.getParams().getOffset())) {
                    String offset = result.getParams().getOffset();
                    mCurrentData.setOffset(offset);
                } else {
                    mCurrentData.setOffset("");
                }
            } else {
                mCurrentData.setOffset("");
            }
            // Posted so the scroll runs on a later pass of the UI queue, after notifyItemChanged
            // below has been called.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.smoothScrollToPosition(requstAnswerData.size() - 1);
                }
            });
            mAdapter.notifyItemChanged(requstAnswerData.size() - 1);
            // Final reply only: derive times and repeat, broadcast, then answer and close.
            if (callbackId == getCallbackId()) {
                ScheduleRepeatParam param = com.zalmevel.teams.app.cooperation.utils.Utilty.getRepeatParam(result);
                // A start time makes the entry timed; an end time alone leaves isAllDay as it was.
                if (!TextUtils.isEmpty(result.getParams().getStartTime())) {
                    startTime = com.zalmevel.teams.app.cooperation.utils.Utilty.getTimeFromTimeStr(result.getParams().getStartTime());
                    isAllDay = false;
                }
                if (!TextUtils.isEmpty(result.getParams().getEndTime())) {
                    endTime = com.zalmevel.teams.app.cooperation.utils.Utilty.getTimeFromTimeStr(result.getParams().getEndTime());
                }
                if (param != null) {
                    isAllDay = false;
                }
                // The broadcast text is the whole recognized track, not result.getText().
                setResultContent(mVoiceTrack.toString(), startTime, endTime, true, param, null);
                // This message matches the schedule-clip branch of speak, so with needFinish true
                // the window dismisses right away.
                speak(mContext.getString(R.string.sch_voice_message_create_schedule), true);
            }
        }

        @Override
        public void onGetMemoSuccess(long newNoteId) {
            super.onGetMemoSuccess(newNoteId);
            if (newNoteId == offsetCallbackId) {
                tvTip.setVisibility(View.GONE);
                mCurrentData.setRequest(mVoiceTrack.toString());
                mCurrentData.setOffset("");
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.smoothScrollToPosition(requstAnswerData.size() - 1);
                    }
                });
                mAdapter.notifyItemChanged(requstAnswerData.size() - 1);
            }
            if (newNoteId == getCallbackId()) {
                // Memos carry zero times, isCalendar false and no repeat rule.
                setResultContent(mVoiceTrack.toString(), 0, 0, false, null, createMemoAttachment());
                speak(mContext.getString(R.string.sch_voice_message_create_memo), true);
            }
        }

        @Override
        public void onGetDataFail(long callbackId, String message) {
            super.onGetDataFail(callbackId, message);
            // Like the success callbacks, only this callback's own ids are handled. A failure on a
            // partial-result request also shows the alert, and closing it dismisses the window.
            if (callbackId != getCallbackId() && callbackId != offsetCallbackId)
                return;
            com.zalmevel.teams.app.cooperation.utils.Utilty.showErrorConfirmDialog(mContext,
                    mContext.getString(R.string.sch_title_alert),
                    message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dismiss();
                        }
                    });
        }
    };

    /**
     * The context is cast to Activity for RxPermissions, so a non-Activity context fails here.
     * Permission results arrive asynchronously, so speechRecognizer stays null until init runs;
     * onClick checks for that.
     */
    public VoiceCreatePopupWindow(Context context, boolean isAddContent) {
        super(context);
        mContext = context;
        mHandler = new MyHandler(this);
        View view = LayoutInflater.from(mContext).inflate(R.layout.sch_layout_voice_create_popupwindow, null);
        animView = view.findViewById(R.id.sch_anim_view);
        btn_speak = (ImageView) view.findViewById(R.id.sch_btn_speak);
        fab_speak = (FloatingActionButton) view.findViewById(R.id.sch_fab_speak);
        tvTip = (TextView) view.findViewById(R.id.sch_tv_tip);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.sch_lv_conversation);
        mTipsView = (RecyclerView) view.findViewById(R.id.sch_lv_tips);
        mRl_root = (RelativeLayout) view.findViewById(R.id.sch_rl_root);
        mRl_root_parent = (RelativeLayout) view.findViewById(R.id.sch_rl_root_parent);
        btn_speak.setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.sch_popupWindowAnimation_fade);
        setBackgroundDrawable(null);
        this.isAddContent = isAddContent;
        // The default tip depends on the mode.
        tvTip.setText(isAddContent ? R.string.sch_voice_default_message_memo : R.string.sch_voice_default_message);
        mScheduleManager = ScheduleManager.getInstance(mContext);
        mScheduleManager.regScheduleManageCallback(scheduleManageCallback);
        mNlpText = new StringBuilder();
        requstAnswerData = new ArrayList<VoiceRequstAnswer>();
        mCurrentData = new VoiceRequstAnswer();
        // The row's offset highlight uses the skin's primary color.
        mCurrentData.setOffsetColor(SkinCompatResources.getColor(mContext, R.color.sch_colorPrimary));
        requstAnswerData.add(mCurrentData);
        mAdapter = new VoiceAskAnswerAdapter(requstAnswerData);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        mRxPermissions = new RxPermissions((Activity) mContext);
        checkPermission();
        // Integer arithmetic sets the panel to two fifths of the screen: a 1920 px screen gives
        // 1920 * 2 / 5 = 768 px.
        ViewGroup.LayoutParams lp = mRl_root.getLayoutParams();
        lp.height = com.zalmevel.teams.app.cooperation.utils.Utilty.getScreenHeight(mContext) * 2 / 5;
        mRl_root.setLayoutParams(lp);
        mTipsView.setLayoutManager(new LinearLayoutManager(mContext));
        tipAdapter = new VoiceRecogTipAdapter();
        mTipsView.setAdapter(tipAdapter);
        idGenerator = new LongIdGenerator();
        // A tap on the backdrop or the panel, or any touch on either list, dismisses the window.
        // The touch listeners return false, so the lists still get the event.
        mRl_root_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mRl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        mTipsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        // Each pool allows 2 streams on the music stream; load is asynchronous and returns the id
        // later passed to play.
        mCreateNotePool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        mCreateNoteSource = mCreateNotePool.load(mContext,R.raw.sch_not,1);
        mCreateSchedulePool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        mCreateScheduleSource = mCreateSchedulePool.load(mContext,R.raw.sch_such,1);
        mAddNotePool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        mAddNoteSource = mAddNotePool.load(mContext,R.raw.sch_uuu,1);
        isNeedVoice = SharedPreferencesUtil.getBoolean(mContext, "EXTRA_CREATE_VOICE_REMIND",true);
    }

    /**
     * mVoicePath is still null on this first call; startListening sets the real path before every
     * session. A null recognizer is left null and the setup is skipped.
     */
    protected void initRecognizer() {
        speechRecognizer = SpeechRecognizer.createRecognizer(mContext, null);
        if (null == speechRecognizer) {
            return;
        }
        // 听写模式
        speechRecognizer.setParameter("asr_ptt", "1");
        speechRecognizer.setParameter("domain", "iat");
        speechRecognizer.setParameter("vad_bos", "5000");
        speechRecognizer.setParameter("vad_eos", "2000");
        speechRecognizer.setParameter("audio_format", "wav");
        speechRecognizer.setParameter("asr_audio_path", mVoicePath);
    }

    /**
     * Uses external storage when mounted, otherwise the app cache dir, and names the file Notes
     * followed by the formatted current time and .wav, so each session records to a new file.
     */
    private String generateVoicePath() {
        String voice = "";

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            voice = Environment.getExternalStorageDirectory() + "/schedule/voice";
        } else {
            voice = this.mContext.getCacheDir() + "/schedule/voice";
        }
        return voice + "/Notes" + com.zalmevel.teams.app.cooperation.utils.Utilty.getDateTimeDisplayForNoteRecord(System.currentTimeMillis())
                + ".wav";
    }

    /**
     * Requests microphone and storage permissions together; a true value runs init, anything else
     * shows a snackbar whose action repeats this request.
     */
    private void checkPermission() {
        mRxPermissions
                .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            init();
                        } else {
                            showPermissionDeniedMessage();
                        }
                    }
                });
    }

    private void showPermissionDeniedMessage() {
        Snackbar.make(animView, "应用权限被拒绝", Snackbar.LENGTH_SHORT)
                .setAction("ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkPermission();
                    }
                }).show();
    }

    /**
     * The row's answer is always set. The three known messages play their clip (if isNeedVoice)
     * and continue at once through afterSpeak. Other text is spoken by TTS only when isNeedVoice
     * is set, and then continues from onCompleted. With voice off and other text, nothing follows
     * besides the refresh.
     */
    private void speak(String result, boolean needFinish) {
        mCurrentData.setAnswer(result);
        if (!TextUtils.isEmpty(result)) {
            if (result.equals(mContext.getString(R.string.sch_voice_message_create_memo))) {
                playNoteSound();
                afterSpeak(needFinish);
            } else if (result.equals(mContext.getString(R.string.sch_message_add_memo_content))) {
                suppleNoteSound();
                afterSpeak(needFinish);
            } else if (result.equals(mContext.getString(R.string.sch_voice_message_create_schedule))) {
                playScheduleSound();
                afterSpeak(needFinish);
            } else if (isNeedVoice) {
                TtsUtils.getInstance(mContext).startSpeaking(result, new SynthesizerListener() {
                    @Override
                    public void onSpeakBegin() {
                    }

                    @Override
                    public void onSpeakPaused() {
                    }

                    @Override
                    public void onSpeakResumed() {
                    }

                    @Override
                    public void onSpeakProgress(int i, int i1, int i2) {
                    }

                    @Override
                    public void onCompleted(SpeechError speechError) {
                        // onCompleted continues the same way whatever speechError holds.
                        if (needFinish) {
                            dismiss();
                        } else {
                            startListening();
                        }
                    }

                    @Override
                    public void onEvent(int i, int i1, int i2, Bundle bundle) {
                    }

                    @Override
                    public void onBufferProgress(int i, int i1, int i2, String s) {
                    }
                });
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * needFinish closes the window; otherwise a new listening session starts.
     */
    private void afterSpeak(boolean needFinish) {
        if (needFinish) {
            dismiss();
        } else {
            startListening();
        }
    }

    /**
     * The order matters: the wave drawable must exist before volume callbacks use it, and the
     * recognizer before startListening.
     */
    private void init() {
        initAnim();
        initRecognizer();
        startListening();
    }

    private void initAnim() {
        // Five identical colors, all the skin's primary color.
        int[] c1 =
                {
                        SkinCompatResources.getColor(mContext,R.color.sch_colorPrimary),
                        SkinCompatResources.getColor(mContext,R.color.sch_colorPrimary),
                        SkinCompatResources.getColor(mContext,R.color.sch_colorPrimary),
                        SkinCompatResources.getColor(mContext,R.color.sch_colorPrimary),
                        SkinCompatResources.getColor(mContext,R.color.sch_colorPrimary)
                };
        mAnimDrawable = new VolumeWaveDrawable.Builder()
                .colors(c1)
                .minAmplitude(0.1)
                .Build(mContext);
        animView.setBackground(mAnimDrawable);
        animView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // An upward swipe stops the recognizer
                        float touchEndX = event.getX();
                        float touchEndY = event.getY();
                        float distanceX = Math.abs(touchEndX - startX);
                        float distanceY = startY - touchEndY;
                        // distanceY is positive when the finger moves up; down at (100,500) and up
                        // at (120,300) gives 20 sideways and 200 up, so recognition stops and the
                        // results already captured are delivered.
                        if (distanceY > distanceX && speechRecognizer.isListening()) {
                            speechRecognizer.stopListening();
                        }
                        break;
                }
                // Consuming every event keeps ACTION_DOWN here, so this view also receives
                // ACTION_UP.
                return true;
            }
        });
    }

    /**
     * Resets the session state, swaps the floating button for the wave, points the recording at a
     * fresh file, and stops any running session before starting a new one. It needs a non-null
     * speechRecognizer.
     */
    public void startListening() {
        mVoiceTrack = new StringBuilder();
        finalContent = "";
        animView.setVisibility(View.VISIBLE);
        fab_speak.setVisibility(View.GONE);
        mVoicePath = generateVoicePath();
        speechRecognizer.setParameter("asr_audio_path", mVoicePath);
        speechRecognizer.stopListening();
        speechRecognizer.startListening(mRecognizerListener);
    }

    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Volume is scaled down for the wave: a volume of 15 gives an amplitude of 0.5.
            mAnimDrawable.setAmplitude(volume / 30d);
        }

        @Override
        public void onBeginOfSpeech() {
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_CONTINUE, 2000);
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Each chunk is parsed and appended. A non-final chunk sends the whole text so far for
            // a preview. On the final chunk, empty text restarts listening, add-content mode hands
            // the text to the listener and closes, and otherwise the final request goes out under
            // the callback's own id.
            String text = XunfeiParser.parseRecognizerResult(results.getResultString());
            mVoiceTrack.append(text);
            if (isLast) {
                if (TextUtils.isEmpty(mVoiceTrack.toString())) {
                    startListening();
                } else {
                    if (isAddContent){
                        tvTip.setVisibility(View.GONE);
                        mCurrentData.setRequest(mVoiceTrack.toString());
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                mRecyclerView.smoothScrollToPosition(requstAnswerData.size() - 1);
                            }
                        });
                        mAdapter.notifyItemChanged(requstAnswerData.size() - 1);
                        if (listener != null){
                            listener.getVoiceContent(mVoiceTrack.toString());
                        }
                        // This message matches the add-content clip branch, so the window
                        // dismisses right after.
                        speak(mContext.getString(R.string.sch_message_add_memo_content), true);
                    }else {
                        mScheduleManager.getScheduleTimeAndRepeat(scheduleManageCallback.getCallbackId(), mVoiceTrack.toString());
                    }
                }
            } else {
                mScheduleManager.getScheduleTimeAndRepeat(offsetCallbackId, mVoiceTrack.toString());
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            // For error 10118 the window stays open: the wave is swapped for the floating button,
            // and a click on btn_speak starts again. Tips appear only while the single row has no
            // request text.
            if (speechError.getErrorCode() == 10118) {
                if (requstAnswerData.size() <= 1 && TextUtils.isEmpty(requstAnswerData.get(0).getRequest())) {
                    showTips();
                }
                animView.setVisibility(View.GONE);
                fab_speak.setVisibility(View.VISIBLE);
            } else {
                // Any other error shows an alert without a click handler and closes the window at
                // once.
                com.zalmevel.teams.app.cooperation.utils.Utilty.showErrorConfirmDialog(mContext,
                        mContext.getResources().getString(R.string.sch_title_alert),
                        speechError.getErrorDescription(),
                        null);
                dismiss();
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
        }
    };

    /**
     * Only btn_speak is wired here. It resets the tip and stops the tip rotation. With no
     * recognizer yet it asks for permissions again, whose grant runs init; otherwise it starts a
     * new session.
     */
    @Override
    public void onClick(View v) {
        tvTip.setText(isAddContent ? R.string.sch_voice_default_message_memo : R.string.sch_voice_default_message);
        stopTipsViewAnimation();
        if (speechRecognizer == null) {
            checkPermission();
            return;
        }
        startListening();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mHandler.removeCallbacksAndMessages(null);
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        mScheduleManager.unRegScheduleManageCallback(scheduleManageCallback);
    }

    /**
     * isAllDay comes from the field, not a parameter. setPackage keeps the broadcast inside this
     * app, and nothing is sent when mContext is null.
     */
    private void setResultContent(String text, long startTime, long endTime, boolean isCalendar, ScheduleRepeatParam repeatParam, Attachment
            attachment) {
        Intent intent = new Intent("ACTION_VOICE_CREATE_FINISH");
        intent.putExtra("EXTRA_INPUT_CONTENT", text);
        intent.putExtra("EXTRA_INPUT_START_TIME", startTime);
        intent.putExtra("EXTRA_INPUT_END_TIME", endTime);
        intent.putExtra("EXTRA_IS_CALENDAR", isCalendar);
        intent.putExtra("EXTRA_IS_ALL_DAY", isAllDay);
        intent.putExtra("EXTRA_SCHEDULE_REPEAT_PARAM", repeatParam);
        intent.putExtra("EXTRA_NOTE_CREATE_ATTACHMENT", attachment);
        if (mContext != null) {
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
    }

    public void setVoiceListener(VoiceCreateListener listener) {
        this.listener = listener;
    }

    /**
     * Schedule mode shows the rotating example list and starts its loop; memo mode shows only the
     * memo tip text.
     */
    private void showTips() {
        tvTip.setVisibility(View.VISIBLE);
        if (!isAddContent) {
            tvTip.setText(R.string.sch_voice_show_tip);
            mTipsView.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessage(MSG_SWITCH_TIPS);
        } else {
            tvTip.setText(R.string.sch_voice_show_tip_memo);
        }
    }

    /**
     * The layout animation is loaded once and reused; each call switches the adapter's data and
     * replays the slide-in.
     */
    private void animTipsView() {
        if (mTipsView.getLayoutAnimation() == null) {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(mContext, R.anim.sch_tips_slide_in_animation);
            mTipsView.setLayoutAnimation(controller);
        }
        tipAdapter.switchData(mContext);
        mTipsView.startLayoutAnimation();
    }

    /**
     * Cancels the running animation, hides the list and drops the next pending rotation message.
     */
    private void stopTipsViewAnimation() {
        if (mTipsView.getLayoutAnimation() != null) {
            mTipsView.getLayoutAnimation().getAnimation().cancel();
        }
        mTipsView.setLayoutAnimationListener(null);
        mTipsView.setVisibility(View.GONE);
        mHandler.removeMessages(MSG_SWITCH_TIPS);
    }


    /**
     * Builds an attachment from the session's recording. MediaPlayer is used only to read the
     * duration in milliseconds. A failure is logged and leaves the duration unset, a zero duration
     * is skipped, and the player is released in finally. The file is then copied under the new id.
     * A null return happens only when no session has set a path.
     */
    private Attachment createMemoAttachment() {
        long id = idGenerator.generate();
        String filePath = mVoicePath;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            Attachment attachment = Attachment.transformFile(file);
            attachment.setId(id);
            attachment.setSynced(false);
            MediaPlayer mediaPlayer = null;
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(mContext, Uri.fromFile(file));
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepare();
                int duration = mediaPlayer.getDuration();
                Log.i("Duration", "file:duration:" + duration);
                if (duration != 0) {
                    attachment.setDuration(duration + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
            }
            attachment.setType(FileUtils.getMimeType(mContext, file));
            boolean copyResult = AppUtils.copyAttachmentFile(mContext, file, attachment.getId());
            WLog.d("CreateNote ", "copy attach:" + copyResult);
            return attachment;
        }
        return null;
    }

    /**
     * Static, holding the window through a WeakReference so queued messages do not keep it alive;
     * a message arriving after the window is collected is ignored.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<VoiceCreatePopupWindow> mPopupWindow;

        private MyHandler(VoiceCreatePopupWindow popupWindow) {
            mPopupWindow = new WeakReference<VoiceCreatePopupWindow>(popupWindow);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VoiceCreatePopupWindow popupWindow = mPopupWindow.get();
            if (popupWindow != null) {
                switch (msg.what) {
                    case MSG_SHOW_CONTINUE:
                        if (TextUtils.isEmpty(popupWindow.mVoiceTrack)) {
                            popupWindow.tvTip.setText(R.string.sch_voice_continue_speak);
                        }
                        break;
                    case MSG_SWITCH_TIPS:
                        popupWindow.animTipsView();
                        // Re-posts itself every 5000 ms until stopTipsViewAnimation or dismiss
                        // removes the pending message.
                        sendEmptyMessageDelayed(MSG_SWITCH_TIPS, 5000);
                        break;
                }
            }
        }
    }
}
