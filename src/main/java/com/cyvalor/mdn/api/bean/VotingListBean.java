/*
 * Gson model of a voting list reply: status, message, the category image and the list of entries.
 * Fields are matched by name except the category image.
 */
package com.cyvalor.mdn.api.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VotingListBean {

    private String status;
    private String message;
    /**
     * The JSON key is cat_image; renaming the field does not change the key.
     */
    @SerializedName("cat_image")
    private String categoryImage;
    private List<VotingListResult> result;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public List<VotingListResult> getResult() {
        return result;
    }
}
