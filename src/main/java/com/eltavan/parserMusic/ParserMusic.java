package com.eltavan.parserMusic;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.eltavan.hisenseMusic.MusicItemInfo;
import com.eltavan.hisenseMusic.R;
import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

// Reads a track's tags and MPEG frame header through mp3agic.
public class ParserMusic
{
	private MusicItemInfo info=new MusicItemInfo();

	public ParserMusic(String path,Context context) throws IOException
	{
		parse(path,context);
	}
	public ParserMusic(URL url,Context context) throws IOException
	{
		File tmp=File.createTempFile("parser",".mp3",context.getCacheDir());
		try
		{
			InputStream in=url.openStream();
			OutputStream out=new FileOutputStream(tmp);
			try
			{
				byte[] buf=new byte[8192];
				for(int n;(n=in.read(buf))>0;)
					out.write(buf,0,n);
			}
			finally
			{
				in.close();
				out.close();
			}
			parse(tmp.getPath(),context);
		}
		finally
		{
			tmp.delete();
		}
	}
	public MusicItemInfo getMusicInfo()
	{
		return info;
	}
	private void parse(String path,Context context) throws IOException
	{
		Mp3File mp3;
		try
		{
			mp3=new Mp3File(path);
		}
		catch(InvalidDataException|UnsupportedTagException|IllegalArgumentException e)
		{
			// no MPEG audio, or a file too short to hold it
			throw new IOException(e);
		}
		ID3v2 v2=mp3.getId3v2Tag();
		ID3v1 v1=mp3.getId3v1Tag();
		String unknown=context.getResources().getString(R.string.unknown);
		info.setTitle(pick(v2==null?null:v2.getTitle(),v1==null?null:v1.getTitle(),unknown));
		info.setAlbum(pick(v2==null?null:v2.getAlbum(),v1==null?null:v1.getAlbum(),unknown));
		info.setYear(pick(v2==null?null:v2.getYear(),v1==null?null:v1.getYear(),unknown));
		info.setArtist(pick(v2==null?null:v2.getArtist(),v1==null?null:v1.getArtist(),unknown));
		info.setBitrate(mp3.getBitrate()+" kbps");
		info.setSamples(mp3.getSampleRate()+" Hz");
		byte[] image=v2==null?null:v2.getAlbumImage();
		if(image!=null)
			info.setBitmap(BitmapFactory.decodeByteArray(image,0,image.length));
	}
	private static String pick(String v2,String v1,String unknown)
	{
		if(v2!=null&&v2.trim().length()>0)
			return v2;
		if(v1!=null&&v1.trim().length()>0)
			return v1;
		return unknown;
	}
}
