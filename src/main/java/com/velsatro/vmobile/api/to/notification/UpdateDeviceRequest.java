package com.velsatro.vmobile.api.to.notification;

import com.velsatro.vmobile.api.to.To;

import java.util.List;

/**
 * The device's push settings: which categories it receives. Sent whole to updatedevice, so the
 * device keys read from mydevice go back with it.
 */
public class UpdateDeviceRequest extends To {

    /**
     * Identify the device to the service; only carried from mydevice back to updatedevice.
     */
    private String TokenId;
    private String BundleId;
    private List<Category> Categories;

    public List<Category> getCategories() {
        return Categories;
    }

    /**
     * A push category and whether this device receives it.
     */
    public static class Category {

        private int PushCategoryId;
        private String CategoryName;
        private boolean Enabled;

        public int getPushCategoryId() {
            return PushCategoryId;
        }

        public String getCategoryName() {
            return CategoryName;
        }

        public boolean getEnabled() {
            return Enabled;
        }

        public void setEnabled(boolean enabled) {
            Enabled = enabled;
        }
    }
}
