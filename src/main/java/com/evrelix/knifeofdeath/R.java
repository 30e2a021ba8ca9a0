package com.evrelix.knifeofdeath;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int background=0x7f020001;
        public static final int bood_large0001=0x7f020002;
        public static final int bood_large0002=0x7f020003;
        public static final int bood_large0003=0x7f020004;
        public static final int bood_large0004=0x7f020005;
        public static final int bood_large0005=0x7f020006;
        public static final int bood_small0001=0x7f020007;
        public static final int bood_small0002=0x7f020008;
        public static final int bood_small0003=0x7f020009;
        public static final int bood_small0004=0x7f02000a;
        public static final int bood_small0005=0x7f02000b;
        public static final int btn_help=0x7f02000c;
        public static final int btn_info=0x7f02000d;
        public static final int btn_m=0x7f02000e;
        public static final int button_begin=0x7f02000f;
        public static final int button_help=0x7f020010;
        public static final int button_menu=0x7f020011;
        public static final int button_next=0x7f020012;
        public static final int button_replay=0x7f020013;
        public static final int girl_mask=0x7f020014;
        public static final int icon_knife=0x7f020015;
        public static final int knife_right0001=0x7f020016;
        public static final int knife_right0002=0x7f020017;
        public static final int knife_right0003=0x7f020018;
        public static final int knife_right0004=0x7f020019;
        public static final int knife_right0005=0x7f02001a;
        public static final int knife_right0006=0x7f02001b;
        public static final int knife_right0007=0x7f02001c;
        public static final int knife_right0008=0x7f02001d;
        public static final int knife_right0009=0x7f02001e;
        public static final int knife_right0010=0x7f02001f;
        public static final int knife_right0011=0x7f020020;
        public static final int logo_menue=0x7f020021;
        public static final int logo_mgray=0x7f020022;
        public static final int logo_mgreen=0x7f020023;
        public static final int splash=0x7f020024;
        public static final int wheel_girl=0x7f020025;
    }
    public static final class id {
        public static final int button1=0x7f060004;
        public static final int frameView1=0x7f060000;
        public static final int more_app=0x7f060005;
        public static final int mycanvas=0x7f060001;
        public static final int relativeLayout1=0x7f060002;
        public static final int text=0x7f060003;
    }
    public static final class layout {
        public static final int canvas_layout=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class raw {
        public static final int hit_big_crop=0x7f040000;
        public static final int hit_light=0x7f040001;
        public static final int knife=0x7f040002;
        public static final int lose=0x7f040003;
        public static final int music_softer=0x7f040004;
        public static final int opening=0x7f040005;
        public static final int win=0x7f040006;
    }
    public static final class string {
        public static final int app_name=0x7f050007;
        public static final int close=0x7f050030;
        public static final int email=0x7f05002f;
        public static final int fdbk_close=0x7f050006;
        public static final int fdbk_exception=0x7f050004;
        public static final int fdbk_msg=0x7f050001;
        public static final int fdbk_neg=0x7f050003;
        public static final int fdbk_pos=0x7f050002;
        public static final int fdbk_send=0x7f050005;
        public static final int fdbk_title=0x7f050000;
        public static final int menu_easy=0x7f05000c;
        public static final int menu_hard=0x7f05000e;
        public static final int menu_insane=0x7f05000f;
        public static final int menu_medium=0x7f05000d;
        public static final int menu_pause=0x7f05000a;
        public static final int menu_resume=0x7f05000b;
        public static final int menu_start=0x7f050008;
        public static final int menu_stop=0x7f050009;
        public static final int message1=0x7f05002e;
        public static final int message2=0x7f050031;
        public static final int message_bestscore=0x7f050025;
        public static final int message_bonus=0x7f050022;
        public static final int message_bonus_score=0x7f050023;
        public static final int message_complete=0x7f05001b;
        public static final int message_congratulations=0x7f050026;
        public static final int message_failure=0x7f050015;
        public static final int message_gameover=0x7f050012;
        public static final int message_getready=0x7f05002b;
        public static final int message_highscore=0x7f050017;
        public static final int message_level=0x7f050014;
        public static final int message_lose=0x7f05002a;
        public static final int message_player=0x7f050028;
        public static final int message_score=0x7f050016;
        public static final int message_stopped=0x7f050013;
        public static final int message_time=0x7f050027;
        public static final int message_tryagain=0x7f050020;
        public static final int message_victory=0x7f05002c;
        public static final int message_youlose=0x7f050029;
        public static final int message_youwin=0x7f050024;
        public static final int mode_pause=0x7f050011;
        public static final int mode_ready=0x7f050010;
        public static final int option_continue=0x7f05001c;
        public static final int option_female=0x7f05001a;
        public static final int option_male=0x7f050019;
        public static final int option_menu=0x7f05001f;
        public static final int option_next=0x7f05001e;
        public static final int option_play=0x7f050021;
        public static final int option_replay=0x7f05001d;
        public static final int splash_intro=0x7f050018;
        public static final int title=0x7f05002d;
    }
}
