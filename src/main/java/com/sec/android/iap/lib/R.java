package com.sec.android.iap.lib;

public final class R {
    public static final class style {
        public final static int AppBaseTheme = 2131755013;
        public final static int AppTheme = 2131755014;
        public final static int IapProgressBar = 2131755174;
        public final static int Theme_Empty = 2131755347;
    }

    public static final class string {
        public final static int IDS_SAPPS_BODY_WAITING_ING = 2131689561;
        public final static int IDS_SAPPS_HEADER_ITEM_PURCHASED = 2131689562;
        public final static int IDS_SAPPS_POP_ALREADY_PURCHASED = 2131689563;
        public final static int IDS_SAPPS_POP_AN_ERROR_OCCURRED_WHILE_RESETTING_SAMSUNG_IN_APP_PURCHASE = 2131689564;
        public final static int IDS_SAPPS_POP_AN_INVALID_VALUE_HAS_BEEN_PROVIDED_FOR_SAMSUNG_IN_APP_PURCHASE = 2131689565;
        public final static int IDS_SAPPS_POP_AN_UNEXPECTED_ERROR_HAS_OCCURRED_SAMSUNG_ACCOUNT_AUTHENTICATION_HAS_BEEN_CANCELLED = 2131689566;
        public final static int IDS_SAPPS_POP_A_NEW_VERSION_OF_SAMSUNG_IN_APP_PURCHASE_IS_AVAILABLE_UPDATE_Q = 2131689567;
        public final static int IDS_SAPPS_POP_NETWORK_UNAVAILABLE = 2131689568;
        public final static int IDS_SAPPS_POP_PAYMENT_CANCELLED = 2131689569;
        public final static int IDS_SAPPS_POP_PRODUCT_DOES_NOT_EXIST_IN_THIS_STORE = 2131689570;
        public final static int IDS_SAPPS_POP_SAMSUNG_IN_APP_PURCHASE = 2131689571;
        public final static int IDS_SAPPS_POP_SAMSUNG_IN_APP_PURCHASE_NEEDS_TO_BE_UPDATED = 2131689572;
        public final static int IDS_SAPPS_POP_TO_PURCHASE_ITEMS_YOU_NEED_TO_INSTALL_SAMSUNG_IN_APP_PURCHASE_INSTALL_Q = 2131689573;
        public final static int IDS_SAPPS_POP_UNKNOWN_ERROR_OCCURRED = 2131689574;
        public final static int IDS_SAPPS_POP_YOUR_PURCHASE_VIA_SAMSUNG_IN_APP_PURCHASE_IS_INVALID_A_FAKE_APPLICATION_HAS_BEEN_DETECTED_CHECK_THE_APP_MSG = 2131689575;
        public final static int dlg_msg_payment_success = 2131691385;
    }

    public static final class layout {
        public final static int progress_dialog = 2131427638;
    }

    public static final class id {
        public final static int body = 2131296337;
        public final static int message = 2131296927;
    }

    public static final class drawable {
        public final static int dialog_full_holo_light = 2131230969;
        public final static int progressbar_middle = 2131231458;
        public final static int tw_widget_progressbar_effect_holo_light = 2131231553;
        public final static int tw_widget_progressbar_holo_light = 2131231554;
    }

    public static final class dimen {
        public final static int page_loading_textview_textsize = 2131165406;
    }
}
