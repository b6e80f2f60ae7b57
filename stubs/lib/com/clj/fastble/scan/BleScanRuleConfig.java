// Replacement for FastBle (com.clj.fastble): what a scan looks for (service UUIDs, a MAC).
package com.clj.fastble.scan;

import java.util.UUID;

public class BleScanRuleConfig {
    private UUID[] mServiceUuids;
    private String mDeviceMac;

    public UUID[] getServiceUuids() {
        return mServiceUuids;
    }

    public String getDeviceMac() {
        return mDeviceMac;
    }

    /**
     * FastBle's builder also offers setDeviceName, setAutoConnect and setScanTimeOut; this stub
     * has none of them.
     */
    public static class Builder {
        private UUID[] mServiceUuids;
        private String mDeviceMac;

        public Builder setServiceUuids(UUID[] uuids) {
            mServiceUuids = uuids;
            return this;
        }

        public Builder setDeviceMac(String mac) {
            mDeviceMac = mac;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.mServiceUuids = mServiceUuids;
            config.mDeviceMac = mDeviceMac;
            return config;
        }
    }
}
