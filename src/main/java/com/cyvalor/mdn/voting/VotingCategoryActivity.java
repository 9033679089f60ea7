/*
 * Fetches the voting categories and shows them in a vertical list. onCreate sets the toolbar title
 * and back button, records an analytics screen name, then calls getVotingCategory. That request
 * runs on an IO thread and reports on the main thread. onNext keeps the result list when the
 * status is "success" in any letter case, or shows the server message otherwise. onCompleted then
 * builds the adapter from whatever list is held. The Subscription is kept in a field so that
 * onDestroy can cancel a request that is still pending.
 */
package com.cyvalor.mdn.voting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvalor.mdn.AppUtlity;
import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.adapter.VotingCategoryAdapter;
import com.cyvalor.mdn.api.MyApi;
import com.cyvalor.mdn.api.bean.VotingCategoryBean;
import com.cyvalor.mdn.api.bean.VotingCategoryResult;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VotingCategoryActivity extends BaseActivity {

    /**
     * Assigned by the view binding that ButterKnife.bind runs in onCreate, and null before that
     * call.
     */
    @BindView(R.id.rc_voting_category)
    RecyclerView rcVotingCategory;
    private VotingCategoryAdapter mVotingCategoryAdapter;
    /**
     * Starts empty, so if onNext never stores a result, the adapter built in onCompleted shows no
     * rows.
     */
    private List<VotingCategoryResult> votingCategoryBeans = new ArrayList<>();
    private Subscription subscription;

    /**
     * Builds an explicit intent with no extras, because this screen needs no input.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, VotingCategoryActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voting_category);
        // Must come after setContentView, because the binding looks up rc_voting_category in the
        // inflated layout.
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

        AppUtlity.analyticsScreenName(getApplicationContext(), getString(R.string.analytics_mia_category));
        Log.v("Analytics  .... ", "MIA Voting Category Screen");
        getVotingCategory();
    }

    public void getVotingCategory() {
        // When offline, only a dialog is shown and no request is made; nothing retries later.
        if (!AppUtlity.isInternetAvailable(this)) {
            AppUtlity.showAlertDialog(this, getString(R.string.app_name), getString(R.string.dialog_noInternet_title));
        } else {
            // Sends the device's unique ID, a key and the current Unix time as a decimal string,
            // and returns one VotingCategoryBean per response.
            subscription = MyApi.getInstance().getService().getVotingCategory(AppUtlity.getUniqueID(this),
                    AppUtlity.getVCKey(),
                    String.valueOf(AppUtlity.getUnixTimeStamp()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<VotingCategoryBean>() {
                        @Override
                        public void onCompleted() {
                            // Runs only when the stream ends normally and not after onError, so on
                            // a network failure the RecyclerView keeps no adapter.
                            mVotingCategoryAdapter = new VotingCategoryAdapter(getApplicationContext(), votingCategoryBeans);
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                            rcVotingCategory.setLayoutManager(mLayoutManager);
                            rcVotingCategory.setAdapter(mVotingCategoryAdapter);
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppUtlity.showAlertDialog(VotingCategoryActivity.this, getString(R.string.app_name), e.getMessage());
                        }

                        @Override
                        public void onNext(VotingCategoryBean votingCategoryBean) {
                            if (votingCategoryBean.getStatus().equalsIgnoreCase("success")) {
                                // Replaces the list reference instead of adding to it, so the
                                // adapter created in onCompleted gets this exact list.
                                votingCategoryBeans = votingCategoryBean.getResult();
                            } else {
                                AppUtlity.showAlertDialog(VotingCategoryActivity.this, getString(R.string.app_name), votingCategoryBean.getMessage());
                            }
                        }
                    });
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels only a request that is still active, which stops its callbacks from touching
        // views after the activity is gone.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
