/*
 * Binds VotingSubmitActivity's view fields and its share click, and clears them again. The
 * constructor looks up each view by id under the source view, failing if one is missing or of the
 * wrong type, and routes clicks on the share view to shareURL. unbind nulls the fields and
 * detaches the listener, and may run only once.
 */
package com.cyvalor.mdn.voting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvalor.mdn.R;

public class VotingSubmitActivity_ViewBinding implements Unbinder {
  private VotingSubmitActivity target;

  private View btnShareView;

  @UiThread
  public VotingSubmitActivity_ViewBinding(VotingSubmitActivity target) {
    // Uses the window's decor view as the root, so every view in the activity's content can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VotingSubmitActivity_ViewBinding(final VotingSubmitActivity target, View source) {
    this.target = target;

    View view;
    target.txtMessage = Utils.findRequiredViewAsType(source, R.id.txt_msg, "field 'txtMessage'", TextView.class);
    target.ivCategoryImage = Utils.findRequiredViewAsType(source, R.id.iv_voting_category_image, "field 'ivCategoryImage'", ImageView.class);
    target.ivRewardImage = Utils.findRequiredViewAsType(source, R.id.iv_voting_reward_logo, "field 'ivRewardImage'", ImageView.class);
    target.txtItemName = Utils.findRequiredViewAsType(source, R.id.txt_itemname, "field 'txtItemName'", TextView.class);
    // One lookup serves both the btnShare field and the shareURL click handler.
    view = Utils.findRequiredView(source, R.id.btn_share, "field 'btnShare' and method 'shareURL'");
    target.btnShare = Utils.castView(view, R.id.btn_share, "field 'btnShare'", TextView.class);
    // Kept so unbind can remove the click listener later.
    btnShareView = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so a double
    // tap opens one share dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareURL();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VotingSubmitActivity target = this.target;
    // A second unbind call throws here because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtMessage = null;
    target.ivCategoryImage = null;
    target.ivRewardImage = null;
    target.txtItemName = null;
    target.btnShare = null;

    btnShareView.setOnClickListener(null);
    btnShareView = null;
  }
}
