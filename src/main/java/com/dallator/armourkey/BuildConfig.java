package com.dallator.armourkey;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dallator.armourkey";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "2.0";
  public static final String AADHAAR = "https://storage.service.example/uploads/app/customer_aadhaar/";
  public static final String AGREEMENT = "https://service.example/createPdfAggrement/";
  public static final String Authorization = "YOUR_AUTHORIZATION_KEY";
  public static final String BANNER = "https://service.example/upload/banner_image/";
  public static final String Base_URL = "https://service.example/";
  public static final String Base_URL_2 = "https://storage.service.example/app/";
  public static final String Base_URL_3 = "https://service.example/emm/";
  public static final String Base_URL_5 = "https://service.example/micromdm/";
  public static final String CARD = "https://service.example/upload/card_image/";
  public static final String PRIVACY_POLICY = "https://service.example/privacy-policy";
  public static final String PROFILE = "https://storage.service.example/uploads/app/customer_profile/";
  public static final String QRRETAILER = "https://storage.service.example/uploads/app/retailer_qr/";
  public static final String QR_APPLE = "https://service.example/micromdm/mdm_server/";
  public static final String QR_URL = "https://service.example/images/vendor_secure_emi_qrcode.png";
  public static final String QR_URL_OTHER = "https://service.example/images/vendor_secure_emi_qrcode_other.png";
  public static final String RETAILER_SIGNATURE = "https://storage.service.example/uploads/app/retailer_signature/";
  public static final String SIGNATURE = "https://storage.service.example/uploads/app/customer_signature/";
  public static final String WEB_SUPPORT = "https://service.example/processfaq1";
}
