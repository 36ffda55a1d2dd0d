package cn.pelletec.homeworkjudge.classroom

/** 执行命名创建动作。 */
internal suspend fun runNamedCreate(
    create: suspend (String) -> Unit,
    name: String,
) = create(name)
