/*
 * A chat input bar that switches between typing and a hold-to-record voice button, and opens an
 * emoji/GIF/game panel or a camera/photo menu grid above it. Every user action is reported through
 * OnInputListener; nothing is sent from here directly. Typing shows the send button, and the typed
 * text is wrapped in a ChatMessage. Voice recording starts 100 ms after the button is pressed,
 * runs a worker thread that times the take and samples its amplitude, and stops on release,
 * slide-up cancel or the 60-unit limit. The recording state, elapsed time and amplitude are
 * static, so all instances share them.
 */
package com.velvatra.honey.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velvatra.honey.R;
import com.velvatra.honey.adapter.Fragment_ChatRoom_Moremenu_dapter;
import com.velvatra.honey.chat.AudioRecorder;
import com.velvatra.honey.chat.ChatEmoji;
import com.velvatra.honey.chat.ChatMessage;
import com.velvatra.honey.common.MenuInfo;
import com.velvatra.honey.common.Util;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * The view is its own click listener for the bar buttons, touch listener for the record button,
 * and text watcher for the message field.
 */
public class ChatInputView extends LinearLayout implements View.OnClickListener,
		View.OnTouchListener, TextWatcher{
	
	/**
	 * Kept for the adapter, colour lookups, the toast and the voice dialog.
	 */
	private Context context;
	
	/**
	 * All three constructors only store the context; child views are looked up later, in
	 * onFinishInflate.
	 */
	public ChatInputView(Context context) {
		super(context);
		this.context = context;
	}

	public ChatInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ChatInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	private RelativeLayout msg_layout;
	private Button btn_micandkeyboard;
	private Button btn_expression;
	private Button btn_recording;
	private Button btn_more;
	private Button btn_send;
	private EditText msg_lab;
	private ImageView bottom_thread_img;
	private GridView bottom_moremenu_grid;
	private FaceRelativeLayout bottom_expression_layout;
	private Activity ac;

	/**
	 * True while the text field is shown, and false while the hold-to-record button replaces it.
	 */
	boolean isTextMsgState = true;
	boolean isMoreMenuOpened = false;
	/**
	 * True while the message field holds at least one character; onTextChanged keeps it up to
	 * date.
	 */
	boolean isInputting = false;
	
	private Fragment_ChatRoom_Moremenu_dapter moremenu_adapter;
	
	/**
	 * onClick, the grid listener, onBackPressed and the panel callbacks call this without a null
	 * check, so a listener must be set before the bar is used.
	 */
	private OnInputListener mListener;
    
    public interface OnInputListener {
        void onBottomSizeChanged();
        void onChatInput(ChatMessage msg);
        void onGameInput(int gameId);
        void onGifInput(String gif,int num);
        void onCameraInput();
        void onPhotoInput();
        void onStartVoiceInput();
        void onVoiceInput(File file);
        void startInput();
        void cancelInput();
    }

    public void setOnInputListener(OnInputListener listener) {
        mListener = listener;
    }
    
    /**
     * The activity is handed to Util.closeKeyboard, so it should be set before any button is
     * clicked.
     */
    public void setActivity(Activity mActivity) {
    	ac = mActivity;
    }
	
	/**
	 * Child views exist only after inflation, so the findViewById lookups in initView work here
	 * and would fail in the constructors.
	 */
	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        onCreate();
    }
	
	private void onCreate() {
		initView();
	}
	
	private void initView() {
		msg_layout = (RelativeLayout) findViewById(R.id.msg_layout);
		btn_micandkeyboard = (Button) findViewById(R.id.btn_micandkeyboard);
		btn_expression = (Button) findViewById(R.id.btn_expression);
		btn_recording = (Button) findViewById(R.id.btn_recording);
		btn_more = (Button) findViewById(R.id.btn_more);
		btn_send = (Button) findViewById(R.id.btn_send);
		msg_lab = (EditText) findViewById(R.id.msg_lab);
		bottom_thread_img = (ImageView) findViewById(R.id.bottom_thread_img);
		bottom_moremenu_grid = (GridView) findViewById(R.id.bottom_moremenu_grid);
		moremenu_adapter = new Fragment_ChatRoom_Moremenu_dapter(context);
		bottom_moremenu_grid.setAdapter(moremenu_adapter);
		bottom_moremenu_grid.setOnItemClickListener(moremenu_grid_clickListener);
        // The divider image is shown only while a bottom panel is open, and the send button only
        // while text is present.
        bottom_thread_img.setVisibility(View.GONE);
		
		btn_micandkeyboard.setOnClickListener(this);
		btn_expression.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_send.setVisibility(View.GONE);
		btn_recording.setOnTouchListener(this);
		
		bottom_expression_layout = (FaceRelativeLayout) findViewById(R.id.bottom_expression_layout);
		bottom_expression_layout.initEditText(msg_lab);
		bottom_expression_layout.showBottomView();
		bottom_expression_layout.showGIFface();
		// A chosen GIF is forwarded as the emoji's character string plus its type; nothing is
		// inserted into the text field.
		bottom_expression_layout.setOnGifSelectedListener(new FaceRelativeLayout.OnGifSelectedListener() {
			@Override
			public void onGifSelected(ChatEmoji emoji, int gifType) {
				String gifString = emoji.getCharacter();
				mListener.onGifInput(gifString, gifType);
			}
		});
		bottom_expression_layout.setOnGAMESelectedListener(new FaceRelativeLayout.OnGameSelectedListener() {
			@Override
			public void onGameSelected(int postion) {
				mListener.onGameInput(postion);
			}
		});

		msg_lab.addTextChangedListener(this);
		msg_lab.setOnTouchListener(msg_lab_OnTouchListener);
	}
	
	/**
	 * Whether the current recording should be sent on release; a slide-up or a cancel event clears
	 * it.
	 */
	private boolean SendOrNot = true;
	/**
	 * Press and release times in milliseconds; the delayed start compares them to tell whether the
	 * button is still held.
	 */
	private long s_time = 0;
	private long e_time = 0;
	private float y_start = 0;
	private String recorder_starttime = "";
	/**
	 * Length of the text just before the latest edit, recorded by beforeTextChanged so
	 * onTextChanged can detect the empty-to-non-empty transition and its reverse.
	 */
	private int inputContent = 0;
	/**
	 * Set by clearEditContent so that emptying the field in code does not report cancelInput; it
	 * is reset after every text change.
	 */
	private boolean setEditTextNull = false;
	
	@Override
	public void afterTextChanged(Editable arg0) {}

	@Override
	public void beforeTextChanged(CharSequence content, int start, int count, int after) {
		inputContent = content.length();
	}

	/**
	 * Typing "a" into an empty field (inputContent 0, new length 1) calls startInput. Deleting it
	 * (inputContent 1, new length 0) calls cancelInput, unless clearEditContent caused the change.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() == 0) {
			isInputting = false;
			btn_send.setVisibility(View.GONE);
			btn_more.setVisibility(View.VISIBLE);
			if (mListener != null && inputContent > 0 && !setEditTextNull)
	        	mListener.cancelInput();
		} else {
			isInputting = true;
			btn_send.setVisibility(View.VISIBLE);
			btn_more.setVisibility(View.INVISIBLE);
			if (mListener != null) {
				mListener.onBottomSizeChanged();
			}
			if (mListener != null && inputContent == 0)
				mListener.startInput();
		}
		setEditTextNull = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_micandkeyboard:
			// Each tap flips the mode and closes the keyboard and every bottom panel, because the
			// new mode needs the whole bar.
			isTextMsgState = isTextMsgState ? false : true;
			Util.closeKeyboard(ac);
			// The icon shows the mode a tap would switch to: a microphone while typing, a keyboard
			// while in voice mode.
			btn_micandkeyboard.setBackgroundResource(isTextMsgState ? 
					R.drawable.fragment_chatroom_microphone_selector :
						R.drawable.fragment_chatroom_keyboard_selector);
			msg_layout.setVisibility(isTextMsgState ? View.VISIBLE : View.INVISIBLE);
			btn_recording.setVisibility(isTextMsgState ? View.INVISIBLE : View.VISIBLE);
			isMoreMenuOpened = false;
			bottom_moremenu_grid.setVisibility(View.GONE);
			bottom_expression_layout.setVisibility(View.GONE);
			bottom_thread_img.setVisibility(View.GONE);

            mListener.onBottomSizeChanged();
			break;
		case R.id.btn_expression:
			// isShown is read before the visibility changes, so the flag holds the old state and
			// the panel toggles.
			boolean flag = bottom_expression_layout.isShown();
			isMoreMenuOpened = false;
			bottom_moremenu_grid.setVisibility(View.GONE);
			bottom_expression_layout.setVisibility(flag ? View.GONE : View.VISIBLE);
			bottom_thread_img.setVisibility(flag ? View.GONE : View.VISIBLE);
			if (bottom_expression_layout.isShown()) {
				Util.closeKeyboard(ac);
			}
            mListener.onBottomSizeChanged();
			break;
		case R.id.btn_more:
			// While text is present the more button is invisible, so only the size callback runs.
			if (!isInputting) {
				isMoreMenuOpened = isMoreMenuOpened ? false : true; 
				bottom_expression_layout.setVisibility(View.GONE);
				bottom_moremenu_grid.setVisibility(isMoreMenuOpened ? View.VISIBLE : View.GONE);
				bottom_thread_img.setVisibility(isMoreMenuOpened ? View.VISIBLE : View.GONE);
				if (bottom_moremenu_grid.isShown()) {
					Util.closeKeyboard(ac);
				}
			}
            mListener.onBottomSizeChanged();
			break;
		case R.id.btn_send:
			// The field is not emptied here; clearEditContent can empty it without firing
			// cancelInput.
			if (isInputting && msg_lab.getText().toString().length() > 0) {
				ChatMessage msg = new ChatMessage();
				msg.content = msg_lab.getText().toString();
				msg.unsend_content = msg_lab.getText().toString();
				mListener.onChatInput(msg);
			}
			break;
		}
		
	}
	
	/**
	 * Touching the text field closes any open bottom panel so the keyboard can take its place.
	 */
	public View.OnTouchListener msg_lab_OnTouchListener = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_UP) {
				isMoreMenuOpened = false;
				bottom_expression_layout.setVisibility(View.GONE);
				bottom_moremenu_grid.setVisibility(View.GONE);
				bottom_thread_img.setVisibility(View.GONE);
                if (mListener != null)
                    mListener.onBottomSizeChanged();
			}
			// Returning false lets the EditText handle the touch itself, placing the cursor and
			// raising the keyboard.
			return false;
		}
	};

	/**
	 * Maximum take in the units recodeTime counts (one per 100 ticks of about 10 ms), and the
	 * shortest take that counts as valid.
	 */
	private static int MAX_TIME = 60;
	private static int MIN_TIME = 1;
	private static float recodeTime = 0.0f;
	private static double voiceValue = 0.0;
	/**
	 * Starts at 0, which matches none of the named states; the checks only compare against
	 * RECORD_ING, so 0 behaves like not recording.
	 */
	private static int RECODE_STATE = 0;
	private static int RECORD_NO = 1; 
	private static int RECORD_ING = 2; 
	private static int RECODE_ED = 3; 
	private AudioRecorder mr;

	private Dialog voice_dialog;

	private LinearLayout cancel_layout;
	private Thread recordThread;
	private LinearLayout voice_layout;
	private ImageView dialog_img;
	private Toast toast;
	
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mListener != null)
				mListener.onStartVoiceInput();
			SendOrNot = true;
			// Kept so ACTION_MOVE can measure how far the finger has slid upward.
			y_start = event.getY();
			if (toast != null)
				toast.cancel();
			btn_recording.setText(R.string.fragment_chatroom_stoprecording);
			btn_recording.setBackgroundResource(R.drawable.fragment_chatroom_recording_click);
			btn_recording.setTextColor(context.getResources().getColor(R.color.white));
			Date curDate = new Date(System.currentTimeMillis());
			s_time = curDate.getTime();

			// The guard stops a second press from scheduling another start while a take is
			// running.
			if (RECODE_STATE != RECORD_ING) {
				// If pressed at 1000 ms and released at 1050, e_time - s_time is 50, so the
				// delayed start is skipped. While still held, e_time keeps an earlier release time
				// (or 0), which gives a negative difference.
				new Handler().postDelayed(new Runnable() {
				    @Override
				    public void run() {
				    	// Only start recording if the button is still held down
				    	if (e_time - s_time < 0 && RECODE_STATE != RECORD_ING) {
							recorder_starttime = Util.getCurDateforFileName();
							mr = new AudioRecorder(recorder_starttime); 
							RECODE_STATE = RECORD_ING;	
							showVoiceDialog();	 
							try {
								mr.start();
							} catch (IOException e) {
								e.printStackTrace();
							}
							mythread();
				    	}
				    }
				}, 100);
			}
			break;
		// A cancel clears SendOrNot and then falls through to the release handling, so the take is
		// still stopped but not sent.
		case MotionEvent.ACTION_CANCEL:
			if (event.getAction() == MotionEvent.ACTION_CANCEL)
				SendOrNot = false;
		case MotionEvent.ACTION_UP:
			btn_recording.setText(R.string.fragment_chatroom_startrecording);
			btn_recording.setBackgroundResource(R.drawable.fragment_chatroom_recording_selector);
			btn_recording.setTextColor(context.getResources().getColor(R.color.leftmenu_select_on_color));
			Date CurDate = new Date(System.currentTimeMillis());

            e_time = CurDate.getTime();
			// Only a take that actually started is stopped; a release within the first 100 ms
			// finds RECODE_STATE unchanged, and the pending start then skips itself.
			if (RECODE_STATE == RECORD_ING) {
				RECODE_STATE = RECODE_ED;
				if (voice_dialog != null && voice_dialog.isShowing()) {
					voice_dialog.dismiss();
				}
				try {
					mr.stop();
					voiceValue = 0.0;
					if (SendOrNot) {
						// A take of, for example, 0.8 truncates to 0, so the too-short toast is
						// shown instead of sending.
						if ((int) recodeTime < 1) {
							showWarnToast();
						} else {
							sendvoiceto();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Takes of one unit or more stay in RECODE_ED, which still allows the next press
				// to start a new recording.
				if (recodeTime < MIN_TIME) {
					RECODE_STATE = RECORD_NO;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// getY is relative to the button, so dragging above it gives negative values: a
			// y_start of 40 and a y_end of -90 differ by 130, which passes the 120-pixel cancel
			// threshold.
			float y_end = event.getY();
			// Sliding up far enough cancels sending
			if (y_start - y_end > 120) {
				if (voice_dialog != null && voice_dialog.isShowing()) {
					SendOrNot = false;
					cancel_layout.setVisibility(View.VISIBLE);
					voice_layout.setVisibility(View.INVISIBLE);
				}
			} else {
				if (voice_dialog != null && voice_dialog.isShowing()) {
					SendOrNot = true;
					cancel_layout.setVisibility(View.INVISIBLE);
					voice_layout.setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			break;
		}
		// Returning false lets the Button run its own touch handling, including the pressed state.
		return false;
	}
	
	/**
	 * SendOrNot is checked again here, so the automatic stop at the limit also honours a slide-up
	 * cancel.
	 */
	protected void sendvoiceto() {
		if (SendOrNot) {
			mListener.onVoiceInput(mr.getRecorderFile());
		}
	}
	
	/**
	 * Tracks recording time and amplitude, updating the recording dialog image.
	 */
	private Runnable ImgThread = new Runnable() {
		// Runs on its own thread and adds 0.01 per 10 ms sleep, so recodeTime advances by about
		// one per second of recording. View updates go through imgHandle because this thread must
		// not touch views.
		public void run() {
			recodeTime = 0.0f;
			while (RECODE_STATE == RECORD_ING) {
				// At the limit it posts message 0 so the handler stops and sends the take; the
				// loop ends once the handler moves the state off RECORD_ING.
				if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
					imgHandle.sendEmptyMessage(0);
				} else {
					try {
						Thread.sleep(10);
						recodeTime += 0.01;
						if (RECODE_STATE == RECORD_ING) {
							voiceValue = mr.getAmplitude();
							imgHandle.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}

		// Created while the view is constructed, so it is bound to that thread's looper, and
		// handleMessage runs on the thread that owns the dialog views.
		Handler imgHandle = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (RECODE_STATE == RECORD_ING) {
						RECODE_STATE = RECODE_ED;
						if (voice_dialog != null && voice_dialog.isShowing()) {
							voice_dialog.dismiss();
						}
						try {
							mr.stop();
							voiceValue = 0.0;
							sendvoiceto();
						} catch (IOException e) {
							e.printStackTrace();
						}

						// Reset to RECORD_NO only for a take under one unit, the same rule as the
						// release path.
						if (recodeTime < 1.0) {
							showWarnToast();
							RECODE_STATE = RECORD_NO;
						}
					}
					break;
				case 1:
					setDialogImage();
					break;
				default:
					break;
				}
			};
		};

		// Amplitude picks one of seven images by band. Values outside every band, such as 500 or
		// 150, leave the previous image in place.
		private void setDialogImage() {
			if (voiceValue > 200.0 && voiceValue < 400) {
				dialog_img.setImageResource(R.drawable.fragment_chatroom_dialog_record_animate_01);
			} else if (voiceValue > 800.0 && voiceValue < 1600) {
				dialog_img.setImageResource(R.drawable.fragment_chatroom_dialog_record_animate_02);
			} else if (voiceValue > 3200.0 && voiceValue < 5000) {
				dialog_img.setImageResource(R.drawable.fragment_chatroom_dialog_record_animate_03);
			} else if (voiceValue > 7000.0 && voiceValue < 10000.0) {
				dialog_img.setImageResource(R.drawable.fragment_chatroom_dialog_record_animate_04);
			} else if (voiceValue > 14000.0 && voiceValue < 17000.0) {
				dialog_img.setImageResource(R.drawable.fragment_chatroom_dialog_record_animate_05);
			} else if (voiceValue > 20000.0 && voiceValue < 24000.0) {
				dialog_img.setImageResource(R.drawable.fragment_chatroom_dialog_record_animate_06);
			} else if (voiceValue > 28000.0) {
				dialog_img.setImageResource(R.drawable.fragment_chatroom_dialog_record_animate_07);
			}
		}
	};

	/**
	 * The reference is kept so a new press or a new voice dialog can cancel a toast that is still
	 * showing.
	 */
	private void showWarnToast() {
		if (voice_dialog != null && voice_dialog.isShowing()) {
			voice_dialog.dismiss();
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.fragment_chatroom_voicetoshort_pop, null);
		toast = new Toast(context);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * A new thread is made for each recording; it ends when RECODE_STATE leaves RECORD_ING.
	 */
	protected void mythread() {
		recordThread = new Thread(ImgThread);
		recordThread.start();
	}

	/**
	 * A new dialog is built for every take, and the cancel, voice and image views are re-read from
	 * it for ACTION_MOVE and setDialogImage.
	 */
	@SuppressWarnings("deprecation")
	protected void showVoiceDialog() {
		if (toast != null)
			toast.cancel();
		voice_dialog = new Dialog(context, R.style.DialogStyle);
		// The window feature has to be requested before setContentView, which is why this order is
		// used.
		voice_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		voice_dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		voice_dialog.setContentView(R.layout.fragment_chatroom_voicedialog);
		cancel_layout = (LinearLayout) voice_dialog.findViewById(R.id.cancel_layout);
		voice_layout = (LinearLayout) voice_dialog.findViewById(R.id.voice_layout);
		dialog_img = (ImageView) voice_dialog.findViewById(R.id.dialog_img);
		voice_dialog.show();
	}
	
	/**
	 * Truncates toward zero, so 3.97 becomes "3".
	 */
	public String getRecodeTime() {
		return String.valueOf((int)recodeTime);
	}
	
	/**
	 * Setting the flag first makes the resulting onTextChanged skip cancelInput.
	 */
	public void clearEditContent() {
		setEditTextNull = true;
		msg_lab.setText("");
	}
	
	public AdapterView.OnItemClickListener moremenu_grid_clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			isMoreMenuOpened = false;
			bottom_expression_layout.setVisibility(View.GONE);
			bottom_moremenu_grid.setVisibility(View.GONE);
			bottom_thread_img.setVisibility(View.GONE);
			Util.closeKeyboard(ac);
			
			// Grid items are matched by MenuInfo id, not position, so reordering the adapter keeps
			// the mapping; ids other than these two do nothing.
			int MenuId = ((MenuInfo) moremenu_adapter.getItem(position)).id;
             
			switch (MenuId) {
			case 401: // camera
				mListener.onCameraInput();
				break;
			case 402: // photo
				mListener.onPhotoInput();
				break;
			}
		}
		
	};

	/**
	 * Returns true when a back press only closed a panel, checking the expression panel before the
	 * menu grid; false leaves the back press to the caller.
	 */
	public boolean onBackPressed() {
		if (bottom_expression_layout.isShown()) {
			bottom_expression_layout.setVisibility(View.GONE);
            mListener.onBottomSizeChanged();
			return true;
		}
		if (bottom_moremenu_grid.isShown()) {
			isMoreMenuOpened = false;
			bottom_moremenu_grid.setVisibility(View.GONE);
            mListener.onBottomSizeChanged();
			return true;
		}
		// The divider is hidden even when no panel was open, before the back press is handed on.
		bottom_thread_img.setVisibility(View.GONE);
		return false;
	}

}
