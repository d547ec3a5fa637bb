/*
 * Stand-in for the support library's NotificationCompat: support-v4 r7 (the only one served) lacks
 * Builder.build(), setProgress(), setPriority() and the PRIORITY_* constants. This class shadows r7's
 * and hands every call to the platform's Notification.Builder. Only the members the app calls.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

public class NotificationCompat {

	@SuppressWarnings("deprecation")
	public static final int PRIORITY_DEFAULT = Notification.PRIORITY_DEFAULT;
	@SuppressWarnings("deprecation")
	public static final int PRIORITY_HIGH = Notification.PRIORITY_HIGH;

	public static class Builder {

		/**
		 * Unlike the support library's builder, which works on older Android versions, every call
		 * here goes straight to the platform Notification.Builder, so build() and setPriority()
		 * need API 16 or later.
		 */
		private final Notification.Builder builder;

		@SuppressWarnings("deprecation")
		public Builder(Context context) {
			builder = new Notification.Builder(context);
		}

		public Builder setWhen(long when) {
			builder.setWhen(when);
			return this;
		}

		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		@SuppressWarnings("deprecation")
		public Builder setContent(RemoteViews views) {
			builder.setContent(views);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		public Builder setTicker(CharSequence tickerText) {
			builder.setTicker(tickerText);
			return this;
		}

		public Builder setLargeIcon(Bitmap icon) {
			builder.setLargeIcon(icon);
			return this;
		}

		public Builder setOngoing(boolean ongoing) {
			builder.setOngoing(ongoing);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		@SuppressWarnings("deprecation")
		public Builder setPriority(int priority) {
			builder.setPriority(priority);
			return this;
		}

		public Builder setProgress(int max, int progress, boolean indeterminate) {
			builder.setProgress(max, progress, indeterminate);
			return this;
		}

		public Notification build() {
			return builder.build();
		}
	}
}
