package dz.techmology.mobot.features.splash;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_logo = 2131165399;
        public static int ic_splash_bottom = 2131165439;
        public static int ic_splash_top = 2131165440;

        private drawable() {}
    }

    public static final class raw {
        public static int splash = 2131755008;

        private raw() {}
    }
}
