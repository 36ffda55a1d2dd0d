package cn.pelletec.homeworkjudge.judge

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import cn.pelletec.homeworkjudge.BackScaffold
import cn.pelletec.homeworkjudge.R
import cn.pelletec.homeworkjudge.network.TaskApiClient
import cn.pelletec.homeworkjudge.network.TaskModels
import cn.pelletec.homeworkjudge.runPageCall
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A task's result: status, score and the judged text; a finished one exports as Word or PDF. */
@Composable
fun TaskResultPage(taskOID: String, onAuthRequired: () -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val client = remember(context) { TaskApiClient(context) }
    val scope = rememberCoroutineScope()
    var task by remember { mutableStateOf<TaskModels.TaskItem?>(null) }
    val isLoading = remember { mutableStateOf(true) }
    val isExporting = remember { mutableStateOf(false) }
    var showExportMenu by remember { mutableStateOf(false) }
    var showExportSettings by remember { mutableStateOf(false) }

    LaunchedEffect(taskOID) {
        runPageCall(context, onAuthRequired, isLoading) {
            task = withContext(Dispatchers.IO) { client.detail(taskOID) }
        }
    }

    val export: (ExportFormat) -> Unit = { format ->
        scope.launch {
            runPageCall(context, onAuthRequired, isExporting) {
                val file = withContext(Dispatchers.IO) { saveExport(context, taskOID, format, client.export(taskOID, format.format)) }
                val uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file)
                val send = Intent(Intent.ACTION_SEND)
                    .setType(format.mime)
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(Intent.createChooser(send, context.getString(R.string.task_export_share)))
            }
        }
    }

    Box(Modifier.fillMaxSize()) {
        BackScaffold(
            title = { Text(stringResource(R.string.task_detail_title)) },
            backIcon = ComposableSingletons.JudgeUiKt.backIcon,
            onBack = onBack,
            actions = {
                if (task?.status == "completed") {
                    IconButton(onClick = { showExportSettings = true }) {
                        Icon(Icons.Filled.Settings, contentDescription = stringResource(R.string.export_settings_title))
                    }
                    Box {
                        if (isExporting.value) {
                            CircularProgressIndicator(Modifier.padding(12.dp).size(24.dp), strokeWidth = 2.dp)
                        } else {
                            TextButton(onClick = { showExportMenu = true }) { Text(stringResource(R.string.task_export)) }
                        }
                        DropdownMenu(expanded = showExportMenu, onDismissRequest = { showExportMenu = false }) {
                            ExportFormat.entries.forEach { format ->
                                DropdownMenuItem(
                                    text = { Text(stringResource(format.labelRes)) },
                                    onClick = {
                                        showExportMenu = false
                                        export(format)
                                    },
                                )
                            }
                        }
                    }
                }
            },
        ) { innerPadding ->
            val shown = task
            if (shown == null) {
                Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                    if (isLoading.value) CircularProgressIndicator()
                }
                return@BackScaffold
            }
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(innerPadding)
                    .padding(16.dp),
            ) {
                Text(shown.title ?: stringResource(R.string.task_default_title), style = MaterialTheme.typography.titleLarge)
                Row(Modifier.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        stringResource(taskStatusLabel(shown.status)),
                        Modifier.weight(1f),
                        color = if (shown.isFailed) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                    )
                    shown.score?.let {
                        Text(stringResource(R.string.task_score_value, formatScore(it), shown.fullScore), style = MaterialTheme.typography.titleMedium)
                    }
                }
                when (shown.status) {
                    "queued" -> Text(stringResource(R.string.task_queued_hint))
                    "processing" -> Text(stringResource(R.string.task_processing_hint))
                    "failed" -> {
                        Text(stringResource(R.string.task_failed_title), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.titleMedium)
                        Text(shown.errorMessage)
                    }
                    else -> parseMarkdown(shown.result).forEach { MarkdownBlockText(it) }
                }
            }
        }
        if (showExportSettings) {
            ExportSettingsPage(onAuthRequired = onAuthRequired, onBack = { showExportSettings = false })
        }
    }
}

/** Writes the report into the cache's exports/ folder, which the FileProvider shares. */
private fun saveExport(context: Context, taskOID: String, format: ExportFormat, bytes: ByteArray): File {
    val dir = File(context.cacheDir, "exports").apply { mkdirs() }
    return File(dir, "$taskOID.${format.format}").apply { writeBytes(bytes) }
}

/**
 * Splits markdown into blocks: "#" headings (level = the count of #), "- " or "* " list items,
 * and paragraphs of the lines between blank lines.
 */
internal fun parseMarkdown(text: String): List<MarkdownBlock> {
    val blocks = mutableListOf<MarkdownBlock>()
    val paragraph = mutableListOf<String>()
    val flush = {
        if (paragraph.isNotEmpty()) blocks += MarkdownBlock("paragraph", paragraph.joinToString("\n"))
        paragraph.clear()
    }
    text.lines().map { it.trim() }.forEach { line ->
        val heading = HEADING.matchEntire(line)
        when {
            line.isEmpty() -> flush()
            heading != null -> {
                flush()
                blocks += MarkdownBlock("heading", heading.groupValues[2], heading.groupValues[1].length)
            }
            line.startsWith("- ") || line.startsWith("* ") -> {
                flush()
                blocks += MarkdownBlock("list", line.substring(2).trim())
            }
            else -> paragraph += line
        }
    }
    flush()
    return blocks
}

@Composable
private fun MarkdownBlockText(block: MarkdownBlock) {
    when (block.kind) {
        "heading" -> Text(
            block.text,
            Modifier.padding(top = 12.dp, bottom = 4.dp),
            style = when (block.level) {
                1 -> MaterialTheme.typography.titleLarge
                2 -> MaterialTheme.typography.titleMedium
                else -> MaterialTheme.typography.titleSmall
            },
        )
        "list" -> Row(Modifier.padding(start = 8.dp, bottom = 4.dp)) {
            Text("•", Modifier.padding(end = 8.dp))
            Text(block.text, style = MaterialTheme.typography.bodyMedium)
        }
        else -> Text(block.text, Modifier.padding(bottom = 8.dp), style = MaterialTheme.typography.bodyMedium)
    }
}

private val HEADING = Regex("(#{1,6})\\s+(.*)")
private const val FILE_PROVIDER_AUTHORITY = "cn.pelletec.homeworkjudge.fileprovider"
