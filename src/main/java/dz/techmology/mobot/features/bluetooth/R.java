package dz.techmology.mobot.features.bluetooth;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        /**
         *  Drawable Resources
         */
        public static int ic_arrow_back = 2131165364;

        public static int ic_bluetooth = 2131165367;

        public static int ic_bluetooth_searching = 2131165371;

        public static int ic_bluetooth_connected = 2131165368;

        public static int ic_bluetooth_disabled = 2131165369;

        public static int ic_bluetooth_off = 2131165370;

        public static int ic_no_device = 2131165424;

        public static int avatar = 2131165309;
    }
}
