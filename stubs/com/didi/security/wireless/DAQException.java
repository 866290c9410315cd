// Stand-in for the native request-signing library (not to be had).
package com.didi.security.wireless;

public class DAQException extends Exception {
}
