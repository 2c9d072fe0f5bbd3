/*
 * Binds MainActivity's toolbar, navigation drawer and drawer layout from the source view, and
 * sends clicks on the search icon to onSearchClick. findRequiredView fails when an id is missing,
 * and castView gives each view its field type. unbind clears only the three fields; the click
 * listener stays on the view.
 */
package com.talvinix.hotvideos;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.main_drawer, "field 'mDrawer'");
    target.mDrawer = finder.castView(view, R.id.main_drawer, "field 'mDrawer'");
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.iv_search, "method 'onSearchClick'");
    // The debouncing listener keeps a quick double tap from starting SearchActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSearchClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.mDrawer = null;
    target.mDrawerLayout = null;
  }
}
