/*
 * Configures the shared web fragment to show the push-notification history page: a title from a
 * string resource, a URL formed by appending a resource path to HttpUrl.BASE_URL, and a back
 * button that finishes the hosting activity.
 */
package com.cyvalor.mdn.pushnotificationhistory;

import android.view.View;

import com.cyvalor.mdn.HttpUrl;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.sinchewweb.SinchewWebFragment;

public class PushNotificationHistoryFragment extends SinchewWebFragment {

    @Override
    protected String getTitle() {
        return getString(R.string.push_notification_alert);
    }

    @Override
    protected String getURL() {
        return HttpUrl.BASE_URL + getString(R.string.setting_page_push_history_url);
    }

    @Override
    protected View.OnClickListener getBackButtonOnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        };
    }

}
