/*
 * Assigns VideoPlayerActivity's three annotated view fields from the inflated layout: bind finds
 * each required id in the source and casts it to the field's type, failing with the quoted
 * description when an id is missing, and unbind sets the same fields back to null.
 */
package com.talvinix.hotvideos;

import android.view.View;

import butterknife.ButterKnife;

public class VideoPlayerActivity$$ViewBinder<T extends com.talvinix.hotvideos.VideoPlayerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bottom_view, "field 'bottomView'");
    target.bottomView = finder.castView(view, R.id.bottom_view, "field 'bottomView'");
    view = finder.findRequiredView(source, R.id.youtube_player, "field 'playerView'");
    target.playerView = finder.castView(view, R.id.youtube_player, "field 'playerView'");
    view = finder.findRequiredView(source, R.id.load_more, "field 'loadMore'");
    target.loadMore = finder.castView(view, R.id.load_more, "field 'loadMore'");
  }

  @Override public void unbind(T target) {
    target.bottomView = null;
    target.playerView = null;
    target.loadMore = null;
  }
}
