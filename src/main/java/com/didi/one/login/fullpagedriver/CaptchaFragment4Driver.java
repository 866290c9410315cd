/*
 * Full-page captcha screen for drivers. It inflates its own layout and hands the captcha image,
 * input and refresh view ids to the base fragment. It wires a back button to the host activity's
 * back handling and logs that click. Errors shown by the base class are also raised as a short
 * toast.
 */
package com.didi.one.login.fullpagedriver;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.didi.one.login.fullpagedriver.base.CaptchaBaseFragment;
import com.didi.one.login.log.TraceUtil;
import com.didi.one.login.publiclib.R;
import com.didi.one.login.util.OmegaUtil;
import com.didi.sdk.util.ToastHelper;

public class CaptchaFragment4Driver extends CaptchaBaseFragment {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TraceUtil.addLogWithTab("CaptchaFragment4Driver ----------> onCreateView");
		View view = inflater.inflate(R.layout.one_login_layout_f_captcha_full_page_driver, container, false);
		// Binds the captcha image, input and refresh ids of this layout, so the base fragment's
		// captcha logic runs on these views.
		initBaseView(view, R.id.captcha_image, R.id.captcha_input, R.id.tv_captcha_refresh);

		ImageView backImg = (ImageView) view.findViewById(R.id.image_back);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Ignores clicks that arrive after the fragment is detached, when getActivity()
				// would return null.
				if (isAdded()) {
                    // To finish activity or fragment if root.
                    getActivity().onBackPressed();
                    TraceUtil.addLogWithTab("CaptchaFragment4Driver back button click");
                    OmegaUtil.sendEvent("tone_d_x_fullcode_back_ck");
				}
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
		// The base class's view setup runs first, before the code input's focus is set.
		super.onViewCreated(view, savedInstanceState);
		mCodeInputView.setFocus(1);
	}

	@Override
	protected void showError(final String text) {
		super.showError(text);
		// Keeps the base error display and shows the same text as a short toast as well.
		ToastHelper.showShortError(getContext(), text);
	}

	@Override
	protected void hideError() {
		super.hideError();
	}
}
