/*
 * Lets the user choose a segment of a video, preview it, trim it with ffmpeg and pass the result
 * and a cover frame to the music screen. onCreate reads the source path, grabs the first frame to
 * size the preview and learn the duration, builds the range seek bar, and starts a worker that
 * extracts nine thumbnails for the strip. Playback uses a MediaPlayer created only once the
 * TextureView surface exists, and a polling thread ends the preview at maxTime. Trimming runs on
 * its own thread and reports through the shared handler, which owns every view update. The fields
 * minTime, maxTime and rangeTime are shared by the seek bar, the preview and the trim paths.
 */
package com.velvatra.honey.video.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvatra.honey.R;
import com.velvatra.honey.common.DialogUtils;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.RangeSeekBar;
import com.velvatra.honey.video.adapter.Cover_Adapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.ffmpeg.android.Clip;
import org.ffmpeg.android.FfmpegController;
import org.ffmpeg.android.ShellUtils;

public class VideoTrimActivity extends SherlockActivity implements TextureView.SurfaceTextureListener, View.OnClickListener {

    /**
     * Frames shown by the cover grid. coverAdapter holds this same list object, so it is refilled
     * in place, never replaced.
     */
    private ArrayList<Bitmap> coverArrayList = new ArrayList<Bitmap>();
    /**
     * Filled by the getCovers worker thread, then copied into coverArrayList on the main thread
     * when GETCOVERS_SUCC is handled.
     */
    private ArrayList<Bitmap> coverTempList = new ArrayList<Bitmap>();

    /**
     * Height in pixels of the thumbnail strip and of the seek bar line, one ninth of the screen
     * width. setLayoutParams sets it before initSeekBar reads it.
     */
    private int imgSize =0;
    private RangeSeekBar<Integer> rangeSeekBar;
    private RelativeLayout seekbar_layout;
    private TextView rangeTime_txt;
    private ImageView cover_img,cover_listview_bg,preview_video_space_layout;
    private RelativeLayout preview_video_parent;
    private GridView cover_listview;
    private RelativeLayout loading_layout;
    private LinearLayout loading_pro_layout;
    private TextView loading_pro_txt;

    /**
     * Path of the trimmed mp4, assigned on the trim thread and sent on as moviePath to the next
     * screen.
     */
    private String outPath = null;
    private String coverPath = null;
    private String moviePath=null;
    /**
     * Source frame size in pixels, -1 until the first frame or the prepared player supplies it.
     * Used to size the preview and to scale the ffmpeg output.
     */
    private int mWidth =-1,mHeight = -1;
    private MediaPlayer mediaPlayer;
    /**
     * Video length in milliseconds, -1 until metadata or the prepared player provides it.
     */
    private int duration = -1;
    /**
     * Selected window in milliseconds. setTrimRange keeps maxTime equal to minTime plus rangeTime,
     * with rangeTime capped at 18000.
     */
    private int minTime = 0, maxTime = 0,rangeTime=0;

    private DisplayImageOptions options;

    /**
     * Channel and watermark values come from the launching intent and are forwarded unchanged to
     * the music screen.
     */
    private int showType=0;
    private int channelId=0;
    private String channelName;
    private int watermark=0;

    private Cover_Adapter coverAdapter;
    /**
     * Percentage written by the ffmpeg output callback on the trim thread and shown when
     * UPDATA_PROGRESS is handled.
     */
    private int progress=0;
    /**
     * isTriming blocks seek bar edits, a second trim and plain back navigation while ffmpeg runs.
     * isCanceled stops TRIM_SUCC from opening the next screen after the user has left.
     */
    private boolean isTriming = false,isCanceled=false;
    private ImageView imagePlay;

    private TextureView surfaceView;
    private SurfaceTexture SurfaceTexture;
    private Surface previewSurface;
    /**
     * isPlaying keeps the preview polling loop alive. isFitVideo is cleared for videos shorter
     * than 3 s. isSmallSizeVideo marks files under 3 MB, which keep their original size.
     */
    private boolean isPlaying = false,isFitVideo=true,isSmallSizeVideo=false;

