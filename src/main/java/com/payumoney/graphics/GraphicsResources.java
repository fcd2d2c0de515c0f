/*
 * Holds integer drawable resource identifiers; ImageManager resolves default_bank and default_card
 * through the app's Resources to get fallback bitmaps when an image download fails.
 */
package com.payumoney.graphics;

public final class GraphicsResources {
    public static final class drawable {
        /**
         * Assigned in the static block instead of at declaration, so default_bank and default_card
         * are not compile-time constants and other classes read them at run time rather than
         * inlining the values.
         */
        public static final int default_bank;
        public static final int default_card;

        public static final int notification_action_background = 2131165555;
        public static final int notification_bg = 2131165557;
        public static final int notification_bg_low = 2131165558;
        public static final int notification_bg_low_normal = 2131165559;
        public static final int notification_bg_low_pressed = 2131165560;
        public static final int notification_bg_normal = 2131165561;
        public static final int notification_bg_normal_pressed = 2131165562;
        public static final int notification_icon_background = 2131165563;
        public static final int notification_template_icon_bg = 2131165564;
        public static final int notification_template_icon_low_bg = 2131165565;
        public static final int notification_tile_bg = 2131165566;
        public static final int notify_panel_notification_icon_bg = 2131165567;

        static {
            default_bank = 2131165361;
            default_card = 2131165362;
        }

    }

}
