package dz.techmology.mobot.features.settings;

public final class R {
    private R() {}
}
