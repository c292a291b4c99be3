/*
 * Custom layout that plays one audio Uri with a play/pause image, a seek bar and an mm:ss length
 * label. The host calls setFile to load the audio and optionally setAttachmentItem to supply a
 * duration, receives taps on the play image through OnClickPlayViewListener and calls playOnAudio
 * to start, pause or resume. Each playOnAudio call and each end of a seek-bar drag starts a
 * SeekBarThread that moves the bar while the player runs; when playback stops it posts message 111
 * to handler, which restores the play icon. The isChanging flag, set during a drag, makes the
 * worker leave its loop.
 */
package com.zalmevel.teams.app.cooperation.custom;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flyco.roundview.RoundRelativeLayout;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.adapter.AttachmentAdapter;

import java.util.concurrent.TimeUnit;

public class CustomRecordPlayView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {

	private Context mContext;

	private MediaPlayer mediaPlayer;

	private boolean isPlaying = false;
	private TextView mFileLengthTextView;
	private RoundRelativeLayout rl_play_view;
	private ImageView mPlayImageView;
	private static long mFileLength;
	private int time;
	private Thread thread;
	private SeekBar mSeekBar;
    /**
     * Self reference kept for the anonymous click listener, where this would refer to the listener
     * instead of the view.
     */
    private CustomRecordPlayView mCustomRecordPlayView;
    private OnClickPlayViewListener mOnClickPlayView;
	long minutes = 0;
	long seconds = 0;

	private long itemDuration = 0;
	
	/**
	 * Marks a paused player; playOnAudio then resumes at time instead of restarting from zero.
	 */
	private boolean flage = false;

	private Uri mUri;
	
	private AttachmentAdapter.AttachmentItem mItem;
    private boolean isChanging = false;
	
