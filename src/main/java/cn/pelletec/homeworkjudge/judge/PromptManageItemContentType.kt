package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.network.LibraryModels

/** itemsIndexed 的 contentType：所有条目不区分类型 */
fun PromptManageItemContentType(
    items: List<LibraryModels.PromptItem>,
): (Int) -> Any? = { index ->
    items[index]
    null
}
