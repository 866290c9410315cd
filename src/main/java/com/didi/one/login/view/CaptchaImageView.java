/*
 * A captcha view that fetches an image for the phone given through setPhone, shows it, and fetches
 * again when the image or the refresh row is tapped. getCaptcha asks LoginStore for the image and
 * handles the answer in a callback. canGet lets only one request run at a time and is reset in
 * both callback paths. On a good answer the new bitmap is shown and the optional refresh listener
 * is told. On a bad answer or a failure the last bitmap stays (or a bundled default the first
 * time), and an error toast appears.
 */
package com.didi.one.login.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.didi.one.login.io.BitmapDeserializer;
import com.didi.one.login.publiclib.R;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.sdk.util.ToastHelper;

public class CaptchaImageView extends LinearLayout implements View.OnClickListener {

    RelativeLayout relativeLayout;
    ImageView imageView;
    LinearLayout linearLayout;
    Bitmap mBitmap;
    private String mPhone;
    boolean canGet = true;
    private OnRefreshListener mOnRefresh = null;


    public CaptchaImageView(Context context) {
        super(context);
        initView();
    }

    public CaptchaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CaptchaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.one_login_layout_v_captcha_imageview, this);
        relativeLayout = (RelativeLayout) v.findViewById(R.id.rl_captcha);
        relativeLayout.setOnClickListener(this);
        imageView = (ImageView) v.findViewById(R.id.image_captcha);
        imageView.setOnClickListener(this);
        linearLayout = (LinearLayout) v.findViewById(R.id.ll_refresh);
        linearLayout.setOnClickListener(this);
    }

    public void setRefreshListener(OnRefreshListener onRefresh) {
        mOnRefresh = onRefresh;
    }


    @Override
    public void onClick(View v) {
        // Dispatch is by view id: the refresh row and the image both start a new fetch, and any
        // other id, such as the outer rl_captcha row, is ignored.
        int id = v.getId();
        if (id == R.id.ll_refresh) {
            getCaptcha();
        } else if (id == R.id.image_captcha) {
            getCaptcha();
        }
    }


    public void getCaptcha() {
        // canGet is cleared before the request and set back only in onSuccess and onFail, so taps
        // made while a request is in flight are dropped.
        if (!canGet) {
            return;
        }
        canGet = false;
        String lat = LoginStore.getLat();
        String lng = LoginStore.getLng();
        // mPhone is sent as it stands, so setPhone should run before the first fetch. The scene
        // string and the stored latitude and longitude are passed through unchanged.
        LoginStore.getInstance().getCaptcha(getContext(), mPhone, "v5Login", lat, lng, new ResponseListener<BitmapDeserializer.BitmapWapper>() {
            @Override
            public void onSuccess(BitmapDeserializer.BitmapWapper bitmapWapper) {
                canGet = true;
                // Only a non-null wrapper of TYPE_NORMAL counts as an image; any other type takes
                // the error branch and keeps the previous bitmap on screen.
                if (bitmapWapper != null && bitmapWapper.getmType() == BitmapDeserializer.BitmapWapper.TYPE_NORMAL) {
                    mBitmap = bitmapWapper.getmBitmap();
                    imageView.setImageBitmap(mBitmap);
                    if (mOnRefresh != null) {
                        mOnRefresh.onRefresh();
                    }
                } else {
                    // The default drawable is decoded only when no bitmap is held yet, for example
                    // on the first failed fetch. Later failures reuse whatever image was shown
                    // last.
                    if (mBitmap == null) {
                        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.one_login_img_captcha_default);
                    }
                    imageView.setImageBitmap(mBitmap);
                    ToastHelper.showShortError(getContext(), R.string.one_login_str_captcha_failed);
                }
            }

            @Override
            public void onFail(Throwable error) {
                canGet = true;
                if (mBitmap == null) {
                    mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.one_login_img_captcha_default);
                }
                imageView.setImageBitmap(mBitmap);
                ToastHelper.showShortError(getContext(), R.string.one_login_str_net_work_fail);
            }
        });
    }

    public void recycleBitmap() {

        if (mBitmap != null) {
            // The image is detached before recycle so the ImageView never draws a recycled bitmap.
            // mBitmap is then nulled, so the next failure decodes the default again.
            imageView.setImageBitmap(null);
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    public void setRefreshVisible() {
        linearLayout.setVisibility(VISIBLE);
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }
}
