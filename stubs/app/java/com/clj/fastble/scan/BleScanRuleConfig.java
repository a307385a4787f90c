// Stands in for the FastBle library (com.clj.fastble): which devices a scan keeps, and for how long.
package com.clj.fastble.scan;

import java.util.ArrayList;
import java.util.List;

public class BleScanRuleConfig {

    private final List<String> deviceNames;
    private final boolean fuzzy;
    private final long scanTimeOut;

    private BleScanRuleConfig(Builder builder) {
        deviceNames = builder.deviceNames;
        fuzzy = builder.fuzzy;
        scanTimeOut = builder.scanTimeOut;
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    /**
     * Whether a device of this name is kept: any name when the rule names none, else one of the
     * rule's names (contained in it when fuzzy, equal otherwise).
     */
    public boolean matches(String name) {
        if (deviceNames.isEmpty()) return true;
        if (name == null) return false;
        for (String n : deviceNames) {
            if (n != null && (fuzzy ? name.contains(n) : name.equals(n))) return true;
        }
        return false;
    }

    public static class Builder {
        private List<String> deviceNames = new ArrayList<>();
        private boolean fuzzy;
        private long scanTimeOut = 10000;

        public Builder setDeviceName(boolean fuzzy, List<String> names) {
            this.fuzzy = fuzzy;
            this.deviceNames = names == null ? new ArrayList<>() : new ArrayList<>(names);
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            this.scanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            return new BleScanRuleConfig(this);
        }
    }
}
