/*
 * Collects string constants on a companion object so callers reach them as
 * SharedPrefrenceConstant.NAME without creating an instance. Because each is a const val, its
 * value is inlined into the calling code at compile time, so changing one requires every user to
 * be rebuilt. Most values are spelled exactly as their constant names. The string itself
 * identifies a stored entry, so renaming a value leaves entries saved under the old string
 * unreachable.
 */
package velrolia.tech.pasarind.constants

class SharedPrefrenceConstant {
    companion object {
        /**
         * The keys are grouped: app-level flags first, then the LOGIN_ keys, then the SETTING_
         * keys. The order of declaration has no effect on behavior.
         */
        public const val IS_FIRST_TIME = "IS_FIRST_TIME"
        public const val FILE_STORE_LOGO_URL = "FILE_STORE_LOGO_URL"
        public const val ASSET_URL = "ASSET_URL"
        public const val FINGER_PRINT_ENABLED = "FINGER_PRINT_ENABLED"
        public const val POPUP_WITHDRAWAL = "POPUP_WITHDRAWAL"
        public const val CHANGE_LANGUAGE = "CHANGE_LANGUAGE"
        public const val STOREID = "STOREID"
        public const val ACCESS_CAMPAIGN = "ACCESS_CAMPAIGN"
        public const val CAMPAIGN = "CAMPAIGN"
        public const val LOGIN_ACCOUNT_ID = "LOGIN_ACCOUNT_ID"
        public const val LOGIN_SESSION = "LOGIN_SESSION"
        public const val LOGIN_OUTLET_ID = "LOGIN_OUTLET_ID"
        public const val LOGIN_OUTLET_ADDRESS = "LOGIN_OUTLET_ADDRESS"
        public const val LOGIN_ACCOUNT_MSISDN = "LOGIN_ACCOUNT_MSISDN"
        public const val LOGIN_ACCOUNT_NAME = "LOGIN_ACCOUNT_NAME"
        public const val LOGIN_STATUS_ID = "LOGIN_STATUS_ID"
        public const val LOGIN_STORE_NAME = "LOGIN_STORE_NAME"
        public const val LOGIN_STORE_BALANCE = "LOGIN_STORE_BALANCE"
        public const val LOGIN_STORE_LOGO_URL = "LOGIN_STORE_LOGO_URL"
        public const val LOGIN_STORE_QR_URL = "LOGIN_STORE_QR_URL"
        public const val DOWNLOAD_APP_URL = "DOWNLOAD_APP_URL"
        public const val IS_LOGIN = "IS_LOGIN"
        public const val ACCESS_TOKEN = "ACCESS_TOKEN"
        public const val ACCOUNT_TYPE_ID = "ACCOUNT_TYPE_ID"
        public const val POPUP_CURRENT_DATE = "POPUP_CURRENT_DATE"
        public const val STORE_SESSION = "PASSWORD_USER"
        public const val PASSWORD_USER = "PASSWORD_USER"
        public const val LAST_OTP_SEND = "LAST_OTP_SEND"
        /**
         * The two SERVICE_GRAB_PRODUCT keys are separate strings, so a success flag and a running
         * flag can be held at the same time.
         */
        public const val SERVICE_GRAB_PRODUCT_IS_SUCCESS = "SERVICE_GRAB_PRODUCT_IS_SUCCESS"
        public const val SERVICE_GRAB_PRODUCT_IS_RUNNING = "SERVICE_GRAB_PRODUCT_IS_RUNNING"
        public const val CURRENT_STORE = "CURRENT_STORE"
        public const val ACCOUNT = "ACCOUNT"
        public const val DEVICE_ID = "DEVICE_ID"
        public const val FCM_TOKEN = "FCM_TOKEN"
        public const val FCM_EXTRAS = "FCM_EXTRAS"
        public const val NOT_READ_MESSAGE = "NOT_READ_MESSAGE"
        public const val SERVER_APP_VERSION_CODE = "SERVER_APP_VERSION_CODE"
        public const val SERVER_APP_TYPE_UPDATE = "SERVER_APP_TYPE_UPDATE"
        public const val LAST_WARNING_APP_UPDATE = "LAST_WARNING_APP_UPDATE"
        /**
         * SETTING_ keys are plain strings like the rest. Nothing here ties a key to a value type,
         * so the code that reads a key and the code that writes it must agree on one.
         */
        public const val SETTING_TAX_ENABLED = "SETTING_TAX_ENABLED"
        public const val SETTING_TAX_NAME = "SETTING_TAX_NAME"
        public const val SETTING_TAX_VALUE = "SETTING_TAX_VALUE"
        public const val SETTING_DEFAULT_STOCK = "SETTING_DEFAULT_STOCK"
        public const val SETTING_ADD_TABLE = "SETTING_ADD_TABLE"
        public const val SETTING_KITCHEN_ENABLED = "SETTING_KITCHEN_ENABLED"
        public const val SETTING_KITCHEN_PROCESS_TYPE = "SETTING_KITCHEN_PROCESS_TYPE"
    }
}
