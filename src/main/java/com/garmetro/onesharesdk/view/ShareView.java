/*
 * Builds the share panel: up to two rows of four platform cells, a cancel label and two animated
 * containers. setPlatForms must be called with a listener before any click is reported. It turns
 * each platform that has display info into a cell tagged with that platform, fills the rows in set
 * order, pads a partly used second row with blank cells and reports the collected aliases for
 * tracking. Cell clicks go to onItemClick, while clicks on the cancel label or the root go to
 * onCancel. Only the sheet's exit animation notifies the caller.
 */
package com.garmetro.onesharesdk.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmetro.onesharesdk.R;
import com.garmetro.onesharesdk.callback.Cancelable;
import com.garmetro.onesharesdk.plateforms.PlatForm;
import com.garmetro.onesharesdk.track.OmegaTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ShareView extends LinearLayout implements View.OnClickListener {

    /**
     * 最大支持的分享数
     */
    private static final int MAX_SHARE_COUNT = 8;

    /**
     * 最大单行展示的分享数
     */
    private static final int MAX_SINGLE_ROW_SHARE_COUNT = MAX_SHARE_COUNT / 2;

    protected Context mContext;
    protected View mRootContainer;
    protected View mAnimBgContainer;
    protected View mBottomContainer;
    protected LinearLayout mContainerRow;
    protected LinearLayout mContainerRowSecond;
    private TextView mShareCancel;
    private Set<PlatForm> platForms;
    private OnPlatFormItemClickListener mItemClickListener;

    /**
     * Alias of each platform given a cell, in set order; its size decides how many blanks
     * addEmptyView adds. It also records platforms past the eighth, whose cells are dropped, and
     * nothing here clears it.
     */
    List<String> alias = new ArrayList<>();

    public ShareView(Context context) {
        super(context);
        mContext = context;
        init();

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.tone_share, this);

        mRootContainer = root.findViewById(R.id.tone_share_root);
        mRootContainer.setOnClickListener(this);

        mBottomContainer = root.findViewById(R.id.tone_share_bottom_container);
        // onClick does nothing for this view, but being clickable makes it consume taps so they do
        // not reach the root and cancel the panel.
        mBottomContainer.setOnClickListener(this);

        mAnimBgContainer = root.findViewById(R.id.tone_share_anim_bg);

        mContainerRow = (LinearLayout) root.findViewById(R.id.share_ll_row_first);
        mContainerRowSecond = (LinearLayout) root.findViewById(R.id.share_ll_row_second);

        mShareCancel = (TextView) root.findViewById(R.id.share_cancel);
        mShareCancel.setOnClickListener(this);
    }

    /**
     * With a null or empty set it returns before storing the listener, so clicks on the cancel
     * label then reach no one.
     */
    public void setPlatForms(Set<PlatForm> platForms, @NonNull OnPlatFormItemClickListener itemClickListener) {
        if (itemClickListener == null) {
            throw new NullPointerException("OnPlatFormItemClickListener is NULL");
        }
        if (platForms == null || platForms.isEmpty()) {
            return;
        }
        this.platForms = platForms;
        mItemClickListener = itemClickListener;
        updateItems(platForms);
    }

    private void updateItems(Set<PlatForm> platForms) {
        int index = 0;
        for (PlatForm platForm : platForms) {
            // Platforms without display info get no cell and do not advance index, so later
            // platforms close the gap.
            if (platForm.getDisplayInfo(getContext()) == null) {
                continue;
            }
            alias.add(platForm.getDisplayInfo(getContext()).alias);

            ShareItemView itemView = createShareItemView(platForm.getDisplayInfo(getContext()));
            itemView.setOnClickListener(this);
            itemView.setTag(platForm);

            addShareItemShow(itemView, index);
            index++;
        }

        addEmptyView();
        OmegaTrack.trackSharePagedShow(alias);
    }

    /**
     * 前4个分享项放在第一行，其余放在第二行，超过最大分享数的不展示
     */
    private void addShareItemShow(ShareItemView item, int index) {
        if (item == null) {
            return;
        }

        // Example: the ninth shown platform has index 8 and is not added, although its alias was
        // already recorded.
        if (index >= MAX_SHARE_COUNT) {
            return;
        }

        // Index 0 to 3 goes to the first row and 4 to 7 to the second; each row is made visible
        // when it gets a cell.
        if (index < MAX_SINGLE_ROW_SHARE_COUNT) {
            mContainerRow.setVisibility(View.VISIBLE);
            mContainerRow.addView(item);
        } else {
            mContainerRowSecond.setVisibility(VISIBLE);
            mContainerRowSecond.addView(item);
        }
    }

    /**
     * 第二行不满4个时，用空白项补满
     */
    private void addEmptyView() {
        // Blank cells are added only when the second row is partly used: 5 to 7 platforms shown.
        if (alias.size() <= MAX_SINGLE_ROW_SHARE_COUNT || alias.size() >= MAX_SHARE_COUNT) {
            return;
        }

        // For example, with 6 platforms shown j runs 6 and 7, adding two blank cells. The index
        // passed is the shown count (5 to 7), so blanks always land in the second row and are
        // never dropped.
        for (int j = alias.size(); j < MAX_SHARE_COUNT; j++) {
            ShareItemView view = createShareItemView(new PlatForm.PlatFormDisplayInfo());
            // Blank cells get this listener but no tag, so onClick ignores them.
            view.setOnClickListener(this);
            addShareItemShow(view, alias.size());
        }
    }

    private ShareItemView createShareItemView(PlatForm.PlatFormDisplayInfo item) {
        ShareItemView itemView = new ShareItemView(getContext());
        itemView.setShareInfo(item);
        itemView.setLayoutParams(getDefaultShareItemParams());
        return itemView;
    }

    private LayoutParams getDefaultShareItemParams() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Weight 1 on every cell spreads a row's spare width evenly, and padding gives a partly
        // filled second row four cells, like the first row.
        params.weight = 1;
        params.gravity = Gravity.CENTER_VERTICAL;
        return params;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_cancel || id == R.id.tone_share_root) {
            if (mItemClickListener != null) {
                mItemClickListener.onCancel();
            }
        } else {
            // Cells are recognised by type and by a PlatForm tag; blank cells and the bottom
            // container fall through with no effect.
            if (v instanceof ShareItemView && v.getTag() != null && v.getTag() instanceof PlatForm) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick((PlatForm) v.getTag());
                }
            }
        }
    }

    /**
     * Extends Cancelable so one listener, ShareDialog here, receives both platform picks and
     * cancellation.
     */
    public interface OnPlatFormItemClickListener extends Cancelable {
        void onItemClick(PlatForm platForm);
    }

    public void enterAnimation() {
        Animation animIn = AnimationUtils.loadAnimation(
                getContext(), R.anim.tone_share_bg_slide_in);
        Animation animInFooter = AnimationUtils.loadAnimation(
                getContext(), R.anim.tone_share_footer_slide_in);
        mBottomContainer.startAnimation(animInFooter);
        mAnimBgContainer.startAnimation(animIn);
    }

    public void exitAnimation(Animation.AnimationListener animationListener) {
        Animation animOut = AnimationUtils.loadAnimation(
                getContext(), R.anim.tone_share_bg_slide_out);
        Animation animOutFooter = AnimationUtils.loadAnimation(
                getContext(), R.anim.tone_share_footer_slide_out);
        // Only the footer animation carries the listener, so the caller is told when the sheet has
        // slid out, whatever the length of the background animation.
        animOutFooter.setAnimationListener(animationListener);
        mBottomContainer.startAnimation(animOutFooter);
        mAnimBgContainer.startAnimation(animOut);
    }
}
