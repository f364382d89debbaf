/*
 * Backs a two-section contact list: app users found among the phone's contacts, then the remaining
 * phone contacts who can be invited by SMS. Rows are laid out by position only: a header at 0,
 * friend rows at 1..n, a second header at n+1, then the phone contacts. getView picks one of three
 * layouts from getItemViewType and hands the row to getTitleView, getFirstView or getSecondView.
 * Follow requests run on a worker thread and report back through the handler, which refreshes the
 * list and shows a toast. ResourceManager.mMyProfile supplies the current user's id and nickname
 * throughout.
 */
package com.velvatra.honey.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvatra.honey.Activity_Userprofile;
import com.velvatra.honey.R;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.customview.AnimationController;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.db.ContactsDB;
import com.velvatra.honey.httpUtils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class Activity_SmsPhoneAddress_adapter extends BaseAdapter 
{
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;
	private final int TYPE_3 = 2;
	
	private Context mcontext;
	private LayoutInflater mInflater;
	
	private ArrayList<HashMap<String, Object>> friendsInApp;
	private ArrayList<HashMap<String, Object>> contactsInMobile;
	
	public Activity_SmsPhoneAddress_adapter(Context context,ArrayList<HashMap<String,Object>> friendsInApp,ArrayList<HashMap<String,Object>> contactsInMobile)
	{
		super();
		this.mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
		this.friendsInApp = friendsInApp;
		this.contactsInMobile = contactsInMobile;
	}

	@Override
	public int getCount() 
	{
		// Both headers are always counted, even when a list is empty; for example, 3 friends and 5
		// contacts give 3 + 5 + 2 = 10 rows.
		return friendsInApp.size()+contactsInMobile.size()+2;
	}

	@Override
	public Object getItem(int position) 
	{
		// No item objects are exposed; rows are bound straight from the two lists by position.
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}
	
	/**
	 * With 3 friends, positions 0 and 4 are headers, 1 to 3 are friend rows, and 5 onward are
	 * phone contacts.
	 */
	@Override
	public int getItemViewType(int position) 
	{
		// 知道有三种，第一种返回零，第二种返回1，第三种返回2，见名知意
		if ((position == 0) || (position == friendsInApp.size()+1))
		{
			return TYPE_1;
		}
		else if ((position>0) && (position<friendsInApp.size()+1))
		{
			return TYPE_2;
		} 
		else
		{
			return TYPE_3;
		}
	}
	
	@Override
	public int getViewTypeCount() 
	{
		// This must equal the number of values getItemViewType can return, so the ListView keeps a
		// separate recycle pool per type and only hands back a convertView of the same type.
		return 3;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		int type = getItemViewType(position);

		// Rows are inflated with a null parent, so the root layout params from the XML are
		// dropped; getTitleView sets AbsListView params explicitly for that reason.
		if (convertView == null)
		{
			switch (type)
			{
			case TYPE_1:
				convertView = mInflater.inflate(R.layout.activity_smsphoneaddress_listcell00, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				convertView.setTag(holder);
				break;
			case TYPE_2:
				convertView = mInflater.inflate(R.layout.activity_smsphoneaddress_listcell01, null);
				holder = new ViewHolder();
				holder.iv_contact = (CircleImageView) convertView.findViewById(R.id.iv_contact);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
				holder.btn_add = (TextView) convertView.findViewById(R.id.btn_add);
				convertView.setTag(holder);
				break;
			case TYPE_3:
				convertView = mInflater.inflate(R.layout.activity_smsphoneaddress_listcell02, null);
				holder = new ViewHolder();
				holder.iv_contact = (CircleImageView) convertView.findViewById(R.id.iv_contact);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.btn_add = (TextView) convertView.findViewById(R.id.btn_add);
				convertView.setTag(holder);
				break;
			default:
				break;
			}
		}
		else
		{
			// A recycled view always matches the current type, so its tag is the holder created
			// for that layout.
			switch (type)
			{
			case TYPE_1:
				holder = (ViewHolder) convertView.getTag();
				break;
			case TYPE_2:
				holder = (ViewHolder) convertView.getTag();
				break;
			case TYPE_3:
				holder = (ViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}

		switch (type)
		{
		case TYPE_1:
			getTitleView(position,holder,convertView);
			break;
		case TYPE_2:
			getFirstView(position, holder);
			break;
		case TYPE_3:
			getSecondView(position, holder);
			break;
		default:
			break;
		}

		return convertView;
	}
	
	/**
	 * Holds the union of all row views; each layout fills only its own subset, so tvTitle exists
	 * only on headers and tv_nickname only on friend rows.
	 */
	class ViewHolder
	{
		public TextView tvTitle;
		public CircleImageView iv_contact;
		public TextView tv_name;
		public TextView tv_nickname;
		public TextView btn_add;
	}
	
	private void getTitleView(int position,ViewHolder holder,View convertView)
	{
		if (position == 0)
		{
			// The first header is always counted, so hiding its text alone would leave a blank
			// gap; the row is shrunk to 1 pixel instead.
			if (friendsInApp.size() == 0)
			{
				AbsListView.LayoutParams lParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,1);
				convertView.setLayoutParams(lParams);
			}
			else
			{
				AbsListView.LayoutParams lParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(lParams);
			}
			
			holder.tvTitle.setVisibility(friendsInApp.size()>0 ? View.VISIBLE : View.GONE);
			holder.tvTitle.setText("已加入逗萌");
		}
		else if (position == friendsInApp.size()+1)
		{
			// Height is reset here because a recycled header view may still be the 1-pixel one
			// from position 0.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
			holder.tvTitle.setVisibility(contactsInMobile.size()>0 ? View.VISIBLE : View.GONE);
			holder.tvTitle.setText("邀请加入逗萌");
		}
		else 
		{
			holder.tvTitle.setVisibility(View.GONE);
			holder.tvTitle.setText("");
		}
	}
	
	private void getFirstView(int position,ViewHolder holder)
	{
		// Friend rows start at position 1, so position 1 maps to index 0.
		final HashMap<String, Object> contact = friendsInApp.get(position-1);
		final String[] cells = getFriendsInApp(contact);
		holder.tv_name.setText(cells[0]);
		holder.tv_nickname.setText("逗萌昵称:"+cells[1]);
		// Clears any blacklisted label left on a recycled row by case 3 below.
		holder.btn_add.setText("");
		ImageLoader.getInstance().displayImage(cells[2], holder.iv_contact);
		// The follow button is hidden on the current user's own row.
		if (cells[3].equals(ResourceManager.mMyProfile.userId))
		{
			holder.btn_add.setVisibility(View.GONE);
		}
		else 
		{
			holder.btn_add.setVisibility(View.VISIBLE);
		}
		
		// The follow state comes from the local ContactsDB by uid: 0 and 1 show the followed
		// image, -1 and 2 show the plain follow image, and 3 shows a transparent button with a
		// label.
		final int isLike = ContactsDB.instance().queryContacts_isLike(cells[3]);
		switch (isLike)
		{
		case 0:
		case 1:
			{
				holder.btn_add.setBackgroundResource(R.drawable.attention_on);
			}
			break;
		case -1:
		case 2:
			{
				holder.btn_add.setBackgroundResource(R.drawable.attention);
			}
			break;
		case 3:
			{
				holder.btn_add.setBackgroundColor(Color.TRANSPARENT);
				holder.btn_add.setText("已拉黑");
			}
			break;
		}

		holder.btn_add.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// This uses isLike as read when the row was bound. Only 0, 1 and 3 ignore the click.
				switch (isLike)
				{
				case 0:
				case 1:
				case 3:
					break;
				default:
					{
						// The followed image is shown right away, before the network call
						// finishes; the handler later rebinds every row.
						v.setBackgroundResource(R.drawable.attention_on);
						AnimationController.showFaveAnimation(mcontext, v);
						followUser(cells);
					}
					break;
				}
			}
		});
		
		holder.iv_contact.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				userRelationShip(cells[3]);
			}
		});
	}

	private void userRelationShip(String userId)
	{
		// The target id is handed over through the static ResourceManager.mUserProfile rather than
		// intent extras, so it has to be set before startActivity.
		ResourceManager.mUserProfile = new UserProfile();
		ResourceManager.mUserProfile.userId = userId;
		mcontext.startActivity(new Intent(mcontext, Activity_Userprofile.class));
		((Activity)mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}
	
    protected final int FOLLOWUSER_OVER = 0;
	protected final int CANCELATTENTEDUSERUSER_OVER = 1;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
	 * results from the worker threads are handled on that thread.
	 */
	protected Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			// Worker threads always put a Boolean in obj; the list is refreshed whether the call
			// succeeded or failed.
			boolean flag = (Boolean)msg.obj;
			notifyDataSetChanged();
			switch (msg.what)
			{
			case FOLLOWUSER_OVER:
			{
				Toast.makeText(mcontext, flag ? "关注成功" : "关注失败", Toast.LENGTH_SHORT).show();
			}
			break;
			case CANCELATTENTEDUSERUSER_OVER:
			{
				Toast.makeText(mcontext, flag ? "取消关注成功" : "取消关注失败", Toast.LENGTH_SHORT).show();
			}
			break;
			}
		}
	};

	// 关注好友
	private void followUser(final String[] cells) 
	{
		// CommonUtils.followUser runs off the UI thread, and its result is passed back as a
		// Message because views can only be touched on the handler's thread.
		new Thread()
		{

			@Override
			public void run()
			{
				UserProfile mUserProfile = new UserProfile();
				mUserProfile.userId = cells[3];
				boolean flag = CommonUtils.followUser(mcontext,ResourceManager.mMyProfile.userId, mUserProfile);
				Message msg = new Message();
				msg.what = FOLLOWUSER_OVER;
				msg.obj = flag;
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 取消关注
	private void cancelAttentedUser(final String[] cells) 
	{
		// This follows the same worker-thread pattern as followUser, with its own message code so
		// the handler can show the matching toast.
		new Thread()
		{

			@Override
			public void run()
			{
				boolean flag = CommonUtils.cancelAttentedUser(
						ResourceManager.mMyProfile.userId, cells[3]);
				Message msg = new Message();
				msg.what = CANCELATTENTEDUSERUSER_OVER;
				msg.obj = flag;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private void getSecondView(int position,ViewHolder holder)
	{
		// Contacts start after the friends and both headers; with 3 friends, position 5 gives 5 -
		// 3 - 2 = 0.
		final HashMap<String, Object> contact = contactsInMobile.get(position-friendsInApp.size()-2);
		final String[] cells = getContactsInMobile(contact);
		holder.tv_name.setText(cells[0]);
		// Phone contacts have no avatar, so a fixed icon is always shown.
		holder.iv_contact.setBackgroundResource(R.drawable.icon_contact);
		holder.btn_add.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				sendSmsWithBody(cells);
			}
		});
	}
	
	private void sendSmsWithBody(String[] cells)
	{
        // ACTION_SENDTO with an smsto: URI restricts the chooser to messaging apps, and the
        // sms_body extra pre-fills the text, which includes the current user's nickname.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("smsto:" + cells[1]));  
        sendIntent.putExtra("sms_body", "一起来逗萌玩耍吧！下载逗萌，搜索“" + ResourceManager.mMyProfile.nickname +"”（用户名）关注我，看看我分享了哪些精彩照片和视频？"
        		+" 下载地址》http://download.example/ ");  
		mcontext.startActivity(sendIntent); 
	}
	
	private String[] getFriendsInApp(HashMap<String,Object> contact)
	{
		// A missing key leaves its slot null, while a key mapped to null becomes the string "null"
		// through String.valueOf; slot order is display name, nickname, avatar URL, uid.
		String[] cells = new String[4];
		if (contact.containsKey("displayname"))
		{
			cells[0] = String.valueOf(contact.get("displayname"));
		}
		if (contact.containsKey("nickname"))
		{
			cells[1] = String.valueOf(contact.get("nickname"));
		}
		if (contact.containsKey("avatar"))
		{
			cells[2] = String.valueOf(contact.get("avatar"));
		}
		if (contact.containsKey("uid"))
		{
			cells[3] = String.valueOf(contact.get("uid"));
		}
		return cells;
	}
	
	private String[] getContactsInMobile(HashMap<String,Object> contact)
	{
		String[] cells = new String[2];
		if (contact.containsKey("displayname"))
		{
			cells[0] = String.valueOf(contact.get("displayname"));
		}
		if (contact.containsKey("phones"))
		{
			// Only the first entry of the phones list is used, so "phones" must hold a non-empty
			// list or get(0) throws.
			ArrayList<HashMap<String, Object>> cell_list = (ArrayList<HashMap<String,Object>>) contact.get("phones");
			HashMap<String, Object> cell01 = cell_list.get(0);
			if (cell01.containsKey("phone"))
			{
				cells[1] = String.valueOf(cell01.get("phone"));
			}
		}
		return cells;
	}
}