	public CustomRecordPlayView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public CustomRecordPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}
	
	public void setOnClickPlayViewListener(OnClickPlayViewListener onClickPlayView) {
        this.mOnClickPlayView = onClickPlayView;
    }

	public void setAttachmentItem(AttachmentAdapter.AttachmentItem item) {
		this.mItem = item;
		// The item's duration string is read as milliseconds; a non-numeric value makes
		// Integer.parseInt throw NumberFormatException, which is not caught here.
		if (mItem != null && !TextUtils.isEmpty(mItem.duration)) {
			mFileLengthTextView.setText(showTime(Integer.parseInt(mItem.duration)));
		}
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.sch_custom_record_play_layout, this, true);
		// itemDuration is still 0 here, so the label starts at 00:00 until setAttachmentItem or
		// setFile supplies a length.
		minutes = TimeUnit.MILLISECONDS.toMinutes(itemDuration);
		seconds = TimeUnit.MILLISECONDS.toSeconds(itemDuration) - TimeUnit.MINUTES.toSeconds(minutes);
		
		mCustomRecordPlayView = this;
		mediaPlayer = new MediaPlayer();
		
		mFileLengthTextView = (TextView) findViewById(R.id.sch_file_length_text_view);
		rl_play_view = (RoundRelativeLayout) findViewById(R.id.sch_rl_play_view);
		mSeekBar = (SeekBar) findViewById(R.id.sch_seekbar);
		mFileLengthTextView.setText(String.valueOf(mFileLength));
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				CustomRecordPlayView.this.onStopTrackingTouch(seekBar);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				CustomRecordPlayView.this.onStartTrackingTouch(seekBar);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				CustomRecordPlayView.this.onProgressChanged(seekBar, progress, fromUser);
			}

		});
		mPlayImageView = (ImageView) findViewById(R.id.sch_audio_play_view);
		mPlayImageView.setOnClickListener(new OnClickListener() {

           @Override
           public void onClick(View view) {

               // A tap only notifies the listener; nothing plays until playOnAudio is called.
               if (mOnClickPlayView != null) {
                   mOnClickPlayView.onClickPlay(mCustomRecordPlayView);
               }

           }
       });
       mFileLengthTextView.setText(String.format("%02d:%02d", minutes, seconds));
	}
	
	public android.net.Uri getUri(){
		return mUri;
    }

    public void setCustomBackgroundColor(int color) {
        rl_play_view.getDelegate().setBackgroundColor(color);
    }

    public void setFile (Uri path) {
        try
        {
            this.mUri = path;
            // Loads and prepares the player synchronously; any failure, such as an unreadable Uri,
            // is printed and swallowed, leaving the label unchanged.
            mediaPlayer.setDataSource(mContext, path);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.prepare();

            // 文件时长
            if (null != mediaPlayer && (mediaPlayer.getDuration() != 0) && 
            		(mItem == null || TextUtils.isEmpty(mItem.duration))) {
                // A duration from the attachment item takes priority, so the player's own duration
                // is shown only when the item has none.
                mFileLengthTextView.setText(showTime(mediaPlayer.getDuration()));
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}
	
	/*
	 * 播放录音按钮的点击事件
	 */
	public void playOnAudio() {
			try {
				// Three states: a playing player pauses and remembers its position, a paused one
				// (flage) resumes at that position, and otherwise playback restarts from the
				// beginning.
				if (mediaPlayer.isPlaying()) {
					time = mediaPlayer.getCurrentPosition();
					mediaPlayer.pause();
					flage = true;
					isPlaying = false;
				} else {
					if (flage) {
						mediaPlayer.start();
						mediaPlayer.seekTo(time);
						flage = false;
						isPlaying = true;
					} else {
						// 播放文件当前播放为0
						mSeekBar.setProgress(0);
						
						// The player prepared by setFile is released and rebuilt with
						// MediaPlayer.create, which returns null on failure; the resulting
						// NullPointerException is caught below.
						mediaPlayer.release();
						mediaPlayer = MediaPlayer.create(mContext,mUri);
						// 获取到时间轴的最长时间
						mSeekBar.setMax(mediaPlayer.getDuration());
						
						// Stopping and then preparing again returns the freshly created player to
						// the prepared state before start.
						mediaPlayer.stop();
						mediaPlayer.prepare();
						mediaPlayer.start();
						isPlaying = true;
					}
				}
				if (isPlaying) {
					mPlayImageView.setImageResource(R.drawable.sch_audio_pause);
				} else {
					mPlayImageView.setImageResource(R.drawable.sch_audio_play);
				}
				// 显示时间线程
				thread = new Thread(new SeekBarThread());
				// A worker starts on every call, including a pause; with the player not playing it
				// exits at once and posts 111, which sets the play icon.
				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

    class SeekBarThread implements Runnable {
        @Override
        public void run () {
            while (!isChanging) {
                // Polls without sleeping while the player runs; reaching the duration posts 111,
                // and the loop continues until the player stops or a drag begins.
                if (mediaPlayer.isPlaying()) {
                    mSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    if (mSeekBar.getProgress() == mediaPlayer.getDuration()) {
                        handler.sendEmptyMessage(111);
                    }
                } else {
                    break;
                }
            }
            // When a drag ends the loop early the player may still be playing, so 111 is posted
            // only once it has stopped.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                handler.sendEmptyMessage(111);
            }
        }
    }

    @Override
    public void onProgressChanged (SeekBar seekBar, int progress,
            boolean fromUser)
    {
    }

    @Override
    public void onStartTrackingTouch (SeekBar seekBar)
    {
        isChanging = true;
    }

    @Override
    public void onStopTrackingTouch (SeekBar seekBar)
    {
        mediaPlayer.seekTo(seekBar.getProgress());
        // Saving the dropped position in time means a later resume from pause seeks there rather
        // than to where the pause happened.
        time = seekBar.getProgress();
        isChanging = false;
        // A new worker resumes tracking, since the previous one left its loop while isChanging was
        // true.
        thread = new Thread(new SeekBarThread());
        thread.start();
    }

    /**
     * Created without a looper argument, so it binds to the looper of the thread building the view
     * and the icon change runs there rather than on a worker.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage (Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 111)
            {
                isPlaying = false;
                finishPlay();
            }
        }
    };

	public void finishPlay() {
		mPlayImageView.setImageResource(R.drawable.sch_audio_play);
	}

	/**
	 * 格式化时间
	 * 
	 * @param time 毫秒数
	 * @return mm:ss格式的字符串
	 */
	
	public String showTime(int time) {
		//毫秒显示转换
		time = time / 1000;
		// Example: 65400 ms gives 65 s, so minute 1 and second 5, shown as 01:05; the modulo on
		// minute drops whole hours.
		int minute = time / 60;
		int second = time % 60;
		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}
	
	public interface OnClickPlayViewListener {

        void onClickPlay(CustomRecordPlayView playView);
    }

}
