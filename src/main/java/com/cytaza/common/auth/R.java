package com.cytaza.common.auth;

public final class R {
    public static final class string {
        public static final int common_auth_account_type = 0x7f070095;
        public static final int common_auth_account_type_automation = 0x7f070096;
        public static final int common_auth_account_type_dev = 0x7f070097;
        public static final int common_auth_account_type_local = 0x7f070098;
        public static final int common_auth_account_type_pentest = 0x7f070099;
        public static final int common_auth_account_type_preprod = 0x7f07009a;
        public static final int common_auth_authenticator_addition_error_message;
        public static final int common_auth_authenticator_deletion_error_message;
        public static final int common_auth_authenticator_label = 0x7f07009d;
        public static final int common_auth_authenticator_label_automation = 0x7f07009e;
        public static final int common_auth_authenticator_label_dev = 0x7f07009f;
        public static final int common_auth_authenticator_label_local = 0x7f0700a0;
        public static final int common_auth_authenticator_label_pentest = 0x7f0700a1;
        public static final int common_auth_authenticator_label_preprod = 0x7f0700a2;
        public static final int common_auth_single_logout_intent_flavor_extra_value = 0x7f0700a3;
        public static final int common_auth_single_logout_intent_flavor_extra_value_automation = 0x7f0700a4;
        public static final int common_auth_single_logout_intent_flavor_extra_value_dev = 0x7f0700a5;
        public static final int common_auth_single_logout_intent_flavor_extra_value_local = 0x7f0700a6;
        public static final int common_auth_single_logout_intent_flavor_extra_value_pentest = 0x7f0700a7;
        public static final int common_auth_single_logout_intent_flavor_extra_value_preprod = 0x7f0700a8;

        static {
            common_auth_authenticator_addition_error_message = 0x7f07009b;
            common_auth_authenticator_deletion_error_message = 0x7f07009c;
        }
    }

    public static final class drawable {
        public static final int common_auth_account_icon = 0x7f020092;
    }
}
