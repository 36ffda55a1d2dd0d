/*
 * Replaces the body of Toast's context-and-looper constructor with an empty one, so creating a
 * toast no longer depends on the calling thread.
 */
package cn.pelletec.homeworkjudge

import android.content.Context
import android.os.Looper
import android.widget.Toast
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

/**
 * Records a toast made on any thread: the compose test dispatcher may resume an effect on an IO
 * thread, which has no looper. robolectric.properties installs it.
 */
@Implements(Toast::class)
class AnyThreadToast : ShadowToast() {
    /**
     * Robolectric runs this empty body in place of the real constructor body for this signature.
     */
    @Implementation fun __constructor__(context: Context?, looper: Looper?) {}
}
