/*
 * Renders the header of one feed post's detail screen. It shows the author's avatar, name, follow
 * state and post time, the description with @-mentions and a channel tag, the square photo or
 * media area, the like and comment counts, and the row of users who liked the post. init must run
 * first: it inflates the layout and looks up the child views. refreshUI then stores the list
 * position and Feed, and setView fills the views and wires the click handlers. Like, unlike,
 * follow and unfollow each make a network call on a new thread and send the result to handler,
 * which updates mFeed, the views, FeedsDB and MyApplication callbacks on the handler's thread.
 */
package com.velvatra.honey.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velvatra.honey.Activity_Channel_Dynamics;
import com.velvatra.honey.Activity_Userprofile;
import com.velvatra.honey.Dialog_Share;
import com.velvatra.honey.R;
import com.velvatra.honey.chat.ChatUtils;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.HandlerBody_DynamicPhotos;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.UserUtils;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.db.FeedsDB;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.httpUtils.CommonUtils;

import java.util.ArrayList;

public class DynamicDetailHeader extends RelativeLayout implements View.OnClickListener {

    /**
     * The post being shown, replaced on each refreshUI call; the click handlers, worker threads
     * and handler all read and change this same object.
     */
    private Feed mFeed;
    /**
     * Set only by init; while it is null, setView returns without touching any view.
     */
    private Context mcontext;

    private TextView result_txt;
    private TextView FeedName_txt;
    private ImageView FeedState_img;
    private TextView FeedTime_txt;
    private TextView FeedDescribe;
    private ImageView FeedHeart;
    private ImageView FeedSendMsg;
    private ImageView FeedShare;
    private ImageView FeedComment;
    private CircleImageView FeedIcon;
    private TouchView FeedPhoto_img;
    private RelativeLayout authority_icon;
    private ImageView lv_icon;
    private ImageView online_icon;
    private ImageView anim_heart_img;
    private ImageView watermark_img;
    private ImageView bottom_thread;

    private TextView FeedLikeCount;
    private TextView FeedCommentCount;
    private LinearLayout layout_FeedHeart;
    private LinearLayout layout_FeedComment;
    private LinearLayout layout_FeedSendMsg;
    private LinearLayout layout_FeedShare;
    // 所有点赞用户
    private AutoAddUserIconLayout praiseusers_layout;
    private ProgressBar spinner;
    public HandlerBody_DynamicPhotos dynamicPhotosBody;

    /**
     * Number of liker icons passed to praiseusers_layout; the default of 10 is overwritten by init
     * and can be overridden again by initPageSize.
     */
    private int pageSize = 10;
    private DisplayImageOptions options;
    private LayoutInflater Inflater;
    /**
     * List position of this post, sent back through MyApplication callbacks so the caller can
     * update the matching row.
     */
    private int curposition = 0;
    /**
     * Set before a like or unlike request starts; while it is true, another like or unlike tap
     * only shows a toast and sends no second request.
     */
    private boolean isPraising = false;
    /**
     * ARGB colour of the like count while the post is not liked; the liked state uses
     * R.color.leftmenu_select_on_color instead.
     */
    private int mColor = 0xFFB1A7A7;
    private OnDynamicDetailHeaderListener mListener;

    private DynamicMediaLayout dynamicMediaLayout;

    /**
     * These codes are the msg.what values that the worker threads send to handler.
     */
    protected final int PFD_SUCC = 0; // 点赞成功
    protected final int CANCELPFD_SUCC = 1; // 取消点赞成功
    protected final int CONTROL_FAILED = 2; // 点赞、取消点赞 失败

    protected final int FOLLOWUSER_SUCC = 3; // 关注成功
    protected final int FOLLOWUSER_FAILED = 4; // 关注失败
    protected final int CANCELATTENTEDUSERUSER_SUCC = 5; // 取消关注成功
    protected final int CANCELATTENTEDUSERUSER_FAILED = 6;// 取消关注失败

    /**
     * Only this constructor calls init, so code that builds the view directly gets a ready header.
     */
    public DynamicDetailHeader(Context context) {
        super(context);
        init(context);
    }

    /**
     * Does not call init, so a caller using this constructor must call init before refreshUI;
     * until then mcontext is null and setView does nothing.
     */
    public DynamicDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDynamicDetailHeaderListener(OnDynamicDetailHeaderListener l) {
        this.mListener = l;
    }

