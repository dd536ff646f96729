/*
 * Collects a feedback message and a phone number, checks them locally, and passes valid input to a
 * FeedbackPresenter. The presenter comes from createFeedbackPresenter, which subclasses can
 * override, and it is cast back to that type when submitting. Through the FeedbackView callbacks,
 * success clears both fields and errors show a toast, while showWarning and dismissLoading show
 * and hide a single reused progress dialog.
 */
package com.mibelor.fortnite.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mibelor.fortnite.R;
import com.mibelor.fortnite.base.BaseActivity;
import com.mibelor.fortnite.base.Presenter;
import com.mibelor.fortnite.contract.FeedbackView;
import com.mibelor.fortnite.presenter.FeedbackPresenter;
import com.mibelor.fortnite.util.NetworkUtils;
import com.mibelor.fortnite.util.PhoneUtils;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, FeedbackView {

    private EditText etFeedbackMsg;
    private EditText etPhoneNumber;
    private ProgressDialog progressDialog = null;

    @Override
    protected Presenter createPresenter() {
        return createFeedbackPresenter();
    }

    /**
     * Whatever this returns must be a FeedbackPresenter, because submitFeedback casts the
     * presenter to that type.
     */
    protected FeedbackPresenter createFeedbackPresenter() {
        return new FeedbackPresenter();
    }

    @Override
    protected void initViews() {

        setContentView(R.layout.activity_feedback);

        TextView tvTitle = findViewById(R.id.tv_top_title);
        etFeedbackMsg = findViewById(R.id.et_feedback_msg);
        etPhoneNumber = findViewById(R.id.et_phone_number);

        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        tvTitle.setText(getResources().getString(R.string.feedback));

    }

    @Override
    protected void onViewsReady() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submitFeedback();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    private void submitFeedback() {

        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden whatever the validation outcome.
        inputMethodManager.hideSoftInputFromWindow(etFeedbackMsg.getWindowToken(), 0);

        // Because of trim, input made only of spaces counts as empty.
        String msg = etFeedbackMsg.getText().toString().trim();
        String phone = etPhoneNumber.getText().toString().trim();
        // The checks run in order and stop at the first failure: empty message, empty phone,
        // invalid phone, then no network. For example, a message with an empty phone box shows
        // only the phone hint, even when offline.
        if (TextUtils.isEmpty(msg)) {
            showToast(getResources().getString(R.string.feedback_msg_hint));
        } else if (TextUtils.isEmpty(phone)) {
            showToast(getResources().getString(R.string.phone_hint));
        } else if (!PhoneUtils.isValidPhoneNumber(phone)) {
            showToast(getResources().getString(R.string.enter_correct_phone_number));
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getResources().getString(R.string.no_internet));
        } else {
            ((FeedbackPresenter) presenter).submitFeedback(msg, phone);
        }

    }

    @Override
    public void onFeedbackSuccess() {
        showToast(getResources().getString(R.string.feedback_suc));
        // After both fields are cleared, tapping submit again only fails validation rather than
        // resending the text.
        etFeedbackMsg.setText("");
        etPhoneNumber.setText("");
    }

    @Override
    public void showFeedbackError(String message) {
        showToast(message);
    }

    @Override
    public void showWarning(String message) {
        // The dialog is created on first use and then reused, so repeated calls update one
        // dialog's message rather than stacking new dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void dismissLoading() {
        // The isShowing check skips the dismiss when the dialog is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            // dismiss takes the dialog off the window; showWarning can show the same object again.
            progressDialog.dismiss();
        }
    }
}
