package com.sysato.x1dosingpump.model;

/**
 * One bound pump as stored in the device table: its MAC, display name, serial key and group.
 */
public class DeviceInfoModel {
    private String mac;
    private String name;
    private String sn;
    private String group;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
