/*
 * Turns AuthFlowRouter.pop into a plain () -> Unit callback for callers.
 */
package cn.pelletec.homeworkjudge.auth

internal class AuthFlowHostPop(private val router: AuthFlowRouter) : () -> Unit {
    override fun invoke() {
        router.pop()
    }
}
