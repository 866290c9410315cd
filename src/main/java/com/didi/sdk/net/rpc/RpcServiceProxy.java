/*
 * Dynamic-proxy InvocationHandler that sends each interface method to its own handler from the map
 * given at construction. Methods with no handler fall back to Object's equals, hashCode and
 * toString, which this class answers itself; any other unmapped method throws
 * NoSuchMethodException. Two proxies are equal when both are backed by RpcServiceProxy instances
 * with the same service class and equal handler maps.
 */
package com.didi.sdk.net.rpc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

class RpcServiceProxy implements InvocationHandler {

    private final Class<? extends RpcService> mClazz;

    private final Map<Method, InvocationHandler> mHandlers;

    public RpcServiceProxy(Class<? extends RpcService> clazz, Map<Method, InvocationHandler> delegatingMap) {
        mClazz = clazz;
        mHandlers = delegatingMap;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Lookup relies on Method equality, which compares declaring class, name and parameter
        // types.
        final InvocationHandler handler = mHandlers.get(method);

        if (handler != null) {
            return handler.invoke(proxy, method, args);
        } else {
            // Proxy passes equals, hashCode and toString as java.lang.Object's Method, so they are
            // matched against Object's declarations.
            if (Object.class.getMethod("equals", Object.class).equals(method)) {
                // Returns false for null, for non-proxy objects and for proxies whose handler is
                // not an equal RpcServiceProxy.
                return args[0] != null && Proxy.isProxyClass(args[0].getClass())
                        && equals(Proxy.getInvocationHandler(args[0]));
            } else if (Object.class.getMethod("hashCode").equals(method)) {
                return hashCode();
            } else if (Object.class.getMethod("toString").equals(method)) {
                return toString();
            }

            throw new NoSuchMethodException(method.toGenericString());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof RpcServiceProxy)) {
            return false;
        }

        final RpcServiceProxy that = (RpcServiceProxy) o;

        return mClazz.equals(that.mClazz) && mHandlers.equals(that.mHandlers);
    }

    @Override
    public int hashCode() {
        // Combines both fields from the nonzero seed 16337 with the usual multiplier of 31.
        int result = 16337 + mClazz.hashCode();
        result = 31 * result + mHandlers.hashCode();

        return result;
    }

    @Override
    public String toString() {
        return "Proxy for " + mClazz.getName();
    }
}
