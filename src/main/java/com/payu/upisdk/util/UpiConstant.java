/*
 * Holds string keys, codes, URLs and numbers for the UPI SDK: request parameter names, response
 * event names, gateway codes, manifest meta-data keys and error codes. Every field of an interface
 * is implicitly public static final. Most are compile-time constants copied into the code that
 * reads them. PG_SET is the exception: it is a mutable set, and it is filled when the interface is
 * initialized, because the init field creates a PgSetInitializer whose static block adds five
 * gateway codes.
 */
package com.payu.upisdk.util;

import java.util.HashSet;
import java.util.Set;

public interface UpiConstant {
    @Deprecated
    String PAYMENT_DEFAULT_PARAMS = "payment_default_params";
    String POST_DATA_UPI_COLLECT_GENERIC = "postdata_collect";
    String POST_DATA = "postData";
    String DEFAULT = "default";
    String UPI = "upi";

    /**
     * Parameter keys in a fixed order: key, txnid, amount, productinfo, firstname, email, surl,
     * furl, hash, then udf1 to udf5. It may refer to constants declared further down because those
     * are compile-time constants.
     */
    String[] PAYMENT_PARAMS_ARRAY = new String[]{UpiConstant.KEY, UpiConstant.TXNID, UpiConstant.AMOUNT, UpiConstant.PRODUCT_INFO, UpiConstant.FIRST_NAME, UpiConstant.EMAIL, UpiConstant.SURL, UpiConstant.FURL, UpiConstant.HASH, UpiConstant.UDF1, UpiConstant.UDF2, UpiConstant.UDF3, UpiConstant.UDF4, UpiConstant.UDF5};

    String PAYMENT_OPTION = "payment_option";

    String SUCCESS = "SUCCESS";
    /**
     * UpiUtils.configureServiceUrls appends this path to the web service base URL, whether that
     * base comes from manifest meta-data or from PRODUCTION_FETCH_DATA_URL.
     */
    String MERCHANT_POST_SERVICE_FORM = "/merchant/postservice.php?form=2";


    /*Error details*/
    int WEB_NOT_SUPPORTED=1024;
    /**
     * The other integer error codes are 1003, 1021 and 1022 below; UpiUtils uses 5001 as its
     * default error code.
     */
    int DEVICE_NOT_SUPPORTED_OR_MODULE_NOT_IMPORTED=1025;

    //<editor-fold desc="HashMap Constants">
    String PAYU_UDID = "udid";
    String PAYU_IMEI = "imei";
    String KEY = "key";
    String TXNID = "txnid";
    String AMOUNT = "amount";
    String PRODUCT_INFO = "productinfo";
    String FIRST_NAME = "firstname";
    String EMAIL = "email";
    String PHONE = "phone";
    String SURL = "surl";
    String FURL = "furl";
    String HASH = "hash";
    String UDF1 = "udf1";
    String UDF2 = "udf2";
    String UDF3 = "udf3";
    String UDF4 = "udf4";
    String UDF5 = "udf5";
    String ADDRESS1 = "address1";
    String ADDRESS2 = "address2";
    String CITY = "city";
    String STATE = "state";
    String COUNTRY = "country";
    String ZIPCODE = "zipcode";
    String SHIPPING_FIRSTNAME = "shipping_firstname";
    String SHIPPING_LASTNAME = "shipping_lastname";
    String SHIPPING_ADDRESS1 = "shipping_address1";
    String SHIPPING_ADDRESS2 = "shipping_address2";
    String SHIPPING_CONTRY = "shipping_county";
    String SHIPPING_STATE = "shipping_state";
    String SHIPPING_CITY = "shipping_city";
    String SHIPPING_ZIPCODE = "shipping_zipcode";
    String SHIPPING_PHONE = "shipping_phone";
    String BANK_CODE = "bankcode";
    String USER_CREDENTIALS = "user_credentials";
    String CODURL = "codurl";
    /**
     * Manifest meta-data keys read by UpiUtils.configureServiceUrls; when a key is absent it falls
     * back to PRODUCTION_FETCH_DATA_URL or PAYMENT_URL.
     */
    String PAYU_WEB_SERVICE_URL = "payu_web_service_url";
    String PAYU_POST_URL = "payu_post_url";
    String PRODUCTION_FETCH_DATA_URL = "https://info.payu.in";
    String PAYMENT_URL = "https://secure.payu.in";
    String ERROR = "ERROR";
    String ENFORCE_PAYMETHOD = "enforce_paymethod";
    String MERCHANT_KEY = "merchantid";
    String MERCHANT_RESPONSE_TIMEOUT = "merchantResponseTimeout";
    String DEVICE_TYPE = "device_type";
    String VERIFY_TYPE = "verify_type";
    String NONE = "none";
    String PAYU = "PayU";
    String PAYUID = "PAYUID";
    String OFFER_KEY = "offer_key";
    String SOCKET = "socket";
    String GPAY_PACKAGE = "com.payu.gpay.GPay";
    String PUSH_ENABLED = "push_enabled";

    /**
     * Message that goes with error code CHECK_PAYMENT_NOT_CALLED (1021).
     */
    String CHECK_PAYMENT_NOT_CALLED_MSG = "Forget to call checkForPaymentAvailability";

