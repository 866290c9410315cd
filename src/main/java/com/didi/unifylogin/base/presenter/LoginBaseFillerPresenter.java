/*
 * Filler presenter base that gives views of type ILoginBaseFillerFragment a no-argument
 * goFillNextInfo.
 */
package com.didi.unifylogin.base.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.didi.unifylogin.base.view.ability.ILoginBaseFillerFragment;

public class LoginBaseFillerPresenter<V extends ILoginBaseFillerFragment> extends LoginBasePresenter<V>
        implements ILoginBaseFillerPresenter {

    public LoginBaseFillerPresenter(@NonNull V fragment, @NonNull Context context) {
        super(fragment, context);
    }

    @Override
    public void goFillNextInfo() {
        // Reads the view's state at call time and passes it to the overload that takes a state.
        goFillNextInfo(view.getNowState());
    }
}
