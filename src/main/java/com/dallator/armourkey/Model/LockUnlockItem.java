package com.dallator.armourkey.Model;

import com.dallator.armourkey.api.customer.CustomerResult;
import com.dallator.armourkey.api.customer.DeviceResult;

/**
 * One row of MultipleLockUnlockList: a device of an installed customer, and whether the retailer
 * ticked it.
 */
public class LockUnlockItem {
    private final CustomerResult customer;
    private final DeviceResult device;
    private boolean checked;

    public LockUnlockItem(CustomerResult customer, DeviceResult device) {
        this.customer = customer;
        this.device = device;
    }

    public CustomerResult getCustomer() {
        return customer;
    }

    public DeviceResult getDevice() {
        return device;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
