/*
 * Submits a vote for one item as soon as the screen opens, then shows the outcome. onCreate reads
 * the item id from the intent built by newIntent, wires the toolbar back icon and calls
 * submitVote. submitVote checks connectivity, then sends the item id, device id, a key, the
 * current timestamp and a derived key, running the request on an IO thread and handling the reply
 * on the main thread. A "success" status reveals the hidden reward logo, share button and message
 * and fills in the item's name and image; any other status shows the server's message in an alert.
 * The subscription field links submitVote to onDestroy, which cancels a request still pending.
 */
package com.cyvalor.mdn.voting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.cyvalor.mdn.AppUtlity;
import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.api.MyApi;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VotingSubmitActivity extends BaseActivity {

    @BindView(R.id.iv_voting_category_image)
    ImageView ivCategoryImage;
    @BindView(R.id.iv_voting_reward_logo)
    ImageView ivRewardImage;
    @BindView(R.id.txt_itemname)
    TextView txtItemName;
    @BindView(R.id.btn_share)
    TextView btnShare;
    @BindView(R.id.txt_msg)
    TextView txtMessage;

    /**
     * Replaced in onCreate by the intent extra, which is null when the intent carries no "itemId".
     */
    private String itemId = "";

    /**
     * Stays null when no request was started, for example when there is no internet.
     */
    private Subscription subscription;

    /**
     * The extra key "itemId" must match the key read back in onCreate.
     */
    public static Intent newIntent(Context context, String itemId) {
        Intent intent =  new Intent(context, VotingSubmitActivity.class);
        intent.putExtra("itemId", itemId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voting_submit);
        // Must follow setContentView so the bound fields find their views; the reply handlers in
        // submitVote rely on these fields.
        ButterKnife.bind(this);

        // Toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.tb_title);
        mTitle.setText(getString(R.string.voting_toolbar_title));
        ImageView backImageView = (ImageView) toolbar.findViewById(R.id.iv_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Submit Process
        if (getIntent() != null){
            // Read before submitVote because both the request and the secure key use the item id.
            itemId = getIntent().getStringExtra("itemId");
        }

        // The vote is sent each time onCreate runs, with no user action needed.
        submitVote();

    }

    public void submitVote() {
        // Without connectivity only an alert is shown, no request is made and subscription stays
        // null.
        if (!AppUtlity.isInternetAvailable(this)) {
            AppUtlity.showAlertDialog(this, getString(R.string.app_name),
                    getString(R.string.dialog_noInternet_title));
        } else {

            // Built from the same unique ID and item id that are sent alongside it in the request.
            String secureKey = AppUtlity.getSecureKey(AppUtlity.getUniqueID(getApplicationContext()), itemId);

            // subscribeOn keeps the network call off the main thread; observeOn brings the
            // callbacks back to it, since they update views.
            subscription = MyApi.getInstance().getService().submitVote(itemId,
                    AppUtlity.getUniqueID(getApplicationContext()),
                    AppUtlity.getVCKey(),
                    String.valueOf(AppUtlity.unixTimeStamp()),
                    secureKey)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JsonObject>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Network and parsing failures end here, shown with the throwable's
                            // message.
                            AppUtlity.showAlertDialog(VotingSubmitActivity.this, getString(R.string.app_name), throwable.getMessage());
                        }

                        @Override
                        public void onNext(JsonObject jsonObject) {
                            // The match ignores case, so "SUCCESS" also counts as success.
                            if (jsonObject.get("status").getAsString().equalsIgnoreCase("success")) {
                                ivRewardImage.setVisibility(View.VISIBLE);
                                btnShare.setVisibility(View.VISIBLE);
                                txtMessage.setVisibility(View.VISIBLE);

                                txtItemName.setText(jsonObject.get("item_name").getAsString());
                                // The image URL is the string resource prefix followed by the
                                // "item_image" value from the reply.
                                Picasso.with(getApplicationContext())
                                        .load(getString(R.string.voting_list_imageurl_prefix) + jsonObject.get("item_image").getAsString())
                                        .into(ivCategoryImage);
                            } else {
                                AppUtlity.showAlertDialog(VotingSubmitActivity.this, getString(R.string.app_name), jsonObject.get("message").getAsString());
                            }
                        }
                    });
        }
    }


    /**
     * The share button only becomes visible after a successful vote; the shared link carries the
     * item id as a query parameter.
     */
    @OnClick(R.id.btn_share)
    public void shareURL() {

        ShareDialog shareDialog = new ShareDialog(VotingSubmitActivity.this);
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("http://news.example/epaper/voting/shareMe.php?itemid=" + itemId))
                .build();

        shareDialog.show(shareLinkContent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the reply handlers from touching views after the activity is
        // destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
