package com.talvaria.android.wunelliutilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a toast from any thread by posting it to the main looper.
 */
public class ThreadSafeToast
{
	public static void toast(Context context, final String text, final int duration)
	{
		final Context appContext = context.getApplicationContext();

		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(appContext, text, duration).show();
			}
		});
	}
}
