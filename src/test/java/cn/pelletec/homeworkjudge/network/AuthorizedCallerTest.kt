package cn.pelletec.homeworkjudge.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import cn.pelletec.homeworkjudge.TestServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J5: a 401 refreshes once and retries; a failed refresh ends the session. */
@RunWith(RobolectricTestRunner::class)
class AuthorizedCallerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @After fun clear() = AuthSession.clear(context)

    @Test fun expiredAccessTokenIsRefreshedOnceAndTheCallRetried() {
        TestServer.signInNewTeacher()
        val before = AuthSession.getAccessToken(context)
        TestServer.start().expireAccessTokens()
        EduApiClient(context).createGrade("一年级")
        assertEquals(listOf("一年级"), EduApiClient(context).listGrades().map { it.name })
        assertNotEquals(before, AuthSession.getAccessToken(context))
    }

    @Test fun failedRefreshClearsTheSession() {
        TestServer.signInNewTeacher()
        TestServer.start().expireAccessTokens()
        TestServer.start().revokeRefreshTokens()
        try {
            EduApiClient(context).listGrades()
            fail("a 401 was expected")
        } catch (e: ApiException) {
            assertEquals(401, e.statusCode)
        }
        assertNull(AuthSession.getAccessToken(context))
    }
}
