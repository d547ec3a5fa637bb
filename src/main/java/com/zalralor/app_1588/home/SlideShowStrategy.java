/*
 * Runs the home gallery as a slide show. init fills an InfiniteGallery with the data rows, selects
 * the middle of its range and posts a runnable that moves one item forward every five seconds and
 * then reposts itself. pause removes the runnable and resume posts it again, so the show stops
 * while Home is paused.
 */
package com.zalralor.app_1588.home;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.photos.InfiniteGalleryAdapter;
import com.zalralor.helpers.Keys;
import com.zalralor.models.DataRow;
import com.zalralor.views.InfiniteGallery;

import java.util.List;

/**
 * Home gallery that advances to the next photo by itself.
 */
class SlideShowStrategy extends AbstractHomeStrategy {

	static final String TAG = SlideShowStrategy.class.getName();

	private static final long SLIDE_DELAY = 5000L;

	private InfiniteGallery gallery;
	private InfiniteGalleryAdapter galleryAdapter;

	private Runnable nextSlide = new Runnable() {
		public void run() {
			// The loop ends once Home is finishing, because the runnable no longer reposts itself.
			if (!home.isFinishing()) {
				gallery.setSelection(gallery.getSelectedItemPosition() + 1, true);
				handler.postDelayed(this, SLIDE_DELAY);
			}
		}
	};

	SlideShowStrategy(FragmentActivity home, List<DataRow> data) {
		super(home, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Gallery positions run past the number of rows, so the clicked position is mapped back to
		// a row index; for example, with 4 rows, position 10 opens row 2.
		super.onItemClick(parent, view, position % data.size(), id);
	}

	@Override
	public void init() {
		gallery = (InfiniteGallery) home.findViewById(R.id.gallery);
		gallery.setVisibility(View.VISIBLE);
		gallery.setOnItemClickListener(this);
		galleryAdapter = new InfiniteGalleryAdapter(home);
		galleryAdapter.setImageUrlKey(Keys.get(R.string.K_IMG));
		galleryAdapter.setScaleType(scaleType);
		galleryAdapter.setItems(data);
		gallery.setAdapter(galleryAdapter);
		// Starts at the middle of the adapter's range.
		gallery.setSelection(galleryAdapter.getCount() / 2);
		handler.postDelayed(nextSlide, SLIDE_DELAY);
	}

	@Override
	public void pause() {
		super.pause();
		handler.removeCallbacks(nextSlide);
	}

	@Override
	public void resume() {
		super.resume();
		// Removing the runnable first keeps a resume without an earlier pause from running two
		// timers at once.
		handler.removeCallbacks(nextSlide);
		handler.postDelayed(nextSlide, SLIDE_DELAY);
	}
}
