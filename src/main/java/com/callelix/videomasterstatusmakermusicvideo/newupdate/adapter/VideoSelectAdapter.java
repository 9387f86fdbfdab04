/*
 * Fills a grid with background images. Each item is a file name that is loaded from the Background
 * folder in the app's assets. Each cell is half the screen width minus 14 px wide, and 200 px
 * taller than it is wide. Recycled cells keep their ViewHolder in the view's tag, so lookups
 * happen only when a cell is first inflated. notifyData swaps in a new list of names and redraws
 * the grid.
 */
package com.callelix.videomasterstatusmakermusicvideo.newupdate.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callelix.videomasterstatusmakermusicvideo.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class VideoSelectAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	ArrayList<String> photoartList = new ArrayList<String>();
	ImageLoader imgLoader;
	int width,height;

	public VideoSelectAdapter(Context con, List<String> photoIDs,ImageLoader imglod){
		mInflater = LayoutInflater.from(con);
		// The names are copied, so later changes to the caller's list do not reach the grid.
		photoartList.addAll(photoIDs);
		mContext = con;
		// A 1080 px wide screen gives cells 526 px wide and 726 px tall.
		width = ((mContext.getResources().getDisplayMetrics().widthPixels/ 2) - 14) ;
		height = width + 200;
		this.imgLoader=imglod;

	}
	@Override
	public int getCount() {
		return photoartList.size(); 
	}

	@Override
	public Object getItem(int position) {
		return photoartList.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.di_backg_sub_imge_raw, null);
			// Only freshly inflated cells get the size; recycled cells keep the one set on their
			// first use.
			convertView.setLayoutParams(new AbsListView.LayoutParams(width,height));
			holder = new ViewHolder();
			holder.icon = convertView.findViewById(R.id.ivpip_tiny); 
			holder.img_bg = convertView.findViewById(R.id.img_bg); 
			holder.mylin  =  convertView.findViewById(R.id.mylin);
			holder.select = convertView.findViewById(R.id.select);

			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag(); 
		}

		holder.icon.setAdjustViewBounds(true);
		holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true).resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.displayer(new SimpleBitmapDisplayer()).build();
		imgLoader.displayImage("assets://"+"Background/"+photoartList.get(position), holder.icon, options);
		// The image view's tag holds the file name it shows.
		holder.icon.setTag(photoartList.get(position));

		return convertView;
	}

	class ViewHolder{
		ImageView icon, select, img_bg;
		TextView title;
		LinearLayout mylin;

	}
	/**
	 * Clears the list and copies newArr into it, so holding on to newArr afterwards does not
	 * affect the grid.
	 */
	public void notifyData(ArrayList<String> newArr) {
		photoartList.clear();
		photoartList.addAll(newArr);
		notifyDataSetChanged();
	}
}
