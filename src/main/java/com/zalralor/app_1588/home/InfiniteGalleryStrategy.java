/*
 * Shows the home data rows in a gallery that wraps around. init wires the gallery view, adapter
 * and click listener, and starts at the middle position. Clicks are mapped back to a data row
 * index before the base strategy handles them, and resume refreshes the adapter.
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

class InfiniteGalleryStrategy extends AbstractHomeStrategy {
  
  static final String TAG = InfiniteGalleryStrategy.class.getName();
  
  private InfiniteGallery gallery;
  private InfiniteGalleryAdapter galleryAdapter;
  private FragmentActivity mActivity;
  
  InfiniteGalleryStrategy(FragmentActivity home, List<DataRow> data) {
    super(home, data);
    
    mActivity = home;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Gallery positions can run past the data size, so they wrap: with 5 rows, position 12 becomes
    // 12 % 5 = 2.
    super.onItemClick(parent, view, position >= data.size() ? position % data.size() : position, id);    
  }
  
  @Override
  public void init() {
    gallery = (InfiniteGallery) home.findViewById(R.id.gallery);
    gallery.setVisibility(View.VISIBLE);
    gallery.setOnItemClickListener(this); 
    galleryAdapter = new InfiniteGalleryAdapter(mActivity);
    galleryAdapter.setImageUrlKey(Keys.get(R.string.K_IMG));
    galleryAdapter.setScaleType(scaleType);
    galleryAdapter.setItems(data);
    gallery.setAdapter(galleryAdapter);
    // Starting at half the adapter's count, not at 0, leaves items on both sides of the first
    // selection.
    gallery.setSelection(galleryAdapter.getCount() / 2);
  }
  
  @Override
  public void resume() {
    super.resume();
    // Needs init to have run first, since the adapter is created there.
    galleryAdapter.notifyDataSetChanged();
  }

}
