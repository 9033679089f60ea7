/*
 * Connects VotingMainActivity's btn_vote and btn_share taps to onClickVoting and onClickShare
 * through debouncing listeners. No fields of the activity are assigned, and unbind only detaches
 * those two listeners.
 */
package com.cyvalor.mdn.voting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvalor.mdn.R;

public class VotingMainActivity_ViewBinding implements Unbinder {
  private VotingMainActivity target;

  /**
   * Both views are kept only so that unbind can remove their listeners.
   */
  private View voteView;
  private View shareView;

  @UiThread
  public VotingMainActivity_ViewBinding(VotingMainActivity target) {
    // Uses the window's decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VotingMainActivity_ViewBinding(final VotingMainActivity target, View source) {
    this.target = target;

    View view;
    // Throws if btn_vote is missing, so the layout must contain both buttons.
    view = Utils.findRequiredView(source, R.id.btn_vote, "method 'onClickVoting'");
    voteView = view;
    // The debouncing listener drops rapid repeat taps, so one quick double tap opens one category
    // screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVoting();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share, "method 'onClickShare'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clears both listeners, which hold the activity through target.
    voteView.setOnClickListener(null);
    voteView = null;
    shareView.setOnClickListener(null);
    shareView = null;
  }
}
