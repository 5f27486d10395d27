/*
 * Shows the account screen with four login rows and a register row. onCreate wires each row to one
 * of two actions, depending on whether the shared "USER_LOGIN_INFO" preferences already say
 * logged_in: it either opens a login or register screen, or logs out. Login state lives only in
 * those preferences. checkSetLoginBtn reads logged_in and login_type to restyle the matching row
 * as a logout button. doLogout clears that state on a worker thread, deletes local databases and
 * restarts through BootActivity. Child screens report back through onActivityResult, which can
 * also run a one-time share prompt or chain a finished registration into a login. The static color
 * strings theme the rows in setBtnsEnabled.
 */
package com.zalrabex.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zalrabex.android.R;
import com.zalrabex.application.BaseActivity;
import com.zalrabex.home.BootActivity;
import com.zalrabex.net.NetInterface;
import com.zalrabex.util.UserInfoClass;

import java.util.concurrent.RejectedExecutionException;

/**
 * 此类标志用户设置信息界面，包含：登录、注册、第三方登录等功能。
 */
public class SettingsActivity extends BaseActivity {

    private final String LOG_TAG = getClass().getSimpleName();
    public static String strForegroundColor = null; // 前景色
    /**
     * Static, so it is shared by every instance. When non-null, setBtnsEnabled builds a color
     * string from "#", a fixed prefix and this value, and uses it for the backgrounds of the login
     * and register rows. Color.parseColor throws if the result does not parse.
     */
    public static String strBackgroundColor = null; // 背景色
    /**
     * When non-null, setBtnsEnabled parses "#" plus this value as the text color of the four login
     * rows. When null, the jianke_text_color resource is used instead.
     */
    public static String strTextColor = null; // 字体色
    LinearLayout jiankeLoginLayout, jiankeRegisterLayout, sinaLoginLayout, qqLoginLayout, renrenLoginLayout;
    /**
     * Name of a separate preferences file whose "flag" entry records whether the share prompt has
     * already been shown.
     */
    private final String SHARE_INFO_SINA = "shareInfoSina";
    /**
     * Created on the UI thread in onCreate, so runnables posted to it from doLogout's worker
     * thread run on the UI thread.
     */
    private Handler mHandler;
    /**
     * Share choice taken from the dialog checkbox. It starts true to match cb.setChecked(true) in
     * showDialog.
     */
    boolean checked = true;
    private final String SETTINGS_IMAGE_URL = "/ZalraBex/backgroudimage/";
    /**
     * Request code for RegisterActivity. Login screens use request codes 1 to 4, equal to their
     * LOGIN_TYPE extra, and onActivityResult tells the cases apart by these codes.
     */
    public static final int REGISTER = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        mHandler = new Handler();

        jiankeLoginLayout = (LinearLayout) findViewById(R.id.jianke_login_layout);
        sinaLoginLayout = (LinearLayout) findViewById(R.id.sina_login_layout);
        qqLoginLayout = (LinearLayout) findViewById(R.id.qq_login_layout);
        renrenLoginLayout = (LinearLayout) findViewById(R.id.renren_login_layout);
        jiankeRegisterLayout = (LinearLayout) findViewById(R.id.jianke_register_layout);

