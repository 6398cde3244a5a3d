package dz.techmology.mobot.features.home;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_gamepad = 2131165387;
        public static int ic_lock_idle_battery = 2131165398;
        public static int ic_mobot_avatar_robotics_lite = 2131165407;
        public static int ic_mobot_avatar_robotics_lite_old = 2131165408;
        public static int ic_remote = 2131165433;

        private drawable() {
        }
    }

}
