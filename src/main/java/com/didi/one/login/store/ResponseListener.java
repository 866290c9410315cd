package com.didi.one.login.store;

/**
 * Result of one LoginStore request. onSuccess gets every parsed reply, errno != 0 included;
 * onFail gets transport and parse failures.
 */
public interface ResponseListener<T> {
    void onSuccess(T data);

    void onFail(Throwable error);
}
