/*
 * Shows a bottom panel of share targets for the channel passed in the launching intent under
 * "channel". The panel slides in on create and slides out before the activity finishes. The list
 * built by getPlats backs both the grid adapter and the click handler, so a grid position maps
 * straight to a PlatBody. Position 0 opens the in-app invite screen for the channel. Every other
 * position builds ShareSDK parameters for that platform and shares, and a successful share closes
 * the panel through onBackPressed.
 */
package com.velvatra.honey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.velvatra.honey.common.Channel;
import com.velvatra.honey.customview.AnimationController;
import com.velvatra.honey.db.TasksDB;
import com.velvatra.honey.httpUtils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class Dialog_Channel_Share extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * root_layout is hidden once the slide-out ends; dialog_layout is the panel that animates in
	 * and out.
	 */
	private RelativeLayout root_layout, dialog_layout;

	private Button btn_cancel;
	private GridView plat_grid;
	private PlatAdapter adapter;

	/**
	 * Order matters: onItemClick treats index 0 as the in-app entry, so that entry must stay
	 * first.
	 */
	private ArrayList<PlatBody> arrayList = new ArrayList<PlatBody>();

	private Channel mChannel;

	private AnimationController mController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_share);

		// Both share paths use this channel (shareDynamicTo reads its name, iconUrl and
		// channelId), so the launching intent has to supply it.
		mChannel = (Channel) getIntent().getSerializableExtra("channel");

		// Fills the list before initView attaches the adapter to the grid.
		getPlats();

		initView();
	}

	private void initView() {

		mController = new AnimationController();

		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		dialog_layout = (RelativeLayout) findViewById(R.id.dialog_layout);

		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);

		plat_grid = (GridView) findViewById(R.id.plat_grid);

		adapter = new PlatAdapter();
		plat_grid.setAdapter(adapter);
		plat_grid.setOnItemClickListener(this);

		// Slides the panel in once all views are bound and the grid has its adapter.
		mController.bottomIn(dialog_layout, 200, 0);
	}

	private void getPlats() {
		// Clearing first keeps the entries from doubling if this runs again.
		arrayList.clear();
		// The "HONEY" ID never reaches ShareSDK, because position 0 goes to shareToFollowers
		// before any platform lookup.
		arrayList.add(new PlatBody(R.drawable.ic_launcher, "逗萌好友", "HONEY"));
		arrayList.add(new PlatBody(R.drawable.plat_weixin, "微信好友",
				Wechat.NAME));
		arrayList.add(new PlatBody(R.drawable.plat_weixin_moment, "微信朋友圈",
				WechatMoments.NAME));
		arrayList.add(new PlatBody(R.drawable.plat_qq, "QQ", QQ.NAME));
		arrayList.add(new PlatBody(R.drawable.plat_qqzone, "QQ空间",
				QZone.NAME));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// Cancel reuses the back path so the slide-out animation runs before finishing.
			onBackPressed();
			break;
		}
	}

	/**
	 * Back does not finish at once: the panel slides out, and only when that animation ends is the
	 * root hidden and the activity finished.
	 */
	@Override
	public void onBackPressed() {
		mController.bottomOut(dialog_layout, 200, 0, new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				root_layout.setVisibility(View.GONE);
				finish();
			}
		});
	}

	class PlatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public PlatBody getItem(int position) {
			return arrayList.get(position);
		}

		/**
		 * Item IDs are not used; onItemClick looks entries up by position.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A new cell is inflated on every call and convertView is replaced, so no recycled state
		 * carries over between positions.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater
					.from(Dialog_Channel_Share.this);
			convertView = inflater.inflate(R.layout.dialog_share_gridcell, null);

			ImageView plat_icon = (ImageView) convertView
					.findViewById(R.id.plat_icon);
			TextView plat_name = (TextView) convertView
					.findViewById(R.id.plat_name);

			PlatBody mBody = arrayList.get(position);

			plat_icon.setBackgroundResource(mBody.iconId);
			plat_name.setText(mBody.platName);

			return convertView;
		}
	}

	/**
	 * One grid entry: the icon resource, the label shown in the cell, and the platform name later
	 * passed to ShareSDK.getPlatform.
	 */
	class PlatBody {
		public int iconId;
		public String platName;
		public String platNameID;

		public PlatBody(int iconId, String PlatName, String platNameID) {
			this.iconId = iconId;
			this.platName = PlatName;
			this.platNameID = platNameID;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the in-app entry that getPlats adds first; positions 1 to 4 are external
		// platforms.
		if (position == 0) {
			shareToFollowers();
		} else {
			shareDynamicTo(adapter.getItem(position));
		}
	}

	private void shareToFollowers() {
		Intent intent = new Intent(Dialog_Channel_Share.this,
				Activity_Channel_InviteFriend.class);

		Bundle bundle = new Bundle();
		bundle.putSerializable("channel", mChannel);

		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
		// Closing the panel after starting the invite screen lets the slide-out run while the next
		// screen slides in.
		onBackPressed();
	}

	private void shareDynamicTo(PlatBody mBody) {

		// ShareSDK is initialised on each share, before the platform lookup below.
		ShareSDK.initSDK(this);

		Platform.ShareParams sp = new Platform.ShareParams();

		sp.setShareType(4);
		sp.setText("邀请你加入逗萌\"" + mChannel.name + "\"频道，超好玩的!");

		sp.setImageUrl(mChannel.iconUrl);

		// Both WeChat targets get the link through setUrl and move task 1010 from status 0 to 1
		// when sharing starts, before any result is known.
		if (mBody.platNameID.equals(WechatMoments.NAME)
				|| mBody.platNameID.equals(Wechat.NAME)) {
			sp.setTitle("邀请你加入逗萌\"" + mChannel.name + "\"频道，超好玩的!");
			sp.setUrl("http://203.0.113.1/share/shareChannel.html?channelId="
					+ mChannel.channelId);

			int task_status = TasksDB.instance().queryTaskCompleteStatus(1010);
			if (task_status == 0) {
				TasksDB.instance().updateTaskCompleteStatus(1010, 1);
			}
		} else if (mBody.platNameID.equals(QZone.NAME)
				|| mBody.platNameID.equals(QQ.NAME)) {
			sp.setTitle("邀请你加入逗萌\"" + mChannel.name + "\"频道，超好玩的!");
			sp.setTitleUrl("http://203.0.113.1/share/shareChannel.html?channelId="
					+ mChannel.channelId);
		} else {
			sp.setTitle("邀请你加入逗萌\"" + mChannel.name + "\"频道，超好玩的!");
			sp.setTitleUrl("http://203.0.113.1/share/shareChannel.html?channelId="
					+ mChannel.channelId);
			sp.setUrl("http://203.0.113.1/share/shareChannel.html?channelId="
					+ mChannel.channelId);
			sp.setSite("逗萌官网");
			sp.setSiteUrl("http://www.site.example");
			sp.setComment("逗萌分享");
		}

		// Each callback wraps its work in runOnUiThread before showing toasts or touching the
		// views.
		Platform plat = ShareSDK.getPlatform(this, mBody.platNameID);
		plat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onComplete(final Platform platform, int action,
					HashMap<String, Object> res) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// Only Moments and QZone completions mark task 1005. Every completion
						// calls createLimitScore(2), shows a toast and closes the panel.
						if (platform.getName().equals(WechatMoments.NAME)
								|| platform.getName().equals(QZone.NAME)) {
							TasksDB.instance().updateTaskCompleteStatus(1005,
									1);// 1005 分享
						}

						CommonUtils.createLimitScore(2);
						Toast.makeText(Dialog_Channel_Share.this, "分享成功",
								Toast.LENGTH_SHORT).show();
						onBackPressed();
					}
				});
			}

			// On error the panel stays open so another target can be picked; onCancel does
			// nothing.
			@Override
			public void onError(Platform platform, int errorCode,
					Throwable error) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(Dialog_Channel_Share.this, "分享失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onCancel(Platform platform, int errorCode) {
			}
		});
		plat.share(sp);
	}
}
