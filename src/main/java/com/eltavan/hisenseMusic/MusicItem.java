package com.eltavan.hisenseMusic;

import java.net.MalformedURLException;
import java.net.URL;

public class MusicItem
{
	private String name;
	private String path;
	private String urlStr;
	private URL url;
	private boolean taged;

	public String getName() { return name; }
	public String getPath() { return path; }
	public String getUrlStr() { return urlStr; }
	public URL getUrl() { return url; }
	public boolean isTaged() { return taged; }
	public void setName(String n) { name=n; }
	public void setPath(String p) { path=p; }
	public void setUrlStr(String u) { urlStr=u; }
	public void setTaged(boolean t) { taged=t; }
	public void setUrl(String u)
	{
		try { url=new URL(u); }
		catch (MalformedURLException e) { url=null; }
	}
}
