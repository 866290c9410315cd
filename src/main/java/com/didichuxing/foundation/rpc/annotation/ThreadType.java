/*
 * Thread choices for @TargetThread; MAIN is the only one.
 */
package com.didichuxing.foundation.rpc.annotation;

public enum ThreadType {
    MAIN
}
