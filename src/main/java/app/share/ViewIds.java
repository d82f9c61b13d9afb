/*
 * Collects named int constants in the nested Id class, listed in both ascending value and
 * alphabetical name order. As static final ints set to literals, their values are copied by the
 * compiler into classes that read them, so a changed value reaches those classes only after they
 * are recompiled. Every value shares the upper part 0x7f09.
 */
package app.share;

public final class ViewIds {
    public static final class Id {
        /**
         * Values are not consecutive; action0 at 0x7f090018 and action_container at 0x7f090023 sit
         * eleven apart.
         */
        public static final int action0 = 0x7f090018;
        public static final int action_container = 0x7f090023;
        public static final int action_divider = 0x7f090025;
        public static final int action_image = 0x7f090026;
        public static final int action_text = 0x7f09002c;
        public static final int actions = 0x7f09002d;
        public static final int adjust_height = 0x7f090036;

        /**
         * Blank lines split the list into groups but carry no meaning, and the values keep rising
         * across them.
         */
        public static final int adjust_width = 0x7f090038;
        public static final int async = 0x7f09007d;
        public static final int auto = 0x7f090085;
        public static final int blocking = 0x7f0900a5;
        public static final int button = 0x7f0900e2;
        public static final int cancel_action = 0x7f0900ed;
        public static final int center = 0x7f0900f4;
        public static final int chronometer = 0x7f090127;
        public static final int classic = 0x7f090129;
        public static final int clickLimit = 0x7f09012c;
        public static final int dark = 0x7f0901ad;
        public static final int date = 0x7f0901af;
        public static final int end_padder = 0x7f09020c;
        /**
         * The widest gap in the list lies here: forever is 192 above end_padder.
         */
        public static final int forever = 0x7f0902cc;
        public static final int hybrid = 0x7f090338;
        public static final int icon = 0x7f090339;
        public static final int icon_group = 0x7f09033f;
        public static final int icon_only = 0x7f090341;
        public static final int icon_view = 0x7f090343;
        public static final int info = 0x7f090358;
        public static final int italic = 0x7f09036f;
        public static final int item_touch_helper_previous_elevation = 0x7f09038e;
        public static final int light = 0x7f0903b1;
        public static final int line1 = 0x7f0903b9;
        public static final int line3 = 0x7f0903bb;
        public static final int media_actions = 0x7f0903ee;
        public static final int none = 0x7f090449;
        public static final int normal = 0x7f09044a;
        /**
         * These three notification names take consecutive values, 0x7f09044d to 0x7f09044f.
         */
        public static final int notification_background = 0x7f09044d;
        public static final int notification_main_column = 0x7f09044e;
        public static final int notification_main_column_container = 0x7f09044f;


        /**
         * The eight place_autocomplete names form one unbroken run, 0x7f0904b1 to 0x7f0904b8, in
         * name order.
         */
        public static final int place_autocomplete_clear_button = 0x7f0904b1;
        public static final int place_autocomplete_powered_by_google = 0x7f0904b2;
        public static final int place_autocomplete_prediction_primary_text = 0x7f0904b3;
        public static final int place_autocomplete_prediction_secondary_text = 0x7f0904b4;
        public static final int place_autocomplete_progress = 0x7f0904b5;
        public static final int place_autocomplete_search_button = 0x7f0904b6;
        public static final int place_autocomplete_search_input = 0x7f0904b7;
        public static final int place_autocomplete_separator = 0x7f0904b8;

        public static final int radio = 0x7f0904ff;
        public static final int right_icon = 0x7f090539;
        public static final int right_side = 0x7f09053b;
        public static final int satellite = 0x7f090552;
        public static final int seek_bar = 0x7f090592;
        public static final int standard = 0x7f090630;
        public static final int status_bar_latest_event_content = 0x7f090639;
        public static final int terrain = 0x7f090662;
        public static final int text = 0x7f090663;

        /**
         * text2 directly follows text, one step above it.
         */
        public static final int text2 = 0x7f090664;
        public static final int time = 0x7f090679;
        public static final int title = 0x7f090687;
        public static final int title_view = 0x7f090694;

        public static final int wide = 0x7f090735;

        /**
         * wrap_content holds the highest value in the list.
         */
        public static final int wrap_content = 0x7f090742;
    }
}
