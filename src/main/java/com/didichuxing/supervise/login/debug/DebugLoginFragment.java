/*
 * Shows a debug login screen with one account field and a login button. On click, a non-empty
 * trimmed account is sent as either a driver or a manager login request, chosen by the from
 * argument. A reply fills the shared user info from LoginHelper with the user type, id, name and
 * ticket, saves it, and requests detailed info through the hosting SuperviseActivity. Both success
 * and failure end by hiding the soft keyboard.
 */
package com.didichuxing.supervise.login.debug;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.torlaren.fragment.MasterFragment;
import com.torlaren.vgt.KopBaseConfig;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.didichuxing.supervise.R;
import com.didichuxing.supervise.login.CombineUserInfo;
import com.didichuxing.supervise.login.LoginHelper;
import com.didichuxing.supervise.main.SuperviseActivity;

public class DebugLoginFragment extends MasterFragment {

    private EditText mAccount;
    private Button mLogin;
    /**
     * Login mode read from the arguments in onViewCreated: 1 selects driver login, and any other
     * value selects manager login.
     */
    private int from;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @
    Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the container are not applied to the root
        // view.
        return inflater.inflate(R.layout.fragment_debug_login, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAccount = view.findViewById(R.id.et_account);
        mLogin = view.findViewById(R.id.btn_login);
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the input is trimmed, an account made only of spaces counts as empty and
                // nothing is sent.
                final String currentAccount = mAccount.getText().toString().trim();
                if (!TextUtils.isEmpty(currentAccount)) {
                    // 1: driver login, otherwise driver manager login
                    if (from == 1) {
                        DebugDriverLoginReq request = new DebugDriverLoginReq(new Response.Listener<DebugDriverLoginResp>() {
                            @Override
                            public void onResponse(DebugDriverLoginResp response) {
                                CombineUserInfo userInfo = LoginHelper.getInstance().getUserInfo();
                                userInfo.reset();
                                userInfo.userType = LoginHelper.TYPE_DRIVER;
                                userInfo.uid = response.driverId;
                                userInfo.driverName = response.driverName;
                                userInfo.token = response.ticket;
                                LoginHelper.getInstance().updateUserInfo(userInfo);
                                // The cast requires the host to be a SuperviseActivity; any other
                                // host throws ClassCastException here.
                                LoginHelper.getInstance().requestDetailDriverInfo((SuperviseActivity) getMasterActivity());
                                hideSoftKeyboard();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure the keyboard is hidden, the user info is left as it
                                // was, and no message is shown.
                                hideSoftKeyboard();
                            }
                        }, new KopBaseConfig());
                        // Must be assigned before send(), because rewriteUrlParameters reads this
                        // field to fill the mobile parameter.
                        request.account = currentAccount;
                        request.send();
                    } else {
                        DebugManagerLoginReq request = new DebugManagerLoginReq(new Response.Listener<DebugManagerLoginResp>() {
                            @Override
                            public void onResponse(DebugManagerLoginResp response) {
                                CombineUserInfo userInfo = LoginHelper.getInstance().getUserInfo();
                                userInfo.reset();
                                // Manager replies set the supervisor type and fill superviseName
                                // rather than driverName.
                                userInfo.userType = LoginHelper.TYPE_SUPERVISER;
                                userInfo.uid = response.driverManagerId;
                                userInfo.superviseName = response.driverManagerName;
                                userInfo.token = response.ticket;
                                LoginHelper.getInstance().updateUserInfo(userInfo);
                                LoginHelper.getInstance().requestDetailDriverInfo((SuperviseActivity) getMasterActivity());
                                hideSoftKeyboard();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hideSoftKeyboard();
                            }
                        }, new KopBaseConfig());
                        request.account = currentAccount;
                        request.send();
                    }
                }
            }
        });
        // This is read after the listener is attached, which works because from is only used
        // inside onClick; if the key is missing it defaults to 1, which means driver login.
        from = getArguments().getInt("from", 1);
    }

    /**
     * Returns early when the fragment has no activity; otherwise it hides the keyboard using the
     * window token of the activity's content view.
     */
    private void hideSoftKeyboard() {
        Activity activity = getMasterActivity();
        if (activity == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService
                (Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }
}
