package app.studyroom

/**
 * 参加コード検索の結果。
 *
 * @property rows 検索で得られた行。
 * @property publicItemCount 公開教材の数。
 */
internal data class JoinSearchResult(
    val rows: List<JoinSearchRow>,
    val publicItemCount: Int,
) {
    /**
     * Prints every row in full, including each lookup and list item.
     */
    override fun toString(): String = "Result(rows=$rows, publicItemCount=$publicItemCount)"
}
