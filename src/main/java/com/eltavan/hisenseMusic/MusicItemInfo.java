/*
 * Mutable holder for one track's text metadata and an image. Nothing is checked or converted. Each
 * field stays null until its setter is called.
 */
package com.eltavan.hisenseMusic;

import android.graphics.Bitmap;

public class MusicItemInfo
{
	private String title;
	private String album;
	private String year;
	private String artist;
	/**
	 * Bitrate and samples are kept as strings. The getter returns exactly the text the setter
	 * received.
	 */
	private String bitrate;
	private String samples;
	private Bitmap bitmap;

	public String getTitle() { return title; }
	public String getAlbum() { return album; }
	public String getYear() { return year; }
	public String getArtist() { return artist; }
	public String getBitrate() { return bitrate; }
	public String getSamples() { return samples; }
	public Bitmap getBitmap() { return bitmap; }
	public void setTitle(String t) { title=t; }
	public void setAlbum(String a) { album=a; }
	public void setYear(String y)  { year=y; }
	public void setArtist(String a) { artist=a; }
	public void setBitrate(String b) { bitrate=b; }
	public void setSamples(String s) { samples=s; }
	public void setBitmap(Bitmap b) { bitmap=b; }
}
