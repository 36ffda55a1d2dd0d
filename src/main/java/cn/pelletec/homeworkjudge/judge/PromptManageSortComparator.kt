/*
 * Orders non-public prompts before public ones and compares nothing else.
 */
package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.network.LibraryModels

fun PromptManageSortComparator(): Comparator<LibraryModels.PromptItem> =
    compareBy<LibraryModels.PromptItem> { if (it.isPublicPrompt()) 1 else 0 }
