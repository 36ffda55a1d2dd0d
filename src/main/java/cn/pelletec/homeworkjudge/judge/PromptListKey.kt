package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.network.LibraryModels

/**
 * 提示词列表项的 key。
 */
internal val promptListKey: (Int, LibraryModels.PromptItem) -> Any = { _, item -> item.promptOID }
