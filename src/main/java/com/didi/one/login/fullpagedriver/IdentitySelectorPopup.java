/*
 * Shows a full-width dialog anchored at the bottom that lists two fixed driver roles and reports
 * the tapped one to a listener. The caller sets the title and listener before showing it.
 * onCreateView reads the title, builds the list from initData and attaches the adapter, and
 * onStart sizes and positions the window. Tapping a row dismisses the dialog and then hands the
 * item to the listener, while the title bar's left button only dismisses.
 */
package com.didi.one.login.fullpagedriver;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.didi.one.login.publiclib.R;
import com.didi.one.login.view.CommonPopupTitleBar;

import java.util.ArrayList;
import java.util.List;

public class IdentitySelectorPopup extends DialogFragment {
    /**
     * Read once in onCreateView, so setTitle has to be called before the dialog is shown.
     */
    private String mStrTitle;
    private CommonPopupTitleBar mTitleBar;
    private ListView mContentList;
    /**
     * Shared by the click handler and the adapter, so a list position maps straight to its item.
     */
    private List<IdentityItem> data;

    /**
     * 选择id的回调
     */
    private IdentityChooseListener identityChooseListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.one_login_layout_v_popup, container, false);

        mTitleBar = (CommonPopupTitleBar) view.findViewById(R.id.title_bar);
        mTitleBar.setTitle(mStrTitle);
        mTitleBar.setLeft(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        data = initData();
        mContentList = (ListView) view.findViewById(R.id.lv_content_list);
        mContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first, because the listener may start new work such as another request
                // after the popup is gone.
                dismiss();
                IdentityItem identityItem = data.get(position);
                // Without a listener, the choice is dropped after dismissing.
                if (identityItem != null && identityChooseListener != null) {
                    identityChooseListener.onChooseIdentity(identityItem);
                }
            }
        });
        IdentityAdapter adapter = new IdentityAdapter(getActivity(), data);
        mContentList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window settings are applied in onStart because the dialog window exists by then. A null
        // window keeps its defaults.
        Window window = getDialog().getWindow();
        if (window != null) {
            // The background is transparent so the layout's own shape shows. The window spans the
            // screen width, wraps its height, sits at the bottom and dims whatever is behind it to
            // 40%.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.getAttributes().windowAnimations = R.style.one_login_style_popup_anim_style;
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.4f;//背景黑色深度
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Outside taps do not close the popup, so a choice or the title bar's left button is
        // needed to leave it. The back key can still cancel it, because cancelable keeps its
        // default.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Builds the two fixed choices: taxi with role 0 and gulfstream with role 2. The label is what
     * the row shows, while role and name are what the listener receives.
     */
    private List<IdentityItem> initData() {
        List<IdentityItem> data = new ArrayList<>();
        IdentityItem item = new IdentityItem();
        item.name = "taxi";
        item.label = "出租车";
        item.role = 0;
        IdentityItem item2 = new IdentityItem();
        item2.name = "gulfstream";
        item2.label = "专车/快车等";
        item2.role = 2;
        data.add(item);
        data.add(item2);

        return data;
    }

    public void setTitle(String str) {
        mStrTitle = str;
    }

    public void setMessage(String str) {

    }

    public void setIdentityChooseListener(IdentityChooseListener identityChooseListener) {
        this.identityChooseListener = identityChooseListener;
    }

    /**
     * One row: label is displayed, and name and role are passed to the chooser.
     */
    public static class IdentityItem {
        public String label;
        public String name;
        public int role;
        public int iconId;
    }

    /**
     * Reuses row views through a ViewHolder stored in the view's tag, so findViewById runs only
     * when a row is first inflated.
     */
    public static class IdentityAdapter extends BaseAdapter {
        private List<IdentityItem> data;
        private LayoutInflater inflater;
        private Context context;

        public IdentityAdapter(Context context, @NonNull List<IdentityItem> data) {
            this.context = context;
            this.data = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public IdentityItem getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.one_login_layout_v_popup_list_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            IdentityItem item = getItem(position);
            if (item != null) {
                // Centers the row content in its frame and fills in only the label. The icon and
                // secondary text views stay as the layout defines them.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.contentView.getLayoutParams();
                params.gravity = Gravity.CENTER;
                holder.contentView.setLayoutParams(params);

                holder.textView.setText(item.label);
            }
            return convertView;
        }

        static class ViewHolder {
            LinearLayout contentView;
            ImageView imageView;
            TextView textView;
            TextView minContextView;

            ViewHolder(View contentView) {
                this.contentView = (LinearLayout) contentView.findViewById(R.id.ll_root);
                this.imageView = (ImageView) contentView.findViewById(R.id.iv_icon);
                this.textView = (TextView) contentView.findViewById(R.id.tv_content);
                this.minContextView = (TextView) contentView.findViewById(R.id.tv_min_content);
            }
        }
    }

    /**
     * Called after the popup has dismissed, with the tapped item.
     */
    public interface IdentityChooseListener {
        void onChooseIdentity(IdentityItem identityItem);
    }
}
