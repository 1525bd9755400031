package com.norleto.gosuslugi2;

public final class R {
    private R() {}

    public static final class anim {

        public static int slide_in_left = 2130771993;
        public static int slide_in_right = 2130771994;
        public static int slide_out_left = 2130771995;
        public static int slide_out_right = 2130771996;

        private anim() {}
    }

    public static final class color {

        public static int cdv_splashscreen_background = 2131034159;
        public static int kc_hint_color = 2131034181;
        public static int kc_success_color = 2131034182;
        public static int kc_warning_color = 2131034183;
        public static int system_bar_surface_light = 2131034219;

        private color() {}
    }

    public static final class drawable {

        public static int android_robot = 2131165265;
        public static int ic_action_next_item = 2131165297;
        public static int ic_action_previous_item = 2131165298;
        public static int ic_action_remove = 2131165299;
        public static int ic_cdv_splashscreen = 2131165306;
        public static int ic_fingerprint_error = 2131165307;
        public static int ic_fingerprint_success = 2131165308;
        public static int ic_fp_40px = 2131165309;
        public static int ic_mchs_cancel_alarm = 2131165310;
        public static int ic_mchs_logo = 2131165311;
        public static int ic_mchs_start_alarm = 2131165312;
        public static int ic_mchs_warning = 2131165313;
        public static int ic_belvevio = 2131165314;
        public static int notification_icon = 2131165323;

        private drawable() {}
    }

    public static final class font {

        public static int bebas_neue_pro_bold = 2131230720;
        public static int bebas_neue_pro_regular = 2131230721;
        public static int bebas_neue_pro_semiexpanded_regular = 2131230722;

        private font() {}
    }

    public static final class id {

        public static int buttonPanel = 2131296331;
        public static int cancel_button = 2131296333;
        public static int fingerprint_container = 2131296362;
        public static int fingerprint_description = 2131296363;
        public static int fingerprint_icon = 2131296364;
        public static int fingerprint_status = 2131296365;
        public static int spacer = 2131296425;

        private id() {}
    }

    public static final class layout {

        public static int fingerprint_dialog_container = 2131492895;
        public static int fingerprint_dialog_content = 2131492896;

        private layout() {}
    }

    public static final class mipmap {

        public static int ic_launcher = 2131558400;

        private mipmap() {}
    }

    public static final class raw {

        public static int alarm_bpla_city_female_rus_cancel = 2131623936;
        public static int alarm_bpla_city_female_rus_start = 2131623937;
        public static int alarm_bpla_city_female_tat_cancel = 2131623938;
        public static int alarm_bpla_city_female_tat_start = 2131623939;
        public static int alarm_bpla_city_male_rus_cancel = 2131623940;
        public static int alarm_bpla_city_male_rus_start = 2131623941;
        public static int alarm_bpla_city_male_tat_cancel = 2131623942;
        public static int alarm_bpla_city_male_tat_start = 2131623943;
        public static int alarm_bpla_belvevio_female_rus_cancel = 2131623944;
        public static int alarm_bpla_belvevio_female_rus_start = 2131623945;
        public static int alarm_bpla_belvevio_female_tat_cancel = 2131623946;
        public static int alarm_bpla_belvevio_female_tat_start = 2131623947;
        public static int alarm_bpla_belvevio_male_rus_cancel = 2131623948;
        public static int alarm_bpla_belvevio_male_rus_start = 2131623949;
        public static int alarm_bpla_belvevio_male_tat_cancel = 2131623950;
        public static int alarm_bpla_belvevio_male_tat_start = 2131623951;
        public static int alarm_rocket_belvevio_female_rus_cancel = 2131623952;
        public static int alarm_rocket_belvevio_female_rus_start = 2131623953;
        public static int alarm_rocket_belvevio_female_tat_cancel = 2131623954;
        public static int alarm_rocket_belvevio_female_tat_start = 2131623955;
        public static int alarm_rocket_belvevio_male_rus_cancel = 2131623956;
        public static int alarm_rocket_belvevio_male_rus_start = 2131623957;
        public static int alarm_rocket_belvevio_male_tat_cancel = 2131623958;
        public static int alarm_rocket_belvevio_male_tat_start = 2131623959;
        public static int rootca = 2131623961;
        public static int russian_trusted_root_ca = 2131623962;
        public static int russian_trusted_sub_ca_2022 = 2131623963;
        public static int russian_trusted_sub_ca_2024 = 2131623964;
        public static int subca = 2131623965;

        private raw() {}
    }

    public static final class string {

        public static int activity_name = 2131689499;
        public static int app_name = 2131689501;
        public static int cancel = 2131689509;
        public static int default_web_client_id = 2131689529;
        public static int fingerprint_auth_dialog_title = 2131689534;
        public static int fingerprint_description = 2131689535;
        public static int fingerprint_hint = 2131689536;
        public static int fingerprint_not_recognized = 2131689537;
        public static int fingerprint_success = 2131689538;
        public static int firebase_database_url = 2131689539;
        public static int gcm_defaultSenderId = 2131689540;
        public static int google_api_key = 2131689541;
        public static int google_app_id = 2131689542;
        public static int google_crash_reporting_api_key = 2131689543;
        public static int launcher_name = 2131689544;
        public static int new_fingerprint_enrolled_description = 2131689545;
        public static int ok = 2131689546;
        public static int project_id = 2131689547;
        public static int use_backup = 2131689550;

        private string() {}
    }

    public static final class style {

        public static int AppTheme = 2131755013;
        public static int Theme_App_SplashScreen = 2131755265;

        private style() {}
    }

    public static final class xml {

        public static int cdv_core_file_provider_paths = 2131886080;
        public static int config = 2131886081;
        public static int network_security_config = 2131886083;
        public static int opener_paths = 2131886084;

        private xml() {}
    }
}