        // Every login row follows the same pattern. It disables itself against repeated taps, logs
        // an analytics event, then either starts a login screen for a result or logs out if
        // already logged in. onResume re-enables the row after the child screen returns.
        jiankeLoginLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                MobclickAgent.onEvent(SettingsActivity.this, "0006", "剪客账号"); // 统计
                SharedPreferences sp = getSharedPreferences("USER_LOGIN_INFO", MODE_PRIVATE);
                boolean logged_in = sp.getBoolean("logged_in", false);
                if (!logged_in) {
                    Intent loginIntent = new Intent(SettingsActivity.this, LoginActivity.class);
                    loginIntent.putExtra("LOGIN_TYPE", 1);
                    startActivityForResult(loginIntent, 1);
                } else {
                    // doLogout returns at once and finishes this screen later from its worker
                    // thread, so re-enabling the row here only matters until then.
                    doLogout();
                    v.setEnabled(true);
                }
            }
        });

        sinaLoginLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                MobclickAgent.onEvent(SettingsActivity.this, "0006", "新浪微博账号"); // 统计
                SharedPreferences sp = getSharedPreferences("USER_LOGIN_INFO", MODE_PRIVATE);
                boolean logged_in = sp.getBoolean("logged_in", false);
                if (!logged_in) {
                    // Login types 2, 3 and 4 all open ThirdPartyLoginActivity and are told apart
                    // only by the LOGIN_TYPE extra.
                    Intent loginIntent = new Intent(SettingsActivity.this, ThirdPartyLoginActivity.class);
                    loginIntent.putExtra("LOGIN_TYPE", 2);
                    startActivityForResult(loginIntent, 2);
                } else {
                    doLogout();
                    v.setEnabled(true);
                }

            }
        });

        qqLoginLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                MobclickAgent.onEvent(SettingsActivity.this, "0006", "QQ账号"); // 统计
                SharedPreferences sp = getSharedPreferences("USER_LOGIN_INFO", MODE_PRIVATE);
                boolean logged_in = sp.getBoolean("logged_in", false);
                if (!logged_in) {
                    Intent loginIntent = new Intent(SettingsActivity.this, ThirdPartyLoginActivity.class);
                    loginIntent.putExtra("LOGIN_TYPE", 3);
                    startActivityForResult(loginIntent, 3);
                } else {
                    doLogout();
                    v.setEnabled(true);
                }
            }
        });

        renrenLoginLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                MobclickAgent.onEvent(SettingsActivity.this, "0006", "人人账号"); // 统计
                SharedPreferences sp = getSharedPreferences("USER_LOGIN_INFO", MODE_PRIVATE);
                boolean logged_in = sp.getBoolean("logged_in", false);
                if (!logged_in) {
                    Intent loginIntent = new Intent(SettingsActivity.this, ThirdPartyLoginActivity.class);
                    loginIntent.putExtra("LOGIN_TYPE", 4);
                    startActivityForResult(loginIntent, 4);
                } else {
                    doLogout();
                    v.setEnabled(true);
                }
            }
        });

        jiankeRegisterLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(SettingsActivity.this, "0006", "去注册剪客账号"); // 统计
                // Registration is refused while UserInfoClass reports a logged-in user. This is a
                // different check from the logged_in preference that the login rows read.
                if (UserInfoClass.getIsUserLoginInfo(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), R.string.preregister, Toast.LENGTH_LONG).show();
                } else {
                    Intent loginIntent = new Intent(SettingsActivity.this, RegisterActivity.class);
                    startActivityForResult(loginIntent, REGISTER);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        // Runs after all listeners are set and restyles at most one row from the stored login
        // state.
        checkSetLoginBtn(); // 根据登录的情况，来设置文字，以及背景。
    }

    /**
     * 【退出】在UI线程中
     */
    private void doLogout() {
        // ProgressDialog.show with these four arguments gives an indeterminate dialog that cannot
        // be cancelled. The reference is final so the posted runnable can dismiss it once the
        // clean-up thread ends.
        final ProgressDialog loginLoadingDialog = ProgressDialog.show(this, "", getResources().getString(R.string.exit_now), true);
        new Thread() {
            public void run() {
                SharedPreferences sp = getSharedPreferences("USER_LOGIN_INFO", MODE_PRIVATE);
                SharedPreferences.Editor spEditor = sp.edit();
                spEditor.putBoolean("logged_in", false);
                // Clearing "Jianke" matters beyond this screen: SuggestionActivity treats an empty
                // "Jianke" value as a guest and submits without login info.
                spEditor.putString("Jianke", "");
                // commit writes synchronously, which does not stall the UI because this runs on
                // the worker thread.
                spEditor.commit();

                UserInfoClass.deleteUserInfoInternal(getApplicationContext());
                // Each database and its journal name are passed to deleteDatabase in turn.
                deleteDatabase("zalrabex.db");
                deleteDatabase("zalrabex.db-journal");
                deleteDatabase("webview.db");
                deleteDatabase("webview.db-journal");
                try {
                    // Fixed 800 ms pause before the UI step. An interrupt only cuts the pause
                    // short.
                    Thread.sleep(800);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        loginLoadingDialog.dismiss();
                        setBtnsEnabled(true);
                        // Starts BootActivity and finishes this screen so the app restarts without
                        // the cleared login.
                        startActivity(new Intent(getApplicationContext(), BootActivity.class)); // 退出要重启应用。
                        finish();
                    }
                });
            }
        }.start();
    }

    /**
     * 【设置登录按钮】在UI线程中
     */
    private void checkSetLoginBtn() {
        // First resets all four rows to their default labels, disabled, through
        // setBtnsEnabled(false). Then it re-enables only the row for the stored login_type, styled
        // as a logout button. Example: login_type 3 leaves just the QQ TextView enabled with the
        // exit_qq text. A missing type reads as -1, matches no case and leaves tv null, so every
        // row stays disabled.
        String loginText = null;
        SharedPreferences sp = getSharedPreferences("USER_LOGIN_INFO", MODE_PRIVATE);
        boolean logged_in = sp.getBoolean("logged_in", false);
        if (logged_in) { // 已经登录上了，把对应按钮改为退出登录。
            setBtnsEnabled(false);
            TextView tv = null;
            int login_type = sp.getInt("login_type", -1);
            switch (login_type) {
                case 1: // 剪客账号
                    tv = (TextView) findViewById(R.id.jianke_login_tv);
                    loginText = getResources().getString(R.string.exit_zhanghao);
                    break;
                case 2: // 新浪微薄
                    tv = (TextView) findViewById(R.id.sina_login_tv);
                    loginText = getResources().getString(R.string.exit_sina);
                    break;
                case 3: // QQ
                    tv = (TextView) findViewById(R.id.qq_login_tv);
                    loginText = getResources().getString(R.string.exit_qq);
                    break;
                case 4: // 人人
                    tv = (TextView) findViewById(R.id.renren_login_tv);
                    loginText = getResources().getString(R.string.exit_renren);
                    break;
            }

            if (tv != null) {
                tv.setEnabled(true);
                tv.setText(loginText);
                tv.setBackgroundResource(R.color.setting_loggedin_block);
                tv.setTextColor(Color.rgb(255, 255, 255));
                tv.setTextSize(16);
                sp.getString("UserName", getResources().getString(R.string.myusername));
            }
        }
    }

    /**
     * 【设置按钮Enable】
     */
    private void setBtnsEnabled(boolean enabled) {
        // The two arrays are parallel: index i pairs a row's TextView id with its default label,
        // so they must keep the same order and length. Every call restores the default labels,
        // which also undoes checkSetLoginBtn's logout styling.
        int[] tvIdArray = new int[] { R.id.jianke_login_tv, R.id.sina_login_tv, R.id.qq_login_tv, R.id.renren_login_tv };
        String[] textArray = new String[] { getResources().getString(R.string.jianke_account), getResources().getString(R.string.sina_account),
                getResources().getString(R.string.qq_account), getResources().getString(R.string.renren_account) };
        for (int i = 0; i < tvIdArray.length; ++i) {
            TextView tv = (TextView) findViewById(tvIdArray[i]);
            tv.setText(textArray[i]);
            tv.setEnabled(enabled);
            if (strTextColor != null) {
                tv.setTextColor(Color.parseColor("#" + strTextColor));
            } else {
                tv.setTextColor((getResources().getColor(R.color.jianke_text_color)));
            }
            if (strBackgroundColor != null) {
                tv.setBackgroundColor(Color.parseColor("#" + 9 + "a" + strBackgroundColor));
            }
            if (strBackgroundColor != null) {
                TextView tvJr = (TextView) findViewById(R.id.jianke_register_tv);
                // The register row gets the same background. Because this sits inside the loop, it
                // is reapplied on each of the four passes.
                tvJr.setBackgroundColor(Color.parseColor("#" + 9 + "a" + strBackgroundColor));
            }
        }

    }

    /**
     * 【回调】
     */
    @Override
    protected void
            onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from a child screen while logged in closes this screen. After a Sina login it
        // closes once the share prompt has been handled.
        SharedPreferences sp = getSharedPreferences("USER_LOGIN_INFO", MODE_PRIVATE);
        // logged_in is read fresh, so a child screen must have committed it before returning.
        // Example: request code 1 returning with logged_in true finishes this screen. Request code
        // 2 with logged_in true goes to checkShareSinainfo instead, which either shows the prompt
        // or finishes.
        boolean logged_in = sp.getBoolean("logged_in", false);
        if (logged_in && requestCode != 2) {
            finish(); // 登录成功就返回
        }
        if (requestCode == 2 && logged_in) {// 新浪登陆返回之后，分享推荐信息
            checkShareSinainfo();
        }
        if (requestCode == REGISTER && resultCode == RESULT_OK) {
            // getStringExtra is called on data directly, so a RESULT_OK return from registration
            // must carry an Intent. The email and password are forwarded to LoginActivity, whose
            // result comes back here with request code 1.
            String loginName = data.getStringExtra("loademail");
            String loginPass = data.getStringExtra("loadpassword");
            Intent loginIntent = new Intent(SettingsActivity.this, LoginActivity.class);
            loginIntent.putExtra("LOGIN_TYPE", 1);
            loginIntent.putExtra("LOGIN_NAME", loginName);
            loginIntent.putExtra("LOGIN_PASS", loginPass);
            startActivityForResult(loginIntent, 1);
        }
    }

    /**
     * 【销毁】
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the four rows that the click handlers disabled before starting a child
        // screen.
        jiankeLoginLayout.setEnabled(true);
        sinaLoginLayout.setEnabled(true);
        qqLoginLayout.setEnabled(true);
        renrenLoginLayout.setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    private void checkShareSinainfo() {// 引导分享

        SharedPreferences sp = getSharedPreferences(SHARE_INFO_SINA, MODE_PRIVATE);
        // A missing flag defaults to "yes", so the first call shows the dialog and stores "no",
        // and every later call just finishes. showDialog does not block, so the flag is stored
        // before the user answers.
        if (sp.getString("flag", "yes").equals("yes")) {
            showDialog();
            SharedPreferences settings = getSharedPreferences(SHARE_INFO_SINA, MODE_PRIVATE);
            settings.edit().putString("flag", "no").commit();
        } else {
            finish();
        }
    }

    private void showDialog() {

        LayoutInflater inflater = getLayoutInflater();
        // The inflated layout holds the share checkbox. Its clicks copy the checked state into the
        // checked field, which the dialog button reads.
        View layout = inflater.inflate(R.layout.login_dailog, (ViewGroup) findViewById(R.id.login_dialog));
        // 注册选择框监听
        CheckBox cb = (CheckBox) layout.findViewById(R.id.checkBoxShare);
        cb.setChecked(true);
        cb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    checked = true;
                } else {
                    checked = false;
                }
            }
        });
        // The dialog is not cancellable, so its single button is the only way out. That button
        // starts ShareInfoTask only when checked is true, then finishes this screen either way.
        new AlertDialog.Builder(this).setView(layout).setNegativeButton(com.zalrabex.android.R.string.start_read, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                if (checked) {
                    try {
                        // AsyncTask.execute can throw RejectedExecutionException when its executor
                        // refuses the task. The exception is swallowed so that finish still runs.
                        new ShareInfoTask().execute("");
                    } catch (RejectedExecutionException e) {
                    }
                }
                finish();
            }
        }).setCancelable(false).setTitle(R.string.logined).show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DialogInterface.OnClickListener dialogOnclicDislistener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the share request through NetInterface.HttpRequest with a third argument of true, the
     * same flag SuggestionActivity passes when a login value exists, and returns the reply's
     * "data" entry. While it runs, checked is held false; it is set back to true afterwards.
     */
    private class ShareInfoTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Bundle bundle = NetInterface.HttpRequest(getApplicationContext(), "http://www.app-server.example/VFanRequest.ashx?MsgType=ShareAppOnSina", true, null);
            return bundle.getString("data");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            checked = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            checked = false;
        }
    }
}
