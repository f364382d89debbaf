/*
 * Shows stickers as square grid cells, loading each thumbnail with the shared ImageLoader, and
 * opens a preview dialog when a cell is tapped. Stickers flagged isNeedShare open a dialog with QQ
 * and WeChat buttons instead. A completed share records the sticker in StickerDB, clears its flag,
 * hides the cell's overlay image and then opens the ordinary preview. The preview's button stores
 * the sticker in zy_ResourceManager.mSticker and finishes the host, so context must be an
 * Activity.
 */
package zy.com.youmi.honey.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velvatra.honey.R;
import com.velvatra.honey.common.ShareUtils;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.db.StickerDB;

import java.util.ArrayList;
import java.util.HashMap;

import zy.com.youmi.honey.common.Sticker;
import zy.com.youmi.honey.common.zy_ResourceManager;

public class StickerLib_GridAdapter extends BaseAdapter
{
	/**
	 * Shared by grid cells and both dialogs: views are reset before loading, images are cached in
	 * memory and on disk, scaled exactly and decoded as RGB_565, which takes half the memory per
	 * pixel of ARGB_8888.
	 */
	private DisplayImageOptions options;
	ArrayList<Sticker> stickers = new ArrayList<Sticker>();
	private Context context = null;
	private LayoutInflater inflater = null;
	
	/**
	 * Side length in pixels of every square cell, computed once in the constructor and applied on
	 * each getView.
	 */
	private int w = 0;
	public StickerLib_GridAdapter(Context mcontext, ArrayList<Sticker> stickers)
	{
		// The list is held by reference, so getCount and getView read the caller's list directly.
		this.stickers = stickers;
		context = mcontext;
		inflater = LayoutInflater.from(context);
				
		options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			
		int wh = Util.getscreenwidth(context);
		// Screen width less 18dp, split over four columns. Example: at 1080px, if dip2px turns
		// 18dp into 54px, (1080 - 54) / 4 = 1026 / 4 = 256 after integer division.
		w = (wh - Util.dip2px(mcontext, 18))/4;
	}
	
	/**
	 * Cached in the cell's tag so recycled cells skip findViewById.
	 */
	class Holder
	{
		RelativeLayout main_layout;
		ImageView img = null;
		ImageView img2 = null;
	}
	
	public int getCount() 
	{
		return stickers.size();
	}

	public Object getItem(int position)
	{
		// Returns the position boxed as an Integer, not the Sticker.
		return position;
	}

