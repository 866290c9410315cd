/*
 * One cell in the share grid: inflates an icon-and-label layout into this RelativeLayout and fills
 * it from a platform's display info, hiding itself when there is none.
 */
package com.garmetro.onesharesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmetro.onesharesdk.R;
import com.garmetro.onesharesdk.plateforms.PlatForm;

public class ShareItemView extends RelativeLayout {

    private ImageView mImageView;
    private TextView mTextView;

    public ShareItemView(Context context) {
        super(context);
        init();
    }

    public ShareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShareItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all three constructors, so the icon and label views are found whichever way the
     * cell is created.
     */
    private void init() {
        inflate(getContext(), R.layout.tone_share_item, this);
        mImageView = (ImageView) findViewById(R.id.share_item_icon);
        mTextView = (TextView) findViewById(R.id.share_item_name);

    }

    /**
     * 设置分享图标和名字
     */
    public void setShareInfo(final PlatForm.PlatFormDisplayInfo info) {
        if (info == null) {
            // INVISIBLE rather than GONE keeps the cell's space, so the other cells in its row
            // keep their widths.
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
            mTextView.setText(info.productName);
            mImageView.setImageResource(info.resourceId);
        }
    }
}
