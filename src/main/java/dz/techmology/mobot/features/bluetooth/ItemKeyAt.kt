package dz.techmology.mobot.features.bluetooth

private class ItemKeyAt<T>(val key: (T) -> Any, val items: List<T>) : (Int) -> Any {
    /**
     * Index must be within items; an out-of-range index throws.
     */
    override fun invoke(p1: Int): Any = this.key(this.items[p1])
}
