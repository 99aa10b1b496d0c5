package com.google.android.moxie.common;

import android.content.Context;

/**
 * Common class with static methods and static variables shared within the process
 *
 */
class MoxieCommon {
	
	private final static String TAG = "MoxieCommon-" + MoxieCommon.class.getSimpleName();
	private static Context mParentCtx = null;

	public static void MoxieCommonInitialize(Context ctx, MoxiePlayer renderer){
		// Set before the scheduler call, which reads it back through getAppCtx; keeping the
		// application context means this static field never holds an Activity.
		mParentCtx = ctx.getApplicationContext();
		MoxieScheduler.getInstance().setSchedulerContext(MoxieCommon.getAppCtx(), renderer);
	}
	
	public static void MoxieCommonDestroy(){
	}
	
	public static Context getAppCtx(){
		return MoxieCommon.mParentCtx;
	}
		
}