    /**
     * Builds the image options used for the main photo: reset before loading, cached in memory and
     * on disk, scaled exactly and decoded as RGB_565. It then computes pageSize and inflates the
     * layout.
     */
    public void init(Context context) {
        mcontext = context;
        Inflater = LayoutInflater.from(mcontext);
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisk(true)
                .cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Usable row width is the screen width minus the left and right margins of the middle
        // layout.
        int width = Util.getscreenwidth(mcontext)
                - getResources()
                .getDimensionPixelSize(R.dimen.fragment_feed_listcell_middle_layout_margin) * 2;
        int priseiconsize = this.getResources().getDimensionPixelSize(
                R.dimen.fragment_feed_listcell_FeedIcon_size)
                + AutoAddUserIconLayout.padding;
        // Counts how many liker icons fit in one row, keeping one slot free. For example, a 1080
        // px screen with 30 px margins gives 1020 px; with an icon plus padding of 120 px, 1020 /
        // 120 = 8 by integer division, so pageSize = 7.
        pageSize = (width / priseiconsize) - 1;
        // Inflated without a parent and then attached with addView, so this RelativeLayout wraps
        // the inflated tree.
        View convertView = Inflater.inflate(R.layout.dynamicdetailheader, null);
        result_txt = (TextView) convertView.findViewById(R.id.result_txt);
        FeedName_txt = (TextView) convertView.findViewById(R.id.FeedName_txt);
        FeedState_img = (ImageView) convertView.findViewById(R.id.FeedState_img);
        FeedTime_txt = (TextView) convertView.findViewById(R.id.FeedTime_txt);
        FeedDescribe = (TextView) convertView.findViewById(R.id.FeedDescribe);
        FeedHeart = (ImageView) convertView.findViewById(R.id.FeedHeart);
        FeedSendMsg = (ImageView) convertView.findViewById(R.id.FeedSendMsg);
        FeedShare = (ImageView) convertView.findViewById(R.id.FeedShare);
        FeedComment = (ImageView) convertView.findViewById(R.id.FeedComment);
        FeedIcon = (CircleImageView) convertView.findViewById(R.id.FeedIcon);
        FeedPhoto_img = (TouchView) convertView.findViewById(R.id.FeedPhoto_img);
        praiseusers_layout = (AutoAddUserIconLayout) convertView
                .findViewById(R.id.praiseusers_layout);
        authority_icon = (RelativeLayout) convertView.findViewById(R.id.authority_icon);
        spinner = (ProgressBar) convertView.findViewById(R.id.loading);
        lv_icon = (ImageView) convertView.findViewById(R.id.lv_icon);
        online_icon = (ImageView) convertView.findViewById(R.id.online_icon);
        anim_heart_img = (ImageView) convertView.findViewById(R.id.anim_heart_img);
        dynamicMediaLayout = (DynamicMediaLayout) convertView.findViewById(R.id.dynamicMediaLayout);
        watermark_img = (ImageView) convertView.findViewById(R.id.watermark_img);
        bottom_thread = (ImageView) convertView.findViewById(R.id.bottom_thread);

        FeedLikeCount = (TextView) convertView.findViewById(R.id.FeedLikeCount);
        FeedCommentCount = (TextView) convertView.findViewById(R.id.FeedCommentCount);
        layout_FeedHeart = (LinearLayout) convertView.findViewById(R.id.layout_FeedHeart);
        layout_FeedComment = (LinearLayout) convertView.findViewById(R.id.layout_FeedComment);
        layout_FeedSendMsg = (LinearLayout) convertView.findViewById(R.id.layout_FeedSendMsg);
        layout_FeedShare = (LinearLayout) convertView.findViewById(R.id.layout_FeedShare);

        addView(convertView);

    }

    public void initPageSize(int PageSize) {
        this.pageSize = PageSize;

    }

    /**
     * Callers call this again whenever the feed data changes; each call fully redraws the header
     * from the given Feed.
     */
    public void refreshUI(int curposition, Feed mfeed, boolean ShowResultMsg) {
        this.curposition = curposition;
        this.mFeed = mfeed;
        setView(ShowResultMsg);
    }