    /**
     * Message codes for handler, which runs on the main thread, so worker threads route all view
     * changes through it.
     */
    protected final int GETCOVERS_SUCC = 1,TRIM_SUCC = 2,TRIM_FAILED = 3,PREVIEW_OVER = 4, UPDATA_PROGRESS = 5;
    protected Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {
                case GETCOVERS_SUCC:
                    getCovers_Succ();
                    break;

                case TRIM_SUCC:
                    // Skip the handoff if the user backed out while ffmpeg was still running.
                    if (!isCanceled) {
                        toNext();
                    }
                    break;
                case TRIM_FAILED:
                    // Hide the progress panel, clear the dim overlay and drop the trim lock so the
                    // user can try again.
                    loading_pro_layout.setVisibility(View.GONE);
                    loading_layout.setBackgroundColor(0);
                    Toast.makeText(VideoTrimActivity.this, "裁剪失败", 0).show();
                    isTriming = false;
                    break;
                case UPDATA_PROGRESS:
                    loading_pro_txt.setText("已完成 " + progress + "%");
                    break;
                case PREVIEW_OVER:
                    // Posted by the startPlayer polling thread once playback reaches maxTime. The
                    // player pauses and rewinds to minTime.
                    pausePlayer(true);
                    break;

            }

        }

    };

    /**
     * 根据帧数构造和显示当前封面列表
     */
    private void getCovers_Succ() {

        // Copy instead of swapping lists, because coverAdapter keeps a reference to
        // coverArrayList.
        coverArrayList.clear();
        coverArrayList.addAll(coverTempList);
        int itemWidth = 0;
        // Each frame gets an equal share of the screen width: nine frames on a 1080 px screen give
        // 120 px cells. An empty list means no frame was extracted, so a 48 dp width is used
        // instead.
        if(coverArrayList.size()==0){
            itemWidth = Util.dip2px(this, 48);
        }else{
            itemWidth = Util.getscreenwidth(this)/ coverArrayList.size();
        }
        // One column per frame keeps all thumbnails in a single row.
        cover_listview.setNumColumns(coverArrayList.size());
        coverAdapter.notifyDataSetChanged(itemWidth);
    }

    /**
     * 保存当前封面，跳转设置音乐
     */
    private void toNext() {
        // The cover is the frame the preview TextureView is showing now. It is saved under an md5
        // of the source path plus the current time, and coverPath rebuilds the same name under
        // ResourceManager.TEMP_PATH.
        long time = System.currentTimeMillis();
        Bitmap coverBitmap = surfaceView.getBitmap();
        Util.saveBitmap(coverBitmap, Util.md5(moviePath + time), 100);
        coverPath = ResourceManager.TEMP_PATH + "/" + Util.md5(moviePath + time);

        isTriming = false;
        loading_pro_layout.setVisibility(View.GONE);
        loading_layout.setBackgroundColor(0);

        Intent intent = new Intent(this, VideoBackMusicActivity.class);
        intent.putExtra("imagePath", coverPath);
        intent.putExtra("moviePath", outPath);
        intent.putExtra("width", mHeight + "");
        intent.putExtra("height", mWidth + "");
        // Channel extras are forwarded only when a nonzero channel id was received.
        if(channelId!=0){
            intent.putExtra("showType", showType);
            intent.putExtra("channelId", channelId);
            intent.putExtra("channelName", channelName);
        }
        intent.putExtra("watermark", watermark);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
    }

    // set Layout
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_trim);

        // The current field values act as defaults when an extra is absent.
        showType = getIntent().getIntExtra("showType",showType);
        channelName = getIntent().getStringExtra("channelName");
        channelId = getIntent().getIntExtra("channelId",channelId);
        watermark =getIntent().getIntExtra("watermark", 0);
        moviePath = getIntent().getStringExtra("moviePath");
        // Files under 3 * 1024 * 1024 bytes are flagged so getVideoClip does not downscale them.
        if(new File(moviePath).length()<3* 1024* 1024){
            isSmallSizeVideo = true;
        }

        getSupportActionBar().setDisplayShowHomeEnabled(false);// 隐藏home那个logo
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// 显示home那个logo的向左的箭头
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(
                R.color.leftmenu_bg));
        setTitle("裁剪视频");

        // initView sizes the preview containers first. initControlView then reads the video and
        // builds the controls.
        initView();
        initControlView();

    }

    /**
     * 初始化view控件，重置高度
     */
    private void initView() {

        // The placeholder and the preview parent are both made square, as tall as the screen is
        // wide. setpreviewsize later fits the video inside that square.
        preview_video_space_layout = (ImageView) findViewById(R.id.preview_video_space_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) preview_video_space_layout.getLayoutParams();
        layoutParams.height = Util.getscreenwidth(this);
        preview_video_space_layout.setLayoutParams(layoutParams);

        preview_video_parent = (RelativeLayout) findViewById(R.id.preview_video_parent);
        RelativeLayout.LayoutParams layoutParams01 = (RelativeLayout.LayoutParams) preview_video_parent.getLayoutParams();
        layoutParams01.height = Util.getscreenwidth(this);
        preview_video_parent.setLayoutParams(layoutParams01);
    }

    /**
     * 初始化控件
     */
    private void initControlView() {

        // Loader options for showing the saved first-frame cover: cached in memory and on disk,
        // decoded as RGB_565.
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        cover_listview_bg = (ImageView) findViewById(R.id.cover_listview_bg);
        cover_img = (ImageView) findViewById(R.id.cover_img);
        loading_layout =(RelativeLayout) findViewById(R.id.loading_layout);
        loading_pro_layout =(LinearLayout) findViewById(R.id.loading_pro_layout);
        loading_pro_txt =(TextView) findViewById(R.id.loading_pro_txt);
        surfaceView = (TextureView) findViewById(R.id.preview_video);

        loading_layout.setBackgroundColor(0);
        cover_img.setVisibility(View.GONE);

        surfaceView.setSurfaceTextureListener(this);
        surfaceView.setOnClickListener(this);

        imagePlay =(ImageView) findViewById(R.id.previre_play);
        imagePlay.setOnClickListener(this);
        rangeTime_txt =(TextView) findViewById(R.id.rangeTime_txt);

        //封面预览视频第一帧
        getVideoThumbnail();
        // getVideoThumbnail runs just before this, because it sets coverPath, mWidth, mHeight and
        // duration. If no frame could be read, coverPath stays null.
        ImageLoader.getInstance().displayImage("file://" + coverPath,
                cover_img, options);

        cover_listview = (GridView) findViewById(R.id.cover_listview);
        coverAdapter = new Cover_Adapter(VideoTrimActivity.this, coverArrayList);
        cover_listview.setAdapter(coverAdapter);

        // setLayoutParams computes imgSize, which initSeekBar uses for the line height, so this
        // order matters.
        setLayoutParams();
        initSeekBar();
        getCovers();
        // duration is still -1 here when no length was found, and that also counts as too short.
        if(duration<3000){
            isFitVideo = false;
        }
    }

    /**
     * 初始化进度条
     */
    private void initSeekBar(){
        // Initialize the RangeSeekBar widget
        rangeSeekBar= new RangeSeekBar<Integer>(this);
        // The whole video is selectable. The right thumb starts at rangeTime, which
        // getVideoThumbnail already capped, so a 40000 ms video opens with 0 to 18000 selected.
        rangeSeekBar.setRangeValues(0, duration);
        rangeSeekBar.setSelectedMinValue(0);
        rangeSeekBar.setSelectedMaxValue(rangeTime);
        // 18000 ms is the same span cap that setTrimRange and startTrim apply.
        rangeSeekBar.setMaxRange(18000);
        rangeSeekBar.setLineHeight(imgSize, R.drawable.seek_thumb_normal);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue, boolean isMaxRange) {
                // handle changed range values
                if(!isTriming){

                    setTrimRange(minValue, maxValue, isMaxRange);

                    // Pause and rewind to the new start so the preview always begins inside the
                    // chosen window.
                    if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                        imagePlay.setVisibility(View.VISIBLE);
                        mediaPlayer.pause();
                    }
                    if(mediaPlayer != null) {
                        mediaPlayer.seekTo(minTime);
                    }
                }else{
                    rangeSeekBar.setSelectedMinValue(minTime);
                    rangeSeekBar.setSelectedMaxValue(maxTime);
                }

            }

        });

        seekbar_layout = (RelativeLayout)findViewById(R.id.seekbar_placeholder);
        seekbar_layout.addView(rangeSeekBar);

    }

    /**
     * Stores a new window and refreshes the length label. Over-long spans are cut by moving
     * maxTime, not minTime: 2000 to 25000 gives rangeTime 18000 and maxTime 20000. isMaxRange
     * forces the 18 second label, and spans under 3000 ms show the no-trim warning.
     */
    private void setTrimRange(Integer minValue, Integer maxValue, boolean isMaxRange) {
        minTime = minValue;
        maxTime = maxValue;
        rangeTime = maxTime- minTime;
        rangeTime = Math.min(rangeTime,18000);
        maxTime = minTime + rangeTime;

        String rangeText = long2String(rangeTime)+" ''";

        if(isMaxRange){
            rangeText = "18 ''";
        }else if(rangeTime<3000){
            rangeText="小于3秒将不会进行裁剪";
        }
        rangeTime_txt.setText(rangeText);
    }

    /**
     * 获得裁切视频片段信息
     *
     * @return 包括起始时间、时长和输出尺寸的Clip对象
     */
    private Clip getVideoClip(){

        // Formatting milliseconds as a GMT date gives elapsed time, so 65250 becomes 00:01:05.250,
        // the start offset handed to ffmpeg.
        SimpleDateFormat date=new SimpleDateFormat("HH:mm:ss.SSS");
        date.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String startStr=date.format(Long.valueOf(minTime));
        // startTrim only reaches here with rangeTime of 3000 or more, so long2String returns
        // digits such as 09.5 for 9500 ms. The leading zero is dropped before the value is parsed
        // as seconds.
        String d_str=long2String(rangeTime);

        if(d_str.startsWith("0")){
            d_str=d_str.substring(1);
        }
        Clip vClip = new Clip(moviePath);
        vClip.startTime = (startStr);
        vClip.duration = (Double.valueOf(d_str));
        // Large sources wider than 480 px are scaled to width 480 with the aspect ratio kept:
        // 1280x720 becomes 480x270. Otherwise the clip's width and height are left unset.
        int outSize = 480;
        if(!isSmallSizeVideo && mWidth>outSize){
            vClip.width = outSize;
            vClip.height = mHeight*outSize/mWidth;
        }
        return vClip;
    }

    /**
     * Gives a span as seconds with one decimal. It formats ss.SSS in GMT and cuts after the first
     * fractional digit, so 12345 gives 12.3. Only the seconds field is used, which the 18000 ms
     * cap keeps in range. Spans under 3000 return the warning text instead.
     */
    private String long2String(int time) {

        String s = null;
        if(time < 3000){//小于3秒将不进行裁剪
            s="小于3秒将不会进行裁剪";
        }else{
            SimpleDateFormat date=new SimpleDateFormat("ss.SSS");
            date.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            String str=date.format(Long.valueOf(time));
            s=str.substring(0, str.indexOf(".")+2);
        }
        return s;
    }

    /**
     * Reads the first frame and the duration with MediaMetadataRetriever. It saves the frame as
     * the initial cover, records its size, sizes the preview, then sets duration and the initial
     * window. Runtime failures are logged and leave the -1 and null defaults. A non-null returned
     * bitmap has already been recycled.
     */
    public Bitmap getVideoThumbnail() {

        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(moviePath);
            bitmap = retriever.getFrameAtTime();
            if(bitmap != null) {
                long time = System.currentTimeMillis();
                Util.saveBitmap(bitmap, Util.md5(moviePath + time), 100);
                coverPath = ResourceManager.TEMP_PATH + "/" + Util.md5(moviePath + time);
                mWidth = bitmap.getWidth();
                mHeight = bitmap.getHeight();
                setpreviewsize(bitmap.getWidth(),bitmap.getHeight());
                // Size and preview are taken before recycling, since the pixels are no longer
                // needed once saved.
                bitmap.recycle();
            }
            String duration_str=retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if(duration_str!=null){
                duration = Integer.valueOf(duration_str);
                setTrimRange(0,duration,false);
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Released in finally so the retriever is freed on the failure paths too.
            try {
                retriever.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }


    /**
     * 设置封面列表的高度高度
     */
    private void setLayoutParams() {

        // For example, a 1080 px wide screen gives 120 px for the strip and its background.
        imgSize =  Util.getscreenwidth(this) / 9;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cover_listview.getLayoutParams();
        lp.height = imgSize;
        cover_listview.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) cover_listview_bg.getLayoutParams();
        lp1.height = imgSize;
        cover_listview_bg.setLayoutParams(lp1);
    }

    /**
     * 根据视频宽高设置播放器宽高
     * @param w
     * @param h
     */
    private void setpreviewsize(int w,int h) {

        // Landscape fills the width: 1920x1080 on a 1080 px screen gives 1080x607. Portrait or
        // square fills the height: 720x1280 gives 607x1080. Zero or unknown sizes leave the layout
        // untouched.
        if (w > 0 && h > 0) {
            int screen_w = Util.getscreenwidth(this);
            RelativeLayout.LayoutParams layoutParams01 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            if (w > h) {
                layoutParams01.width = screen_w;
                layoutParams01.height = screen_w * h / w;
            } else {
                layoutParams01.height = screen_w;
                layoutParams01.width = screen_w * w / h;
            }
            surfaceView.setLayoutParams(layoutParams01);
        }

    }

    /**
     * 获得封面列表，按视频时长均匀取9帧
     */
    private void getCovers() {
        // Samples frames at tenths of the duration for i from 1 to 9, skipping the very start and
        // end. For 20000 ms, timeS is 2000 and frames come from 2 s to 18 s. The times are
        // multiplied by 1000 because getFrameAtTime takes microseconds. GETCOVERS_SUCC is posted
        // even after an exception, so the grid shows whatever frames were collected.
        new Thread(){
            public void run() {
                coverTempList.clear();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                try {
                    retriever.setDataSource(moviePath);
                    String time= retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    int timeS = Integer.valueOf(time)/10;
                    for (int i = 1; i < 10; i++) {
                        Bitmap bitmap = retriever.
                                getFrameAtTime((long)i*timeS*1000, MediaMetadataRetriever.OPTION_CLOSEST);
                        coverTempList.add(bitmap);
                    }

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }

                handler.sendEmptyMessage(GETCOVERS_SUCC);
            }

        }.start();

    }

    /**
     * 显示进度条
     * @param mediaIn
     */
    private void startProgressThread(final Clip mediaIn) {

        // Resets progress and shows the dimmed overlay with the starting text. Percentages arrive
        // later through UPDATA_PROGRESS.
        progress=0;
        loading_pro_txt.setText("开始剪裁,请稍候... ");
        loading_pro_layout.setVisibility(View.VISIBLE);
        loading_layout.setBackgroundColor(getResources().getColor(R.color.black_half_aphla));


    }

    /**
     * 执行剪裁命令
     */
    private void startTrim(){

        // Stop and rewind the preview first. A span outside 3000 to 18000 ms is rejected before
        // isTriming is set.
        pausePlayer(true);
        if(rangeTime<3000 ||  rangeTime>18000){
            Toast.makeText(this, "裁剪长度不符合要求", 0).show();
            return;
        }
        // Set on the main thread before the worker starts, so seek bar edits and back presses are
        // guarded from the first moment.
        isTriming = true;
        final Clip mediaIn = getVideoClip();
        startProgressThread(mediaIn);

        new Thread() {
            @Override
            public void run() {
                try {
                    // The output gets a random md5 name, taken from the current time, inside the
                    // app's external data video folder.
                    outPath = Environment.getExternalStorageDirectory()+"/Android/data/"+ getPackageName()
                            + "/video/"+Util.md5(System.currentTimeMillis()+"") +".mp4";

                    FfmpegController mController = new FfmpegController(VideoTrimActivity.this, new File(Environment.
                            getExternalStorageDirectory()+"/Android/data/"+ getPackageName()+"/video"));
                    mController.getInfo(mediaIn);
                    if(rangeTime <=18000 && rangeTime>=3000){
                        // Two ffmpeg passes. trimVideo cuts the segment to an intermediate file
                        // whose path replaces mediaIn.path. transpose then writes from that file
                        // to outPath, and the intermediate file is deleted afterwards.
                        String tempPath = mController.trimVideo(mediaIn, outPath, new ShellUtils.ShellCallback() {
                            @Override
                            public void shellOut(String mShellLine) {
                                Log.e("............shellOut", mShellLine);
                            }

                            @Override
                            public void processComplete(int mExitValue) {
                            }
                        });
                        mediaIn.path=tempPath;
                        mController.transpose(mediaIn, outPath, new ShellUtils.ShellCallback() {
                            @Override
                            public void shellOut(String shellLine) {
                                // The progress line holds time=hh:mm:ss.xx, and the five
                                // characters starting 11 past the match are ss.xx. For
                                // time=00:00:07.52 with a 15 s clip that gives 7520 ms out of
                                // 15000, so 50 percent. Minutes are ignored, which the 18 s cap
                                // allows. Parse errors are swallowed.
                                int index1 = shellLine.indexOf("time=");
                                if(index1 >0){
                                    try {
                                        // The cast binds before the multiply, so 15.5 s becomes
                                        // 15000 ms.
                                        int duration = (int) mediaIn.duration*1000;
                                        String curProgress_str = shellLine.substring(index1+11, index1+16);
                                        float curDuration = Float.valueOf(curProgress_str)*1000f;
                                        progress = (int) (100F* curDuration / duration);
                                        progress = Math.min(progress,100);
                                        handler.sendEmptyMessage(UPDATA_PROGRESS);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void processComplete(int i) {

                            }
                        });
                        new File(tempPath).delete();
                    }

                    // Success is judged only by a non-empty output file. Every path, including
                    // exceptions, posts exactly one result to the handler.
                    if (new File(outPath).exists() && new File(outPath).length() > 0) {
                        handler.sendEmptyMessage(TRIM_SUCC);
                    } else {
                        handler.sendEmptyMessage(TRIM_FAILED);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(TRIM_FAILED);
                }
            }
        }.start();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single always-visible done action with the fixed id 328, which onOptionsItemSelected
        // matches.
        menu.clear();
        menu.add(Menu.NONE,  328, Menu.NONE, "完成").setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 328:
                // Videos shorter than 3 s, or of unknown length, are refused before any trim.
                if(!isFitVideo){
                    Toast.makeText(this, "该视频长度不符合最少3秒的要求,请返回重新选择", 0).show();
                    break;
                }
                // Taps during a running trim are ignored.
                if (!isTriming) {
                    startTrim();
                }
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    public void onResume() {
        super.onResume();
        // Rebuilds the action bar menu on each resume.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {

        // When idle, this finishes normally and sets isCanceled so a late TRIM_SUCC is ignored.
        // While trimming, it asks first; confirming clears isTriming and re-enters this method,
        // which then takes the idle branch. The worker thread is not stopped, and isCanceled only
        // suppresses the handoff.
        if(!isTriming){
            super.onBackPressed();
            isCanceled = true;
            overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
        }else{
            DialogUtils.showNormalDialog(this, "提示", "您正在进行剪裁视频,是否要放弃？", new DialogUtils.NormalDialogListener() {
                @Override
                public void onOK() {
                    // 放弃剪裁后才能真正返回
                    isTriming = false;
                    onBackPressed();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * 设置mediaplay资源
     */

    private void prepare(Surface surface) {
        // Builds the player on the given surface and prepares it synchronously, then seeks to 0 so
        // the first frame is drawn. Any failure releases the player and leaves mediaPlayer null,
        // which every playback method checks.
        try {
            previewSurface = surface;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(moviePath);
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepare();
            mediaPlayer.seekTo(0);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                public void onPrepared(MediaPlayer mp) {
                    // Fallback for when the metadata held no duration.
                    if (duration < 0) {
                        duration = mp.getDuration();
                        setTrimRange(0,duration,false);
                    }
                    setRotate(mp);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    private void setRotate(MediaPlayer mp) {
        // Size is taken from the player only when the first-frame read did not supply it.
        if ((mWidth < 0 || mHeight < 0)) {
            mWidth = mp.getVideoWidth();
            mHeight = mp.getVideoHeight();
            if (mWidth > 0 && mHeight > 0) {
                setpreviewsize(mWidth, mHeight);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The player is created only here, so there is no playback until the TextureView has a
        // surface.
        this.SurfaceTexture = surfaceTexture;
        prepare(new Surface(SurfaceTexture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false tells the TextureView that this code takes charge of releasing the
        // SurfaceTexture.
        StopAndRelease();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onClick(View view) {

        // Tapping the video pauses in place. The play button resumes from the current position.
        switch (view.getId()){
            case R.id.preview_video:
                pausePlayer(false);
                break;
            case R.id.previre_play:
                startPlayer();
                break;
        }
    }

    /**
     * toStart rewinds to minTime, used when the preview ends or a trim begins. isPlaying is
     * cleared first, so the polling loop exits even when the player was already paused.
     */
    private void pausePlayer(boolean toStart) {
        isPlaying = false;
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            imagePlay.setVisibility(View.VISIBLE);
            mediaPlayer.pause();
            if(toStart){
                mediaPlayer.seekTo(minTime);
            }
        }
    }

    private void startPlayer() {
        imagePlay.setVisibility(View.GONE);
        // Start and polling run off the main thread. The loop spins while isPlaying and posts
        // PREVIEW_OVER whenever the position is at or past maxTime, until pausePlayer on the main
        // thread clears the flag.
        new Thread(){
            public void run() {
                if(mediaPlayer != null  && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    isPlaying = true;
                    while (isPlaying){
                        if(mediaPlayer !=null){
                            int cuttrend_time = mediaPlayer.getCurrentPosition();
                            if(cuttrend_time >= maxTime){
                                handler.sendEmptyMessage(PREVIEW_OVER);
                            }
                        }
                    }
                }
            }
        }.start();
    }
    /**
     * Clears isPlaying so the polling thread exits, then stops and releases the player and the
     * Surface made in onSurfaceTextureAvailable. Exceptions from stop or release are ignored. This
     * runs both when the surface is destroyed and in onDestroy. The null checks make a second call
     * skip the player and the surface.
     */
    public void StopAndRelease() {

        try {
            isPlaying = false;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        imagePlay.setVisibility(View.VISIBLE);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers the case where the activity ends without the surface-destroyed callback having
        // released the player.
        StopAndRelease();

    }


}
