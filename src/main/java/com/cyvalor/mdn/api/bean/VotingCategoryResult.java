/*
 * One voting category as Gson reads it, with its id, name and image.
 */
package com.cyvalor.mdn.api.bean;

public class VotingCategoryResult {

    private String id;
    private String name;
    private String image;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
