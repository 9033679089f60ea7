/*
 * Supplies a new PushNotificationHistoryFragment through createFragment, the hook this
 * SponsorshipActivity subclass overrides.
 */
package com.cyvalor.mdn.pushnotificationhistory;

import android.support.v4.app.Fragment;

import com.cyvalor.mdn.sponsorship.SponsorshipActivity;

public class PushNotificationActivity extends SponsorshipActivity {

    @Override
    protected Fragment createFragment() {
        return new PushNotificationHistoryFragment();
    }
}
