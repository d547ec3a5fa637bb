package com.zalralor.app_1588;

import static com.zalralor.app_1588.Screens.*;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProbeTest {
	static void dump(android.view.View v, String ind) {
		String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
		String id = ""; try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) {}
		System.out.println(ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + t);
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
	}
	@Test
	public void probe() throws Exception {
		backend();
		String[] links = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/probe.txt"))).trim().split("\\s+");
		for (String l : links) {
			System.out.println("==== " + l);
			try {
				Intent i = link(host(), l);
				System.out.println("  -> " + i.getComponent().getClassName() + " " + i.getExtras());
				Activity a = open(i);
				for (int k = 0; k < 40; k++) { ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(50); }
				System.out.println("  texts " + texts(a));
				if (a instanceof com.zalralor.framework.AbstractTabActivityII) { java.lang.reflect.Field f = com.zalralor.framework.AbstractTabActivityII.class.getDeclaredField("activityManager"); f.setAccessible(true); android.app.LocalActivityManager m = (android.app.LocalActivityManager) f.get(a); android.app.Activity c = m.getCurrentActivity(); System.out.println("  LAM cur=" + c + " win=" + (c == null ? null : c.getWindow()) + " decor=" + (c == null ? null : c.getWindow().getDecorView())); }
				android.widget.TabHost th = a.findViewById(android.R.id.tabhost); if (th != null) System.out.println("  tab " + th.getCurrentTab() + " view=" + th.getCurrentView() + " parent=" + (th.getCurrentView() == null ? null : th.getCurrentView().getParent()));
				android.widget.ExpandableListView el = first(a.getWindow().getDecorView(), android.widget.ExpandableListView.class);
				if (el != null) for (int k = 0; k < el.getChildCount(); k++) { android.view.View c = el.getChildAt(k); int pos = el.getPositionForView(c); System.out.println("  child " + k + " pos=" + pos + " packed=" + Long.toHexString(el.getExpandableListPosition(pos)) + " headers=" + el.getHeaderViewsCount() + " texts=" + (c instanceof android.widget.TextView ? ((android.widget.TextView) c).getText() : first(c, android.widget.TextView.class).getText())); }
				if (System.getenv("DUMP") != null) dump(a.getWindow().getDecorView(), "    ");
			} catch (Throwable t) {
				System.out.println("  FAIL " + t);
				Throwable c = t; while (c.getCause() != null) c = c.getCause();
				System.out.println("  cause " + c);
				for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("com.")) System.out.println("     at " + e);
			}
		}
	}
}
