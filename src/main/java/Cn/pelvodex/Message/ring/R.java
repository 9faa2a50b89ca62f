package Cn.pelvodex.Message.ring;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int actionbar_bachground_selector=0x7f020000;
        public static final int adwo_close=0x7f020001;
        public static final int bk=0x7f020002;
        public static final int first=0x7f020003;
        public static final int ic_contact_picture=0x7f020004;
        public static final int ic_menu_add=0x7f020005;
        public static final int ic_menu_home=0x7f020006;
        public static final int ic_menu_mute=0x7f020007;
        public static final int ic_menu_refresh=0x7f020008;
        public static final int ic_menu_share=0x7f020009;
        public static final int ic_menu_shortcut=0x7f02000a;
        public static final int icon=0x7f02000b;
        public static final int moreapk=0x7f02000c;
        public static final int mp3=0x7f02000d;
        public static final int mylib=0x7f02000e;
        public static final int myring=0x7f02000f;
        public static final int no=0x7f020010;
        public static final int pause=0x7f020011;
        public static final int pause_=0x7f020012;
        public static final int pause_s=0x7f020013;
        public static final int play=0x7f020014;
        public static final int play_s=0x7f020015;
        public static final int previewnext=0x7f020016;
        public static final int previewnext_s=0x7f020017;
        public static final int previewprev=0x7f020018;
        public static final int previewprev_s=0x7f020019;
        public static final int search=0x7f02001a;
        public static final int star=0x7f02001b;
        public static final int stop=0x7f02001c;
        public static final int stop_s=0x7f02001d;
        public static final int tabs_background_active=0x7f02001e;
        public static final int type_music=0x7f02001f;
        public static final int type_notification=0x7f020020;
        public static final int type_ringtone=0x7f020021;
        public static final int vr=0x7f020022;
        public static final int xml_btn_pause=0x7f020023;
        public static final int xml_btn_play=0x7f020024;
        public static final int xml_btn_previewnext=0x7f020025;
        public static final int xml_btn_previewprev=0x7f020026;
        public static final int xml_btn_stop=0x7f020027;
    }
    public static final class layout {
        public static final int alert_dialog_text_entry=0x7f030000;
        public static final int choose_contact=0x7f030001;
        public static final int colorlist=0x7f030002;
        public static final int contact_row=0x7f030003;
        public static final int file_web_view=0x7f030004;
        public static final int first=0x7f030005;
        public static final int main=0x7f030006;
        public static final int mylibrary=0x7f030007;
        public static final int ring_preview=0x7f030008;
        public static final int ring_previewbylis=0x7f030009;
        public static final int ring_previewbynet=0x7f03000a;
        public static final int ring_select=0x7f03000b;
        public static final int ring_select_row=0x7f03000c;
    }
    public static final class id {
        public static final int btn_assign=0x7f09001b;
        public static final int btn_previewnext=0x7f090017;
        public static final int btn_previewprev=0x7f090018;
        public static final int btn_set=0x7f09001a;
        public static final int btn_share=0x7f09001c;
        public static final int btnplay=0x7f090016;
        public static final int color_image=0x7f090003;
        public static final int color_text=0x7f090005;
        public static final int color_title=0x7f090004;
        public static final int home=0x7f090022;
        public static final int mp3_ico=0x7f09000e;
        public static final int mylibraryweb=0x7f09000b;
        public static final int pbview=0x7f090013;
        public static final int refresh=0x7f090021;
        public static final int relativeLayout1=0x7f090015;
        public static final int rl2=0x7f090019;
        public static final int rl3=0x7f090010;
        public static final int rl9=0x7f09000d;
        public static final int rlplayer=0x7f09000c;
        public static final int row_album=0x7f090020;
        public static final int row_artist=0x7f09001f;
        public static final int row_display_name=0x7f090008;
        public static final int row_icon=0x7f09001d;
        public static final int row_ringtone=0x7f090006;
        public static final int row_starred=0x7f090007;
        public static final int row_title=0x7f09001e;
        public static final int search_filter=0x7f090002;
        public static final int splash_image=0x7f09000a;
        public static final int tv_song_name=0x7f09000f;
        public static final int tvend=0x7f090014;
        public static final int tvstart=0x7f090012;
        public static final int tvtime=0x7f090011;
        public static final int username_edit=0x7f090001;
        public static final int username_view=0x7f090000;
        public static final int wv_page=0x7f090009;
    }
    public static final class menu {
        public static final int apk_menu=0x7f080000;
    }
    public static final class string {
        public static final int adurl=0x7f060006;
        public static final int alert_dialog_cancel=0x7f06004c;
        public static final int alert_dialog_ok=0x7f06004b;
        public static final int alert_dialog_text_entry=0x7f06004e;
        public static final int alert_dialog_username=0x7f06004a;
        public static final int alert_ok_button=0x7f06001e;
        public static final int alert_title_failure=0x7f06001d;
        public static final int alertdialog_cancel=0x7f06002f;
        public static final int alertdialog_ok=0x7f06002e;
        public static final int alertdialog_select=0x7f06001a;
        public static final int alertdialog_share=0x7f06001b;
        public static final int app_name=0x7f060001;
        public static final int btn_cancel=0x7f06000f;
        public static final int btn_gengduo=0x7f06000e;
        public static final int btn_ok=0x7f06000c;
        public static final int btn_pingjia=0x7f06000d;
        public static final int btn_store=0x7f060010;
        public static final int button_start_record_activity=0x7f06001c;
        public static final int choose_contact_title=0x7f060024;
        public static final int confirm_delete_ringdroid=0x7f060028;
        public static final int create_shortcut=0x7f060013;
        public static final int delete_cancel_button=0x7f06002a;
        public static final int delete_failed=0x7f060026;
        public static final int delete_ok_button=0x7f060029;
        public static final int delete_ringtone=0x7f060027;
        public static final int desc=0x7f060011;
        public static final int edit_intent=0x7f060023;
        public static final int hello=0x7f060000;
        public static final int input_title=0x7f06003c;
        public static final int mStreaming_message=0x7f060039;
        public static final int mStreaming_title=0x7f060038;
        public static final int menu__search=0x7f06003b;
        public static final int menu_quit=0x7f060015;
        public static final int menu_share=0x7f060014;
        public static final int menu_unset_ringtone=0x7f060016;
        public static final int no_record_tip=0x7f060022;
        public static final int no_sdcard=0x7f060020;
        public static final int online_index_mb=0x7f060005;
        public static final int page_info_head=0x7f060040;
        public static final int rb_menu_assign=0x7f060045;
        public static final int rb_menu_delete=0x7f060046;
        public static final int rb_menu_mail=0x7f060042;
        public static final int rb_menu_mailtitile=0x7f060041;
        public static final int rb_menu_preview=0x7f060047;
        public static final int rb_menu_set=0x7f060043;
        public static final int rb_menu_share=0x7f060044;
        public static final int ring_picker_title=0x7f06002d;
        public static final int sdcard_readonly=0x7f06001f;
        public static final int sdcard_shared=0x7f060021;
        public static final int search_hint=0x7f06003d;
        public static final int stop=0x7f060037;
        public static final int success_contact_ringtone=0x7f060025;
        public static final int testurl=0x7f060007;
        public static final int tip_delete_success=0x7f06002c;
        public static final int tip_delete_txt=0x7f06002b;
        public static final int tip_download_end=0x7f06003e;
        public static final int tip_fileexists_txt=0x7f060050;
        public static final int tip_rename_fail_txt=0x7f06004f;
        public static final int tip_rename_success=0x7f06004d;
        public static final int tip_set_alarm_failed=0x7f060035;
        public static final int tip_set_alarm_success=0x7f060034;
        public static final int tip_set_notification_failed=0x7f060033;
        public static final int tip_set_notification_success=0x7f060032;
        public static final int tip_set_ring_failed=0x7f060031;
        public static final int tip_set_ring_success=0x7f060030;
        public static final int tip_set_shortcut=0x7f060036;
        public static final int title_moreapp=0x7f060004;
        public static final int title_mylib=0x7f060003;
        public static final int title_myring=0x7f060002;
        public static final int todo=0x7f060049;
        public static final int txt_choice=0x7f060019;
        public static final int txt_home=0x7f06003f;
        public static final int txt_loading=0x7f060012;
        public static final int txt_mailcontent=0x7f060017;
        public static final int txt_mailsubject=0x7f060018;
        public static final int txt_quit_body=0x7f06000b;
        public static final int txt_quit_title=0x7f06000a;
        public static final int txt_refresh=0x7f060008;
        public static final int txt_tip_clickitem=0x7f06003a;
        public static final int txt_unknownfilesize=0x7f060048;
        public static final int webapkurl=0x7f060009;
    }
    public static final class style {
        public static final int AudioFileInfoOverlayText=0x7f070000;
        public static final int ChooseContactBackground=0x7f070002;
        public static final int HorizontalDividerBottom=0x7f070006;
        public static final int HorizontalDividerTop=0x7f070005;
        public static final int ToolbarBackground=0x7f070001;
        public static final int Transparent=0x7f070007;
        public static final int VerticalDividerLeft=0x7f070003;
        public static final int VerticalDividerRight=0x7f070004;
    }
    public static final class color {
        public static final int alpha00=0x7f050003;
        public static final int black=0x7f050002;
        public static final int brown=0x7f050000;
        public static final int contents_current=0x7f050004;
        public static final int contents_dark_yellow=0x7f050006;
        public static final int contents_light_yellow=0x7f050005;
        public static final int green=0x7f050007;
        public static final int light_brown=0x7f050001;
        public static final int red_apple=0x7f050008;
        public static final int transparent_background=0x7f050009;
        
    }
    public static final class array {
        public static final int local_music_option=0x7f040003;
        public static final int local_ring_option=0x7f040007;
        public static final int order_option=0x7f040004;
        public static final int play_mode=0x7f040002;
        public static final int ring_types=0x7f040005;
        public static final int select_dialog_items=0x7f040008;
        public static final int select_share_methods=0x7f040000;
        public static final int select_unset_ringtone=0x7f040001;
        public static final int set_ring_option=0x7f040006;
    }
}
