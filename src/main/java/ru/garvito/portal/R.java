package ru.garvito.portal;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}
        public static int slide_in_bottom = 2130771993;
        public static int slide_in_right = 2130771994;
        public static int slide_out_left = 2130771995;
        public static int slide_out_top = 2130771996;
    }
    public static final class color {
        private color() {}
        public static int garvito_accent = 2131034169;
        public static int ic_launcher_background = 2131034180;
        public static int widget_chip_bg = 2131034217;
        public static int widget_danger = 2131034218;
        public static int widget_dot = 2131034219;
        public static int widget_success = 2131034220;
        public static int widget_text_loud = 2131034221;
        public static int widget_text_quiet = 2131034222;
        public static int widget_warn = 2131034223;
    }
    public static final class drawable {
        private drawable() {}
        public static int ic_garvito_mark = 2131165301;
        public static int ic_launcher_background = 2131165302;
        public static int ic_launcher_foreground = 2131165303;
        public static int ic_stat_garvito = 2131165304;
        public static int widget_aging_bar = 2131165322;
        public static int widget_background = 2131165323;
        public static int widget_cash_preview = 2131165324;
        public static int widget_chip = 2131165325;
        public static int widget_deadlines_preview = 2131165326;
        public static int widget_debts_preview = 2131165327;
        public static int widget_dot = 2131165328;
        public static int widget_dot_active = 2131165329;
        public static int widget_money_preview = 2131165330;
        public static int widget_my_shift_preview = 2131165331;
        public static int widget_plan_preview = 2131165332;
        public static int widget_production_preview = 2131165333;
    }
    public static final class id {
        private id() {}
        public static int amount = 2131230784;
        public static int amount_word = 2131230785;
        public static int at_risk = 2131230787;
        public static int at_risk_word = 2131230788;
        public static int card_dot_1 = 2131230794;
        public static int card_dot_2 = 2131230795;
        public static int card_dot_3 = 2131230796;
        public static int card_dot_4 = 2131230797;
        public static int card_dot_5 = 2131230798;
        public static int card_dots = 2131230799;
        public static int card_subtitle = 2131230800;
        public static int card_timer = 2131230801;
        public static int card_title = 2131230802;
        public static int currency = 2131230814;
        public static int days_left = 2131230818;
        public static int delta = 2131230821;
        public static int forecast = 2131230832;
        public static int gauge = 2131230835;
        public static int in_work = 2131230845;
        public static int in_work_word = 2131230846;
        public static int intake = 2131230848;
        public static int intake_word = 2131230849;
        public static int month = 2131230859;
        public static int older = 2131230868;
        public static int ongoing_flipper = 2131230870;
        public static int overdue = 2131230871;
        public static int overdue_word = 2131230872;
        public static int payroll = 2131230874;
        public static int payroll_word = 2131230875;
        public static int pct = 2131230876;
        public static int receivables = 2131230880;
        public static int receivables_word = 2131230881;
        public static int rework = 2131230883;
        public static int shift_empty = 2131230902;
        public static int shift_flipper = 2131230903;
        public static int shift_footer = 2131230904;
        public static int shift_header = 2131230905;
        public static int shift_mark = 2131230906;
        public static int title = 2131230944;
        public static int to_issue = 2131230947;
        public static int to_issue_word = 2131230948;
        public static int widget_body = 2131230963;
        public static int widget_notice = 2131230964;
    }
    public static final class layout {
        private layout() {}
        public static int activity_main = 2131427356;
        public static int notification_ongoing = 2131427364;
        public static int notification_ongoing_card = 2131427365;
        public static int widget_cash = 2131427375;
        public static int widget_cash_preview = 2131427376;
        public static int widget_deadlines = 2131427377;
        public static int widget_deadlines_preview = 2131427378;
        public static int widget_debts = 2131427379;
        public static int widget_debts_preview = 2131427380;
        public static int widget_money = 2131427381;
        public static int widget_money_preview = 2131427382;
        public static int widget_my_shift = 2131427383;
        public static int widget_my_shift_card = 2131427384;
        public static int widget_my_shift_preview = 2131427385;
        public static int widget_plan = 2131427386;
        public static int widget_plan_preview = 2131427387;
        public static int widget_production = 2131427388;
        public static int widget_production_preview = 2131427389;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher_round = 2131492866;
    }
    public static final class string {
        private string() {}
        public static int app_name = 2131623964;
        public static int custom_url_scheme = 2131623990;
        public static int gcm_defaultSenderId = 2131623992;
        public static int google_api_key = 2131623993;
        public static int google_app_id = 2131623994;
        public static int google_crash_reporting_api_key = 2131623995;
        public static int google_storage_bucket = 2131623996;
        public static int package_name = 2131623998;
        public static int project_id = 2131623999;
        public static int title_activity_main = 2131624002;
        public static int widget_cash_description = 2131624003;
        public static int widget_cash_title = 2131624004;
        public static int widget_channel_alerts = 2131624005;
        public static int widget_channel_alerts_hint = 2131624006;
        public static int widget_deadlines_description = 2131624007;
        public static int widget_deadlines_title = 2131624008;
        public static int widget_debts_description = 2131624009;
        public static int widget_debts_title = 2131624010;
        public static int widget_money_description = 2131624011;
        public static int widget_money_title = 2131624012;
        public static int widget_my_shift_description = 2131624013;
        public static int widget_my_shift_empty = 2131624014;
        public static int widget_my_shift_open = 2131624015;
        public static int widget_my_shift_title = 2131624016;
        public static int widget_no_access = 2131624017;
        public static int widget_no_data = 2131624018;
        public static int widget_plan_description = 2131624019;
        public static int widget_plan_title = 2131624020;
        public static int widget_production_description = 2131624021;
        public static int widget_production_title = 2131624022;
        public static int widget_shift_idle = 2131624023;
        public static int widget_signed_out = 2131624024;
    }
    public static final class style {
        private style() {}
        public static int AppTheme = 2131689477;
        public static int AppTheme_NoActionBar = 2131689478;
        public static int AppTheme_NoActionBarLaunch = 2131689479;
    }
    public static final class xml {
        private xml() {}
        public static int appwidget_cash = 2131820544;
        public static int appwidget_deadlines = 2131820545;
        public static int appwidget_debts = 2131820546;
        public static int appwidget_money = 2131820547;
        public static int appwidget_my_shift = 2131820548;
        public static int appwidget_plan = 2131820549;
        public static int appwidget_production = 2131820550;
        public static int config = 2131820551;
        public static int file_paths = 2131820552;
    }
}
