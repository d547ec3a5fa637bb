package com.zalralor.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.zalralor.app_1588.home.MediaPlayerTask;
import com.zalralor.mediaplayer.MediaPlayerService;

/** The home-screen widget: its views are kept by MoroWidgetUpdateService, started on each update. */
public class MoroWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		context.startService(new Intent(context, MoroWidgetUpdateService.class));
	}

	/** @return the app's music player, when the app has bound it */
	public static MediaPlayerService getMediaStreamer() {
		return MediaPlayerTask.getMediaStreamer();
	}
}
