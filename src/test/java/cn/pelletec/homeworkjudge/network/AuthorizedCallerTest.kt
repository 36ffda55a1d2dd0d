/*
 * Checks the API clients' token handling directly, without UI, against the test server. One test
 * expires the server's access tokens and expects the next calls to succeed with a new token
 * stored. It also checks that a refused retry leaves the session alone. The other test ends the
 * session and expects a 401 and a cleared AuthSession. Robolectric supplies the Android context,
 * and @After clears the session.
 */
package cn.pelletec.homeworkjudge.network

import cn.pelletec.homeworkjudge.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A 401 refreshes once and retries; a failed refresh ends the session, an error of the retry does not. */
@RunWith(RobolectricTestRunner::class)
class AuthorizedCallerTest {
    @After fun clear() = AuthSession.clear(context)

    @Test fun expiredAccessTokenIsRefreshedOnceAndTheCallRetried() {
        TestServer.signInNewTeacher()
        val before = AuthSession.getAccessToken(context)
        TestServer.start().expireAccessTokens()
        EduApiClient(context).createGrade("一年级")
        // The listed grade shows the create went through after the refresh, and the stored token
        // has changed.
        assertEquals(listOf("一年级"), EduApiClient(context).listGrades().map { it.name })
        assertNotEquals(before, AuthSession.getAccessToken(context))
        TestServer.start().expireAccessTokens()
        // the retried call refused with an ordinary error keeps the session
        assertEquals(400, assertThrows(ApiException::class.java) { EduApiClient(context).createGrade("一年级") }.statusCode)
        assertFalse(signedOut())
    }

    @Test fun failedRefreshClearsTheSession() {
        TestServer.signInNewTeacher()
        endSession()
        val e = assertThrows(ApiException::class.java) { EduApiClient(context).listGrades() }
        assertEquals(401, e.statusCode)
        assertTrue(signedOut())
    }
}
