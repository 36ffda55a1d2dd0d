/*
 * Saves a standard from editor text. It trims the name and content and passes the initial item's
 * standardOID, or null when there is no initial item, to saveStandard.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.compose.runtime.MutableState
import cn.pelletec.homeworkjudge.network.LibraryApiClient
import cn.pelletec.homeworkjudge.network.LibraryModels

fun LibraryApiClient.saveStandardItem(
    initial: LibraryModels.StandardItem?,
    name: MutableState<String>,
    content: MutableState<String>,
): LibraryModels.StandardItem = saveStandard(
    initial?.standardOID,
    name.value.trim(),
    content.value.trim(),
)