    private void setView(final boolean ShowResultMsg) {

        if (null == mcontext) {
            return;
        }
        // Cleared first so an error message from an earlier Feed does not stay on screen.
        result_txt.setText("");
        // An empty userId means the post details were not loaded. A userId of "-1" means the post
        // does not exist. Either message appears only when ShowResultMsg is true.
        if (mFeed.userId.equals("")) { // 未获取到用户Id

            if (ShowResultMsg) {

                String txt = "获取动态信息失败，点击重新获取";
                SpannableString spStr = new SpannableString(txt);
                // Only the last four characters of the message are clickable; a tap calls the
                // listener's onRefresh so the owner can fetch the post again.
                spStr.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View arg0) {

                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds)// 重写此函数改变样式
                    {
                        ds.setColor(ds.linkColor); // 这句话设置颜色
                        ds.setUnderlineText(false); // 这句话设置无下划线
                    }
                }, txt.length() - 4, txt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                result_txt.setText(spStr);
                // Without LinkMovementMethod, the TextView would not send taps to the
                // ClickableSpan.
                result_txt.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else if (mFeed.userId.equals("-1")) { // 不存在
            if (ShowResultMsg) {
                result_txt.setText(mcontext.getResources().getString(R.string.dynamic_noexsit));
            }
        }

        // The follow button is hidden, but still takes up space, when the post belongs to the
        // signed-in user; ResourceManager.mMyProfile must be set at this point.
        FeedState_img.setVisibility(mFeed.userId.equals(ResourceManager.mMyProfile.userId)?View.INVISIBLE:View.VISIBLE);
        // isLike values 1 and 3 both count as followed. followUser adds 1 and cancelAttentedUser
        // subtracts 1, so 0 becomes 1 and 2 becomes 3 on follow, and the reverse on unfollow.
        if (mFeed.isLike == 1 || mFeed.isLike == 3) {
            FeedState_img.setBackgroundResource(R.drawable.attention_on);
        } else {
            FeedState_img.setBackgroundResource(R.drawable.attention);
        }

        online_icon.setVisibility(mFeed.status == 0 ? View.GONE : View.VISIBLE);
        UserUtils.setLvIcon(mFeed, lv_icon);
        // authority_icon appears only when isComment is non-zero; tapping it opens a small popup
        // anchored to the icon.
        authority_icon.setVisibility(mFeed.isComment == 0 ? View.GONE : View.VISIBLE);
        authority_icon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showAuthorityDialog(v);
            }
        });
        // When hidden, any running frame animation is stopped. When shown, the background is set
        // to the animation drawable again before start, so getBackground returns an
        // AnimationDrawable for the cast.
        if (mFeed.watermark == 0) {
            watermark_img.setVisibility(View.GONE);
            if (watermark_img.getBackground() instanceof AnimationDrawable)
                ((AnimationDrawable) watermark_img.getBackground()).stop();
        } else {
            watermark_img.setVisibility(View.VISIBLE);
            watermark_img.setBackgroundResource(R.drawable.honey_logo_anim);
            ((AnimationDrawable) watermark_img.getBackground()).start();
        }

        String usericon_Uri = mFeed.profileThumb;
        ImageLoader.getInstance()
                .displayImage(usericon_Uri, FeedIcon, ResourceManager.instance().options, null);
        FeedName_txt.setTextColor(mcontext.getResources()
                .getColor(R.color.leftmenu_username_color));
        FeedTime_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_text_color));

        // Converts commentCount to a string; passing an int straight to setText would be read as a
        // resource id.
        FeedCommentCount.setText(new StringBuilder(String.valueOf(mFeed.commentCount)).toString());

        // isPraise 0 means the signed-in user has not liked the post, which selects the plain
        // heart and the mColor count; any other value shows the liked heart and the highlight
        // colour.
        if (mFeed.isPraise == 0) {
            FeedLikeCount.setTextColor(mColor);
            FeedHeart.setBackgroundResource(R.drawable.fragment_feed_listcell_heart);
        } else {
            FeedLikeCount.setTextColor(mcontext.getResources().getColor(
                    R.color.leftmenu_select_on_color));
            FeedHeart.setBackgroundResource(R.drawable.fragment_feed_listcell_heart_cancel);
        }
        FeedLikeCount.setText("" + mFeed.likeCount);
        FeedShare.setBackgroundResource(R.drawable.fragment_feed_listcell_share);

        // Sets both the photo view and the media layout to a height equal to the screen width, so
        // the media area is square for a full-width view.
        ViewGroup.LayoutParams params = FeedPhoto_img.getLayoutParams();
        params.height = Util.getscreenwidth(mcontext);
        FeedPhoto_img.setLayoutParams(params);

        ViewGroup.LayoutParams params02 = dynamicMediaLayout.getLayoutParams();
        params02.height = Util.getscreenwidth(mcontext);
        dynamicMediaLayout.setLayoutParams(params02);

        // watermark_img is passed along so the media layout can control the watermark together
        // with its own playback.
        dynamicMediaLayout.updataUI(mFeed, curposition, watermark_img);
        dynamicMediaLayout.setOnCoverClickListener(new DynamicMediaLayout.OnCoverClickListener() {

            @Override
            public void onStopPlay(int videotimecurrent, DynamicMediaLayout m) {

            }

            @Override
            public void onStartPlay(int videotimecurrent, DynamicMediaLayout m) {

            }

            @Override
            public void onSingleClick(View v) {

                // A single tap reports this post's position back through MyApplication.
                MyApplication.getInstance().CallbackTo(curposition);
            }

            @Override
            public void onDoubleClick(View v) {
                // A double tap only likes; on a post that is already liked it does nothing, so it
                // never removes a like.
                if (mFeed.isPraise == 0) {
                    showHeartAnim();
                    checkPraise();
                }
            }
        });
        // The spinner is visible from load start until the image either finishes or fails to load.
        ImageLoader.getInstance().displayImage(mFeed.pictureUrl, FeedPhoto_img, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        spinner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        spinner.setVisibility(View.GONE);
                    }
                });

        // 更新点赞用户
        praiseusers_layout.updatalayout(mFeed.PraiseUsers, mFeed.dynamicId, pageSize,
                mFeed.likeCount);
        // The divider under the likers row appears only when PraiseUsers holds at least one user.
        bottom_thread.setVisibility((mFeed.PraiseUsers == null || mFeed.PraiseUsers.size() == 0) ? View.GONE
                : View.VISIBLE);

        // A non-empty userNote is shown instead of the nickname; either text goes through the
        // emoticon conversion before display.
        SpannableString nicknameString = FaceConversionUtil.getInstace()
                .getExpressionStringForComments(
                        mcontext,
                        FeedName_txt,
                        mFeed.userNote.length() == 0 ? mFeed.nickname : mFeed.userNote);
        FeedName_txt.setText(nicknameString);

        // Empty for a missing post. Otherwise it shows the relative time, and when the signed-in
        // user's id equals MainParameter.SYSTEM_ID_00 the dynamicId is appended in parentheses.
        FeedTime_txt.setText(mFeed.userId.equals("-1") == true ? "" : (new StringBuilder(String
                .valueOf(Util.twoDateDistance(mFeed.createTime))).append(
                ResourceManager.mMyProfile.userId.equals(MainParameter.SYSTEM_ID_00) == true ? ("  ("
                        + mFeed.dynamicId + ")")
                        : "").toString()));

        showDescribe(FeedDescribe, mFeed);

        praiseusers_layout.setBackgroundResource(R.drawable.normal_nulltogrey_selector);

        // Listeners are set again on every refresh; each new one replaces the previous one on the
        // same view, so there are no duplicate callbacks.
        FeedIcon.setOnClickListener(this);
        layout_FeedHeart.setOnClickListener(this);
        layout_FeedSendMsg.setOnClickListener(this);
        layout_FeedShare.setOnClickListener(this);
        FeedState_img.setOnClickListener(this);
        layout_FeedComment.setOnClickListener(this);
        // Same single-tap and double-tap behaviour as the media layout's cover listener, applied
        // to the photo view.
        FeedPhoto_img.setOnCustomClickListener(new TouchView.OnCustomClickListener() {

            @Override
            public void onSingleClick(View v) {

                MyApplication.getInstance().CallbackTo(curposition);
            }

            @Override
            public void onDoubleClick(View v) {
                if (mFeed.isPraise == 0) {
                    showHeartAnim();
                    checkPraise();
                }
            }

            @Override
            public void onLongClick(View v) {

            }
        });

    }

    /**
     * 显示描述：@+昵称
     *
     * @param v
     * @param mFeed 动态
     */
    private void showDescribe(TextView v, final Feed mFeed) {
        // Mentions are parsed from the raw content before the channel line is added, so the
        // channel name is never parsed as a mention.
        String describe = mFeed.content;
        ArrayList<UserBody> users = checkString(describe);
        if (mFeed.content.length() == 0) {
            // With empty content, the description is just "#" plus the channel name, or empty when
            // there is no channel. With content, "#name" is put on its own line before it.
            describe = mFeed.channel.name.length() == 0 ? "" : ("#" + mFeed.channel.name);

        } else {
            if (mFeed.channel.name.length() > 0) {
                describe = "#" + mFeed.channel.name + "\n" + describe;
            }
        }

        // Each raw mention token found by checkString is replaced by "@" plus the nickname, so the
        // displayed text no longer contains the token.
        for (int i = 0; i < users.size(); i++) {
            describe = describe
                    .replace(users.get(i).user_str, "@" + users.get(i).user.nickname);
        }
        // The TextView is hidden when there is neither content nor a channel.
        v.setVisibility(describe.length() == 0 ? View.GONE : View.VISIBLE);
        SpannableString FeedDescribe = FaceConversionUtil.getInstace()
                .getExpressionString(mcontext, v, describe);
        for (int i = 0; i < users.size(); i++) {
            final UserProfile user = users.get(i).user;

            // Finds the first "@nickname" in the text; if it is not found, indexOf returns -1 and
            // Math.max moves the span to start at 0. The span covers the "@" plus the nickname, so
            // the nickname "Tom" gives a length of 4.
            int index_start = Math.max(0, describe.indexOf("@" + user.nickname));
            FeedDescribe.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Resets the tapped TextView's background before opening that user's profile.
                    widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
                    toUserprofile(user.userId);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color)); // 设置文字颜色
                    ds.setUnderlineText(false); // 去掉下划线
                }
            }, index_start, (index_start + user.nickname.length() + 1), 0);

        }
        // The channel span covers the leading "#" plus the name, from index 0 to length + 1, which
        // matches the prefix built above; tapping it opens that channel's feed.
        if (mFeed.channel.name.length() > 0) {
            FeedDescribe.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    toChannel_Dynamics();
                    widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color)); // 设置文字颜色
                    ds.setUnderlineText(false); // 去掉下划线
                }
            }, 0, mFeed.channel.name.length() + 1, 0);
        } else {
            v.setText(FeedDescribe);
        }
        v.setMovementMethod(LinkMovementMethod.getInstance());
        // The text is set as SPANNABLE after the movement method, so the ClickableSpans added
        // above respond to taps.
        v.setText(FeedDescribe, TextView.BufferType.SPANNABLE);
        v.setPadding(0, 0, Util.dip2px(mcontext, 12), Util.dip2px(mcontext, 8));
    }

    // 解析文字
    private ArrayList<UserBody> checkString(String describe) {
        // Keeps only pieces from Util.subStrings that split on a comma into exactly two parts and
        // whose first part, with "{" removed, passes Util.isNumeric. For example, the piece
        // "{123,Tom}" gives userId "123", nickname "Tom", and the whole piece is kept as user_str
        // for the later replace.
        ArrayList<UserBody> users = new ArrayList<DynamicDetailHeader.UserBody>();
        ArrayList<String> outSubStrings = Util.subStrings(describe);
        for (int i = 0; i < outSubStrings.size(); i++) {
            String[] strs = outSubStrings.get(i).split(",");
            if (strs.length == 2) {
                if (Util.isNumeric(strs[0].replace("{", ""))) {
                    UserBody body = new UserBody();
                    body.user = new UserProfile(strs[0].replace("{", ""), strs[1].replace("}", ""));
                    body.user_str = outSubStrings.get(i);
                    users.add(body);
                }
            }
        }
        return users;
    }

    /**
     * Pairs a parsed mention's user with the exact raw substring it came from, so showDescribe can
     * replace that substring.
     */
    class UserBody {
        UserProfile user;
        String user_str;
    }

    /**
     * The heart overlay appears at once; its fade-out starts 200 ms later through a new Handler on
     * the calling thread.
     */
    private void showHeartAnim() {
        anim_heart_img.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new AnimationController().fadeOut(anim_heart_img, 800L, 0L);
            }
        }, 200);
    }

    /**
     * The popup is built fresh on every tap. A background drawable together with
     * setOutsideTouchable lets a touch outside the popup close it.
     */
    protected void showAuthorityDialog(View v) {

        View view = LayoutInflater.from(mcontext).inflate(R.layout.pop_authority_dynamicsphoto,
                null);
        PopupWindow authority_pop = new PopupWindow(view);
        authority_pop.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        authority_pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        authority_pop.setBackgroundDrawable(new BitmapDrawable());
        authority_pop.setOutsideTouchable(true);
        // Moves the popup left by the anchor's width and 16 px up from its default drop-down
        // position below the anchor.
        int x = -v.getWidth();
        authority_pop.showAsDropDown(v, x, -16);
    }

    private void toChannel_Dynamics() {
        // A channelId of 0 means there is no channel to open, so the tap is ignored.
        if (mFeed.channel.channelId == 0) {
            return;
        }
        // The Channel object travels as a Serializable extra under the key "channel". mcontext is
        // cast to Activity for the transition, so it must be an Activity.
        Intent intent = new Intent(mcontext, Activity_Channel_Dynamics.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("channel", mFeed.channel);
        intent.putExtras(bundle);
        mcontext.startActivity(intent);
        ((Activity) mcontext).overridePendingTransition(R.anim.slide_in_from_right,
                android.R.anim.fade_out
        );
    }

    /**
     * Created when the field is initialised, so it runs messages on the looper of the thread that
     * builds the view. All UI and Feed updates from worker results happen here.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each result branch first checks mcontext, so a header without init does not
                // touch views or show a toast.
                case PFD_SUCC:
                    if (null == mcontext) {
                        return;
                    }
                    // Updates mFeed locally instead of reloading it: the count goes up by 1, the
                    // user is marked as liked, and the signed-in profile goes first in the likers
                    // list.
                    mFeed.likeCount++;
                    mFeed.isPraise = 1;
                    if (null != ResourceManager.mMyProfile) {
                        mFeed.PraiseUsers.add(0, ResourceManager.mMyProfile);
                    }

                    praiseusers_layout.updatalayout(mFeed.PraiseUsers, mFeed.dynamicId, pageSize,
                            mFeed.likeCount);

                    HandlerBody_DynamicPhotos DynamicPhotosBody = (HandlerBody_DynamicPhotos) msg.obj;

                    FeedHeart.setBackgroundResource(R.drawable.fragment_feed_listcell_heart_cancel);
                    FeedLikeCount.setTextColor(mcontext.getResources().getColor(
                            R.color.leftmenu_select_on_color));
                    FeedLikeCount.setText("" + mFeed.likeCount);

                    // Saves the changed Feed to the local database so other screens reading
                    // FeedsDB see the new like state.
                    FeedsDB.instance().updateFeed(mFeed);

                    // The DynamicsPhotos copy was made from mFeed before the request, so it needs
                    // its own increment before MyApplication passes it, with its position and
                    // changeType, to listeners.
                    ++DynamicPhotosBody.dynamicsPhotos.likeCount;
                    DynamicPhotosBody.dynamicsPhotos.isPraise = 1;
                    MyApplication.getInstance().CallbackTo(DynamicPhotosBody.curposition,
                            DynamicPhotosBody.dynamicsPhotos, DynamicPhotosBody.changeType);

                    break;
                case CANCELPFD_SUCC:
                    if (null == mcontext) {
                        return;
                    }
                    mFeed.likeCount--;
                    mFeed.isPraise = 0;
                    // Scans backwards so that removing an entry does not shift the indexes still
                    // to be checked; every entry with the signed-in user's id is removed.
                    for (int i = mFeed.PraiseUsers.size() - 1; i >= 0; i--) {
                        if (mFeed.PraiseUsers.get(i).userId.equals(ResourceManager.mMyProfile.userId)) {
                            mFeed.PraiseUsers.remove(i);
                        }
                    }
                    praiseusers_layout.updatalayout(mFeed.PraiseUsers, mFeed.dynamicId, pageSize,
                            mFeed.likeCount);

                    HandlerBody_DynamicPhotos DynamicPhotosBody02 = (HandlerBody_DynamicPhotos) msg.obj;
                    FeedHeart.setBackgroundResource(R.drawable.fragment_feed_listcell_heart);
                    FeedLikeCount.setTextColor(mColor);
                    FeedLikeCount.setText("" + mFeed.likeCount);

                    FeedsDB.instance().updateFeed(mFeed);

                    --DynamicPhotosBody02.dynamicsPhotos.likeCount;
                    DynamicPhotosBody02.dynamicsPhotos.isPraise = 0;
                    MyApplication.getInstance().CallbackTo(DynamicPhotosBody02.curposition,
                            DynamicPhotosBody02.dynamicsPhotos, DynamicPhotosBody02.changeType);
                    break;

                case CONTROL_FAILED:
                    if (null == mcontext) {
                        return;
                    }
                    // On failure, msg.obj holds a ready message string instead of a
                    // HandlerBody_DynamicPhotos, and it is shown as a toast.
                    String failedstr = (String) msg.obj;
                    Toast.makeText(mcontext, failedstr, Toast.LENGTH_SHORT).show();
                    break;
                // mFeed.isLike was already changed on the worker thread before this message, so
                // the callback passes along the new follow state.
                case FOLLOWUSER_SUCC: {// 关注成功
                    FeedState_img.setBackgroundResource(R.drawable.attention_on);
                    MyApplication.getInstance().CallbackTo(mFeed.userId, mFeed.isLike);
                }
                    break;
                case FOLLOWUSER_FAILED: {// 关注失败
                    Toast.makeText(mcontext, "关注失败!", Toast.LENGTH_SHORT).show();
                }
                    break;
                case CANCELATTENTEDUSERUSER_SUCC: {// 取消关注成功
                    FeedState_img.setBackgroundResource(R.drawable.attention);
                    MyApplication.getInstance().CallbackTo(mFeed.userId, mFeed.isLike);
                }
                    break;
                case CANCELATTENTEDUSERUSER_FAILED: {// 取消关注失败
                    Toast.makeText(mcontext, "取消关注失败!", Toast.LENGTH_SHORT).show();
                }
                    break;
            }
        }
    };

    /**
     * One click handler serves the avatar, the like, comment, message and share rows, and the
     * follow button, telling them apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.FeedIcon:
                toUserprofile(mFeed.userId);
                break;
            case R.id.layout_FeedHeart:
                checkPraise();
                break;
            case R.id.layout_FeedComment:
                MyApplication.getInstance().CallbackToComment(mFeed.dynamicId);
                break;
            case R.id.layout_FeedSendMsg:
                // Opens a chat with the post's author, using a UserProfile built from the Feed.
                ChatUtils.startChatWith(mcontext, new UserProfile(mFeed));
                break;
            case R.id.layout_FeedShare:
                toShare();
                break;
            case R.id.FeedState_img:
                checkFeedState();
                break;

            default:
                break;
        }

    }

    /**
     * Chooses unfollow or follow from the same isLike values 1 and 3 that setView uses for the
     * button image; only the follow path plays the animation.
     */
    private void checkFeedState() {

        if (mFeed.isLike == 1 || mFeed.isLike == 3) {
            cancelAttentedUser();
        } else {
            AnimationController.showFaveAnimation(mcontext, FeedState_img);
            followUser();
        }

    }

    /**
     * 关注用户
     */
    private void followUser() {
        // The new state is computed before the thread starts and stored only if the request
        // succeeds.
        final int followed = mFeed.isLike + 1;
        new Thread() {
            public void run() {

                boolean is_success = CommonUtils.followUser(mcontext, ResourceManager.mMyProfile.userId, new UserProfile(mFeed));
                if (is_success) {
                    mFeed.isLike = followed;
                }
                handler.sendEmptyMessage(is_success ? FOLLOWUSER_SUCC
                        : FOLLOWUSER_FAILED);
            }
        }.start();
    }

    /**
     * 取消关注用户
     */
    private void cancelAttentedUser() {
        new Thread() {
            public void run() {
                // On success isLike goes down by 1; on failure it stays the same and only a toast
                // is shown.
                boolean is_success = CommonUtils.cancelAttentedUser(ResourceManager.mMyProfile.userId, mFeed.userId);
                if (is_success) {
                    mFeed.isLike--;
                }
                handler.sendEmptyMessage(is_success ? CANCELATTENTEDUSERUSER_SUCC
                        : CANCELATTENTEDUSERUSER_FAILED);
            }
        }.start();
    }

    /**
     * 点赞或取消点赞
     */
    private void checkPraise() {

        // Packs changeType 0, the current position and a DynamicsPhotos snapshot of mFeed, which
        // handler later updates and forwards on success.
        HandlerBody_DynamicPhotos DynamicPhotosBody = new HandlerBody_DynamicPhotos();
        DynamicPhotosBody.changeType = 0;
        DynamicPhotosBody.curposition = curposition;
        DynamicPhotosBody.dynamicsPhotos = new DynamicsPhotos(mFeed);
        HandlerBody_DynamicPhotos Body = new HandlerBody_DynamicPhotos();

        Body = DynamicPhotosBody;
        // The current isPraise value decides between liking and unliking, so repeated taps on the
        // heart toggle the like.
        if (mFeed.isPraise == 0) {
            praiseForDynamic(Body);
        } else {
            cancelPraiseForDynamic(Body);

        }
    }

    /**
     * 点赞动态
     */
    private void praiseForDynamic(final HandlerBody_DynamicPhotos Body) {
        // Stops a second like while one is still running; the flag is set on the calling thread
        // before the worker starts.
        if (isPraising) {
            Toast.makeText(mcontext, "点赞中...", Toast.LENGTH_SHORT).show();
        } else {
            isPraising = true;
            new Thread() {
                public void run() {

                    // Runs off the UI thread. The Message objects then hand the result to handler,
                    // and only handler touches views.
                    boolean is_success = CommonUtils.praiseForDynamic(
                            mcontext, ResourceManager.mMyProfile.userId,
                            mFeed.dynamicId);
                    if (is_success) {
                        Message msg = new Message();
                        msg.what = PFD_SUCC;
                        msg.obj = Body;
                        handler.sendMessage(msg);

                    } else {
                        Message msg = new Message();
                        msg.what = CONTROL_FAILED;
                        msg.obj = "点赞失败";
                        handler.sendMessage(msg);
                    }
                    // Cleared on the handler after the result message, so the UI has applied
                    // the result first.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isPraising = false;
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * 取消点赞
     */
    private void cancelPraiseForDynamic(final HandlerBody_DynamicPhotos Body) {
        if (isPraising) {
            Toast.makeText(mcontext, "取消点赞中...", Toast.LENGTH_SHORT).show();
        } else {
            isPraising = true;
            new Thread() {
                public void run() {

                    boolean is_success = CommonUtils
                            .cancelPraiseForDynamic(
                                    ResourceManager.mMyProfile.userId,
                                    mFeed.dynamicId);
                    if (is_success) {
                        Message msg = new Message();
                        msg.what = CANCELPFD_SUCC;
                        msg.obj = Body;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = CONTROL_FAILED;
                        msg.obj = "取消点赞失败";
                        handler.sendMessage(msg);
                    }
                    isPraising = false;
                }
            }.start();
        }
    }

    private void toShare() {
        Intent mIntent = new Intent(mcontext, Dialog_Share.class);
        mIntent.putExtra("dynamicId", mFeed.dynamicId);
        // An empty thumbUrl falls back to the full pictureUrl, so the share dialog always gets an
        // image address.
        mIntent.putExtra("thumbUrl", mFeed.thumbUrl.length() > 0 ? mFeed.thumbUrl : mFeed.pictureUrl);
        mIntent.putExtra("content", mFeed.content);
        mcontext.startActivity(mIntent);
    }

    private void toUserprofile(String userId) {
        // The target user is passed through the static ResourceManager.mUserProfile, not Intent
        // extras, so it must be set before startActivity.
        ResourceManager.mUserProfile = new UserProfile();
        ResourceManager.mUserProfile.userId = userId;
        ((Activity) mcontext).startActivity(new Intent(mcontext, Activity_Userprofile.class));

        ((Activity) mcontext).overridePendingTransition(R.anim.slide_in_from_right,
                android.R.anim.fade_out
        );
    }

    /**
     * 停止当前加载线程
     */
    public void cancelDisplayTask() {
        // The null checks cover a header whose init never ran. Cancelling stops pending avatar and
        // photo loads from writing into these views later.
        if (FeedIcon != null) {
            ImageLoader.getInstance().cancelDisplayTask(FeedIcon);
        }
        if (FeedPhoto_img != null) {
            ImageLoader.getInstance().cancelDisplayTask(FeedPhoto_img);
        }
    }

    // 暂停视频
    public void stopMediaPlay() {
        // Delegates to the media layout; init must have run, or dynamicMediaLayout is null.
        dynamicMediaLayout.stopPlay();
    }

    /**
     * Lets the owner reload the post when the user taps the retry link in the failure message.
     */
    public interface OnDynamicDetailHeaderListener {
        public void onRefresh();
    }
}
