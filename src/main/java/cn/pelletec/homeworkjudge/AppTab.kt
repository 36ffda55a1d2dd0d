/*
 * Defines the bar's tabs, each pairing a label string resource with a filled Material icon;
 * declaration order sets the order items appear in the bar.
 */
package cn.pelletec.homeworkjudge

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Person
import androidx.compose.ui.graphics.vector.ImageVector

enum class AppTab(
    @param:StringRes val labelResId: Int,
    val icon: ImageVector,
) {
    JUDGE(R.string.tab_judge, Icons.Filled.Edit),
    CLASS(R.string.tab_class, Icons.Filled.Group),
    PROFILE(R.string.tab_profile, Icons.Filled.Person),
}
