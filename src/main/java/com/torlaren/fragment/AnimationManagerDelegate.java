/*
 * Holds the four animation resource ids used for fragment transitions. They start from the
 * IAnimationManager defaults and can be replaced in one call through setCustomAnim. The getters
 * return the current values, which FragmentManagerDelegate reads on each start and go-back through
 * the activity's animation manager.
 */
package com.torlaren.fragment;

import android.support.annotation.AnimRes;

/**
 * fragment页面切换动画管理
 * <p>
 * 1、提供了默认效果
 * 2、提供了切换效果设置方法，可以自定义
 */
public class AnimationManagerDelegate implements IAnimationManager {

    public int mStartFragmentEnterAnim;
    public int mStartFragmentExitAnim;

    public int mGoBackEnterAnim;
    public int mGoBackExitAnim;

    public AnimationManagerDelegate() {
        mStartFragmentEnterAnim = START_FRAGMENT_ENTER_ANIM;
        mStartFragmentExitAnim = START_FRAGMENT_EXIT_ANIM;
        mGoBackEnterAnim = GO_BACK_ENTER_ANIM;
        mGoBackExitAnim = GO_BACK_EXIT_ANIM;
    }

    @Override
    public int startFragmentEnterAnim() {
        return mStartFragmentEnterAnim;
    }

    @Override
    public int startFragmentExitAnim() {
        return mStartFragmentExitAnim;
    }

    @Override
    public int goBackEnterAnim() {
        return mGoBackEnterAnim;
    }

    @Override
    public int goBackExitAnim() {
        return mGoBackExitAnim;
    }

    @Override
    public void setCustomAnim(@AnimRes int startFragmentEnterAnim,
                              @AnimRes int startFragmentExitAnim,
                              @AnimRes int goBackEnterAnim,
                              @AnimRes int goBackExitAnim) {
        // All four ids are replaced together; pass the matching default constant to keep one
        // unchanged.
        this.mStartFragmentEnterAnim = startFragmentEnterAnim;
        this.mStartFragmentExitAnim = startFragmentExitAnim;
        this.mGoBackEnterAnim = goBackEnterAnim;
        this.mGoBackExitAnim = goBackExitAnim;
    }
}
