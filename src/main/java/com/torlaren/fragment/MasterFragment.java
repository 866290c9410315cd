/*
 * Base fragment for pages hosted by a MasterActivity. It carries the tag that
 * FragmentManagerDelegate uses to find and reuse it, a root-page flag that stops back navigation
 * at this page, and a cached title pushed to the activity. The delegate calls onHidden and onShown
 * around each page switch. A back-key release delivered through onKeyEvent becomes a goBack with
 * default animations. Both options-menu creation and preparation call configActionBack, so
 * subclasses can set up the navigation button there.
 */
package com.torlaren.fragment;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;

import com.torlaren.logging.FLog;

import java.lang.reflect.Field;

/**
 * Fragment基类
 * <p>
 * 1、一定是在MasterActivity中使用
 * 2、根据生命周期的不同有两种标记
 * A、动态生成 适合于每次重复进入需要重新刷新数据和重新生成界面
 * B、静态生成 适合于仅需要初始化一次并对数据进行恢复使用
 * 3、该类提供了简单的标题设置<br/>
 *     setTitleText(...)如果在onViewCreate之前肯定无效<br/>
 *     getTitleText()则会一直有效<br/>
 *     onShown则会进行刷新该方法<br/>
 * 4、提供了可见与不可见的方法，按可现实顺序调用<br/>
 *     onShown<br/>
 *     onHidden<br/>
 * 5、提供了对返回事件的接入方法，请在页面使用MIntent跳转
 * 6、提供了监听{@link KeyEvent}
 * <p>
 * 生命周期问题：
 * 由于MasterFragment的生命周期跟类有关，所以尽量通过类中属性个数来进行恢复，<br/>
 * 例如，我们在页面初始化时如果是通过网络获取数据，那么生成后，恢复时恢复的则是生成时获取的数据，<br/>
 * 如果数据已经发生变化，那么该数据我们将无法进行更新。因此我们提供了静态标记。好处就是免于闭包造成<br/>
 * 类无法回收，同时保护因网络原因在oncreate阻塞主线程造成的闪退问题。<br/>
 * 具体分析如下:<br/>
 * 1、如果页面是通过Intent传递过来的Bundle数据，可以使用MIntent的putExtras将Bundle数据传递进去，<br/>
 * 取值时通过getExtras获取。<br/>
 * 2、如果不是通过putExtras方式，我们将采用动态标记滞留在栈中的该页面<br/>
 * 同时将该页面的信息保存在动态标记中，图片获取等我们推荐使用静态标记，将其在oncreate放入异步加载<br/>
 * 恢复什么数据，请根据栈中动态标记。<br/>
 * 3、如果没有恢复标记，那么它将被回收，<br/>
 * 当然我们也可以通过类中静态属性为其提供全局缓存。<br/>
 * <p>
 */
public class MasterFragment extends Fragment {

    /** fragment跳转标记，默认无*/
    private String mFragmentTag;
    /** 标题*/
    private String mTitle;
    /** 是否作为根页面*/
    boolean mRootPage = false;

    /**
     * 使用静态标记保存MasterFragment
     */
    void generateStaticTag() {
        // The static tag is the class name, so every non-new start of one class shares a single
        // stacked instance.
        mFragmentTag = getClass().getName();
    }

    /**
     * 使用动态标记保存MasterFragment
     */
    void generateDynamicTag() {
        // Appends the current time in milliseconds, giving each new instance its own tag apart
        // from its class name.
        mFragmentTag = getClass().getName() + "|" + System.currentTimeMillis();
    }

    /**
     * 获取Activity
     * <p>
     * 一般不希望进行业务判空，如有不同逻辑，请分开
     * 在非绑定状态时返回为null
     *
     * @return MasterActivity
     */
    public final MasterActivity getMasterActivity() {
        // instanceof is false for null, so this returns null when the fragment is detached as well
        // as when its host is not a MasterActivity.
        if (getActivity() instanceof MasterActivity) {
            return (MasterActivity) getActivity();
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //显示菜单
        setHasOptionsMenu(true);
    }

    public boolean handleBackAction() {
        MasterActivity masterActivity = getMasterActivity();
        if (masterActivity == null) return false;

        // The intent names no tag or class, so the target is the parent recorded when this page
        // was started.
        MIntent intent = new MIntent.Builder()
                .setDefaultAnim()
                .build();
        return masterActivity.goBack(intent);
    }

    /**
     * 改方法是指MasterFragment重新可见以后进行一些操作
     *
     */
    protected void onShown() {
        MasterActivity activity = getMasterActivity();
        String title = getTitleText();
        // Re-applies the cached title each time the page becomes visible, so the bar shows the
        // right title after switching back; a null title is passed through as it is.
        if (activity != null) {
            activity.setTitleText(title);
        }
    }

    /**
     * 改方法是指在Fragment隐藏，比如说跳转到别的页面方法。
     *
     */
    protected void onHidden() {

    }

    /**
     * 配置home菜单
     */
    @CallSuper
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        configActionBack();
    }

    /**
     * 设置导航栏信息，是否显示返回按键
     */
    public void configActionBack() {

    }

    /**
     * 配置菜单是否可用，例如home按键
     * @param menu
     */
    @CallSuper
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        configActionBack();
    }

    /**
     * 重写此方法实现刷新数据
     */
    public void refresh() {

    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitleText(String title) {
        /** 采用缓存数据到内部心智确保生命周期内的数据同步 */
        if (!TextUtils.equals(mTitle, title)) {
            // An unchanged title returns early without calling the activity. A new title is cached
            // even while detached, so a later onShown still applies it.
            this.mTitle = title;

            //防止在Activity未绑定时出现的空指针
            MasterActivity activity = getMasterActivity();
            if (activity != null) {
                activity.setTitleText(mTitle);
            }
        }
    }

    /**
     * 获取标题
     */
    public String getTitleText() {
        return mTitle;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Clears the support library's private mChildFragmentManager field by reflection after
            // detach; if the field is missing or cannot be set, the failure is only logged.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (Exception e) {
            FLog.e(e.getMessage());
        }
    }

    protected boolean onKeyEvent(KeyEvent event) {
        // Only the key release triggers going back, so the down event of the same press does
        // nothing and goBack runs once per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            return handleBackAction();
        }
        return false;
    }

    public final String getFragmentTag() {
        return mFragmentTag;
    }

    public final void setFragmentTag(String fragmentTag) {
        this.mFragmentTag = fragmentTag;
    }


}
