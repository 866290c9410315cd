// Stand-in for the remote feature-toggle service (not to be had): an experiment's parameters.
package com.didichuxing.apollo.sdk;

public interface IExperiment {
    <T> T getParam(String key, T defaultValue);
}
