package com.eltavan.hisenseMusic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

public class SpectrumAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<SpectrumItem> list;
	public SpectrumAdapter(Context context,List<SpectrumItem> relist)
	{
		this.mInflater = LayoutInflater.from(context);
		this.list=relist;
	}
	public int getCount()
	{
		return list.size();
	}

	public Object getItem(int position)
	{
		return list.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.spectrumitem, null);
		ImageView image = (ImageView) convertView.findViewById(R.id.image_spectrum);
		// spectrum_00 ... spectrum_29 stand in R in level order
		image.setImageResource(R.drawable.spectrum_00 + list.get(position).getValue());
		return convertView;
	}
}
