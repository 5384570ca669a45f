/*
 * Settings screen with a title bar back button, an about entry and a logout entry, all routed
 * through one click handler. onCreate binds the views and builds a LoginPresenter, passing this
 * activity for both arguments; the activity implements LogoutView. Logging out starts account and
 * IM logout, posts LOGOUT on EventBus and clears preferences. It then returns to LoginActivity and
 * finishes this screen.
 */
package com.dorvolio.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvolio.R;
import com.dorvolio.base.BaseActivity;
import com.dorvolio.event.AccountEvent;
import com.dorvolio.login.LoginActivity;
import com.dorvolio.login.LoginPresenter;
import com.dorvolio.presenters.viewinface.LogoutView;
import com.dorvolio.utils.AccountUtil;
import com.dorvolio.utils.SPUtil;
import com.dorvolio.views.PrprAboutUsActivity;

import org.greenrobot.eventbus.EventBus;

public class PrprSettingsActivity extends BaseActivity implements View.OnClickListener, LogoutView {

    private View about_us;
    private View login_out;
    private LoginPresenter mLoginPresenter;
    private ImageView left_btn;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prpr_settings_activity);

        left_btn = (ImageView) findViewById(R.id.title_bar_left_btn);
        title = (TextView) findViewById(R.id.title_bar_text);
        title.setText("设置");
        left_btn.setOnClickListener(this);

        about_us = findViewById(R.id.about_us);
        login_out = findViewById(R.id.login_out);
        about_us.setOnClickListener(this);
        login_out.setOnClickListener(this);
        // login_out clicks call imLogout on this presenter. Clicks are handled on the main thread
        // only after onCreate returns, so it is set by then.
        mLoginPresenter = new LoginPresenter(this, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_us:
                Intent intent = new Intent(this,
                        PrprAboutUsActivity.class);
                startActivity(intent);
                break;
            // The server and IM logouts are only started here, then LOGOUT is broadcast, then
            // stored preferences are wiped. logoutSucc and logoutFail do nothing, so the outcome is
            // never awaited.
            case R.id.login_out:
                AccountUtil.getInstance().logout();
                mLoginPresenter.imLogout();
                EventBus.getDefault().post(AccountEvent.LOGOUT);
                SPUtil.clear();
                Intent intent2 = new Intent(this, LoginActivity.class);
                // CLEAR_TOP: if a LoginActivity is already in this task, the activities above it
                // are finished, so no screens from the logged-out session stay on the back stack.
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                // Also closes this screen when no LoginActivity sat below it.
                finish();
                break;
            case R.id.title_bar_left_btn:
                // A caller that used startActivityForResult sees RESULT_CANCELED when the title
                // bar back button is pressed.
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void logoutSucc() {
    }

    @Override
    public void logoutFail() {
    }
}
