package app.resources;

/**
 * Holds one int constant per name. Every value has the high byte 0x7f, the second byte 0x08 and a
 * 16-bit running index in the low half. The high byte below 0x80 keeps every value a positive int.
 * The low half caps this block at 65536 names.
 */
public final class ResourceIds {
    /**
     * The index starts at 0, so this first name is exactly 0x7f080000 = 2131230720. Each later
     * name is one more than the line above it, with no gaps. The trailing hex comment repeats the
     * decimal value and must change with it, or the two will disagree.
     */
    public static final int ALT = 2131230720; // 0x7f080000 resource
    public static final int CTRL = 2131230721; // 0x7f080001 resource
    public static final int FUNCTION = 2131230722; // 0x7f080002 resource
    public static final int META = 2131230723; // 0x7f080003 resource
    public static final int SHIFT = 2131230724; // 0x7f080004 resource
    public static final int SYM = 2131230725; // 0x7f080005 resource
    /**
     * This is the first lowercase name, so it takes index 6 (0x7f080006) right after the six
     * capitalised names. The digit '0' sorts before 'B' and '_', which puts it ahead of
     * actionButton and action_bar.
     */
    public static final int action0 = 2131230726; // 0x7f080006 resource
    /**
     * 'B' (0x42) sorts before '_' (0x5F), so the camel-case name comes before the underscore names
     * that share the same prefix.
     */
    public static final int actionButton = 2131230727; // 0x7f080007 resource
    public static final int action_bar = 2131230728; // 0x7f080008 resource
    public static final int action_bar_activity_content = 2131230729; // 0x7f080009 resource
    public static final int action_bar_container = 2131230730; // 0x7f08000a resource
    public static final int action_bar_root = 2131230731; // 0x7f08000b resource
    public static final int action_bar_spinner = 2131230732; // 0x7f08000c resource
    public static final int action_bar_subtitle = 2131230733; // 0x7f08000d resource
    public static final int action_bar_title = 2131230734; // 0x7f08000e resource
    public static final int action_container = 2131230735; // 0x7f08000f resource
    public static final int action_context_bar = 2131230736; // 0x7f080010 resource
    public static final int action_divider = 2131230737; // 0x7f080011 resource
    public static final int action_image = 2131230738; // 0x7f080012 resource
    public static final int action_menu_divider = 2131230739; // 0x7f080013 resource
    public static final int action_menu_presenter = 2131230740; // 0x7f080014 resource
    public static final int action_mode_bar = 2131230741; // 0x7f080015 resource
    public static final int action_mode_bar_stub = 2131230742; // 0x7f080016 resource
    public static final int action_mode_close_button = 2131230743; // 0x7f080017 resource
    public static final int action_text = 2131230744; // 0x7f080018 resource
    public static final int actions = 2131230745; // 0x7f080019 resource
    public static final int activationCode = 2131230746; // 0x7f08001a resource
    public static final int activationCodeEditText = 2131230747; // 0x7f08001b resource
    public static final int activationLayoutContainer = 2131230748; // 0x7f08001c resource
    public static final int activation_activation_code_error = 2131230749; // 0x7f08001d resource
    public static final int activation_description = 2131230750; // 0x7f08001e resource
    public static final int activation_disposer_locked = 2131230751; // 0x7f08001f resource
    public static final int activation_error = 2131230752; // 0x7f080020 resource
    public static final int activation_login_error = 2131230753; // 0x7f080021 resource
    public static final int activation_mode_fingerprint = 2131230754; // 0x7f080022 resource
    public static final int activation_mode_gesture = 2131230755; // 0x7f080023 resource
    public static final int activation_password_forgotten = 2131230756; // 0x7f080024 resource
    public static final int activeImageView = 2131230757; // 0x7f080025 resource
    public static final int activityIndicator = 2131230758; // 0x7f080026 resource
    public static final int activity_chooser_view_content = 2131230759; // 0x7f080027 resource
    /**
     * The values only stay in this pattern if the list stays ordered and contiguous. Adding a name
     * in its sorted place would move every later value up by one. Any number stored outside this
     * class (saved state, serialized data, tests comparing literals) would then point at a
     * different name.
     */
    public static final int add = 2131230760; // 0x7f080028 resource
    public static final int adjust_height = 2131230761; // 0x7f080029 resource
    public static final int adjust_width = 2131230762; // 0x7f08002a resource
    public static final int alertTitle = 2131230763; // 0x7f08002b resource
    public static final int all = 2131230764; // 0x7f08002c resource
    public static final int always = 2131230765; // 0x7f08002d resource
    public static final int arrow = 2131230766; // 0x7f08002e resource
    public static final int async = 2131230767; // 0x7f08002f resource
    public static final int authenticationModeView = 2131230768; // 0x7f080030 resource
    public static final int auto = 2131230769; // 0x7f080031 resource
    public static final int barrier = 2131230770; // 0x7f080032 resource
    public static final int beginning = 2131230771; // 0x7f080033 resource
    public static final int blocking = 2131230772; // 0x7f080034 resource
    public static final int bottom = 2131230773; // 0x7f080035 resource
    public static final int button = 2131230774; // 0x7f080036 resource
    public static final int buttonPanel = 2131230775; // 0x7f080037 resource
    public static final int cancel_action = 2131230776; // 0x7f080038 resource
    public static final int cancel_button = 2131230777; // 0x7f080039 resource
    public static final int center = 2131230778; // 0x7f08003a resource
    public static final int center_horizontal = 2131230779; // 0x7f08003b resource
    public static final int center_vertical = 2131230780; // 0x7f08003c resource
    public static final int chains = 2131230781; // 0x7f08003d resource
    public static final int changeDisposer = 2131230782; // 0x7f08003e resource
    public static final int checkbox = 2131230783; // 0x7f08003f resource
    public static final int chronometer = 2131230784; // 0x7f080040 resource
    public static final int clearLogFile = 2131230785; // 0x7f080041 resource
    public static final int clip_horizontal = 2131230786; // 0x7f080042 resource
    public static final int clip_vertical = 2131230787; // 0x7f080043 resource
    public static final int closeButton = 2131230788; // 0x7f080044 resource
    public static final int collapseActionView = 2131230789; // 0x7f080045 resource
    public static final int confirmAuthMode = 2131230790; // 0x7f080046 resource
    public static final int confirmMigrationButton = 2131230791; // 0x7f080047 resource
    public static final int container = 2131230792; // 0x7f080048 resource
    public static final int content = 2131230793; // 0x7f080049 resource
    public static final int contentPanel = 2131230794; // 0x7f08004a resource
    public static final int coordinator = 2131230795; // 0x7f08004b resource
    public static final int custom = 2131230796; // 0x7f08004c resource
    public static final int customPanel = 2131230797; // 0x7f08004d resource
    public static final int customViewContainer = 2131230798; // 0x7f08004e resource
    public static final int dark = 2131230799; // 0x7f08004f resource
    public static final int deactiveImageView = 2131230800; // 0x7f080050 resource
    public static final int decor_content_parent = 2131230801; // 0x7f080051 resource
    public static final int default_activity_button = 2131230802; // 0x7f080052 resource
    public static final int deleteServerId = 2131230803; // 0x7f080053 resource
    public static final int design_bottom_sheet = 2131230804; // 0x7f080054 resource
    public static final int design_menu_item_action_area = 2131230805; // 0x7f080055 resource
    public static final int design_menu_item_action_area_stub = 2131230806; // 0x7f080056 resource
    public static final int design_menu_item_text = 2131230807; // 0x7f080057 resource
    public static final int design_navigation_view = 2131230808; // 0x7f080058 resource
    public static final int dimensions = 2131230809; // 0x7f080059 resource
    public static final int direct = 2131230810; // 0x7f08005a resource
    public static final int disableHome = 2131230811; // 0x7f08005b resource
    public static final int divider = 2131230812; // 0x7f08005c resource
    public static final int drawer = 2131230813; // 0x7f08005d resource
    public static final int edit_query = 2131230814; // 0x7f08005e resource
    public static final int empty_text = 2131230815; // 0x7f08005f resource
    public static final int end = 2131230816; // 0x7f080060 resource
    public static final int end_padder = 2131230817; // 0x7f080061 resource
    public static final int enterAlways = 2131230818; // 0x7f080062 resource
    public static final int enterAlwaysCollapsed = 2131230819; // 0x7f080063 resource
    public static final int environmentTextView = 2131230820; // 0x7f080064 resource
    public static final int errorSubTitle = 2131230821; // 0x7f080065 resource
    public static final int errorTitle = 2131230822; // 0x7f080066 resource
    public static final int errorView = 2131230823; // 0x7f080067 resource
    public static final int error_message = 2131230824; // 0x7f080068 resource
    /**
     * error_text_view, error_textview, errorView, errorTitle and error_title are five separate
     * values. A lookup by one of them never matches a view registered under another.
     */
    public static final int error_text_view = 2131230825; // 0x7f080069 resource
    public static final int error_textview = 2131230826; // 0x7f08006a resource
    public static final int error_title = 2131230827; // 0x7f08006b resource
    public static final int exitUntilCollapsed = 2131230828; // 0x7f08006c resource
    public static final int expand_activities_button = 2131230829; // 0x7f08006d resource
    public static final int expanded_menu = 2131230830; // 0x7f08006e resource
    public static final int fill = 2131230831; // 0x7f08006f resource
    public static final int fill_horizontal = 2131230832; // 0x7f080070 resource
    public static final int fill_vertical = 2131230833; // 0x7f080071 resource
    public static final int filled = 2131230834; // 0x7f080072 resource
    public static final int fingerprintSelectionCheckmark = 2131230835; // 0x7f080073 resource
    public static final int fingerprintSelectionView = 2131230836; // 0x7f080074 resource
    public static final int fingerprint_container = 2131230837; // 0x7f080075 resource
    public static final int fingerprint_description = 2131230838; // 0x7f080076 resource
    public static final int fingerprint_icon = 2131230839; // 0x7f080077 resource
    public static final int fingerprint_status = 2131230840; // 0x7f080078 resource
    public static final int fingerprint_title = 2131230841; // 0x7f080079 resource
    public static final int finishedImageView = 2131230842; // 0x7f08007a resource
    public static final int firstLine = 2131230843; // 0x7f08007b resource
    public static final int firstStepTextView = 2131230844; // 0x7f08007c resource
    public static final int fixed = 2131230845; // 0x7f08007d resource
    public static final int footer = 2131230846; // 0x7f08007e resource
    public static final int forever = 2131230847; // 0x7f08007f resource
    public static final int frame = 2131230848; // 0x7f080080 resource
    public static final int gestureSelectionCheckmark = 2131230849; // 0x7f080081 resource
    public static final int gestureSelectionView = 2131230850; // 0x7f080082 resource
    public static final int gestureSuccessView = 2131230851; // 0x7f080083 resource
    public static final int gestureView = 2131230852; // 0x7f080084 resource
    /**
     * gestureView (one line above) and gesture_view differ only in spelling, yet they are distinct
     * ids, 0x7f080084 and 0x7f080085. Code must use the exact one its layout uses.
     */
    public static final int gesture_view = 2131230853; // 0x7f080085 resource
    public static final int ghost_view = 2131230854; // 0x7f080086 resource
    public static final int gone = 2131230855; // 0x7f080087 resource
    public static final int group_divider = 2131230856; // 0x7f080088 resource
    public static final int groups = 2131230857; // 0x7f080089 resource
    public static final int header = 2131230858; // 0x7f08008a resource
    public static final int home = 2131230859; // 0x7f08008b resource
    public static final int homeAsUp = 2131230860; // 0x7f08008c resource
    public static final int icon = 2131230861; // 0x7f08008d resource
    public static final int icon_group = 2131230862; // 0x7f08008e resource
    public static final int icon_only = 2131230863; // 0x7f08008f resource
    public static final int ifRoom = 2131230864; // 0x7f080090 resource
    public static final int image = 2131230865; // 0x7f080091 resource
    public static final int image1 = 2131230866; // 0x7f080092 resource
    public static final int image2 = 2131230867; // 0x7f080093 resource
    public static final int info = 2131230868; // 0x7f080094 resource
    public static final int input_container = 2131230869; // 0x7f080095 resource
    public static final int invisible = 2131230870; // 0x7f080096 resource
    public static final int italic = 2131230871; // 0x7f080097 resource
    public static final int item_touch_helper_previous_elevation = 2131230872; // 0x7f080098 resource
    public static final int keyword_edittext = 2131230873; // 0x7f080099 resource
    public static final int klarAdButton = 2131230874; // 0x7f08009a resource
    public static final int labeled = 2131230875; // 0x7f08009b resource
    public static final int largeLabel = 2131230876; // 0x7f08009c resource
    public static final int left = 2131230877; // 0x7f08009d resource
    public static final int light = 2131230878; // 0x7f08009e resource
    public static final int line1 = 2131230879; // 0x7f08009f resource
    /**
     * line1 is followed directly by line3. There is no line2 entry, so the index simply continues
     * at 0xa0.
     */
    public static final int line3 = 2131230880; // 0x7f0800a0 resource
    public static final int listMode = 2131230881; // 0x7f0800a1 resource
    public static final int list_item = 2131230882; // 0x7f0800a2 resource
    public static final int listitem_divider_content_container = 2131230883; // 0x7f0800a3 resource
    public static final int loadLogFile = 2131230884; // 0x7f0800a4 resource
    public static final int loading_progressbar = 2131230885; // 0x7f0800a5 resource
    public static final int loading_view_container = 2131230886; // 0x7f0800a6 resource
    public static final int loading_view_overlay = 2131230887; // 0x7f0800a7 resource
    public static final int lock_height = 2131230888; // 0x7f0800a8 resource
    public static final int lock_width = 2131230889; // 0x7f0800a9 resource
    public static final int logHeaderTextView = 2131230890; // 0x7f0800aa resource
    public static final int login = 2131230891; // 0x7f0800ab resource
    public static final int loginWithGesture = 2131230892; // 0x7f0800ac resource
    public static final int login_title = 2131230893; // 0x7f0800ad resource
    public static final int logo = 2131230894; // 0x7f0800ae resource
    public static final int logout = 2131230895; // 0x7f0800af resource
    public static final int main_card_pin = 2131230896; // 0x7f0800b0 resource
    public static final int main_card_pin_arrow = 2131230897; // 0x7f0800b1 resource
    public static final int main_card_pin_description = 2131230898; // 0x7f0800b2 resource
    public static final int main_card_pin_icon = 2131230899; // 0x7f0800b3 resource
    public static final int main_card_pin_title = 2131230900; // 0x7f0800b4 resource
    public static final int main_card_sectan = 2131230901; // 0x7f0800b5 resource
    public static final int main_card_sectan_arrow = 2131230902; // 0x7f0800b6 resource
    public static final int main_card_sectan_description = 2131230903; // 0x7f0800b7 resource
    public static final int main_card_sectan_icon = 2131230904; // 0x7f0800b8 resource
    public static final int main_card_sectan_title = 2131230905; // 0x7f0800b9 resource
    public static final int main_content_container = 2131230906; // 0x7f0800ba resource
    public static final int main_drawer_overlay = 2131230907; // 0x7f0800bb resource
    public static final int main_drawerlayout = 2131230908; // 0x7f0800bc resource
    public static final int main_fragment_container = 2131230909; // 0x7f0800bd resource
    public static final int main_welcome_text = 2131230910; // 0x7f0800be resource
    public static final int markDownView = 2131230911; // 0x7f0800bf resource
    public static final int masked = 2131230912; // 0x7f0800c0 resource
    public static final int media_actions = 2131230913; // 0x7f0800c1 resource
    public static final int menuActionContact = 2131230914; // 0x7f0800c2 resource
    public static final int menu_child_title = 2131230915; // 0x7f0800c3 resource
    public static final int menu_fragment = 2131230916; // 0x7f0800c4 resource
    public static final int menu_header_footertext = 2131230917; // 0x7f0800c5 resource
    public static final int menu_header_icon = 2131230918; // 0x7f0800c6 resource
    public static final int menu_recyclerView = 2131230919; // 0x7f0800c7 resource
    public static final int menuitem_arrow = 2131230920; // 0x7f0800c8 resource
    public static final int menuitem_icon = 2131230921; // 0x7f0800c9 resource
    public static final int menuitem_title = 2131230922; // 0x7f0800ca resource
    public static final int message = 2131230923; // 0x7f0800cb resource
    public static final int middle = 2131230924; // 0x7f0800cc resource
    public static final int migration20HintView = 2131230925; // 0x7f0800cd resource
    public static final int mini = 2131230926; // 0x7f0800ce resource
    public static final int mtrl_child_content_container = 2131230927; // 0x7f0800cf resource
    public static final int mtrl_internal_children_alpha_tag = 2131230928; // 0x7f0800d0 resource
    public static final int multiply = 2131230929; // 0x7f0800d1 resource
    public static final int navigation_header_container = 2131230930; // 0x7f0800d2 resource
    public static final int never = 2131230931; // 0x7f0800d3 resource
    public static final int none = 2131230932; // 0x7f0800d4 resource
    public static final int normal = 2131230933; // 0x7f0800d5 resource
    public static final int notification_background = 2131230934; // 0x7f0800d6 resource
    public static final int notification_header = 2131230935; // 0x7f0800d7 resource
    public static final int notification_header_date = 2131230936; // 0x7f0800d8 resource
    public static final int notification_header_horizontal_layout = 2131230937; // 0x7f0800d9 resource
    public static final int notification_header_subtitle = 2131230938; // 0x7f0800da resource
    public static final int notification_header_title = 2131230939; // 0x7f0800db resource
    public static final int notification_listitem_arrow = 2131230940; // 0x7f0800dc resource
    public static final int notification_listitem_selection_indicator = 2131230941; // 0x7f0800dd resource
    public static final int notification_listitem_summary = 2131230942; // 0x7f0800de resource
    public static final int notification_listitem_title2 = 2131230943; // 0x7f0800df resource
    public static final int notification_listitem_unread_indicator = 2131230944; // 0x7f0800e0 resource
    public static final int notification_main_column = 2131230945; // 0x7f0800e1 resource
    public static final int notification_main_column_container = 2131230946; // 0x7f0800e2 resource
    public static final int orders_fragment_container = 2131230947; // 0x7f0800e3 resource
    public static final int otpContainer = 2131230948; // 0x7f0800e4 resource
    public static final int otpInfoText = 2131230949; // 0x7f0800e5 resource
    public static final int otpTextView = 2131230950; // 0x7f0800e6 resource
    public static final int otp_fragment_container = 2131230951; // 0x7f0800e7 resource
    public static final int otp_receive_expire = 2131230952; // 0x7f0800e8 resource
    public static final int outline = 2131230953; // 0x7f0800e9 resource
    public static final int packed = 2131230954; // 0x7f0800ea resource
    public static final int parallax = 2131230955; // 0x7f0800eb resource
    public static final int parent = 2131230956; // 0x7f0800ec resource
    public static final int parentPanel = 2131230957; // 0x7f0800ed resource
    public static final int parent_matrix = 2131230958; // 0x7f0800ee resource
    public static final int passwordEditText = 2131230959; // 0x7f0800ef resource
    public static final int percent = 2131230960; // 0x7f0800f0 resource
    public static final int pin = 2131230961; // 0x7f0800f1 resource
    public static final int pinEditText = 2131230962; // 0x7f0800f2 resource
    public static final int pinInputView = 2131230963; // 0x7f0800f3 resource
    public static final int progress = 2131230964; // 0x7f0800f4 resource
    public static final int progress_circular = 2131230965; // 0x7f0800f5 resource
    public static final int progress_horizontal = 2131230966; // 0x7f0800f6 resource
    public static final int radio = 2131230967; // 0x7f0800f7 resource
    public static final int recyclerView = 2131230968; // 0x7f0800f8 resource
    public static final int redoButton = 2131230969; // 0x7f0800f9 resource
    public static final int resetMigration = 2131230970; // 0x7f0800fa resource
    public static final int right = 2131230971; // 0x7f0800fb resource
    public static final int right_icon = 2131230972; // 0x7f0800fc resource
    public static final int right_side = 2131230973; // 0x7f0800fd resource
    public static final int rootView = 2131230974; // 0x7f0800fe resource
    public static final int save_image_matrix = 2131230975; // 0x7f0800ff resource
    public static final int save_non_transition_alpha = 2131230976; // 0x7f080100 resource
    public static final int save_scale_type = 2131230977; // 0x7f080101 resource
    public static final int screen = 2131230978; // 0x7f080102 resource
    public static final int scroll = 2131230979; // 0x7f080103 resource
    public static final int scrollIndicatorDown = 2131230980; // 0x7f080104 resource
    public static final int scrollIndicatorUp = 2131230981; // 0x7f080105 resource
    public static final int scrollView = 2131230982; // 0x7f080106 resource
    /**
     * scrollView and scroll_view are separate ids, one apart. Swapping one for the other compiles
     * but finds nothing, or finds the wrong view.
     */
    public static final int scroll_view = 2131230983; // 0x7f080107 resource
    public static final int scrollable = 2131230984; // 0x7f080108 resource
    public static final int search_badge = 2131230985; // 0x7f080109 resource
    public static final int search_bar = 2131230986; // 0x7f08010a resource
    public static final int search_button = 2131230987; // 0x7f08010b resource
    public static final int search_close_btn = 2131230988; // 0x7f08010c resource
    public static final int search_edit_frame = 2131230989; // 0x7f08010d resource
    public static final int search_go_btn = 2131230990; // 0x7f08010e resource
    public static final int search_mag_icon = 2131230991; // 0x7f08010f resource
    public static final int search_plate = 2131230992; // 0x7f080110 resource
    public static final int search_src_text = 2131230993; // 0x7f080111 resource
    public static final int search_voice_btn = 2131230994; // 0x7f080112 resource
    /**
     * The capital 'T' in secTANValue still sorts after 'c' in "sec" because only the first
     * differing character counts. Here that character is 'T' against 'o' in secondLine. 'T' (0x54)
     * is lower than 'o' (0x6F), so secTANValue comes first.
     */
    public static final int secTANValue = 2131230995; // 0x7f080113 resource
    public static final int secondLine = 2131230996; // 0x7f080114 resource
    public static final int secondStepTextView = 2131230997; // 0x7f080115 resource
    public static final int select_dialog_listview = 2131230998; // 0x7f080116 resource
    public static final int selected = 2131230999; // 0x7f080117 resource
    public static final int sendLogFile = 2131231000; // 0x7f080118 resource
    public static final int setGestureView = 2131231001; // 0x7f080119 resource
    public static final int settings_access_fingerprint_checkmark = 2131231002; // 0x7f08011a resource
    public static final int settings_access_fingerprint_layout = 2131231003; // 0x7f08011b resource
    public static final int settings_access_fingerprint_text = 2131231004; // 0x7f08011c resource
    public static final int settings_access_gesture_checkmark = 2131231005; // 0x7f08011d resource
    public static final int settings_access_gesture_layout = 2131231006; // 0x7f08011e resource
    public static final int settings_access_gesture_text = 2131231007; // 0x7f08011f resource
    public static final int settings_timeout_info = 2131231008; // 0x7f080120 resource
    public static final int shortcut = 2131231009; // 0x7f080121 resource
    public static final int showCustom = 2131231010; // 0x7f080122 resource
    public static final int showDebugView = 2131231011; // 0x7f080123 resource
    public static final int showHome = 2131231012; // 0x7f080124 resource
    public static final int showNotificationSettings = 2131231013; // 0x7f080125 resource
    public static final int showTitle = 2131231014; // 0x7f080126 resource
    public static final int simulateFingerprintError = 2131231015; // 0x7f080127 resource
    public static final int simulateInvalidAppSignature = 2131231016; // 0x7f080128 resource
    public static final int simulateRootedDevice = 2131231017; // 0x7f080129 resource
    public static final int smallLabel = 2131231018; // 0x7f08012a resource
    public static final int snackbar_action = 2131231019; // 0x7f08012b resource
    public static final int snackbar_text = 2131231020; // 0x7f08012c resource
    public static final int snap = 2131231021; // 0x7f08012d resource
    public static final int snapMargins = 2131231022; // 0x7f08012e resource
    public static final int spacer = 2131231023; // 0x7f08012f resource
    public static final int split_action_bar = 2131231024; // 0x7f080130 resource
    public static final int spread = 2131231025; // 0x7f080131 resource
    public static final int spread_inside = 2131231026; // 0x7f080132 resource
    public static final int square = 2131231027; // 0x7f080133 resource
    public static final int src_atop = 2131231028; // 0x7f080134 resource
    public static final int src_in = 2131231029; // 0x7f080135 resource
    public static final int src_over = 2131231030; // 0x7f080136 resource
    public static final int standard = 2131231031; // 0x7f080137 resource
    public static final int start = 2131231032; // 0x7f080138 resource
    public static final int startActivationButton = 2131231033; // 0x7f080139 resource
    public static final int startButton = 2131231034; // 0x7f08013a resource
    public static final int status = 2131231035; // 0x7f08013b resource
    public static final int statusActivityIndicator = 2131231036; // 0x7f08013c resource
    public static final int statusTextView = 2131231037; // 0x7f08013d resource
    public static final int statusView = 2131231038; // 0x7f08013e resource
    public static final int status_bar_latest_event_content = 2131231039; // 0x7f08013f resource
    public static final int stepViewsContainer = 2131231040; // 0x7f080140 resource
    public static final int stretch = 2131231041; // 0x7f080141 resource
    public static final int submenuarrow = 2131231042; // 0x7f080142 resource
    public static final int submitActivationCodeButton = 2131231043; // 0x7f080143 resource
    public static final int submitLoginButton = 2131231044; // 0x7f080144 resource
    public static final int submitPattern = 2131231045; // 0x7f080145 resource
    public static final int submit_area = 2131231046; // 0x7f080146 resource
    public static final int tabMode = 2131231047; // 0x7f080147 resource
    public static final int tag_transition_group = 2131231048; // 0x7f080148 resource
    public static final int tag_unhandled_key_event_manager = 2131231049; // 0x7f080149 resource
    public static final int tag_unhandled_key_listeners = 2131231050; // 0x7f08014a resource
    public static final int text = 2131231051; // 0x7f08014b resource
    public static final int text1 = 2131231052; // 0x7f08014c resource
    public static final int text2 = 2131231053; // 0x7f08014d resource
    /**
     * text2_1 sorts between text2 and textSpacerNoButtons. A shorter prefix comes first, and '_'
     * (0x5F) comes after 'S' (0x53) but before lowercase letters. So text_input_password_toggle
     * precedes textinput_counter.
     */
    public static final int text2_1 = 2131231054; // 0x7f08014e resource
    public static final int textSpacerNoButtons = 2131231055; // 0x7f08014f resource
    public static final int textSpacerNoTitle = 2131231056; // 0x7f080150 resource
    public static final int textStart = 2131231057; // 0x7f080151 resource
    public static final int textView = 2131231058; // 0x7f080152 resource
    /**
     * '_' sorts before 'i', so this underscore name comes ahead of textinput_counter. This holds
     * even though the camel-case textView above sorts before both.
     */
    public static final int text_input_password_toggle = 2131231059; // 0x7f080153 resource
    public static final int textinput_counter = 2131231060; // 0x7f080154 resource
    public static final int textinput_error = 2131231061; // 0x7f080155 resource
    public static final int textinput_helper_text = 2131231062; // 0x7f080156 resource
    public static final int thirdStepTextView = 2131231063; // 0x7f080157 resource
    public static final int time = 2131231064; // 0x7f080158 resource
    public static final int timeout_seekbar = 2131231065; // 0x7f080159 resource
    public static final int timeout_seekbar_layout = 2131231066; // 0x7f08015a resource
    public static final int title = 2131231067; // 0x7f08015b resource
    public static final int titleContainer = 2131231068; // 0x7f08015c resource
    public static final int titleDividerNoCustom = 2131231069; // 0x7f08015d resource
    public static final int title_template = 2131231070; // 0x7f08015e resource
    public static final int title_textview = 2131231071; // 0x7f08015f resource
    public static final int toolbar = 2131231072; // 0x7f080160 resource
    public static final int toolbarImageView = 2131231073; // 0x7f080161 resource
    public static final int toolbarLogo = 2131231074; // 0x7f080162 resource
    public static final int toolbarProgressView = 2131231075; // 0x7f080163 resource
    public static final int toolbarSubTitle = 2131231076; // 0x7f080164 resource
    public static final int toolbarTitle = 2131231077; // 0x7f080165 resource
    public static final int top = 2131231078; // 0x7f080166 resource
    public static final int topPanel = 2131231079; // 0x7f080167 resource
    public static final int touch_outside = 2131231080; // 0x7f080168 resource
    public static final int transition_current_scene = 2131231081; // 0x7f080169 resource
    public static final int transition_layout_save = 2131231082; // 0x7f08016a resource
    public static final int transition_position = 2131231083; // 0x7f08016b resource
    public static final int transition_scene_layoutid_cache = 2131231084; // 0x7f08016c resource
    public static final int transition_transform = 2131231085; // 0x7f08016d resource
    public static final int uniform = 2131231086; // 0x7f08016e resource
    public static final int unlabeled = 2131231087; // 0x7f08016f resource
    public static final int unlockButton = 2131231088; // 0x7f080170 resource
    public static final int up = 2131231089; // 0x7f080171 resource
    public static final int updateLaterOptionalButton = 2131231090; // 0x7f080172 resource
    public static final int updateNowMandatoryButton = 2131231091; // 0x7f080173 resource
    public static final int updateNowOptionalButton = 2131231092; // 0x7f080174 resource
    public static final int useLogo = 2131231093; // 0x7f080175 resource
    public static final int usernameEditText = 2131231094; // 0x7f080176 resource
    public static final int versionTextView = 2131231095; // 0x7f080177 resource
    public static final int video1 = 2131231096; // 0x7f080178 resource
    public static final int video2 = 2131231097; // 0x7f080179 resource
    public static final int view = 2131231098; // 0x7f08017a resource
    public static final int view_offset_helper = 2131231099; // 0x7f08017b resource
    public static final int visible = 2131231100; // 0x7f08017c resource
    public static final int waitingView = 2131231101; // 0x7f08017d resource
    public static final int webView = 2131231102; // 0x7f08017e resource
    public static final int welcomeText = 2131231103; // 0x7f08017f resource
    public static final int welcome_layout = 2131231104; // 0x7f080180 resource
    public static final int wide = 2131231105; // 0x7f080181 resource
    public static final int withText = 2131231106; // 0x7f080182 resource
    public static final int wrap = 2131231107; // 0x7f080183 resource
    /**
     * This is the last entry and has index 0x184 = 388. Worked value: 2131230720 + 388 =
     * 2131231108, which is 0x7f080184. The 389 names therefore fill indices 0 to 388 with none
     * skipped or repeated. Any new constant must keep that count and uniqueness.
     */
    public static final int wrap_content = 2131231108; // 0x7f080184 resource
}
