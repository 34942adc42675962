/*
 * Builds and posts one status-bar notification from a title and text, using the icon, color, sound
 * and vibration defaults, ticker and optional tap intent stored on the instance. add(title, text)
 * stores the strings and then posts. Each post takes a new id from the clock and keeps it, so
 * remove() cancels only the most recently posted notification. Setters change the fields read by
 * the next post, not notifications already shown.
 */
package com.tools.other;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class SystemMessage {
	private Context mContext;
	private NotificationManager mNotificationManager;
	private String contentTitle = null;
	private String contentText = null;
	private Intent mOpenIntent = null;
	/**
	 * Bit flags for sound and vibration; setmDefaults replaces the whole mask rather than adding
	 * to it.
	 */
	private int mDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
	private int mIcon = 0;
	private int mColor = 0xFF0000;
	/**
	 * Id of the last posted notification, written by add() and read by remove().
	 */
	private int id;
	private CharSequence mTickerText = "通知";
	public SystemMessage(Context context,int icon) {
		mIcon = icon;
		mContext = context;
	}
	public void add(String title,String text) {
		contentTitle = title;
		contentText = text;
		add();
	}
	@SuppressWarnings("deprecation")
	private void add() {
		mNotificationManager =  (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE); 
		Notification.Builder builder = new Notification.Builder(mContext); 
		builder.setWhen(System.currentTimeMillis());
		builder.setSmallIcon(mIcon);
		builder.setTicker(mTickerText);
		// The accent color is only applied on Lollipop and newer, where setColor exists.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
			builder.setColor(mColor);
		}
		builder.setDefaults(mDefaults);
		if (contentTitle != null) {
			builder.setContentTitle(contentTitle);
		}
		if (contentText != null) {
			builder.setContentText(contentText);
		}
		builder.setAutoCancel(true);
		if (mOpenIntent != null) {
			// With request code 0 and FLAG_UPDATE_CURRENT, a matching PendingIntent that already
			// exists has its extras replaced by this intent's.
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, mOpenIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			builder.setContentIntent(contentIntent);
		}
		// The millisecond clock is cast to int, keeping only its low 32 bits; two posts in the
		// same millisecond get the same id and the second replaces the first.
		id = (int)System.currentTimeMillis();
		// Below Jelly Bean nothing is posted, and remove() then cancels an id that was never
		// shown.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
			mNotificationManager.notify(id, builder.build());
		}
	}
	public void remove() {
		// Null until add() has run once, so calling remove() before any post does nothing.
		if(mNotificationManager != null) {
			mNotificationManager.cancel(id);
		}
	}

	public void setmOpenIntent(Intent openIntent) {
		mOpenIntent = openIntent;
	}
	public int getmDefaults() {
		return mDefaults;
	}
	public void setmDefaults(int defaults) {
		mDefaults = defaults;
	}
	public int getmIcon() {
		return mIcon;
	}
	public void setmIcon(int icon) {
		mIcon = icon;
	}
	public int getmColor() {
		return mColor;
	}
	public void setmColor(int color) {
		mColor = color;
	}
	public CharSequence getmTickerText() {
		return mTickerText;
	}
	public void setmTickerText(CharSequence tickerText) {
		mTickerText = tickerText;
	}
}
