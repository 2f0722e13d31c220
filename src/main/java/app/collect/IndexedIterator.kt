/*
 * Walks an IndexedCollection by position from zero, re-reading size on each hasNext check.
 */
package app.collect

class IndexedIterator(private val list: IndexedCollection) : Iterator<Any?> {
    private var index = 0
    override fun hasNext(): Boolean {
        return index < list.size
    }

    override fun next(): Any? {
        return list[index++]
    }
}
