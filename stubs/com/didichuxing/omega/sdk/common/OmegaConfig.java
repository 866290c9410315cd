// Stand-in for the analytics service (not to be had).
package com.didichuxing.omega.sdk.common;

public class OmegaConfig {
    public interface IGetUid {
        String getDidiPassengerUid();
    }

    public interface IGetPhone {
        String getPhone();
    }

    public interface IGetCityId {
        int getCityId();
    }
}
