/*
 * Collects a suggestion and an optional email, posts them to the server on a worker thread, and
 * shows the outcome in a toast back on the UI thread. onCreate restores the last email from the
 * "suggestion_email" preferences. The submit handler validates through getInputText, which also
 * copies both fields into mSuggestion and mEmail. doPost reads those fields, so getInputText must
 * run first. doPost chooses a guest or logged-in request depending on whether the "Jianke" login
 * preference is empty.
 */
package com.zalrabex.settings;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrabex.android.R;
import com.zalrabex.application.BaseActivity;
import com.zalrabex.net.NetInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionActivity extends BaseActivity {
    /**
     * Written by getInputText on the UI thread and read by doPost's worker thread.
     */
    private String mSuggestion = "";
    EditText edEmail;
    private String mEmail = "";
    /**
     * Name of the preferences file that keeps the last submitted email.
     */
    private String SUGGESTION_EMAIL = "suggestion_email";

    Button submitBtn;
    /**
     * Created when the activity is constructed on the UI thread, so doPost's posted runnable runs
     * there.
     */
    private Handler mHandler = new Handler();
    private ProgressDialog mLoadingDialog = null;
    EditText edittext;
    TextView submitTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
        setContentView(R.layout.sugesstion_commit);

        edittext = (EditText) findViewById(R.id.suggestion_content);
        edEmail = (EditText) findViewById(R.id.email);
        submitTv = (TextView) findViewById(R.id.commit_submit);

        // 解决二次进入时，电子邮箱被清空的问题
        SharedPreferences getSettings = getSharedPreferences(SUGGESTION_EMAIL, MODE_PRIVATE);
        // The left_email string serves as the "nothing saved" default. Only a stored value that
        // differs from it is put into the field.
        String name = getSettings.getString("email", getString(R.string.left_email));
        if (!name.equals(getString(R.string.left_email))) {
            edEmail.setText(name);
        }
        submitTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String resStr = getInputText(); // 获取输入框中的值
                // getInputText only ever returns "SUCCESS" or "FALSE". The email is saved as soon
                // as doPost starts, whatever the server later replies.
                if (resStr.equals("SUCCESS")) {
                    doPost(); // 提交意见到服务器
                    // 保存电子邮箱，供下次进入时使用
                    SharedPreferences settings = getSharedPreferences(SUGGESTION_EMAIL, MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("email", edEmail.getText().toString()).commit();
                } else if (resStr.equals("FALSE")) {
                    Toast.makeText(SuggestionActivity.this, R.string.input_commit, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Returns "FALSE" only for an empty suggestion; an empty email still passes. The email field
     * is looked up again into a local that shadows the field.
     */
    private String getInputText() {
        mSuggestion = edittext.getEditableText().toString();
        EditText edEmail = (EditText) findViewById(R.id.email);
        mEmail = edEmail.getEditableText().toString();
        if (mSuggestion.equals("")) { // 如果为空，则弹出提示。
            return "FALSE";
        }
        return "SUCCESS";
    }

    private void doPost() {
        new Thread() {
            public void run() {
                boolean success = true;
                String successDesc = "";
                JSONObject formJo = new JSONObject();
                try {
                    formJo.put("EmailAddress", mEmail);
                    formJo.put("Suggestion", mSuggestion);
                    formJo.toString();
                } catch (JSONException e) {
                    // A JSONException marks the submit as failed with the parse-error text and
                    // skips the request.
                    success = false;
                    successDesc = getResources().getString(R.string.input_parse_error);
                }

                Bundle retBundle = null;
                if (success) { // 提交
                    // Sent as form parameters: MsgType=AddComment, email and content.
                    String url = "http://www.app-server.example/VFanRequest.ashx";
                    List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
                    urlParams.add(new BasicNameValuePair("MsgType", "AddComment"));
                    urlParams.add(new BasicNameValuePair("email", mEmail));
                    urlParams.add(new BasicNameValuePair("content", mSuggestion));
                    SharedPreferences sp = getSharedPreferences("USER_LOGIN_INFO", MODE_PRIVATE);
                    String JiankeCookieValue = sp.getString("Jianke", "");
                    // An empty "Jianke" value means guest mode and passes false as HttpRequest's
                    // third argument; otherwise true is passed. SettingsActivity's logout empties
                    // this value.
                    if (JiankeCookieValue.equals("")) { // 现在用户没有登录，那么可以使用游客模式发表意见
                        retBundle = NetInterface.HttpRequest(getApplicationContext(), url, false, urlParams);
                    } else { // 用户已登录，带上登录信息提交
                        retBundle = NetInterface.HttpRequest(getApplicationContext(), url, true, urlParams);
                    }
                }
                // The bundle's "data" entry holds the reply body. Its "ret" entry is consulted
                // only when the body is not JSON.
                String retStr = retBundle.getString("data");
                try {
                    JSONObject jo = new JSONObject(retStr); // Form对象
                    // Success means an empty "Error" field. A non-empty one shows the failure
                    // message.
                    String Error = jo.getString("Error");
                    if (Error.equals("")) {
                        successDesc = getResources().getString(R.string.commit_zalrabex);
                    } else {
                        successDesc = getResources().getString(R.string.suggestion_failed);
                    }
                } catch (JSONException e) {
                    // For a reply that is not JSON, a "ret" of "FAIL_NETWORK_OPERATION" gives the
                    // network-error text and anything else gives the generic failure text.
                    String ret = retBundle.getString("ret");
                    if (ret.equals("FAIL_NETWORK_OPERATION")) {
                        successDesc = getResources().getString(R.string.operate_net_error);
                    } else {
                        successDesc = getResources().getString(R.string.suggestion_failed);
                    }
                }
                // Copied into a final local so the anonymous runnable can capture it.
                final String successDescFinal = successDesc;
                mHandler.post(new Runnable() {
                    public void run() {

                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                            mLoadingDialog = null;
                        }
                        // Success is detected by comparing the message with the success string, so
                        // the success and failure strings must differ. On success only the
                        // suggestion box is cleared; the email is kept.
                        if (successDescFinal.equals(getResources().getString(R.string.commit_zalrabex))) {
                            edittext.setText(""); // 发送成功,清空内容
                        }
                        Toast.makeText(SuggestionActivity.this, successDescFinal, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }.start();

    }

}
