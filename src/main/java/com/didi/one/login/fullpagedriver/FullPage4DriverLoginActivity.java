/*
 * Hosts the full-page driver login flow in the single container fl_fragment and swaps screens when
 * fragments call transform with a from and to state. onCreate stores latitude and longitude from
 * the launch parameter, loads the phone number, then opens the phone screen. Most later states
 * replace the container and push onto the back stack. Returns from the captcha screen instead pop
 * back to an earlier code or password screen. The lookup helpers reuse phone, password and code
 * fragments found by tag and build captcha, identity and set-password fragments fresh, merging any
 * caller bundle over their defaults. onFinishOrJump ends the flow with RESULT_OK.
 */
package com.didi.one.login.fullpagedriver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.didi.one.login.FinishOrJumpListener;
import com.didi.one.login.FragmentSwitcher;
import com.didi.one.login.fullpagedriver.base.CaptchaBaseFragment;
import com.didi.one.login.fullpagedriver.base.IdentityAuthBaseFragment;
import com.didi.one.login.fullpagedriver.base.PasswordLoginBaseFragment;
import com.didi.one.login.fullpagedriver.base.SetPasswordBaseFragment;
import com.didi.one.login.log.TraceUtil;
import com.didi.one.login.param.DriverLoginParam;
import com.didi.one.login.publiclib.R;
import com.didi.one.login.store.LoginFinishListener;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.util.OmegaUtil;
import com.didi.one.login.util.PhoneUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullPage4DriverLoginActivity extends FragmentActivity implements FragmentSwitcher, FinishOrJumpListener {
    /**
     * These tags name fragments in the manager so the lookup helpers can find and reuse them; the
     * phone screen's tag is written inline instead.
     */
    private static String TAG_CODE_FRAGMENT = "CodeFragment4Driver";
    private static String TAG_CAPTCHA_FRAGMENT = "CaptchaFragment4Driver";
    private static String TAG_SET_PASSWORD_FRAGMENT = "SetPasswordFragment4Driver";
    private static String TAG_PASSWORD_LOGIN_FRAGMENT = "PasswordLoginFragment4Driver";
    private static String TAG_IDENTITY_FRAGMENT = "IdentityAuthFragment4Driver";
    /**
     * Launch parameter taken from the intent; copied into the phone, password and code fragment
     * arguments when non-null.
     */
    private DriverLoginParam mParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OmegaUtil.sendEvent("tone_d_x_pspt_fulllogin_sw");
        TraceUtil.addLogWithTab("FullPage4DriverLoginActivity ----------> onCreate");
        setContentView(R.layout.one_login_layout_a_login_full_page_driver);
        // initData runs before transform so mParam is already set when the phone fragment's
        // arguments are built.
        initData();
        initGlobalization();
        // -1 stands for no previous state on the first screen.
        transform(-1, STATE_PHONE, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Drop the saved fragment state so fragments are not restored
        outState.remove("android:support:fragments");
    }

    private void initGlobalization() {
        // The refresh call runs before the phone is read from LoginStore and set as the current
        // number in PhoneUtils.
        PhoneUtils.updatePhoneFromSPF(this);
        PhoneUtils.setNormalPhone(LoginStore.getPhone());
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            mParam = (DriverLoginParam) intent.getExtras().getSerializable("key_driver_login_param");
            if (mParam != null) {
                // Coordinates are saved as strings through String.valueOf; nothing is stored when
                // the intent carries no parameter.
                LoginStore.getInstance().putAndSave(getApplicationContext(), "lat", String.valueOf(mParam.getLat()));
                LoginStore.getInstance().putAndSave(getApplicationContext(), "lng", String.valueOf(mParam.getLng()));
                TraceUtil.addLogWithTab("FullPage4DriverLoginActivity: mParam, mParam.lat:" + mParam.getLat() + ", mParam.Lng:" + mParam.getLng());
            }
        }
    }

    @Override
    public void transform(int fromState, int toState) {
    }

    @Override
    public void transform(int fromState, int toState, Bundle bundle) {
        TraceUtil.addLogWithTab("FullPage4DriverLoginActivity: fromState:" + fromState + ", toState:" + toState);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Default slide animations for every transition; the phone case below overrides them.
        transaction.setCustomAnimations(R.anim.one_login_anim_right_slide_in, R.anim.one_login_anim_left_side_out, R.anim.one_login_anim_slide_back_in, R.anim.one_login_anim_slide_back_out);
        switch (toState) {
            case STATE_PHONE:
                // An enter animation of 0 makes the first screen appear without sliding in, while
                // the exit and back animations are kept.
                transaction.setCustomAnimations(0, R.anim.one_login_anim_left_side_out, R.anim.one_login_anim_slide_back_in, R.anim.one_login_anim_slide_back_out);
                transaction.add(R.id.fl_fragment, getPhoneFragment(fm, bundle), "PhoneFragment4Driver");
                break;
            case STATE_PASSWORD_LOGIN:
                if (fromState == STATE_PHONE) {
                    transaction.replace(R.id.fl_fragment, getPasswordLoginFragment(fm, bundle), TAG_PASSWORD_LOGIN_FRAGMENT);
                    transaction.addToBackStack(null);
                } else if (fromState == STATE_CAPTCHA) {
                    PasswordLoginFragment4Driver fragment = getPasswordLoginFragment(fm, bundle);
                    Bundle argBundle = new Bundle();
                    argBundle.putBoolean("key_auto_login_by_pw", true);
                    Bundle bundleArgument = fragment.getArguments();
                    if (bundleArgument != null) {
                        bundleArgument.putAll(argBundle);
                    }
                    fm.popBackStack();
                }
                break;
            case STATE_CODE:
                // Fetched before any pop, so an existing code fragment is reused rather than
                // rebuilt.
                CodeFragment4Driver codeFragment = getCodeFragment(fm, bundle);
                if (fromState == STATE_CAPTCHA) {
                    // The pop removes the captcha screen. If a code fragment is still in the
                    // manager, it returns with the count-down flag set in its arguments, and
                    // nothing new is added.
                    fm.popBackStack();
                    if (hasCodeFragment(fm)) {
                        Bundle argBundle = new Bundle();
                        argBundle.putBoolean("key_code_start_count_down", true);
                        Bundle bundleArgument = codeFragment.getArguments();
                        if (bundleArgument != null) {
                            bundleArgument.putAll(argBundle);
                        } else {
                            codeFragment.setArguments(bundle);
                        }
                    } else {
                        transaction.replace(R.id.fl_fragment, codeFragment, TAG_CODE_FRAGMENT);
                        transaction.addToBackStack(null);
                    }
                } else {
                    transaction.replace(R.id.fl_fragment, codeFragment, TAG_CODE_FRAGMENT);
                    transaction.addToBackStack(null);
                }
                // The code-screen event fires only when arriving from password login, with from
                // fixed at 1.
                if (fromState == STATE_PASSWORD_LOGIN) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("from", 1);
                    OmegaUtil.sendEvent("tone_d_x_fullcode_text_sw", params);
                }
                break;
            case STATE_CAPTCHA:
                transaction.replace(R.id.fl_fragment, getCaptchaFragment(fm, bundle), TAG_CAPTCHA_FRAGMENT);
                transaction.addToBackStack(null);
                Map<String, Object> params = new HashMap<>();
                // from is 1 when the captcha screen opens from password login and 2 from any other
                // state.
                params.put("from", fromState == STATE_PASSWORD_LOGIN ? 1 : 2);
                OmegaUtil.sendEvent("tone_d_x_fulllogin_code_sw", params);
                break;
            case STATE_SET_PASSWORD:
                transaction.replace(R.id.fl_fragment, getSetPasswordFragment(fm, bundle), TAG_SET_PASSWORD_FRAGMENT);
                transaction.addToBackStack(null);
                break;
            case STATE_IDENTITY:
                transaction.replace(R.id.fl_fragment, getIdVerifyFragment(fm, bundle), TAG_IDENTITY_FRAGMENT);
                transaction.addToBackStack(null);
                break;
            default:
                break;
        }

        // commitAllowingStateLoss lets a switch that arrives after the state was saved go through
        // without an exception; the fragment state dropped in onSaveInstanceState would not be
        // restored anyway.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns the phone fragment already tagged in the manager if any. Otherwise it builds one
     * with mParam put first and the caller bundle merged after it, so caller keys override the
     * defaults.
     */
    private PhoneFragment4Driver getPhoneFragment(FragmentManager fm, Bundle bundle) {
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && "PhoneFragment4Driver".equals(fragment.getTag())) {
                    return (PhoneFragment4Driver) fragment;
                }
            }
        }
        PhoneFragment4Driver fragment = new PhoneFragment4Driver();
        Bundle phoneBundle = new Bundle();
        if (mParam != null) {
            phoneBundle.putSerializable("key_driver_login_param", mParam);
        }
        if (bundle != null) {
            phoneBundle.putAll(bundle);
        }
        fragment.setArguments(phoneBundle);
        return fragment;
    }

    /**
     * Same lookup-or-create rule, with the password login type fixed to FULL_PAGE_DRIVER ahead of
     * the caller bundle.
     */
    private PasswordLoginFragment4Driver getPasswordLoginFragment(FragmentManager fm, Bundle bundle) {
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && TAG_PASSWORD_LOGIN_FRAGMENT.equals(fragment.getTag())) {
                    return (PasswordLoginFragment4Driver) fragment;
                }
            }
        }
        PasswordLoginFragment4Driver fragment = new PasswordLoginFragment4Driver();
        Bundle passwordBundle = new Bundle();
        passwordBundle.putSerializable("key_password_login_type", PasswordLoginBaseFragment.PasswordLoginType.FULL_PAGE_DRIVER);
        if (mParam != null) {
            passwordBundle.putSerializable("key_driver_login_param", mParam);
        }
        if (bundle != null) {
            passwordBundle.putAll(bundle);
        }
        fragment.setArguments(passwordBundle);
        return fragment;
    }

    /**
     * A new code fragment starts with the count-down flag set to true; a caller bundle that holds
     * key_code_start_count_down overrides it.
     */
    private CodeFragment4Driver getCodeFragment(FragmentManager fm, Bundle bundle) {
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && TAG_CODE_FRAGMENT.equals(fragment.getTag())) {
                    return (CodeFragment4Driver) fragment;
                }
            }
        }
        CodeFragment4Driver fragment = new CodeFragment4Driver();
        Bundle codeBundle = new Bundle();
        codeBundle.putBoolean("key_code_start_count_down", true);
        if (mParam != null) {
            codeBundle.putSerializable("key_driver_login_param", mParam);
        }
        if (bundle != null) {
            codeBundle.putAll(bundle);
        }
        fragment.setArguments(codeBundle);
        return fragment;
    }

    /**
     * Always built fresh, with no mParam; only the captcha type and the caller bundle go into its
     * arguments.
     */
    private CaptchaFragment4Driver getCaptchaFragment(FragmentManager fm, Bundle bundle) {
        CaptchaFragment4Driver fragment = new CaptchaFragment4Driver();
        Bundle captchaBundle = new Bundle();
        captchaBundle.putSerializable("key_captcha_type", CaptchaBaseFragment.CaptchaType.FULL_PAGE_DRIVER);
        if (bundle != null) {
            captchaBundle.putAll(bundle);
        }
        fragment.setArguments(captchaBundle);
        return fragment;
    }

    /**
     * Always built fresh with the DRIVER identity type, so the code passed in the bundle from the
     * code screen reaches it.
     */
    private IdentityAuthFragment4Driver getIdVerifyFragment(FragmentManager fm, Bundle bundle) {
        IdentityAuthFragment4Driver fragment = new IdentityAuthFragment4Driver();
        Bundle identityBundle = new Bundle();
        identityBundle.putSerializable("key_identity_auth_type", IdentityAuthBaseFragment.IdentityAuthType.DRIVER);
        if (bundle != null) {
            identityBundle.putAll(bundle);
        }
        fragment.setArguments(identityBundle);
        return fragment;
    }

    /**
     * Always built fresh with the FULL_PAGE_DRIVER type and no mParam.
     */
    private SetPasswordFragment4Driver getSetPasswordFragment(FragmentManager fm, Bundle bundle) {
        SetPasswordFragment4Driver fragment = new SetPasswordFragment4Driver();
        Bundle passwordBundle = new Bundle();
        passwordBundle.putSerializable("key_set_password_type", SetPasswordBaseFragment.SetPasswordType.FULL_PAGE_DRIVER);
        if (bundle != null) {
            passwordBundle.putAll(bundle);
        }
        fragment.setArguments(passwordBundle);
        return fragment;
    }

    /**
     * Same tag scan as getCodeFragment, but it only reports whether a code fragment exists and
     * never creates one.
     */
    private boolean hasCodeFragment(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && TAG_CODE_FRAGMENT.equals(fragment.getTag())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the set-password screen fills the container, so the key cannot
        // leave that step.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
        if (fragment != null && fragment instanceof SetPasswordFragment4Driver) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Notifies the finish listener held by LoginStore, when one is set, before returning RESULT_OK
     * and closing the activity.
     */
    @Override
    public void onFinishOrJump() {
        TraceUtil.addLogWithTab("FullPage4DriverLoginActivity ----------> finishOrJump");
        LoginFinishListener loginFinishListener = LoginStore.getInstance().getLoginFinishListener();
        if (loginFinishListener != null) {
            loginFinishListener.onFinish(this);
        }
        setResult(RESULT_OK);
        finish();
    }
}
