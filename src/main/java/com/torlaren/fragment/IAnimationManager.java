package com.torlaren.fragment;

import android.support.annotation.AnimRes;

/**
 * 页面动画管理接口
 */
public interface IAnimationManager {

    /**不存在动画效果*/
    int ANIM_NOT_EXIST = -1;

    /**默认fragment进入特效*/
    int START_FRAGMENT_ENTER_ANIM = R.anim.enter_from_right;

    /**默认fragment退出特效*/
    int START_FRAGMENT_EXIT_ANIM = R.anim.exit_from_left;

    /**默认fragment返回进入特效*/
    int GO_BACK_ENTER_ANIM = R.anim.enter_from_left;

    /**默认fragment返回退出特效*/
    int GO_BACK_EXIT_ANIM = R.anim.exit_from_right;

    /**获取fragment进入特效*/
    @AnimRes int startFragmentEnterAnim();

    /**获取fragment退出特效*/
    @AnimRes int startFragmentExitAnim();

    /**获取fragment返回进入特效*/
    @AnimRes int goBackEnterAnim();

    /**获取fragment返回退出特效*/
    @AnimRes int goBackExitAnim();

    /**设置页面切换动画*/
    void setCustomAnim(@AnimRes int startFragmentEnterAnim,
                       @AnimRes int startFragmentExitAnim,
                       @AnimRes int goBackEnterAnim,
                       @AnimRes int goBackExitAnim);

}
