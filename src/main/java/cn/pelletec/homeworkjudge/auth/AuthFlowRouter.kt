/*
 * Holds auth routes as a Compose-observable stack whose last entry is the top.
 */
package cn.pelletec.homeworkjudge.auth

import androidx.compose.runtime.mutableStateListOf

class AuthFlowRouter {
    val stack = mutableStateListOf<AuthRoute>()

    fun push(route: AuthRoute) {
        stack += route
    }

    fun pop() {
        // Popping an empty stack does nothing.
        if (stack.isNotEmpty()) {
            stack.removeAt(stack.lastIndex)
        }
    }
}
