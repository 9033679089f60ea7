/*
 * Shows the finalists of one voting category and sends the user's choice onward. onCreate reads
 * categoryId from the intent and calls checkVotingStatus. On a "success" status that call chains
 * into getVotingList; on any other status it hides the list and shows an error text with the
 * category image. getVotingList fills votingListBeans, shows the label and the submit button, and
 * attaches the adapter in onCompleted. clickToVote reads the static VotingListAdapter.click_pos as
 * the chosen row. It asks for confirmation, then opens VotingSubmitActivity with that row's id and
 * closes this screen.
 */
package com.cyvalor.mdn.voting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyvalor.mdn.AppUtlity;
import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.adapter.VotingListAdapter;
import com.cyvalor.mdn.api.MyApi;
import com.cyvalor.mdn.api.bean.VotingListBean;
import com.cyvalor.mdn.api.bean.VotingListResult;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VotingListActivity extends BaseActivity {

    @BindView(R.id.txt_voting_category_name)
    TextView txtCategoryName;
    @BindView(R.id.txt_error)
    TextView txtError;
    @BindView(R.id.txt_voting_label)
    TextView txtVotingLabel;
    @BindView(R.id.iv_voting_category_image)
    ImageView ivCategoryImage;
    @BindView(R.id.rc_voting_list)
    RecyclerView rcVotingList;
    @BindView(R.id.btn_submit)
    TextView btnSubmit;
    @BindView(R.id.btn_share)
    TextView btnShare;
    @BindView(R.id.iv_voting_reward_logo)
    ImageView ivRewardLogo;
    /**
     * Created only in getVotingList's onCompleted, so it stays null until the list request ends
     * normally.
     */
    private VotingListAdapter mVotingListAdapter;
    private List<VotingListResult> votingListBeans = new ArrayList<>();
    /**
     * Overwritten in onCreate by the "categoryId" extra, which is null if the intent lacks that
     * extra.
     */
    private String categoryId = "";
    /**
     * Holds the most recent request only: getVotingList overwrites the status check's
     * subscription, so onDestroy cancels the later one.
     */
    private Subscription subscription;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context.
     */
    public static Intent newIntent(Context context, String categoryId) {
        Intent intent = new Intent(context, VotingListActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voting_list);
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.tb_title);
        mTitle.setText(getString(R.string.voting_toolbar_title));

        ImageView backImageView = (ImageView) toolbar.findViewById(R.id.iv_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (getIntent() != null) {
            categoryId = getIntent().getStringExtra("categoryId");
        }
        // Called after categoryId is read, because both requests send it.
        checkVotingStatus();
    }

    public void checkVotingStatus() {
        if (!AppUtlity.isInternetAvailable(this)) {
            AppUtlity.showAlertDialog(this, getString(R.string.app_name), getString(R.string.dialog_noInternet_title));
        } else {
            // Sends the device ID, the category, the current date string from
            // getCurrentDateFormat, the key and the Unix time.
            subscription = MyApi.getInstance().getService().checkVotingStatus(AppUtlity.getUniqueID(getApplicationContext()),
                    categoryId,
                    AppUtlity.getCurrentDateFormat(),
                    AppUtlity.getVCKey(),
                    String.valueOf(AppUtlity.getUnixTimeStamp()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JsonObject>() {
                        // Left empty because all handling happens in onNext.
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppUtlity.showAlertDialog(VotingListActivity.this, getString(R.string.app_name), e.getMessage());
                        }

                        @Override
                        public void onNext(JsonObject jsonObject) {
                            // Reads "status" as a string. Any value other than "success" in any
                            // letter case takes the else branch, and a missing field throws inside
                            // onNext.
                            if (jsonObject.get("status").getAsString().equalsIgnoreCase("success")) {
                                // Starts the second request only after the status check succeeds,
                                // so the list is never loaded for a failing status.
                                getVotingList();
                            } else {
                                rcVotingList.setVisibility(View.GONE);
                                ivRewardLogo.setVisibility(View.VISIBLE);
                                txtError.setVisibility(View.VISIBLE);
                                // The image URL is the prefix resource followed by "cat_image".
                                // For example, a prefix ending in "/img/" and a cat_image of
                                // "a.png" give ".../img/a.png".
                                Picasso.with(getApplicationContext()).load(getString(R.string.voting_category_imageurl_prefix)
                                        + jsonObject.get("cat_image").getAsString()).into(ivCategoryImage);
                            }
                        }
                    });

        }
    }

    public void getVotingList() {
        if (!AppUtlity.isInternetAvailable(this)) {
            AppUtlity.showAlertDialog(this, getString(R.string.app_name), getString(R.string.dialog_noInternet_title));
        } else {
            subscription = MyApi.getInstance().getService().getVotingList(categoryId,
                    AppUtlity.getVCKey(),
                    String.valueOf(AppUtlity.getUnixTimeStamp()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<VotingListBean>() {
                        @Override
                        public void onCompleted() {
                            // Uses the list stored in onNext; if onNext showed an error instead,
                            // the list is still the empty initial ArrayList.
                            mVotingListAdapter = new VotingListAdapter(getApplicationContext(), votingListBeans);
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                            rcVotingList.setLayoutManager(mLayoutManager);
                            // Turns off nested scrolling, so the RecyclerView does not take part
                            // in a parent's nested scroll.
                            rcVotingList.setNestedScrollingEnabled(false);
                            rcVotingList.setAdapter(mVotingListAdapter);
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppUtlity.showAlertDialog(VotingListActivity.this, getString(R.string.app_name), e.getMessage());
                        }

                        @Override
                        public void onNext(VotingListBean votingListBean) {
                            // On success, the reward logo, category image, label and submit button
                            // become visible before the adapter exists; the rows appear in
                            // onCompleted.
                            if (votingListBean.getStatus().equalsIgnoreCase("success")) {
                                ivRewardLogo.setVisibility(View.VISIBLE);
                                Picasso.with(getApplicationContext()).load(getString(R.string.voting_category_imageurl_prefix)
                                        + votingListBean.getCategoryImage()).into(ivCategoryImage);
                                votingListBeans = votingListBean.getResult();
                                txtVotingLabel.setVisibility(View.VISIBLE);
                                btnSubmit.setVisibility(View.VISIBLE);
                            } else {
                                AppUtlity.showAlertDialog(VotingListActivity.this, getString(R.string.app_name), votingListBean.getMessage());
                            }
                        }
                    });

        }
    }

    @OnClick(R.id.btn_submit)
    public void clickToVote() {
        // The chosen row is a static field of VotingListAdapter, and -1 means no row is chosen.
        if (VotingListAdapter.click_pos != -1) {
            if (!AppUtlity.isInternetAvailable(getApplicationContext())) {
                AppUtlity.showAlertDialog(VotingListActivity.this, getString(R.string.app_name), getString(R.string.dialog_noInternet_title));
            } else {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(getString(R.string.voting_confirmation_dialog_label));
                alertDialog.setPositiveButton(getString(R.string.voting_confirmation_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        // click_pos indexes votingListBeans directly, so click_pos 2 sends the id
                        // of the third finalist.
                        startActivity(VotingSubmitActivity.newIntent(getApplicationContext(), votingListBeans.get(VotingListAdapter.click_pos).getId()));

                        // Finishes this screen so that Back from the submit screen does not return
                        // to the finalist list.
                        finish();
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.voting_confirmation_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please choose one finalist", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels whichever request subscription holds, if it is still running.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
