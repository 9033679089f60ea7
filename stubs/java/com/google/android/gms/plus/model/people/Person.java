// Stand-in for Google+'s Person: the signed-in user's profile.
package com.google.android.gms.plus.model.people;

public interface Person {

    String getDisplayName();

    boolean hasBirthday();

    String getBirthday();

    String getId();

    boolean hasImage();

    Image getImage();

    int getGender();

    boolean hasAgeRange();

    AgeRange getAgeRange();

    Name getName();

    interface Image {
        boolean hasUrl();

        String getUrl();
    }

    interface AgeRange {
        boolean hasMax();

        int getMax();

        boolean hasMin();

        int getMin();
    }

    interface Name {
        String getGivenName();

        String getFamilyName();
    }
}
