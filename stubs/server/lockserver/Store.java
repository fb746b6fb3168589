// Stand-in for the lock server: its in-memory data, used by the tests and the start command.
// LockServer.reset() fills it from stubs/server/seed.json, whose keys are the field names below.
// Customer and Device carry the keys of the app's CustomerResult / DeviceResult that the app reads,
// so they are sent as they are (minus Customer.account_id and Customer.apple_code).
package lockserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    /** Retailer accounts (the seed has one: account "101", user "retailer", password "secret123"). */
    public List<Retailer> retailers = new ArrayList<>();
    /** Every retailer's customers; Customer.account_id names the owner. */
    public List<Customer> customers = new ArrayList<>();
    public List<Financer> financers = new ArrayList<>();
    /** Top-up transactions; Transaction.account_id names the retailer. */
    public List<Transaction> transactions = new ArrayList<>();
    /** SIM changes seen on customers' devices; SimChange.device_id names the device. */
    public List<SimChange> simChanges = new ArrayList<>();
    /** account_id -> the SMS code get_otp_by_sms made last for that account. */
    public Map<String, String> smsCodes = new LinkedHashMap<>();
    /** account_id -> the pending password-reset code forgot_password made (removed when used). */
    public Map<String, String> resetCodes = new LinkedHashMap<>();
    /** latest_version of the balance reply (20 at seed: no update prompt). */
    public int latestVersion = 20;
    /** apk_url of the balance reply. */
    public String apkUrl = "";
    /** Rows per page of every paged list (page_no "1" is the first page). */
    public int pageSize = 5;
    /** One entry per device a send_fcm_retailer_to_customer title was sent to. */
    public List<Fcm> fcmSent = new ArrayList<>();
    /** Uploaded files (lockservice/*): stored name -> bytes. */
    public Map<String, byte[]> files = new LinkedHashMap<>();

    public Retailer retailer(String accountId) {
        for (Retailer r : retailers) if (r.account_id.equals(accountId)) return r;
        return null;
    }

    public Customer customer(String id) {
        for (Customer c : customers) if (c.id.equals(id)) return c;
        return null;
    }

    public Device device(String id) {
        for (Customer c : customers) for (Device d : c.device) if (d.id.equals(id)) return d;
        return null;
    }

    /** The customer owning the device, or null. */
    public Customer owner(Device d) {
        for (Customer c : customers) if (c.device.contains(d)) return c;
        return null;
    }

    public static class Retailer {
        public String account_id, username, password, fullname, phone, email, company, distributor,
                address, city, state;
        /** Token recorded by retailerDeviceValidate; calls carrying another one are refused. */
        public String auth_token = "";
        public String mpin = "";
        /** Point balances per product line (one point is taken per registered customer). */
        public int product_pro_android_point, product_light_android_point, product_pro_apple_point;
        /** Stored advert picture name (update_retailer_ad); null: advertisement_show has none. */
        public String banner_image;
        /** advertise_title of advertisement_show: the last title sent to the customers. */
        public String advertise_title = "";
        /** Card image names the advert's slider shows (card_image_0..3). */
        public List<String> card_images = new ArrayList<>();
    }

    public static class Customer {
        /** Owner retailer (not sent to the app). */
        public String account_id;
        public String id, fullname, mobile, email, imei_slot, imei_slot2, created_date;
        /** "0" registered (inactive), "1" installed, "2" uninstalled, "3" deactivated (unclaimed). */
        public String status;
        public List<Device> device = new ArrayList<>();
        public String registration_no, customer_profile, signature_pic, city, product_price, emi_date,
                financer_name, down_payment, balance_amt, month, interest_rate, total_emi_amt, emi_amount,
                aadhaar_pic;
        /** app_type "0" pro, "1" lite, "2" Apple; product_type "0".."4" = Product1..Product5. */
        public String app_type, serial_number, product_type;
        /** Set when the Apple profile was removed from the device. */
        public String deleted_date;
        /** Code the Apple QR (micromdm/generate_code) carries (not sent with the customer). */
        public String apple_code;
    }

    public static class Device {
        public String id, brand, manufacturer, model, imei_slot1, imei_slot2, serial_number,
                location_lat, location_lng, location_date, sim_provider1, sim_number1, sim_provider2,
                sim_number2, sim_date;
        /** "0" unlocked, "1" locked (CustomerAdapter: "0" shows unlocked, anything else locked). */
        public String lock_status = "0";
    }

    public static class Financer {
        public String id, financer_name;
    }

    public static class Transaction {
        public String account_id, transaction_date, transaction_number, transfer_from, transfer_to,
                transfer_points;
    }

    public static class SimChange {
        public String device_id, old_sim, new_sim, change_date;
    }

    public static class Fcm {
        public String device_id, title;
    }
}
