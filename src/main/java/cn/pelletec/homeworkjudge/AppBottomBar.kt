/*
 * Draws a Material 3 bottom bar with one item per AppTab, marks the item equal to selectedTab and
 * hands clicks to onTabSelected, so the caller holds the selection.
 */
package cn.pelletec.homeworkjudge

import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

@Composable
fun AppBottomBar(
    selectedTab: AppTab,
    onTabSelected: (AppTab) -> Unit,
) {
    NavigationBar {
        AppTab.entries.forEach { tab ->
            val label = stringResource(tab.labelResId)
            // Keyed on onTabSelected and tab, the click lambda is reused across recompositions and
            // rebuilt only when either key changes.
            val onClick = remember(onTabSelected, tab) { { onTabSelected(tab) } }
            NavigationBarItem(
                selected = selectedTab == tab,
                onClick = onClick,
                icon = { Icon(tab.icon, contentDescription = label) },
                label = { Text(label) },
            )
        }
    }
}
