/*
 * Wraps android.util.Log so that messages are emitted only while a static flag is set.
 * isDebuggable(Context) sets the flag from the app's FLAG_DEBUGGABLE bit, so every log call before
 * it is silently dropped.
 */
package com.epson.mobilephone.samsungprintservice.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class EPLog {
	/**
	 * Stays false until isDebuggable(Context) runs; the level methods below read it and nothing
	 * else changes it.
	 */
	private static boolean isDebuggable = false;
	public static boolean isDebuggable(Context context)
	{
		PackageManager manager = context.getPackageManager(); 
		ApplicationInfo appInfo = null;
		try {
			appInfo = manager.getApplicationInfo( context.getPackageName(), 0 );
		} catch ( PackageManager.NameNotFoundException e ) {
			isDebuggable = false;
		}

		if( ( appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE ) == ApplicationInfo.FLAG_DEBUGGABLE )
			isDebuggable = true;

		return isDebuggable;
	}
	
	/**
	 * Each of the five level methods forwards to the matching Log call only while the flag is
	 * true.
	 */
	public static final void d(String tag, String str)
	{
		if( isDebuggable )
			Log.d(tag, str);
	}
	
	public static final void e(String tag, String str)
	{
		if( isDebuggable )
			Log.e(tag, str);
	}

	public static final void i(String tag, String str)
	{
		if( isDebuggable )		
			Log.i(tag, str);
	}
	
	public static final void v(String tag, String str)
	{
		if( isDebuggable )
			Log.v(tag, str);
	}

	public static final void w(String tag, String str)
	{
		if( isDebuggable )		
			Log.w(tag, str);
	}

}
