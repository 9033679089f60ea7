/*
 * Gson model of the voting-category reply: status, message and the category list, filled by field
 * name.
 */
package com.cyvalor.mdn.api.bean;

import java.util.List;

public class VotingCategoryBean {

    private String status;
    private String message;
    private List<VotingCategoryResult> result;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<VotingCategoryResult> getResult() {
        return result;
    }
}
