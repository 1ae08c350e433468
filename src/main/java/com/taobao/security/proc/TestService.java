/*
 * Service built on SEService that only logs. At creation it logs the hasRooted result and its
 * package and class names, and it starts a thread that logs once. Each start command logs the
 * comeFromSec outcome and the root status, then delegates to the superclass.
 */
package com.taobao.security.proc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class TestService extends SEService
{

	@Override
	public IBinder onBind(Intent intent)
	{
		
		// Returning null means clients cannot bind to this service.
		return null;
	
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		Log.i("TestService", "TestService:" + hasRooted());
		
		String packageName = this.getPackageName();
		String componetName = this.getClass().getName();
		Log.i("TestService", "TestService:" + packageName + "/" + componetName);
		
		String className = this.getClass().getSimpleName();
		Log.i("TestService", "TestService:" + className);
		
		Thread thread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				Log.i("TestService", "TestService:Thread");
			}
			
		});

		thread.start();
	}
	
	@Override
	public int onStartCommand(Intent i, int flag, int id)
	{
		if (comeFromSec(i))
		{
			Log.i("TestService", "TestService:from security");
			
			Log.i("TestService", "TestService:[" + i + "]");
		}
		
		if (hasRooted())
		{
			Log.i("TestService", "TestService:root");
		}
		else
		{
			Log.i("TestService", "TestService:not root");
		}
		
		super.onStartCommand(i, flag, id);
		
		Log.i("TestService", "TestService:onStartCommand");
		
		// The superclass's return value is discarded. START_NOT_STICKY keeps the system from
		// recreating the service after it is killed with no pending start intents.
		return Service.START_NOT_STICKY;
	}

	
}
