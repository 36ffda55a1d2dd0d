package cn.pelletec.homeworkjudge

import android.content.Context
import android.os.Looper
import android.widget.Toast
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

/**
 * The compose test dispatcher resumes an effect inline on the IO thread it waited on (unless a
 * frame is running), and a toast made there finds no looper; this toast records without one.
 * robolectric.properties installs it for every test.
 */
@Implements(Toast::class)
class AnyThreadToast : ShadowToast() {
    @Implementation fun __constructor__(context: Context?, looper: Looper?) {}
}
