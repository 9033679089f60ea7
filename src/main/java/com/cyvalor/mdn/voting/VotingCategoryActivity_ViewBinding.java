/*
 * Connects VotingCategoryActivity's rcVotingCategory field to the rc_voting_category view and sets
 * it back to null on unbind.
 */
package com.cyvalor.mdn.voting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvalor.mdn.R;

public class VotingCategoryActivity_ViewBinding implements Unbinder {
  private VotingCategoryActivity target;

  @UiThread
  public VotingCategoryActivity_ViewBinding(VotingCategoryActivity target) {
    // Uses the window's decor view as the root from which views are searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VotingCategoryActivity_ViewBinding(VotingCategoryActivity target, View source) {
    this.target = target;

    // Throws if the view is missing or is not a RecyclerView, so a layout mismatch fails at bind
    // time.
    target.rcVotingCategory = Utils.findRequiredViewAsType(source, R.id.rc_voting_category, "field 'rcVotingCategory'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VotingCategoryActivity target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcVotingCategory = null;
  }
}
