/*
 * Supplies rows for a list view from a caller-owned list of MusicItem, which is held by reference
 * rather than copied. Each row shows the item's name and shows the note icon only for tagged
 * items. Inflated rows are reused through a ViewHolder stored in the view's tag.
 */
package com.eltavan.hisenseMusic;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MusicListAdapter extends BaseAdapter
{
	private Drawable itemTag;
	private LayoutInflater mInflater;
	private List<MusicItem> list;
	public MusicListAdapter(Context context,List<MusicItem> relist)
	{
		this.mInflater = LayoutInflater.from(context);
		this.list=relist;
		// Loaded once and shared by every tagged row.
		this.itemTag=context.getResources().getDrawable(
			R.drawable.note);
	}
	public int getCount()
	{
		return list.size();
	}

	public Object getItem(int position)
	{
		return list.get(position);
	}

	/**
	 * The id is just the position, so ids shift when the list changes.
	 */
	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		 ViewHolder holder = null;
		 // Inflate only when there is no recycled row. The text colour list is built once per new
		 // row.
		 if (convertView == null) 
		 {
			 convertView = mInflater.inflate(R.layout.musicitem, null);
	         holder = new ViewHolder();

	         holder.item_name = (TextView) convertView.findViewById(R.id.itemname);
	         // Selected rows use rgb(255,200,58) and other rows use white. The empty state set
	         // matches any state, so it must come last.
	         holder.item_name.setTextColor(new ColorStateList(new int[][]
     		 { 
     			 { android.R.attr.state_selected},
     			     {}
     			 }, 
 				 new int[] { Color.rgb(255,200,58), Color.WHITE }));
	         convertView.setTag(holder);
	         
		 }
		 else 
		 {
			 holder = (ViewHolder) convertView.getTag();
		 }
		 holder.item_img = (ImageView) convertView.findViewById(R.id.item_taged);
		 // The image must be cleared for untagged items. Otherwise a recycled row would keep the
		 // icon from the item it last showed.
		 if(list.get(position).isTaged())
			 holder.item_img.setImageDrawable(itemTag);
		 else
			 holder.item_img.setImageDrawable(null);
		 holder.item_name.setText(list.get(position).getName());
		return convertView;
	}
	private class ViewHolder
	{
		TextView item_name;
		ImageView item_img;
	}
}
