/*
 * Drives fragment navigation for a MasterActivity. startFragment and goBack resolve the target
 * page from an MIntent, update the in-memory FragmentStack, then run one FragmentManager
 * transaction that hides or removes the old page and shows the new one. FragmentStack keeps three
 * structures in step: a stack whose top is the current page, a tag-to-fragment map for lookup and
 * reuse, and a child-to-parent map recording which page was current when another was started. The
 * stack is updated before the transaction, so getCurrentFragment already reports the new page when
 * onShown runs.
 */
package com.torlaren.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.torlaren.logging.FLog;

import java.util.HashMap;
import java.util.Stack;

/**
 * 对fragment跳转进行管理
 * <p>
 * 1、使用栈维护fragment，管理基本上与Android框架一样
 * 2、使用HashMap维护唯一性及fragment之间的父子关系
 */
public class FragmentManagerDelegate {

    /**
     * 存放Fragment的栈及快速查找Fragment
     */
    private FragmentStack fragmentStack;

    public FragmentManagerDelegate() {
        fragmentStack = new FragmentStack();
    }

    void startFragment(final MasterActivity activity, final MIntent intent) {
        FLog.i("enter startFragment");

        MasterFragment fragment = getMasterFragment(intent, false);
        // current must be read before doStart, which makes the new fragment the top of the stack.
        MasterFragment current = fragmentStack.getCurrentFragment();

        if (activity.isFinishing()) return;
        if (fragment == null) return;

        // If the fragment is already stacked, as with a reused static-tag or tagged page, doStart
        // moves it to the top rather than adding a duplicate.
        fragmentStack.doStart(fragment);

        //新增Fragment
        final FragmentManager fm = activity.getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();

        // No transition animation is set when nothing is shown yet. If an intent has both anim
        // flags set, the default pair wins because it is checked first.
        if (current != null) {
            //转场动画
            IAnimationManager ia = activity.getAnimationManager();
            if (intent.isDefaultAnim()) {
                transaction.setCustomAnimations(ia.startFragmentEnterAnim(),
                        ia.startFragmentExitAnim());
            } else if (intent.isCustomAnim()) {
                transaction.setCustomAnimations(intent.getEnterAnim(),
                        intent.getExitAnim());
            }
        }

        // A reused fragment is already attached, so it is only shown, not added again.
        if (!fragment.isAdded()) {
            transaction.add(activity.getFragmentContainer(), fragment,
                    fragment.getFragmentTag());
        }

        if (current != null) {
            //由于隐藏时会调用onhidden方法，先执行一次，便于页面更好的配置
            //同时支持在dohidden方法中修改页面相关属性
            current.onHidden();
            transaction.hide(current);
        }

        transaction.show(fragment);
        // commitAllowingStateLoss lets the switch go through even after the activity state is
        // saved. executePendingTransactions applies it at once, so the fragment is attached before
        // onShown runs.
        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
        //由于显示时会调用onshwon方法，由于在dohidden方法中修改了页面相关属性
        //必须同时在doshown方法生效，先执行一次，便于页面更好的配置
        //同时支持在dohidden方法中修改页面相关属性
        fragment.onShown();
    }

    boolean goBack(MasterActivity activity, MIntent intent) {
        //获取当前显示的Fragment
        MasterFragment from = null;

        // For the default back intent, which names no tag and no class, the target is the parent
        // recorded when from was started. If no parent was recorded, to is null and false is
        // returned, so the caller handles the key.
        MasterFragment to = getMasterFragment(intent, true);
        from = getCurrentFragment();

        if (activity.isFinishing()) return false;
        if (from == null) return false;
        if (to == null) return false;
        //处于根页面直接返回，由最外层处理
        if (from.mRootPage) {
            return false;
        }

        // Takes from out of the stack structures and puts to on top. from is then removed from the
        // FragmentManager rather than hidden, so going back discards it.
        fragmentStack.doGoBack(to);

        final FragmentManager fm = activity.getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();

        //转场动画
        IAnimationManager ia = activity.getAnimationManager();
        // Back transitions use the go-back pair rather than the start pair;
        // MasterActivity.onBackPressed always asks for the default.
        if (intent.isDefaultAnim()) {
            transaction.setCustomAnimations(ia.goBackEnterAnim(),
                    ia.goBackExitAnim());
        } else if (intent.isCustomAnim()) {
            transaction.setCustomAnimations(intent.getEnterAnim(),
                    intent.getExitAnim());
        }

        // to may be unattached when it was just created from a class or from a tag that was not
        // yet stacked.
        if (!to.isAdded()) {
            transaction.add(activity.getFragmentContainer(), to,
                    to.getFragmentTag());
        }
        //由于隐藏时会调用onhidden方法，先执行一次，便于页面更好的配置
        //同时支持在dohidden方法中修改页面相关属性
        from.onHidden();
        transaction.remove(from);
        transaction.show(to);
        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
        //由于显示时会调用onshwon方法，由于在dohidden方法中修改了页面相关属性
        //必须同时在doshown方法生效，先执行一次，便于页面更好的配置
        //同时支持在dohidden方法中修改页面相关属性
        to.onShown();
        return true;
    }

    /**
     * 清除栈中所有内容
     */
    void clearAll() {
        // Only the bookkeeping is cleared here; fragments already in the FragmentManager are not
        // removed by this call.
        fragmentStack.clearAll();
    }

