package com.obritra.app

class ItemNullLambda(private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Always returns null as the content type, after reading the item so a bad index still throws.
     */
    override fun invoke(index: Int): Any? {
        // Item is read only for its bounds check; no content type is given
        items[index]
        return null
    }
}
