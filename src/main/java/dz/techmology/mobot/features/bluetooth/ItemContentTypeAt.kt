package dz.techmology.mobot.features.bluetooth

private class ItemContentTypeAt<T>(val contentType: (T) -> Any?, val items: List<T>) : (Int) -> Any? {
    /**
     * Index must be within items; an out-of-range index throws.
     */
    override fun invoke(p1: Int): Any? = this.contentType(this.items[p1])
}
