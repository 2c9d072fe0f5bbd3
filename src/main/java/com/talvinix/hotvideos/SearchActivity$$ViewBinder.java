/*
 * Connects SearchActivity's annotated fields and its back button to views in the inflated layout.
 * bind looks up each id in the source, casts the view to the field's type and assigns it, and
 * sends taps on bt_back through a debouncing listener to onBackClick. unbind clears only the three
 * view fields.
 */
package com.talvinix.hotvideos;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SearchActivity$$ViewBinder<T extends com.talvinix.hotvideos.SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, quoting this description, when the id is absent from the layout.
    view = finder.findRequiredView(source, R.id.et_search, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.et_search, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.lv_video_list, "field 'lvVideoList'");
    target.lvVideoList = finder.castView(view, R.id.lv_video_list, "field 'lvVideoList'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressWheel'");
    target.progressWheel = finder.castView(view, R.id.progress_bar, "field 'progressWheel'");
    view = finder.findRequiredView(source, R.id.bt_back, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.etSearch = null;
    target.lvVideoList = null;
    target.progressWheel = null;
  }
}
