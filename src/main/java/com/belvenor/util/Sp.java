/*
 * Lazily creates a single preferences wrapper over one fixed file name, and provides key constants
 * and a logout reset.
 */
package com.belvenor.util;

import android.content.Context;

import com.belvenor.libs.utils.SpBase;
import com.belvenor.belvenor.MyApplication;

/**
 * 类的功能描述 Sharedpreference utils
 */
public class Sp extends SpBase {
	
	private static String SP_NAME = "BelveNor";
	
	private static Sp mSp = null;
	
	//不允许外界直接调用
	private Sp(Context context, String fileName) {
		super(context, fileName);
	}
	
	public static Sp getInstance(){
		// The class lock keeps concurrent first calls from creating more than one instance.
		synchronized (Sp.class) {
			if(null == mSp){
				mSp = new Sp(MyApplication.ct(),SP_NAME);
			}
		}
		return mSp;
	} 
	
	/**
	 * SpTag for sp
	 */
	public class SpTag{
		/** user **/
		public static final String USER = "USER";
		/** is login **/
		public static final String IS_LOGIN = "IS_LOGIN";
		/** token **/
		public static final String TOKEN = "TOKEN";
		/** is first **/
		public static final String IS_FIRST = "IS_FIRST";
		/** is new version **/
		public static final String VERSION_IS_UPDATE = "VERSION_UPDATE";
	}
	
	/**
	 * clear user information
	 */
	public void clearUser(){
		// Writes go through mSp, so this resets the login flag, empties the token and stores null
		// for the user on that singleton.
		mSp.save(SpTag.IS_LOGIN, false);
		mSp.save(SpTag.TOKEN, "");
		mSp.save(SpTag.USER, null);
	}

}
