package com.eltavan.hisenseMusic;

public final class R {

    public static final class string 
    {
	    public static final int app_name=0x7f040000;	    
	    public static final int current_song=0x7f040001;	    
	    public static final int cycleway=0x7f040002;	    
	    public static final int cycleall=0x7f040003;	    
	    public static final int cycleone=0x7f040004;	    
	    public static final int cycletag=0x7f040005;	    
	    public static final int playstatus=0x7f040006;	    
	    public static final int info_title=0x7f040007;	    
	    public static final int info_album=0x7f040008;	    
	    public static final int info_year=0x7f040009;	    
	    public static final int info_artist=0x7f04000a;	    
	    public static final int info_bitrate=0x7f04000b;	    
	    public static final int info_samples=0x7f04000c;	    
	    public static final int status_playing=0x7f04000d;	    
	    public static final int status_pause=0x7f04000e;	    
	    public static final int status_stop=0x7f04000f;	    
	    public static final int unknown=0x7f040010;	    
	    public static final int netfail_waiting_msg=0x7f040011;	    
	    public static final int netfail_start_msg=0x7f040012;	    
	    public static final int file_error_msg=0x7f040013;	    
	    public static final int start_waiting_cancel=0x7f040014;	    
   }
   public static final class layout 
   {	         
	    public static final int main=0x7f030000;	    
	    public static final int musicitem=0x7f030001;	    
	    public static final int operamenu=0x7f030002;	    
	    public static final int spectrumitem=0x7f030003;	    
	    public static final int waitbar=0x7f030004;	    
   }
   
	public static final class drawable 
   {   	
	    public static final int arrow_down=0x7f020000;	    
	    public static final int arrow_up=0x7f020001;	    
	    public static final int bg_help=0x7f020002;	    
	    public static final int help=0x7f020003;	    
	    public static final int icon=0x7f020004;	    
	    public static final int img=0x7f020005;	    
	    public static final int itemselect720=0x7f020006;	    
	    public static final int musicbg=0x7f020007;	    
	    public static final int note=0x7f020008;	    
	    public static final int note2=0x7f020009;	    
	    public static final int progress_bg=0x7f02000a;	    
	    public static final int progress_drawable=0x7f02000b;	    
	    public static final int progress_left=0x7f02000c;	    
	    public static final int progress_m=0x7f02000d;	    
	    public static final int progress_right=0x7f02000e;	    
	    public static final int spectrum_00=0x7f02000f;	    
	    public static final int spectrum_01=0x7f020010;	    
	    public static final int spectrum_02=0x7f020011;	    
	    public static final int spectrum_03=0x7f020012;	    
	    public static final int spectrum_04=0x7f020013;	    
	    public static final int spectrum_05=0x7f020014;	    
	    public static final int spectrum_06=0x7f020015;	    
	    public static final int spectrum_07=0x7f020016;	    
	    public static final int spectrum_08=0x7f020017;	    
	    public static final int spectrum_09=0x7f020018;	    
	    public static final int spectrum_10=0x7f020019;	    
	    public static final int spectrum_11=0x7f02001a;	    
	    public static final int spectrum_12=0x7f02001b;	    
	    public static final int spectrum_13=0x7f02001c;	    
	    public static final int spectrum_14=0x7f02001d;	    
	    public static final int spectrum_15=0x7f02001e;	    
	    public static final int spectrum_16=0x7f02001f;	    
	    public static final int spectrum_17=0x7f020020;	    
	    public static final int spectrum_18=0x7f020021;	    
	    public static final int spectrum_19=0x7f020022;	    
	    public static final int spectrum_20=0x7f020023;	    
	    public static final int spectrum_21=0x7f020024;	    
	    public static final int spectrum_22=0x7f020025;	    
	    public static final int spectrum_23=0x7f020026;	    
	    public static final int spectrum_24=0x7f020027;	    
	    public static final int spectrum_25=0x7f020028;	    
	    public static final int spectrum_26=0x7f020029;	    
	    public static final int spectrum_27=0x7f02002a;	    
	    public static final int spectrum_28=0x7f02002b;	    
	    public static final int spectrum_29=0x7f02002c;	    
	    public static final int top=0x7f02002d;	    
	    public static final int vgr_active=0x7f02002e;	    
	    public static final int vgr_left=0x7f02002f;	    
	    public static final int vgr_right=0x7f020030;	    
	    public static final int vgr_tap=0x7f020031;	    
   }
   public static final class id 
   {	     
	    public static final int widget0=0x7f050000;	    
	    public static final int vgrstatus=0x7f050001;	    
	    public static final int vgrtap=0x7f050002;	    
	    public static final int vgrleft=0x7f050003;	    
	    public static final int vgrright=0x7f050004;	    
	    public static final int musiccurrent=0x7f050005;	    
	    public static final int musicname=0x7f050006;	    
	    public static final int item_playing=0x7f050007;	    
	    public static final int arrowup=0x7f050008;	    
	    public static final int musiclist=0x7f050009;	    
	    public static final int arrowdown=0x7f05000a;	    
	    public static final int progressline=0x7f05000b;	    
	    public static final int progressleft=0x7f05000c;	    
	    public static final int progressm=0x7f05000d;	    
	    public static final int progressright=0x7f05000e;	    
	    public static final int cycleway=0x7f05000f;	    
	    public static final int cycleway2=0x7f050010;	    
	    public static final int playstatus=0x7f050011;	    
	    public static final int playstatus2=0x7f050012;	    
	    public static final int musicimg=0x7f050013;	    
	    public static final int musictitle=0x7f050014;	    
	    public static final int musictitle2=0x7f050015;	    
	    public static final int musicalbum=0x7f050016;	    
	    public static final int musicalbum2=0x7f050017;	    
	    public static final int musicyear=0x7f050018;	    
	    public static final int musicyear2=0x7f050019;	    
	    public static final int musicartist=0x7f05001a;	    
	    public static final int musicartist2=0x7f05001b;	    
	    public static final int musicbitrate=0x7f05001c;	    
	    public static final int musicbitrate2=0x7f05001d;	    
	    public static final int musicsamples=0x7f05001e;	    
	    public static final int musicsamples2=0x7f05001f;	    
	    public static final int spectrum=0x7f050020;	    
	    public static final int box=0x7f050021;	    
	    public static final int waitbar_box=0x7f050022;	    
	    public static final int widget32=0x7f050023;	    
	    public static final int itemname2=0x7f050024;	    
	    public static final int item_taged=0x7f050025;	    
	    public static final int itemname=0x7f050026;	    
	    public static final int opmenu=0x7f050027;	    
	    public static final int imghelp=0x7f050028;	    
	    public static final int widget_spectrum1=0x7f050029;	    
	    public static final int image_spectrum=0x7f05002a;	    
	    public static final int wait_progress=0x7f05002b;	   	        
   }
   public static final class attr 
   { 
   }
}
