/*
 * Contract for a handler that serves RPC calls for a set of URI schemes.
 */
package com.didi.sdk.net.rpc;

import com.didi.sdk.net.UserAgentReference;

public interface RpcServiceInvocationHandler extends Cancelable, UserAgentReference, RpcServiceProxyListener {

    @Deprecated
    String getScheme();

    String[] getSupportedSchemes();

    Object invoke(RpcServiceInvocationTarget<?> target) throws Throwable;
}
