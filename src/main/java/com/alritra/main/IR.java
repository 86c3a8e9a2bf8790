/*
 * Holds integer resource identifiers, grouped by resource kind in nested classes in the same shape
 * as an Android R class. Only drawable and string carry values; style, attr and anim are empty.
 * Every member is a static final int set from a literal, so the compiler copies the number into
 * each caller. Editing a value here has no effect on already-compiled callers until they are
 * rebuilt. A value that does not match the packaged resource table resolves to a different
 * resource or throws Resources.NotFoundException at lookup.
 */
package com.alritra.main;

/**
 * Carries no instance state; members are read statically, as in IR.string.app_name.
 */
public final class IR {
    /**
     * The empty groups keep IR.style, IR.attr and IR.anim valid qualifiers but define no
     * constants, so any member reference under them fails to compile.
     */
    public static final class style {
    }

    public static final class attr {
    }

    /**
     * AlarmReceiver reads its icon from the R class in another package, not from here, so nothing
     * ties these literals to the values it uses.
     */
    public static final class drawable {
        public static final int icon = 0x7f040001;
        public static final int splash_alritra = 0x7f04007a;
    }

    public static final class anim {
    }

    /**
     * Values rise strictly in declaration order, so no two constants share a number and all of
     * them can serve together as case labels in one switch. The sequence has gaps, so an id must
     * never be derived from another by arithmetic.
     */
    public static final class string {
        /**
         * Holds only the int id. The text it points to lives in the packaged resources and is read
         * at runtime through Context.getString or Resources.getString.
         */
        public static final int JRTT_clientId = 0x7f080000;
        public static final int JRTT_clientSecret = 0x7f080001;
        public static final int TXWBAPPKEY = 0x7f080002;
        public static final int TXWBAPPSecret = 0x7f080003;
        public static final int TXWBAPPURL = 0x7f080004;
        public static final int TYMLD_secretKey = 0x7f080005;
        public static final int TY_secretKey = 0x7f080006;
        public static final int WBAPPKEY = 0x7f080007;
        public static final int WBAPPSecret = 0x7f080008;
        public static final int WBAPPURL = 0x7f080009;
        public static final int WXAPPID = 0x7f08000a;
        public static final int WXAPPKEY = 0x7f08000b;
        public static final int YiSdkPay_appID = 0x7f08000c;
        public static final int YiSdkPay_channel = 0x7f08000d;
        public static final int YiSdkPay_merID = 0x7f08000e;
        public static final int aipay_appID = 0x7f08000f;
        public static final int aipay_appKey = 0x7f080010;
        public static final int alicode_tip = 0x7f080011;
        public static final int app_name = 0x7f080012;
        public static final int chinaMobile_appID = 0x7f080013;
        public static final int chinaMobile_appKey = 0x7f080014;
        public static final int chinaMobile_secretKey = 0x7f080015;
        public static final int chinaMobile_tuyou_appID = 0x7f080016;
        public static final int chinaMobile_tuyou_appKey = 0x7f080017;
        public static final int chinaMobile_tuyou_secretKey = 0x7f080018;
        public static final int chinaUnicom_appID = 0x7f080019;
        public static final int chinaUnicom_company = 0x7f08001a;
        public static final int chinaUnicom_cpid = 0x7f08001b;
        public static final int chinaUnicom_gameName = 0x7f08001c;
        public static final int chinaUnicom_prmCode = 0x7f08001d;
        public static final int chinaUnicom_telephone = 0x7f08001e;
        public static final int clear_state = 0x7f08001f;
        public static final int close = 0x7f080020;
        public static final int crashed = 0x7f080021;
        public static final int crashtitle = 0x7f080022;
        public static final int create_user = 0x7f080023;
        public static final int datacache = 0x7f080024;
        public static final int duoku_ProductKey = 0x7f080025;
        public static final int duoku_gameID = 0x7f080026;
        public static final int duoku_secret = 0x7f080027;
        public static final int feixin_appId = 0x7f080028;
        public static final int feixin_appKey = 0x7f080029;
        /**
         * The next constant jumps from 0x7f08002a to 0x7f080068, so forceExit + 1 is not
         * get_log_failed.
         */
        public static final int forceExit = 0x7f08002a;
        public static final int get_log_failed = 0x7f080068;
        public static final int getting_log = 0x7f080069;
        public static final int hello_world = 0x7f08006a;
        public static final int hideLocalAccount = 0x7f08006b;
        public static final int huaWei_appId = 0x7f08006c;
        public static final int huaWei_appKey = 0x7f08006d;
        public static final int huaWei_payId = 0x7f08006e;
        public static final int jd_appKey = 0x7f08006f;
        public static final int laohu_URL = 0x7f080070;
        public static final int laohu_secretKey = 0x7f080071;
        public static final int lenovo_appID = 0x7f080072;
        public static final int lenovo_appKey = 0x7f080073;
        public static final int lenovodanji_appID = 0x7f080074;
        /**
         * 0x7f080076 is skipped, so menu_settings follows localversion with a difference of two.
         */
        public static final int localversion = 0x7f080075;
        public static final int menu_settings = 0x7f080077;
        public static final int momo_appKey = 0x7f080078;
        public static final int momo_appSecriet = 0x7f080079;
        public static final int mz_appId = 0x7f08007a;
        public static final int mz_appKey = 0x7f08007b;
        public static final int nearme_appId = 0x7f08007c;
        public static final int nearme_appKey = 0x7f08007d;
        public static final int nearme_appSecret = 0x7f08007e;
        public static final int net_error_tip = 0x7f08007f;
        public static final int newYinHe_appID = 0x7f080080;
        public static final int newYinHe_clientID = 0x7f080081;
        /**
         * 0x7f080083 is skipped between noservice and pps_appId.
         */
        public static final int noservice = 0x7f080082;
        public static final int pps_appId = 0x7f080084;
        public static final int pps_appKey = 0x7f080085;
        public static final int protocol_url = 0x7f080086;
        public static final int report = 0x7f080087;
        /**
         * From 0x7f080088 the sequence jumps to 0x7f0800d2, a difference of 74 that leaves 73
         * values unassigned.
         */
        public static final int screen_orientation = 0x7f080088;
        public static final int single_login = 0x7f0800d2;
        public static final int slogen1 = 0x7f0800d3;
        public static final int slogen2 = 0x7f0800d4;
        public static final int slogen3 = 0x7f0800d5;
        public static final int slogen4 = 0x7f0800d6;
        public static final int smbusinesscode = 0x7f0800d7;
        public static final int smfillincode = 0x7f0800d8;
        public static final int smgamecode = 0x7f0800d9;
        public static final int smphonenumber = 0x7f0800da;
        public static final int smtop2 = 0x7f0800db;
        public static final int starting_email = 0x7f0800dc;
        public static final int startup = 0x7f0800dd;
        public static final int third_with_single = 0x7f0800de;
        public static final int title_activity_qqstart = 0x7f0800df;
        /**
         * The alritra_ entries sit here, after title_activity_qqstart, because declaration order
         * follows the numbers rather than the alphabet.
         */
        public static final int alritra_all_sdk = 0x7f0800e0;
        public static final int alritra_appId = 0x7f0800e1;
        public static final int alritra_appKey = 0x7f0800e2;
        public static final int alritra_build_number = 0x7f0800e3;
        public static final int alritra_channelName = 0x7f0800e4;
        public static final int alritra_clientId = 0x7f0800e5;
        public static final int alritra_cloudId = 0x7f0800e6;
        public static final int alritra_gameId = 0x7f0800e7;
        /**
         * The next id is 0x7f0800f1, leaving the eight values after 0x7f0800e8 unassigned.
         */
        public static final int alritra_gameName = 0x7f0800e8;
        public static final int alritra_login_lotteries = 0x7f0800f1;
        public static final int alritra_login_sdk = 0x7f0800f2;
        public static final int alritra_login_tips = 0x7f0800f3;
        public static final int alritra_main_channel = 0x7f0800f4;
        public static final int alritra_packageName = 0x7f0800f5;
        public static final int alritra_passwd_login = 0x7f0800f6;
        public static final int alritra_pay_properties = 0x7f0800f7;
        public static final int alritra_pay_sdk = 0x7f0800f8;
        public static final int alritra_product = 0x7f0800f9;
        public static final int alritra_subGameName = 0x7f0800fa;
        public static final int alritra_sub_channel = 0x7f0800fb;
        public static final int alritra_thirdLogin = 0x7f0800fc;
        public static final int alritra_third_exit = 0x7f0800fd;
        public static final int alritra_third_properties = 0x7f0800fe;
        public static final int alritra_versionName = 0x7f0800ff;
        /**
         * The group resumes at 0x7f08010a, leaving nine values after 0x7f080100 unassigned.
         */
        public static final int alritra_version_number = 0x7f080100;
        public static final int ty_server_url = 0x7f08010a;
        public static final int uc_appId = 0x7f08010b;
        public static final int uc_cpId = 0x7f08010c;
        public static final int uninstall_url = 0x7f08010d;
        public static final int version = 0x7f08010e;
        public static final int vivo_appId = 0x7f08010f;
        public static final int wannew_appID = 0x7f080110;
        public static final int wannew_secretKey = 0x7f080111;
        public static final int weakChinaMobile_appID = 0x7f080112;
        public static final int weakChinaMobile_appKey = 0x7f080113;
        public static final int woStore_appID = 0x7f080114;
        public static final int woStore_channelId = 0x7f080115;
        public static final int woStore_company = 0x7f080116;
        public static final int woStore_cpCode = 0x7f080117;
        public static final int woStore_cpId = 0x7f080118;
        public static final int woStore_gameName = 0x7f080119;
        public static final int woStore_telephone = 0x7f08011a;
        public static final int xiaomi_appID = 0x7f08011b;
        public static final int xiaomi_appKey = 0x7f08011c;
        public static final int xiaomidanji_appID = 0x7f08011d;
        public static final int xiaomidanji_appKey = 0x7f08011e;
        public static final int youku_appId = 0x7f08011f;
        public static final int youku_appKey = 0x7f080120;
        public static final int youku_payKey = 0x7f080121;
        public static final int yy_appId = 0x7f080122;
        public static final int yy_appKey = 0x7f080123;
        public static final int yyh_appID = 0x7f080124;
        public static final int yyh_chnid = 0x7f080125;
        public static final int zhangyue_appId = 0x7f080126;
        public static final int zhangyue_merId = 0x7f080127;
        /**
         * Highest id in the group; a new string appended with a larger value keeps the ascending
         * order intact.
         */
        public static final int zhangyue_privateKey = 0x7f080128;
    }
}
