package ir.melvabex.app;

/**
 * App-specific resource references.
 */
public final class R {
    private R() {
        // Utility class
    }

    public static final class font {
        private font() {
            // Utility class
        }

        public static int iransans_bold = 0x7f080000;
        public static int iransans_fanum_medium = 0x7f080001;
        public static int iransans_fanum_regular = 0x7f080002;
    }

    public static final class drawable {
        private drawable() {
            // Utility class
        }

        public static int digex_logo = 0x7f070014;
        public static int digex_mark = 0x7f070015;
        public static int product_jbl6500 = 0x7f07002b;
        public static int product_jbl6500_plain = 0x7f07002c;
        public static int product_ls122 = 0x7f07002d;
        public static int product_ls122_alt1 = 0x7f07002e;
        public static int product_ls122_alt2 = 0x7f07002f;
        public static int product_ls122_plain = 0x7f070030;
    }
}
