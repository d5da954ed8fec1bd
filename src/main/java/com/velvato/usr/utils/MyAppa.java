/*
 * Application subclass that stores itself in a static field in onCreate, so getInstance returns
 * null until then.
 */
package com.velvato.usr.utils;

import android.app.Application;

import com.velvato.usr.activity.MyCertificateActivity;

public class MyAppa extends Application{
	
	private static MyAppa instance;
	
	public static MyAppa getInstance(){
		
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
	
	public static MyCertificateActivity myCertifivateAct;
	
}