    int SOCKET_NOT_CREATED=1003;
    int CHECK_PAYMENT_NOT_CALLED=1021;
    int NOT_PROVIDED_COMPLETE_INFO=1022;
    String VERIFY = "VERIFY";
    //</editor-fold>

    //<editor-fold desc="Response Constants">
    String PAYMENT_SUCCESS = "onPaymentSuccess";
    String PAYMENT_FAILURE = "onPaymentFailure";
    String PAYMENT_INIT_SUCCESS = "onPaymentInitialisationSuccess";
    String PAYMENT_INIT_FAILURE = "onPaymentInitialisationFailure";
    String PAYMENT_OPTION_INIT_SUCCESS = "onPaymentOptionInitialisationSuccess";
    String INITIATE = "initiate";
    String PAYMENT_OPTION_INIT_FAILURE = "onPaymentOptionInitialisationFailure";
    String PAYMENT_OPTION_SUCCESS = "onPaymentOptionSuccess";
    String PAYMENT_OPTION_FAILURE = "onPaymentOptionFailure";
    String SAMSUNGPAY_SUCCESS = "onSamsungPaySuccess";
    String SAMSUNGPAY_FAILURE = "onSamsungPayFailure";
    String SAMSUNGPAY_INIT_SUCCESS ="onSamsungPayInitialisationSuccess";
    String SAMSUNGPAY_INIT_FAILURE ="onSamsungPayInitialisationFailure";
    String ON_GPAY_ERROR_RECEIVED = "onGpayErrorReceived";
    //</editor-fold>

    String _PAYMENT = "/_payment";
    String CUSTOM_NOTE = "custom_note";
    String DROP_CATEGORY = "drop_category";
    String NOTE_CATEGORY = "note_category";
    String CASH = "CASH";
    /**
     * This set is shared by every caller and stays empty until the interface is initialized;
     * reading this non-constant field triggers that initialization. It must stay declared before
     * the init field, because interface fields are initialized in textual order and the
     * initializer's static block adds to this set.
     */
    Set<String> PG_SET = new HashSet<>();

    String UPI_COLLECT_GENERIC = "upi_generic";

    /**
     * This key and CB_VERSION_NAME also serve as JSON keys in UpiUtils payloads and as the static
     * field names that UpiUtils.applyVersionFields sets by reflection.
     */
    String SDK_VERSION_NAME = "upi_sdk_version";

    String CB_VERSION_NAME = "cb_version_name";

    String UPI_CONFIG = "upiConfig";

    String CB_CONFIG = "cb_config";

    String LASTNAME = "lastname";

    /*PG*/
    String PG = "pg";
    String SAMPAY = "SAMPAY";
    /**
     * Has the same value as SAMPAY. The pairs PHONEPE and PHONEPE_INTENT, INTENT and UPI_INTENT,
     * UPI and UPI_COLLECT, and DEFAULT and DEFAULT_VALUE are also equal, so a comparison against
     * either name of a pair gives the same result.
     */
    String SAMSUNG_PAY = "SAMPAY";
    String TEZ = "TEZ";
    String PHONEPE_INTENT = "PPINTENT";
    String UPI_INTENT = "INTENT";
    /**
     * Lowercase forms of the codes above. HashSet lookups are case-sensitive, and PG_SET holds
     * only upi in lowercase.
     */
    String SAMPAY_S = "sampay";
    String TEZ_S = "tez";
    String PHONEPE_S = "ppintent";
    String UPI_INTENT_S = "intent";

    String SAMSANGPAY_PACKAGE = "com.payu.samsungpay.PayUSamsungPay";
    String UPI_SOCKET = "upi_socket";

    /*Intent Based UPI*/
    String PHONEPE = "PPINTENT";
    String PHONEPE_PACKAGE = "com.payu.phonepe.PhonePe";
    String TEZ_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user";
    String DEFAULT_VALUE = "default";
    int MAX_VPA_SIZE  = 50;
    String INTENT = "INTENT";
    String VPA =  "vpa";
    String PAYMENT_PARAMS_UPI_SDK = "paymentparamsupisdk";
    String LAUNCHED = "_launched";
    String UPI_COLLECT = "upi";
    String PAYMENT_TYPE = "payment_type";
    int MERCHANT_URL_LOADING_TIMEOUT = 10000;

    /**
     * Creating this instance during interface initialization forces PgSetInitializer's class
     * initialization, which runs its static block. Without this field PG_SET would stay empty.
     */
    PgSetInitializer init = new PgSetInitializer();

    /**
     * Fills {@link #PG_SET} with the supported payment gateways when the interface is initialized.
     */
    final class PgSetInitializer {
        static {
            // Adds upi, TEZ, SAMPAY, PPINTENT and INTENT. A second add of an equal code would
            // leave the set unchanged.
            UpiConstant.PG_SET.add(UPI);
            UpiConstant.PG_SET.add(TEZ);
            UpiConstant.PG_SET.add(SAMPAY);
            UpiConstant.PG_SET.add(PHONEPE_INTENT);
            UpiConstant.PG_SET.add(UPI_INTENT);
        }

        PgSetInitializer() {}
    }
}
