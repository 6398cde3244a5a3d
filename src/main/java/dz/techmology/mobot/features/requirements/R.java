package dz.techmology.mobot.features.requirements;

public final class R {
    private R() {
    }

}
