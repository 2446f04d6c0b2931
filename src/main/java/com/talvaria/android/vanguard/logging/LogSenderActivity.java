/*
 * Lets the user type a comment and send it along with the app's logs. Pressing send with a
 * non-empty comment shows a progress dialog and starts ServiceSendLogs, passing the comment and
 * this activity's result receiver in the intent. The service reports back through onReceiveResult,
 * which dismisses the dialog and picks a Snackbar message from the returned code. The description
 * text ends in a clickable privacy-policy link that opens an activity named by an SDK setting.
 */
package com.talvaria.android.vanguard.logging;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

public class LogSenderActivity extends Activity implements TalvariaResultReceiver.ITalvariaResultReceiver {

    private EditText userCommentInput;
    private Intent sendIntent;
    private TalvariaResultReceiver resultReceiver;

    private ProgressDialog progressDialog;
    private LinearLayout mainLayout;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_logsender);

        mainLayout = (LinearLayout) findViewById(R.id.logsender_main_layout);
        userCommentInput = (EditText) findViewById(R.id.logsender_usercomment);

        // The Handler is created on the UI thread that runs onCreate, so results from the service
        // arrive there and onReceiveResult can safely touch views and the dialog.
        resultReceiver = new TalvariaResultReceiver(new Handler());
        resultReceiver.setReceiver(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.process_dialog));
        // Not cancelable, so the dialog stays up until onReceiveResult dismisses it.
        progressDialog.setCancelable(false);


        LinearLayout buttonSend = (LinearLayout) findViewById(R.id.logsender_send);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String comment = userCommentInput.getText().toString();

                // Only an empty string is rejected here; whitespace-only text passes, and the
                // service then swaps it for its placeholder comment.
                if(!comment.isEmpty()){
                    progressDialog.show();

                    sendIntent = new Intent(getApplicationContext(),
                            ServiceSendLogs.class);
                    // The receiver travels inside the intent so the service can send its outcome
                    // back to this activity.
                    sendIntent.putExtra(ServiceSendLogs.TAG_SERVICE_RECEIVER,
                            resultReceiver);
                    sendIntent.putExtra(ServiceSendLogs.SERVICE_USER_COMMENTS, comment);

                    startService(sendIntent);

                } else {
                    showSnackbar(getString(R.string.add_comment));

                }
            }
        });

        final LinearLayout buttonClose = (LinearLayout) findViewById(R.id.logsender_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LogSenderActivity.this.finish();
            }
        });


        final TextView logDescription = (TextView) findViewById(R.id.logsender_log_description);
        // Without LinkMovementMethod the ClickableSpan built below would not receive taps.
        logDescription.setMovementMethod(LinkMovementMethod.getInstance());
        logDescription.setText(createLogDescription(), TextView.BufferType.SPANNABLE);
    }

    @Override
    public void  onPause() {
        super.onPause();

        // Zero for both animations means no transition animation is played as the activity leaves
        // the foreground.
        overridePendingTransition(0, 0);

    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Starting at -1 means a result with no bundle is shown as the generic failure message.
        int result = -1;
        progressDialog.dismiss();

        if (resultData != null) {
            result = resultData.getInt(TalvariaResultReceiver.RESULT_TYPE_KEY);
        }

        // Results carrying any other result code are ignored, after the dialog has already been
        // dismissed.
        if (resultCode == ServiceSendLogs.SERVICE_CODE) {
            switch (result) {
                case 1:
                    // The comment is cleared only after a successful upload, so sending again
                    // needs new text.
                    userCommentInput.setText("");
                    showSnackbar(getString(R.string.thank_you_feedback));
                    break;
                // The service sends -55 when there is no connection or the request JSON is blank.
                case -55:
                    showSnackbar(getString(R.string.no_internet));
                    break;
                case -1:
                    showSnackbar(getString(R.string.something_went_wrong));
                    break;
                default:
                    break;
            }
        }
    }

    private void showSnackbar(String textSnackbar) {

        // If the layout lookup failed there is no view to attach to, and the message is dropped.
        if(mainLayout != null) {
            // The comment field usually holds focus when a message appears, so the keyboard is
            // closed first.
            hideKeyboard();
            Snackbar snackbar = Snackbar.make(mainLayout, textSnackbar, Snackbar.LENGTH_LONG);
            snackbar.show();
        }


    }

    private void hideKeyboard() {
        View currentView = this.getCurrentFocus();
        // With no focused view there is no window token, so nothing is hidden.
        if (currentView != null) {

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        }
    }



    /**
     * Builds "<log_description3> <privacy_policy>." with a link over the policy text only. For
     * example, "Read our " (9 chars) plus "policy" gives length 15, so the span runs from 15 - 6 =
     * 9 to 15.
     */
    private SpannableStringBuilder createLogDescription() {


        String privacyPolicy = getString(R.string.privacy_policy);
        String logDescription3 =  getString(R.string.log_description3) + " ";

        SpannableStringBuilder ssb = new SpannableStringBuilder(logDescription3);


        ClickableSpan termsNClicker = new ClickableSpan() {
            public void onClick(View textView) {

                Intent intent_web = new Intent(Intent.ACTION_MAIN);
                // The target class is read from the SDK setting at click time and resolved in this
                // app's package; the extra names the HTML page to show.
                intent_web.setClassName(getApplicationContext().getPackageName(), SdkSettingUtil.getStringSetting(LogSenderActivity.this, SdkSetting.PRIVACY_POLICY_CLASS));
                intent_web.putExtra("frag_tag_html_page_name_to_show", "privacy.htm");

                startActivity(intent_web);

            }
        };

        ssb.append(privacyPolicy);
        // The span is set before the period is appended, so its end is the end of the policy text
        // and the period stays outside the link.
        ssb.setSpan(termsNClicker, ssb.length() - privacyPolicy.length(), ssb.length(), 0);
        ssb.append(".");

        return ssb;
    }


}
