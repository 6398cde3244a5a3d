package dz.techmology.mobot.features.bluetooth

// Default content type for list items: always null.
private class NullContentType : (Any?) -> Nothing? {
    /**
     * Returning null puts every item in one shared content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
