package cn.pelletec.homeworkjudge.classroom

/** 执行列表数据加载。 */
internal suspend fun <T> runEduListLoad(load: suspend () -> T): T = load()