    /**
     * 获取当前Fragment
     *
     * @return
     */
    MasterFragment getCurrentFragment() {
        return this.fragmentStack.getCurrentFragment();
    }

    /**
     * 经过整理与规范的获取MasterFragment方法
     *
     * @param intent
     * @return
     */
    @Nullable
    private MasterFragment getMasterFragment(MIntent intent, boolean back) {
        MasterFragment fragment = null;
        String tag = intent.getTag();
        Class<? extends MasterFragment> fragmentCls = intent.getFragmentCls();

        // Three cases, matching the modes MIntent documents. Neither tag nor class gives the
        // current page's recorded parent, or null. A tag looks up the stack and, if it is missing
        // and a class is given, creates a new instance with that tag. A class alone creates an
        // instance with either a per-call dynamic tag or the class-name tag, and for the
        // class-name tag an already stacked page is reused.
        if (tag == null && fragmentCls == null) {
            //获取当前页的父亲页面
            MasterFragment current = getCurrentFragment();
            fragment = fragmentStack.getFather(current);
        } else if (tag != null) {
            fragment = fragmentStack.getFragment(tag);

            // A tag that is neither stacked nor paired with a class yields null, and the caller
            // then does nothing.
            if (fragment == null && fragmentCls != null) {
                try {
                    // newInstance needs an accessible no-argument constructor; on failure the
                    // exception is printed and fragment stays null.
                    fragment = fragmentCls.newInstance();

                    // MIntent.getExtras creates an empty Bundle when none was put, so every new
                    // instance here gets arguments.
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        fragment.setArguments(extras);
                    }

                    fragment.setFragmentTag(tag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                fragment = fragmentCls.newInstance();
                if (intent.isNew()) {
                    fragment.generateDynamicTag();
                } else {
                    fragment.generateStaticTag();

                    // A static tag equals the class name, so a repeat start of the same class
                    // finds the stacked instance and the one just created is dropped.
                    if (fragmentStack.contains(fragment.getFragmentTag())) {
                        //单例
                        fragment = fragmentStack.getFragment(fragment.getFragmentTag());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (fragment != null) {
                try {
                    // On start the root flag is overwritten from the intent, so a plain start
                    // clears a root flag set earlier on a reused page. On back the flag is left as
                    // it was.
                    if (!back) {
                        fragment.mRootPage = intent.mRootPage;
                    }

                    // Extras are applied to reused instances too; the catch keeps a failure here
                    // from losing the fragment already resolved.
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        fragment.setArguments(extras);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return fragment;
    }

    /**
     * 根据tag获取fragment
     *
     * @param tag
     * @return
     */
    public MasterFragment getFragment(String tag) {
        return fragmentStack.getFragment(tag);
    }

    /**
     * fragment保存栈
     */
    static class FragmentStack {
        /**
         * The top is the current page. A fragment appears at most once, because doStart and
         * doGoBack remove it before pushing.
         */
        private Stack<MasterFragment> stack;
        /**
         * 记录相同MasterFragment存在的上一页面
         * 由于传递的是mMasterFragment，且存在唯一性，直接使用类本身作为key
         */
        private HashMap<MasterFragment, MasterFragment> relationsMap;
        /**
         * 用于快速查找MasterFragment
         */
        private HashMap<String, MasterFragment> tagMap;

        FragmentStack() {
            stack = new Stack<>();
            tagMap = new HashMap<>();
            relationsMap = new HashMap<>();
        }

        void doStart(MasterFragment to) {
            MasterFragment from = getCurrentFragment();

            //记录from,通过to进入了新的页面
            if (from != null && from != to) {
                // A page restarted while it is on top gets no parent entry. Restarting a page that
                // already has an entry overwrites its parent with the current page.
                relationsMap.put(to, from);
            }

            // remove then push moves an existing entry to the top; for example, stack [A, B, C]
            // with doStart(A) becomes [B, C, A].
            stack.remove(to);
            stack.push(to);
            tagMap.put(to.getFragmentTag(), to);
        }

        void doGoBack(MasterFragment to) {
            MasterFragment from = getCurrentFragment();

            // to is the page goBack shows: the recorded parent, or the one its intent names.
            if (from == null || to == null) {
                return;
            }

            // Only from's own parent link is dropped; entries naming from as some other page's
            // parent stay in the map.
            relationsMap.remove(from);
            stack.remove(from);
            tagMap.remove(from.getTag());

            // The shown page moves to the top and becomes the current page.
            stack.remove(to);
            stack.push(to);
            tagMap.put(to.getFragmentTag(), to);
        }

        MasterFragment getCurrentFragment() {
            // Returns null on an empty stack instead of letting peek throw EmptyStackException.
            if (stack.size() > 0) {
                return stack.peek();
            }
            return null;
        }

        public int size() {
            return stack.size();
        }

        MasterFragment getFragment(String tag) {
            return tagMap.get(tag);
        }

        /**
         * Null when the page was never started on top of another page, or when doGoBack has
         * removed its link.
         */
        MasterFragment getFather(MasterFragment fragment) {
            return relationsMap.get(fragment);
        }

        boolean contains(String tag) {
            return tagMap.containsKey(tag);
        }

        void clearAll() {
            stack.clear();
            relationsMap.clear();
            tagMap.clear();
        }
    }
}
