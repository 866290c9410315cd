package com.didichuxing.bigdata.dp.locsdk;

/**
 * How often fixes are wanted.
 */
public class DIDILocationUpdateOption {

    /**
     * Update intervals; getValue() is in milliseconds.
     */
    public enum IntervalMode {
        NORMAL(1000),
        LOW_FREQUENCY(3000),
        BATTERY_SAVE(9000);

        private final long value;

        IntervalMode(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    private IntervalMode interval = IntervalMode.NORMAL;

    public void setInterval(IntervalMode interval) {
        this.interval = interval;
    }

    IntervalMode getInterval() {
        return interval;
    }

    /**
     * Names the module asking for the fixes to the location service; the platform providers
     * do not use it.
     */
    public void setModuleKey(String moduleKey) {
    }
}
