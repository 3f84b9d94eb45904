/*
 * Loads the music_vgr_ctrl_jni native library once, then declares native start and stop.
 */
package com.eltavan.HiPictureShow;

public class VgrCtrl
{
	static
    {
        System.loadLibrary("music_vgr_ctrl_jni");
    }
	public native void vgr_start();
	public native void vgr_stop();
}
