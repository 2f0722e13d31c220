/*
 * Groups a join code with its lookup DTO and its public list item.
 */
package app.studyroom

import com.landevia.todo.api.StudyRoomLookupDto
import com.landevia.todo.api.StudyRoomPublicItemDto

/**
 * 参加コード検索の1行です。
 *
 * 参加コードと、その lookup 結果、一覧の項目を合わせて保持します。
 */
internal data class JoinSearchRow(
    val joinCode: String,
    val lookup: StudyRoomLookupDto,
    val listItem: StudyRoomPublicItemDto,
) {
    /**
     * Replaces the data-class text so it prints under the short name Row.
     */
    override fun toString(): String = "Row(joinCode=$joinCode, lookup=$lookup, listItem=$listItem)"
}
