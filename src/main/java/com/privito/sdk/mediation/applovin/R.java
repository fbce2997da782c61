package com.privito.sdk.mediation.applovin;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int[] NativeAdView = new int[]{
                R.attr.privitoAdAttributionDefaultText, R.attr.privitoAdAttributionTextColor,
                R.attr.privitoAdAttributionTextFont, R.attr.privitoAdAttributionTextSize,
                R.attr.privitoCallToActionBackgroundColor, R.attr.privitoCallToActionBackgroundResource,
                R.attr.privitoCallToActionDefaultText, R.attr.privitoCallToActionMargin,
                R.attr.privitoCallToActionMarginBottom, R.attr.privitoCallToActionMarginLeft,
                R.attr.privitoCallToActionMarginRight, R.attr.privitoCallToActionMarginTop,
                R.attr.privitoCallToActionMaxLengthEms, R.attr.privitoCallToActionTextColor,
                R.attr.privitoCallToActionTextFont, R.attr.privitoCallToActionTextSize,
                R.attr.privitoCoverImageAlignment, R.attr.privitoCoverImageBackgroundColor,
                R.attr.privitoCoverImageBackgroundResource, R.attr.privitoCoverImageMarginBottom,
                R.attr.privitoCoverImageMarginLeft, R.attr.privitoCoverImageMarginRight,
                R.attr.privitoCoverImageMarginTop, R.attr.privitoDescriptionMarginLeft,
                R.attr.privitoDescriptionMarginRight, R.attr.privitoDescriptionMaxLengthEms,
                R.attr.privitoDescriptionTextColor, R.attr.privitoDescriptionTextFont,
                R.attr.privitoDescriptionTextSize, R.attr.privitoIconHeight,
                R.attr.privitoIconMarginLeft, R.attr.privitoIconMarginRight,
                R.attr.privitoIconWidth, R.attr.privitoStarRatingStyle,
                R.attr.privitoTitleMaxLengthEms, R.attr.privitoTitleTextColor,
                R.attr.privitoTitleTextFont, R.attr.privitoTitleTextSize
        };
        public static final int NativeAdView_privitoAdAttributionDefaultText = 0;
        public static final int NativeAdView_privitoAdAttributionTextColor = 1;
        public static final int NativeAdView_privitoAdAttributionTextFont = 2;
        public static final int NativeAdView_privitoAdAttributionTextSize = 3;
        public static final int NativeAdView_privitoCallToActionBackgroundColor = 4;
        public static final int NativeAdView_privitoCallToActionBackgroundResource = 5;
        public static final int NativeAdView_privitoCallToActionDefaultText = 6;
        public static final int NativeAdView_privitoCallToActionMargin = 7;
        public static final int NativeAdView_privitoCallToActionMarginBottom = 8;
        public static final int NativeAdView_privitoCallToActionMarginLeft = 9;
        public static final int NativeAdView_privitoCallToActionMarginRight = 10;
        public static final int NativeAdView_privitoCallToActionMarginTop = 11;
        public static final int NativeAdView_privitoCallToActionMaxLengthEms = 12;
        public static final int NativeAdView_privitoCallToActionTextColor = 13;
        public static final int NativeAdView_privitoCallToActionTextFont = 14;
        public static final int NativeAdView_privitoCallToActionTextSize = 15;
        public static final int NativeAdView_privitoCoverImageAlignment = 16;
        public static final int NativeAdView_privitoCoverImageBackgroundColor = 17;
        public static final int NativeAdView_privitoCoverImageBackgroundResource = 18;
        public static final int NativeAdView_privitoCoverImageMarginBottom = 19;
        public static final int NativeAdView_privitoCoverImageMarginLeft = 20;
        public static final int NativeAdView_privitoCoverImageMarginRight = 21;
        public static final int NativeAdView_privitoCoverImageMarginTop = 22;
        public static final int NativeAdView_privitoDescriptionMarginLeft = 23;
        public static final int NativeAdView_privitoDescriptionMarginRight = 24;
        public static final int NativeAdView_privitoDescriptionMaxLengthEms = 25;
        public static final int NativeAdView_privitoDescriptionTextColor = 26;
        public static final int NativeAdView_privitoDescriptionTextFont = 27;
        public static final int NativeAdView_privitoDescriptionTextSize = 28;
        public static final int NativeAdView_privitoIconHeight = 29;
        public static final int NativeAdView_privitoIconMarginLeft = 30;
        public static final int NativeAdView_privitoIconMarginRight = 31;
        public static final int NativeAdView_privitoIconWidth = 32;
        public static final int NativeAdView_privitoStarRatingStyle = 33;
        public static final int NativeAdView_privitoTitleMaxLengthEms = 34;
        public static final int NativeAdView_privitoTitleTextColor = 35;
        public static final int NativeAdView_privitoTitleTextFont = 36;
        public static final int NativeAdView_privitoTitleTextSize = 37;

        private styleable() {
        }
    }

    public static final class style {
        public static final int amp_core_call_to_action = 2131821101;

        private style() {
        }
    }

    public static final class string {
        public static final int amp_core_default_ad_attribution_text = 2131755072;
        public static final int amp_core_default_call_to_action_text = 2131755073;

        private string() {
        }
    }

    public static final class layout {
        public static final int amp_core_native_ad_list_card = 2131492910;
        public static final int amp_core_native_ad_story_card = 2131492911;
        public static final int amp_core_native_ad_video_card = 2131492912;

        private layout() {
        }
    }

    public static final class id {
        public static final int DEFAULT = 2131296259;
        public static final int DEFAULT_BOLD = 2131296260;
        public static final int LARGE = 2131296262;
        public static final int MEDIUM = 2131296264;
        public static final int MONOSPACE = 2131296266;
        public static final int SANS_SERIF = 2131296267;
        public static final int SERIF = 2131296268;
        public static final int SMALL = 2131296270;
        public static final int amp_core_media_view = 2131296301;
        public static final int amp_vast_close = 2131296302;
        public static final int amp_vast_companion = 2131296303;
        public static final int amp_vast_fullscreen = 2131296304;
        public static final int amp_vast_icon = 2131296305;
        public static final int amp_vast_info = 2131296306;
        public static final int amp_vast_mute = 2131296307;
        public static final int amp_vast_native_view = 2131296308;
        public static final int amp_vast_overlay_view = 2131296309;
        public static final int amp_vast_play_pause = 2131296310;
        public static final int amp_vast_replay = 2131296311;
        public static final int amp_vast_surface = 2131296312;
        public static final int bottom = 2131296330;
        public static final int center = 2131296354;
        public static final int center_horizontal = 2131296355;
        public static final int center_vertical = 2131296356;
        public static final int left = 2131296546;
        public static final int native_ad_attribution = 2131296587;
        public static final int native_ad_call_to_action = 2131296588;
        public static final int native_ad_choices_container = 2131296590;
        public static final int native_ad_choices_icon = 2131296591;
        public static final int native_ad_icon = 2131296593;
        public static final int native_ad_image = 2131296594;
        public static final int native_ad_media_container = 2131296595;
        public static final int native_ad_star_rating = 2131296596;
        public static final int native_ad_text = 2131296597;
        public static final int native_ad_title = 2131296598;
        public static final int right = 2131296647;
        public static final int top = 2131296742;
        public static final int undefine = 2131296806;

        private id() {
        }
    }

    public static final class drawable {
        public static final int amp_core_star_empty_10dp = 2131230812;
        public static final int amp_core_star_empty_16dp = 2131230813;
        public static final int amp_core_star_empty_22dp = 2131230814;
        public static final int amp_core_star_fill_10dp = 2131230815;
        public static final int amp_core_star_fill_16dp = 2131230816;
        public static final int amp_core_star_fill_22dp = 2131230817;
        public static final int amp_core_star_half_fill_10dp = 2131230818;
        public static final int amp_core_star_half_fill_16dp = 2131230819;
        public static final int amp_core_star_half_fill_22dp = 2131230820;
        public static final int amp_vast_ic_error_outline_24dp = 2131230821;
        public static final int amp_vast_ic_fullscreen_24dp = 2131230822;
        public static final int amp_vast_ic_fullscreen_exit_24dp = 2131230823;
        public static final int amp_vast_ic_highlight_off_24dp = 2131230824;
        public static final int amp_vast_ic_mute_24dp = 2131230825;
        public static final int amp_vast_ic_pause_circle_outline_24dp = 2131230826;
        public static final int amp_vast_ic_play_circle_outline_24dp = 2131230827;
        public static final int amp_vast_ic_replay_24dp = 2131230828;
        public static final int amp_vast_ic_unmute_24dp = 2131230829;
        public static final int amp_vast_selector_mute = 2131230830;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int amp_core_rating_star_large = 2131165282;
        public static final int amp_core_rating_star_medium = 2131165283;
        public static final int amp_core_rating_star_small = 2131165284;

        private dimen() {
        }
    }

    public static final class color {
        public static final int amp_vast_fullscreen_background = 2131099675;

        private color() {
        }
    }

    public static final class attr {
        public static final int privitoAdAttributionDefaultText = 2130968620;
        public static final int privitoAdAttributionTextColor = 2130968621;
        public static final int privitoAdAttributionTextFont = 2130968622;
        public static final int privitoAdAttributionTextSize = 2130968623;
        public static final int privitoCallToActionBackgroundColor = 2130968624;
        public static final int privitoCallToActionBackgroundResource = 2130968625;
        public static final int privitoCallToActionDefaultText = 2130968626;
        public static final int privitoCallToActionMargin = 2130968627;
        public static final int privitoCallToActionMarginBottom = 2130968628;
        public static final int privitoCallToActionMarginLeft = 2130968629;
        public static final int privitoCallToActionMarginRight = 2130968630;
        public static final int privitoCallToActionMarginTop = 2130968631;
        public static final int privitoCallToActionMaxLengthEms = 2130968632;
        public static final int privitoCallToActionTextColor = 2130968633;
        public static final int privitoCallToActionTextFont = 2130968634;
        public static final int privitoCallToActionTextSize = 2130968635;
        public static final int privitoCoverImageAlignment = 2130968636;
        public static final int privitoCoverImageBackgroundColor = 2130968637;
        public static final int privitoCoverImageBackgroundResource = 2130968638;
        public static final int privitoCoverImageMarginBottom = 2130968639;
        public static final int privitoCoverImageMarginLeft = 2130968640;
        public static final int privitoCoverImageMarginRight = 2130968641;
        public static final int privitoCoverImageMarginTop = 2130968642;
        public static final int privitoDescriptionMarginLeft = 2130968643;
        public static final int privitoDescriptionMarginRight = 2130968644;
        public static final int privitoDescriptionMaxLengthEms = 2130968645;
        public static final int privitoDescriptionTextColor = 2130968646;
        public static final int privitoDescriptionTextFont = 2130968647;
        public static final int privitoDescriptionTextSize = 2130968648;
        public static final int privitoIconHeight = 2130968649;
        public static final int privitoIconMarginLeft = 2130968650;
        public static final int privitoIconMarginRight = 2130968651;
        public static final int privitoIconWidth = 2130968652;
        public static final int privitoStarRatingStyle = 2130968653;
        public static final int privitoTitleMaxLengthEms = 2130968654;
        public static final int privitoTitleTextColor = 2130968655;
        public static final int privitoTitleTextFont = 2130968656;
        public static final int privitoTitleTextSize = 2130968657;

        private attr() {
        }
    }
}
