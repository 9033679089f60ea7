/*
 * Connects VotingListActivity's eight view fields to their layout views and routes taps on
 * btn_submit to clickToVote. unbind sets every field back to null and removes that click listener.
 */
package com.cyvalor.mdn.voting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvalor.mdn.R;

public class VotingListActivity_ViewBinding implements Unbinder {
  private VotingListActivity target;

  /**
   * Kept so that unbind can detach the submit click listener.
   */
  private View btnSubmitView;

  @UiThread
  public VotingListActivity_ViewBinding(VotingListActivity target) {
    // Uses the window's decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VotingListActivity_ViewBinding(final VotingListActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, so binding fails
    // as a whole, not field by field.
    target.txtCategoryName = Utils.findRequiredViewAsType(source, R.id.txt_voting_category_name, "field 'txtCategoryName'", TextView.class);
    target.txtError = Utils.findRequiredViewAsType(source, R.id.txt_error, "field 'txtError'", TextView.class);
    target.txtVotingLabel = Utils.findRequiredViewAsType(source, R.id.txt_voting_label, "field 'txtVotingLabel'", TextView.class);
    target.ivCategoryImage = Utils.findRequiredViewAsType(source, R.id.iv_voting_category_image, "field 'ivCategoryImage'", ImageView.class);
    target.rcVotingList = Utils.findRequiredViewAsType(source, R.id.rc_voting_list, "field 'rcVotingList'", RecyclerView.class);
    // One lookup serves both the btnSubmit field and the click handler; the description names both
    // for the error message.
    View view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'clickToVote'");
    // Casts the same view to TextView, which checks its type.
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", TextView.class);
    btnSubmitView = view;
    // DebouncingOnClickListener drops rapid repeat taps, which keeps a double tap from opening two
    // confirmation dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickToVote();
      }
    });
    target.btnShare = Utils.findRequiredViewAsType(source, R.id.btn_share, "field 'btnShare'", TextView.class);
    target.ivRewardLogo = Utils.findRequiredViewAsType(source, R.id.iv_voting_reward_logo, "field 'ivRewardLogo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VotingListActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the activity no longer holds references to its views.
    target.txtCategoryName = null;
    target.txtError = null;
    target.txtVotingLabel = null;
    target.ivCategoryImage = null;
    target.rcVotingList = null;
    target.btnSubmit = null;
    target.btnShare = null;
    target.ivRewardLogo = null;

    // Removes the listener, which holds the activity through target, before dropping the view
    // reference.
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
  }
}
