/*
 * Base activity that hands fragment navigation to a lazily created FragmentManagerDelegate and
 * asks subclasses for the container id and title display. The back key first tries to go back one
 * fragment. Only when that fails does the optional exit confirmation or the normal activity back
 * behaviour apply. Key events reach the current MasterFragment only after the action bar menu and
 * the window's views have declined them. The animation manager and the extension store are
 * likewise created on first use and kept for the activity's lifetime.
 */
package com.torlaren.fragment;

import android.annotation.SuppressLint;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

/**
 * Activity基类，添加了fragment管理及标题显示
 * <p>
 * 1、代理fragment管理逻辑
 * 2、栈内fragment生命周期
 * A、生命周期跟类生存周期一样，享受关联系统事件伴随生命周期的变化
 * B、onCreate创建，onDestroy销毁
 * C、不再使用onstart，onresume，onpause， onstop
 * D、可见与不可见分别使用onShown和onHidden替换，类似于onRsume和onPause
 * 3、通过MasterActivity的getFragmentContainer获取FragmentContainer的id
 * 4、通过MasterFragment的setTitleText方法来设置标题
 */
public abstract class MasterActivity extends AppCompatActivity {

    /** fragment管理代理类*/
    private FragmentManagerDelegate mFragmentManagerDelegate;
    /** 页面动画管理*/
    private IAnimationManager mAnimationManager;
    /** 扩展对象管理*/
    private ExtensionManagerDelegate mExtensionManagerDelegate;
    /** 按返回键退出时是否需要双重确认*/
    private boolean mExitConfirm = false;

    /**
     * 跳转
     *
     * @param intent fragment跳转意图
     */
    public final void startFragment(final MIntent intent) {
        getFragmentManagerDelegate().startFragment(this, intent);
    }

    /**
     * 根据tag查找fragment
     *
     * @param tag fragment标记
     * @return
     */
    public final MasterFragment findByFragmentTag(String tag) {
        return getFragmentManagerDelegate().getFragment(tag);
    }

    /**
     * 返回
     *
     * @return true 返回上一页
     */
    public final boolean goBack(MIntent intent) {
        return getFragmentManagerDelegate().goBack(this, intent);
    }

    /**
     * 获取当前可显示的fragment
     * @return
     */
    public final MasterFragment getCurFragment() {
        return getFragmentManagerDelegate().getCurrentFragment();
    }

    @Override
    public void onBackPressed() {
        //交给当前的Fragment进行处理
        MIntent intent = new MIntent.Builder()
                .setDefaultAnim()
                .build();
        // goBack returns false at a root page, with no current fragment, or with no recorded
        // parent, letting the activity-level handling below run.
        if (goBack(intent)) return;

        //当返回键监听
        if(mExitConfirm){

            // The first press only shows a tip and turns confirmation off, so a second press
            // within 2000 ms reaches super.onBackPressed. After that delay the posted task arms
            // confirmation again.
            mExitConfirm = false;

            View view = null;
            // A Snackbar needs a view from the current page; without one a Toast is shown instead.
            if(getCurFragment() != null) {
                view = getCurFragment().getView();
            }

            if(view == null) {
                Toast.makeText(this, R.string.back_quit_tips, Toast.LENGTH_SHORT).show();
            }else{
                Snackbar.make(view, R.string.back_quit_tips, Snackbar.LENGTH_SHORT).show();
            }
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mExitConfirm = true;
                }
            }, 2000);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 清除所有Fragment
     */
    public final void clearAllFragments() {
        getFragmentManagerDelegate().clearAll();
    }

    @Override
    protected void onDestroy() {
        // Drops the delegate's references to every stacked fragment before the activity is torn
        // down.
        clearAllFragments();

        super.onDestroy();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final ActionBar actionBar = getSupportActionBar();
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && actionBar != null && actionBar.onMenuKeyEvent(event)) {
            return true;
        }
        Window win = getWindow();
        // The event goes through the view hierarchy first. A key consumed by a focused view never
        // reaches the fragment.
        if (win.superDispatchKeyEvent(event)) {
            return true;
        }

        MasterFragment current = getCurFragment();

        if (current != null) {
            // A true result stops dispatch here. On false the event falls through to the
            // activity's own key callbacks, which may end in onBackPressed.
            if (current.onKeyEvent(event)) {
                return true;
            }
        }

        View decor = win.getDecorView();
        // Default dispatch into this activity's key callbacks, using the decor view's dispatcher
        // state for key tracking.
        return event.dispatch(this, decor != null ? decor.getKeyDispatcherState() : null, this);
    }

    /**
     * 是否退出时需要确认
     * @param exitConfirm
     */
    public final void setExitConfirm(boolean exitConfirm) {
        this.mExitConfirm = exitConfirm;
    }


    /**
     * 设置标题
     *
     * @param title 标题
     */
    public abstract void setTitleText(String title);

    /**
     * 获取FragmentContainer的id
     *
     * @return
     */
    protected abstract int getFragmentContainer();

    /**
     * 获取动画管理接口
     *
     * @return 页面动画管理接口
     */
    public IAnimationManager getAnimationManager() {
        // Created on first use with the default animations; setCustomAnim on the returned manager
        // changes all later transitions.
        if (mAnimationManager == null) {
            mAnimationManager = new AnimationManagerDelegate();
        }
        return mAnimationManager;
    }

    /**
     * 获取fragment代理
     */
    FragmentManagerDelegate getFragmentManagerDelegate() {
        // One delegate per activity, so its stack lasts until onDestroy clears it.
        if (mFragmentManagerDelegate == null) {
            mFragmentManagerDelegate = new FragmentManagerDelegate();
        }
        return mFragmentManagerDelegate;
    }

    /**
     * 获取扩展对象管理接口
     *
     * @return 扩展对象管理接口
     */
    public IExtensionManager getExtensionManager() {
        // Created once and kept, so objects registered through it are shared by every caller for
        // this activity.
        if (mExtensionManagerDelegate == null) {
            mExtensionManagerDelegate = new ExtensionManagerDelegate();
        }
        return mExtensionManagerDelegate;
    }

}
