package dz.techmology.mobot.features.gamepad;

public final class R {
    private R() {
    }

}
