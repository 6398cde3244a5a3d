package dz.techmology.mobot.features.auth;

/**
 * Resource class for auth feature module.
 */
public final class R {

    private R() {
        // Suppress default constructor
    }
}
