/*
 * Callbacks that report the result of a feedback submission back to its screen.
 */
package com.mibelor.fortnite.contract;

import com.mibelor.fortnite.base.MvpView;

public interface FeedbackView extends MvpView {

    void onFeedbackSuccess();

    void showFeedbackError(String message);

}
