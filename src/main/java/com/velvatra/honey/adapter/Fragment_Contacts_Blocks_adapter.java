/*
 * Lists blocked users, each row with an unblock control, and tracks per userId whether an unblock
 * request is in progress. getView reads that state to show either a progress bar or the delete
 * button, so the state survives view recycling. A tap runs CommonUtils.cancleBlockUser on a new
 * thread and posts the result to a Handler. On success the handler drops the user from the list,
 * the map and ContactsDB and reports the new count. On failure it restores the button and shows a
 * toast.
 */
package com.velvatra.honey.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvatra.honey.R;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.db.ContactsDB;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.httpUtils.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 黑名单用户
 * 
 * 
 */
public class Fragment_Contacts_Blocks_adapter extends BaseAdapter {
	private Context mcontext;
	private LayoutInflater mInflater;
	/**
	 * True while an unblock request for that userId is running; a missing entry counts as false.
	 */
	private Map<String, Boolean> maps = new HashMap<String, Boolean>();
	/**
	 * The caller's list, which the success branch of the handler changes in place.
	 */
	private List<UserProfile> blocks_list;

	public Fragment_Contacts_Blocks_adapter(Context mcontext, List<UserProfile> blocks_list) {
		super();
		this.mcontext = mcontext;
		mInflater = LayoutInflater.from(mcontext);
		this.blocks_list = blocks_list;
	}

	public int getCount() {
		return blocks_list.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_contacts_blocks_listcell, null);
			holder = new ViewHolder();
			holder.blockuser_Icon = (CircleImageView) convertView.findViewById(R.id.blockuser_Icon);
			holder.blockuser_name_txt = (TextView) convertView.findViewById(R.id.blockuser_name_txt);
			holder.unblock_layout = (RelativeLayout) convertView.findViewById(R.id.unblock_layout);
			holder.pro_bar = (ProgressBar) convertView.findViewById(R.id.pro_bar);
			holder.btn_delete = (TextView) convertView.findViewById(R.id.btn_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			ImageLoader.getInstance().cancelDisplayTask(holder.blockuser_Icon);
		}

		final UserProfile mUserProfile = blocks_list.get(position);

		// Adding a false entry first keeps the unboxing on the next line from failing on a missing
		// key.
		if (maps.get(mUserProfile.userId) == null)
			maps.put(mUserProfile.userId, false);

		if (maps.get(mUserProfile.userId)) {
			holder.unblock_layout.setClickable(false);
			holder.pro_bar.setVisibility(View.VISIBLE);
			holder.btn_delete.setVisibility(View.INVISIBLE);
		} else {
			holder.unblock_layout.setClickable(true);
			holder.pro_bar.setVisibility(View.GONE);
			holder.btn_delete.setVisibility(View.VISIBLE);
		}
		String usericon_Uri = mUserProfile.profileThumb;
		// Shows the default icon until the async load finishes, so a recycled row does not show
		// the previous user.
		holder.blockuser_Icon.setImageResource(R.drawable.usericon_default);
		ImageLoader.getInstance().displayImage(usericon_Uri, holder.blockuser_Icon,
				ResourceManager.instance().options, null);

		// Shows userNote when non-empty, otherwise nickname.
		SpannableString nicknameString = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,
				holder.blockuser_name_txt, mUserProfile.userNote.length() == 0 ? mUserProfile.nickname
						: mUserProfile.userNote);
		holder.blockuser_name_txt.setText(nicknameString);

		// A new Body on each bind gives the click listener, the worker thread and the handler this
		// row's profile and views together.
		final Body mBody = new Body();
		mBody.mUserProfile = mUserProfile;
		mBody.v = holder.unblock_layout;
		mBody.pro_bar = holder.pro_bar;
		mBody.btn_delete = holder.btn_delete;
		holder.unblock_layout.setTag(mBody);
		holder.unblock_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Body mBody = (Body) v.getTag();
				cancelblockUser(mBody);
			}
		});

		return convertView;
	}

	protected final int CANCELBLOCK_SUCC = 0;
	protected final int CANCELBLOCK_FAILED = 1;
	/**
	 * Built with no Looper argument, so it runs on the thread that created the adapter, where
	 * changing views and list data is allowed.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Body mBody = (Body) msg.obj;
			switch (msg.what) {
			case CANCELBLOCK_SUCC:
				// Removal uses the profile object itself, then the list is redrawn before the
				// database and count are updated.
				blocks_list.remove(mBody.mUserProfile);
				maps.remove(mBody.mUserProfile.userId);
				Fragment_Contacts_Blocks_adapter.this.notifyDataSetChanged();
				ContactsDB.instance().deleteContact(mBody.mUserProfile.userId, 3);
				// The fourth argument is the remaining blocked count after removal.
				MyApplication.getInstance().homeCallbackToContactCount(-1, -1, -1, blocks_list.size());
				break;
			case CANCELBLOCK_FAILED:
				// Resetting to false lets the next getView show the button again, so the user can
				// retry.
				maps.put(mBody.mUserProfile.userId, false);
				mBody.v.setClickable(true);
				mBody.pro_bar.setVisibility(View.GONE);
				mBody.btn_delete.setVisibility(View.VISIBLE);
				Fragment_Contacts_Blocks_adapter.this.notifyDataSetChanged();
				Toast.makeText(mcontext, "移出黑名单失败", Toast.LENGTH_SHORT).show();
				break;

			}
		}

	};

	/**
	 * A second tap while a request is pending returns at once; Boolean.TRUE.equals also treats a
	 * missing entry as not pending.
	 */
	private void cancelblockUser(final Body mBody) {
		if (Boolean.TRUE.equals(maps.get(mBody.mUserProfile.userId)))
			return;
		maps.put(mBody.mUserProfile.userId, true);
		mBody.v.setClickable(false);
		mBody.pro_bar.setVisibility(View.VISIBLE);
		mBody.btn_delete.setVisibility(View.INVISIBLE);

		// The network call runs off the calling thread, and its result comes back only through the
		// handler as CANCELBLOCK_SUCC or CANCELBLOCK_FAILED.
		new Thread() {
			@Override
			public void run() {
				boolean flag = CommonUtils.cancleBlockUser(ResourceManager.mMyProfile.userId,
						mBody.mUserProfile.userId);
				if (flag) {
					Message msg = new Message();
					msg.what = CANCELBLOCK_SUCC;
					msg.obj = mBody;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = CANCELBLOCK_FAILED;
					msg.obj = mBody;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	class Body {
		public UserProfile mUserProfile;
		public View v;
		public ProgressBar pro_bar;
		public TextView btn_delete;
	}

	class ViewHolder {
		public CircleImageView blockuser_Icon;
		public TextView blockuser_name_txt;
		public RelativeLayout unblock_layout;
		public ProgressBar pro_bar;
		public TextView btn_delete;
	}
}
