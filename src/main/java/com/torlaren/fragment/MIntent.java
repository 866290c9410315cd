/*
 * Carries the parameters of one fragment navigation: a target given by tag, class or both,
 * optional extras, a root-page flag and an animation choice. It is assembled through the Builder
 * and read by FragmentManagerDelegate. build() returns the very instance the Builder mutated, so
 * setter calls made after build() still change that intent.
 */
package com.torlaren.fragment;

import android.os.Bundle;
import android.support.annotation.AnimRes;

/**
 * 意图
 * <p>
 * 1、包裹跳转到的Intent的参数
 * 2、提供与Activity的Intent类似的按页面跳转功能
 * 3、该功能允许跳转到指定页面且提供指定Bundle参数
 * 4、返回上一页时，页面参数无法传递取值，Activity则可以通过startActivityForResult(Intent)来获取返回值
 * <p>
 * 5、指定Fragment的跳转有三种方式
 * A、tag
 * B、tag和MasterFragment的class
 * C、只提供MasterFragment的class
 * <p>
 * 对于C动态生成的MasterFragment有一个标准，该页面仅限于在动态生成时在页面内改变状态，直接改变父类参数
 */
public class MIntent {

    /** 指定页面tag*/
    private String mTag;
    /** 根据类名动态生成指定页面*/
    private Class<? extends MasterFragment> mFragmentCls;
    /** 动画特效*/
    private int mEnterAnim;
    private int mExitAnim;
    private Bundle mExtras;
    /** 针对于只提供Class*/
    private boolean mNew;
    /** 使用默认效果*/
    private boolean mDefaultAnim;
    /** 使用自定义特效*/
    private boolean mCustomAnim;
    /** 设置跳转到根页面*/
    boolean mRootPage;

    /**
     * -1 marks no animation. Both anim flags start false, so an intent built without an anim
     * setter gets no transition animations.
     */
    private MIntent() {
        mEnterAnim = IAnimationManager.ANIM_NOT_EXIST;
        mExitAnim = IAnimationManager.ANIM_NOT_EXIST;
        mDefaultAnim = false;
        mCustomAnim = false;
    }

    public static class Builder {
        private MIntent mIntent;

        public Builder() {
            this.mIntent = new MIntent();
        }

        public Builder setTag(String tag) {
            this.mIntent.mTag = tag;
            return this;
        }

        public Builder setClass(Class<? extends MasterFragment> fragmentCls) {
            this.mIntent.mFragmentCls = fragmentCls;
            return this;
        }

        public Builder setNewInstance(boolean isNew) {
            this.mIntent.mNew = isNew;
            return this;
        }

        public Builder setDefaultAnim() {
            // Does not clear mCustomAnim. If both flags end up set, the default pair is used,
            // because FragmentManagerDelegate checks it first.
            this.mIntent.mDefaultAnim = true;
            return this;
        }

        public Builder setRootPage(){
            this.mIntent.mRootPage = true;
            return this;
        }

        public Builder setCustomAnim(@AnimRes int enterAnim, @AnimRes int outAnim) {
            // Choosing custom animations turns the default off, so after setDefaultAnim followed
            // by setCustomAnim only the custom pair applies.
            this.mIntent.mDefaultAnim = false;
            this.mIntent.mCustomAnim = true;
            this.mIntent.mEnterAnim = enterAnim;
            this.mIntent.mExitAnim = outAnim;
            return this;
        }

        public MIntent build() {
            return mIntent;
        }
    }

    public Bundle getExtras() {
        // Lazily creates an empty Bundle, so callers never get null and can add extras directly to
        // the returned one.
        if (mExtras == null) {
            mExtras = new Bundle();
        }
        return mExtras;
    }

    public void putExtras(Bundle extras) {
        // Replaces rather than merges; passing null makes the next getExtras create a fresh empty
        // Bundle.
        mExtras = extras;
    }

    public int getEnterAnim() {
        return mEnterAnim;
    }

    public int getExitAnim() {
        return mExitAnim;
    }

    public boolean isNew() {
        return mNew;
    }

    public Class<? extends MasterFragment> getFragmentCls() {
        return mFragmentCls;
    }

    public boolean isDefaultAnim() {
        return mDefaultAnim;
    }

    public boolean isCustomAnim() {
        return mCustomAnim;
    }

    public String getTag() {
        return mTag;
    }
}
