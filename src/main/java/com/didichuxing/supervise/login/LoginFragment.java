/*
 * Shows the login screen with two entry buttons and hides the host's title and navigation bars.
 * The leader button hands off to the login SDK's own login flow. The supervise button opens a
 * debug login page in the debug environment and the SSO web login otherwise. A listener registered
 * on the SDK turns a successful SDK login into a driver session: it resets the shared user info,
 * fills in token, uid and phone, saves it, and asks LoginHelper for the driver details, whose
 * reply opens the home page.
 */
package com.didichuxing.supervise.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlaren.fragment.MIntent;
import com.torlaren.fragment.MasterFragment;
import com.didi.unifylogin.api.OneLoginFacade;
import com.didi.unifylogin.listener.LoginListeners;
import com.didichuxing.supervise.R;
import com.didichuxing.supervise.fragment.BundleFactory;
import com.didichuxing.supervise.fragment.IActivity;
import com.didichuxing.supervise.login.debug.DebugLoginFragment;
import com.didichuxing.supervise.main.AppHelper;
import com.didichuxing.supervise.main.SuperviseActivity;
import com.didichuxing.supervise.webload.SSOH5Fragment;

public class LoginFragment extends MasterFragment implements View.OnClickListener {

    private TextView btnLeader;
    private TextView btnSupervise;
    private Context mContext;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept for go2Login, which needs a context after the view has been created.
        mContext = inflater.getContext();
        return inflater.inflate(R.layout.fragment_login, null);
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        btnLeader = root.findViewById(R.id.button_leader);
        btnSupervise = root.findViewById(R.id.button_supervise);

        btnLeader.setOnClickListener(this);
        btnSupervise.setOnClickListener(this);

        // The host exposes its bar controls through the extension manager. When nothing is
        // registered under this key, the bars are left as they are.
        IActivity activity = (IActivity) getMasterActivity().getExtensionManager().getObject("extension_key_biz");
        if (activity != null) {
            activity.hideTitleBar();
            activity.hideNavigationBar();
        }

        initLoginListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_leader:
                go2Login();
                break;
            case R.id.button_supervise:
                // Debug builds skip SSO and open DebugLoginFragment, using the from extra to tell
                // it that the supervise role was chosen.
                if (AppHelper.isDebugEnv()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", LoginHelper.TYPE_SUPERVISER);
                    MIntent mIntent = new MIntent.Builder().setClass(DebugLoginFragment.class).build();
                    mIntent.getExtras().putAll(bundle);
                    getMasterActivity().startFragment(mIntent);
                } else {
                    handleLoginSupervise();
                }
                break;
            default:
                break;
        }
    }

    private void handleLoginSupervise() {
        // As in onViewCreated, the navigation bar is hidden only when the extension is registered.
        IActivity activity = (IActivity) getMasterActivity().getExtensionManager().getObject("extension_key_biz");
        if (activity != null) {
            activity.hideNavigationBar();
        }
        MIntent mIntent = new MIntent.Builder().setTag("tag_sso").setClass(SSOH5Fragment.class).build();
        mIntent.getExtras().putAll(BundleFactory.createSuperviseLoginBundle());
        getMasterActivity().startFragment(mIntent);
    }

    private void go2Login() {
        OneLoginFacade.getAction().go2Login(mContext);
    }

    private void initLoginListener() {
        OneLoginFacade.getFunction().addLoginListener(new LoginListeners.LoginListener() {
            @Override
            public void onSuccess(Activity activity, String s) {
                CombineUserInfo info = LoginHelper.getInstance().getUserInfo();
                // Reset first so that supervise fields left from an earlier session do not mix
                // with the new driver data.
                info.reset();
                // Driver is only the starting role; requestDetailDriverInfo switches it to leader
                // when the server's driverId equals its leaderId.
                info.userType = LoginHelper.TYPE_DRIVER;
                info.token = OneLoginFacade.getStore().getToken();
                info.uid = OneLoginFacade.getStore().getUid();
                info.driverPhone = OneLoginFacade.getStore().getPhone();
                LoginHelper.getInstance().updateUserInfo(info);
                // The cast requires the host to be a SuperviseActivity. That call clears the
                // fragments and opens the task page once the details arrive.
                LoginHelper.getInstance().requestDetailDriverInfo(((SuperviseActivity)getMasterActivity()));
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
