package com.pt.gamesdk.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FloatWindowService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
