package cn.pelletec.homeworkjudge

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A page under a top bar with [title], a back button that shows [backIcon], and [actions]; system
 * back also calls [onBack].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BackScaffold(
    title: @Composable () -> Unit,
    backIcon: @Composable () -> Unit,
    onBack: () -> Unit,
    backEnabled: Boolean = true,
    actions: @Composable RowScope.() -> Unit = {},
    floatingActionButton: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit,
) {
    BackHandler(onBack = onBack)
    Scaffold(
        topBar = {
            TopAppBar(
                title = title,
                navigationIcon = { IconButton(onClick = onBack, enabled = backEnabled, content = backIcon) },
                actions = actions,
            )
        },
        floatingActionButton = floatingActionButton,
        content = content,
    )
}

/** A [BackScaffold] whose content scrolls in a column, inset by [contentPadding], [spacing] apart. */
@Composable
fun ScrollingBackScaffold(
    title: @Composable () -> Unit,
    backIcon: @Composable () -> Unit,
    onBack: () -> Unit,
    contentPadding: PaddingValues,
    spacing: Dp,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    BackScaffold(title = title, backIcon = backIcon, onBack = onBack, actions = actions) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(contentPadding),
            verticalArrangement = Arrangement.spacedBy(spacing),
            content = content,
        )
    }
}

/**
 * A list page: the top bar, an add button and the list under [header], with a spinner while the
 * first load runs and [emptyItem] when [items] is empty.
 */
@Composable
fun ListPage(
    title: @Composable () -> Unit,
    backIcon: @Composable () -> Unit,
    addText: @Composable () -> Unit,
    addIcon: @Composable () -> Unit,
    onBack: () -> Unit,
    onAdd: () -> Unit,
    items: List<*>?,
    isLoading: Boolean,
    emptyItem: @Composable LazyItemScope.() -> Unit,
    listState: LazyListState = rememberLazyListState(),
    header: @Composable () -> Unit = {},
    content: LazyListScope.() -> Unit,
) {
    BackScaffold(
        title = title,
        backIcon = backIcon,
        onBack = onBack,
        floatingActionButton = { ExtendedFloatingActionButton(text = addText, icon = addIcon, onClick = onAdd) },
    ) { innerPadding ->
        Column(Modifier.fillMaxSize().padding(innerPadding)) {
            header()
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 96.dp),
            ) {
                if (isLoading && items == null) {
                    item { Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() } }
                }
                if (items?.isEmpty() == true) {
                    item(content = emptyItem)
                }
                content()
            }
        }
    }
}
