/*
 * Declares the Retrofit endpoints for voting: fetching vote categories, fetching the items in a
 * category, submitting a vote, querying voting status, and a test call. Every argument is sent as
 * a URL query parameter on a POST request, and every call also carries vc and date. Each method
 * returns an RxJava Observable that emits the parsed response body.
 */
package com.cyvalor.mdn.api;

import com.cyvalor.mdn.api.bean.VotingCategoryBean;
import com.cyvalor.mdn.api.bean.VotingListBean;
import com.google.gson.JsonObject;

import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface MyService {
    /**
     * Returns a raw JsonObject rather than a bean, so the caller reads the fields itself.
     */
    @POST("api/test.php")
    Observable<JsonObject> testApi(@Query("vc") String vc,@Query("date") String date);

    @POST("api/voteCategory.php")
    Observable<VotingCategoryBean> getVotingCategory(@Query("did") String did,@Query("vc") String vc,@Query("date") String date);

    @POST("api/voteList.php")
    Observable<VotingListBean> getVotingList(@Query("categoryid") String cateid, @Query("vc") String vc, @Query("date") String date);

    /**
     * The item, device and secure value all travel in the query string, not in a request body.
     */
    @POST("api/voteAction.php")
    Observable<JsonObject> submitVote(@Query("itemid") String itemid, @Query("deviceid") String did, @Query("vc") String vc, @Query("date") String date, @Query("secure") String secure);

    @POST("api/testvoteCheckapi.php")
    Observable<JsonObject> checkVotingStatus(@Query("did") String did, @Query("categoryid") String cateid, @Query("dateNow") String dateNow, @Query("vc") String vc, @Query("date") String date);
}