	public long getItemId(int position) 
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Holder holder = null;
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.zy_stickerlib_gridcell, null);
			holder = new Holder();
			holder.main_layout = (RelativeLayout)convertView.findViewById(R.id.main_layout);
			holder.img = (ImageView)convertView.findViewById(R.id.item_image);
			holder.img2 = (ImageView)convertView.findViewById(R.id.item_image2);
			convertView.setTag(holder);			
		}
		else
		{
			holder = (Holder)convertView.getTag();
			// A recycled cell may still have a load pending for its previous sticker; cancelling
			// it stops that late image from replacing this position's thumbnail.
			ImageLoader.getInstance().cancelDisplayTask(holder.img);
		}
		// The cast requires main_layout's parent in the cell layout to be a RelativeLayout, or
		// this throws ClassCastException.
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)holder.main_layout.getLayoutParams();
		lParams.width = w;
		lParams.height= w;
		holder.main_layout.setLayoutParams(lParams);
		// Captured as final so the listener set below acts on this position's sticker; the
		// listener is replaced on every bind, so a recycled cell never keeps an old one.
		final Sticker mSticker = stickers.get(position);
		holder.img2.setVisibility(mSticker.isNeedShare?View.VISIBLE:View.GONE);
		ImageLoader.getInstance().displayImage(mSticker.pasterUrl, holder.img, options);		
		// Lets the click handler get the Holder back from the clicked view, and so reach img2
		// after a share.
		holder.main_layout.setTag(holder);
		holder.main_layout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(mSticker.isNeedShare)
				{
					showStickerLockDemo(mSticker, (Holder)v.getTag());
				}
				else
				{
					showStickerDemo(mSticker);
				}
			}
		});		
		return convertView;
	}

	/**
	 * Preview for a locked sticker; each share button closes this dialog and starts a share that
	 * carries the cell's holder.
	 */
	private void showStickerLockDemo(final Sticker sticker, final Holder holder) 
	{
		final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.zy_stickershare_dialog, null);
		rootView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		final Dialog dialog = new Dialog(context);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = LayoutParams.WRAP_CONTENT;
		params.height= LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Must come before setContentView, because Android throws once content has been added to
		// the window.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(rootView);		
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		
		final ImageView dialog_img = (ImageView)rootView.findViewById(R.id.dialog_img);
		final TextView txt_loading = (TextView)rootView.findViewById(R.id.txt_loading);
		// The loading text is shown when the load starts and hidden on failure, completion and
		// cancel, so every ending clears it.
		ImageLoader.getInstance().displayImage(sticker.pictureUrl, dialog_img, options, new SimpleImageLoadingListener(){
			public void onLoadingStarted(String imageUri, View view) 
			{
				dialog_img.setBackgroundColor(context.getResources().getColor(R.color.leftmenu_bg));
				txt_loading.setVisibility(View.VISIBLE);
			};
			
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				txt_loading.setVisibility(View.GONE);
			};
			
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
			{
				txt_loading.setVisibility(View.GONE);
			};
			
			public void onLoadingCancelled(String imageUri, View view) 
			{
				txt_loading.setVisibility(View.GONE);
			};
		});
		
		ImageView dialog_qq = (ImageView)rootView.findViewById(R.id.dialog_qq);
		ImageView dialog_weixin = (ImageView)rootView.findViewById(R.id.dialog_weixin);
		dialog_qq.setOnClickListener(new OnClickListener() 
		{			
			public void onClick(View v) 
			{
				// Dismissed before sharing so the dialog does not stay open behind the share
				// screen.
				dialog.dismiss();
				// share type 2: QQ
				shareSticker(sticker, 2, holder);
			}
		});
		
		dialog_weixin.setOnClickListener(new OnClickListener() 
		{			
			public void onClick(View v) 
			{
				dialog.dismiss();
				// share type 1: WeChat
				shareSticker(sticker, 1, holder);
			}
		});
		
		dialog.show();	
	}
	
	/**
	 * from is the share type passed on to ShareUtils (1 WeChat, 2 QQ, per the callers). The
	 * callbacks switch to the UI thread with runOnUiThread before touching views, which requires
	 * context to be an Activity.
	 */
	private void shareSticker(final Sticker sticker, int from, final Holder holder)
	{
		ShareUtils.shareStickerTo(context, sticker, from, new PlatformActionListener() {
			
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				((Activity)context).runOnUiThread(new Runnable() {
					public void run() {
						// The message means "share failed"; the sticker stays locked.
						Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				((Activity)context).runOnUiThread(new Runnable() {
					public void run() {
						// Recorded in the database first, then the in-memory flag is cleared, so
						// the preview opened next and the overlay update both see the sticker as
						// unlocked.
						StickerDB.instance().insertStickerShared(sticker.pasterId);
						sticker.isNeedShare = false;
						showStickerDemo(sticker);
						holder.img2.setVisibility(sticker.isNeedShare?View.VISIBLE:View.GONE);
					}
				});				
			}
			
			// Cancel does nothing: the sticker stays locked and no message is shown.
			public void onCancel(Platform arg0, int arg1) {
				
			}
		});		
	}

	/**
	 * Preview for an unlocked sticker; its button makes this sticker the selection and closes the
	 * host Activity.
	 */
	private void showStickerDemo(final Sticker sticker) 
	{
		final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.zy_stickerconfirm_dialog, null);
		rootView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		final Dialog dialog = new Dialog(context);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = LayoutParams.WRAP_CONTENT;
		params.height= LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(rootView);		
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);
		
		final ImageView dialog_img = (ImageView)rootView.findViewById(R.id.dialog_img);
		final TextView txt_loading = (TextView)rootView.findViewById(R.id.txt_loading);
		// Same loading-text handling as the locked preview: shown on start, hidden on every
		// ending.
		ImageLoader.getInstance().displayImage(sticker.pictureUrl, dialog_img, options, new SimpleImageLoadingListener(){
			public void onLoadingStarted(String imageUri, View view) 
			{
				dialog_img.setBackgroundColor(context.getResources().getColor(R.color.leftmenu_bg));
				txt_loading.setVisibility(View.VISIBLE);
			};
			
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				txt_loading.setVisibility(View.GONE);
			};
			
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
			{
				txt_loading.setVisibility(View.GONE);
			};
			
			public void onLoadingCancelled(String imageUri, View view) 
			{
				txt_loading.setVisibility(View.GONE);
			};
		});
		
		final Button dialog_bn = (Button)rootView.findViewById(R.id.dialog_bn);
		
		dialog_bn.setOnClickListener(new OnClickListener() 
		{			
			public void onClick(View v) 
			{
				dialog.dismiss();
				// Set before finish() so the value is in place by the time the Activity closes.
				zy_ResourceManager.mSticker = sticker;
				((Activity)context).finish();
			}
		});
		
		dialog.show();
	}
}
