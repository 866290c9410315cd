// Stand-in for the remote feature-toggle service (not to be had).
package com.didichuxing.apollo.sdk;

public interface IToggle {
    boolean allow();

    IExperiment getExperiment();
}
