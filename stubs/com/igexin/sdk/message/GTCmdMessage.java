// Stand-in for the push service SDK (not to be had).
package com.igexin.sdk.message;

public class GTCmdMessage {
}
