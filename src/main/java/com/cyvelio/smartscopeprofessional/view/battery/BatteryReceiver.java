/*
 * Tracks the battery charge percentage and a low-battery flag in static fields. It updates them
 * from the battery changed, low and okay broadcasts. Any code can then read the values through the
 * static getters without holding a receiver instance.
 */
package com.cyvelio.smartscopeprofessional.view.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryReceiver extends BroadcastReceiver {
	private static int scale = 0;
	private static int level = 0;
	/**
	 * Reads 50 until the first battery changed broadcast arrives.
	 */
	private static int ratio = 50;
	private static boolean isLowBattery = false;
	public static final int MIN_BATTERY = 20;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals(Intent.ACTION_BATTERY_CHANGED)) {
			scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			// Gives an integer percentage, truncated. For example, level 45 on scale 200 gives
			// 4500/200 = 22. A missing scale extra counts as 100.
			ratio = level*100/scale;
			setRatio(ratio);
		}
		// Low sets the flag and okay clears it. Any other action leaves it unchanged.
		if(action.equals(Intent.ACTION_BATTERY_LOW)){
			setLowBattery(true);
		}
		if(action.equals(Intent.ACTION_BATTERY_OKAY)){
			setLowBattery(false);
		}
	}

	public static int getRatio() {
		return ratio;
	}

	public static void setRatio(int ratio) {
		BatteryReceiver.ratio = ratio;
	}
	
	public static boolean isLowBattery() {
		return isLowBattery;
	}
	
	public static void setLowBattery(boolean isLowBattery) {
		BatteryReceiver.isLowBattery = isLowBattery;
	}
}
