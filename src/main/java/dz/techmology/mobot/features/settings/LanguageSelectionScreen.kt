/*
 * Shows the app's languages in a list and lets the user switch between them. The shared
 * supportedLanguages list drives both this screen and the settings summary, which maps the stored
 * code back to a display name through it. The current code is collected from LocaleManager and
 * compared with each item's code. A tap on another item writes the new code and then recreates the
 * hosting activity, while a tap on the current one does nothing.
 */
package dz.techmology.mobot.features.settings

import android.app.Activity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import dz.techmology.mobot.core.ui.R
import dz.techmology.mobot.core.ui.locale.LocaleManager
import dz.techmology.mobot.core.ui.theme.mobotPrimary
import kotlinx.coroutines.launch

/**
 * The languages the app ships, in the order they are listed.
 */
internal val supportedLanguages = listOf(
    LanguageItem(R.string.language_english, "en", R.drawable.ic_flag_en),
    LanguageItem(R.string.language_french, "fr", R.drawable.ic_flag_fr),
    LanguageItem(R.string.language_spanish, "es", R.drawable.ic_flag_es),
    LanguageItem(R.string.language_arabic, "ar", R.drawable.ic_flag_ar),
)

/**
 * Lists the app languages with the current one marked. Choosing another stores it and recreates
 * the activity, which lays the app out again in that language.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LanguageSelectionScreen(
    localeManager: LocaleManager,
    onBack: () -> Unit
) {
    // Until the flow first emits, the default language is treated as current, so in that window
    // its row shows the marker and ignores taps.
    val currentLanguage by localeManager.currentLanguage.collectAsState(initial = LocaleManager.DEFAULT_LANGUAGE)
    // Coroutines launched from this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Kept so the click handler can reach the hosting activity.
    val context = LocalContext.current

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.language_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.common_back)
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background
                )
            )
        }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // Codes serve as stable keys, so they must stay distinct: a duplicate key makes the
            // lazy list throw.
            items(supportedLanguages, key = { it.code }) { language ->
                val isCurrent = language.code == currentLanguage
                LanguageRow(
                    language = language,
                    isCurrent = isCurrent,
                    onClick = {
                        if (!isCurrent) {
                            // setLanguage and recreate run in the same coroutine, so the activity
                            // restarts only after the new code has been written; if setLanguage
                            // throws, recreate is never reached.
                            scope.launch {
                                // When the composition's context is not itself an Activity, the
                                // safe cast on the next line yields null, so the code is saved but
                                // nothing is recreated.
                                localeManager.setLanguage(language.code)
                                (context as? Activity)?.recreate()
                            }
                        }
                    }
                )
                // A divider follows every row, the last one included.
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
            }
        }
    }
}

/**
 * Draws one language row. The whole row is the tap target, and isCurrent decides the bold name,
 * the label and the check mark.
 */
@Composable
private fun LanguageRow(language: LanguageItem, isCurrent: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // An unspecified tint keeps the flag drawable's own colours instead of the content colour.
        Icon(
            painter = painterResource(language.flagIcon),
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = Color.Unspecified
        )
        // Weight 1 pushes the label and check mark to the row's end.
        Text(
            text = stringResource(language.nameRes),
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal
        )
        if (isCurrent) {
            Text(
                text = stringResource(R.string.language_current),
                color = mobotPrimary,
                style = MaterialTheme.typography.labelMedium
            )
            Icon(
                Icons.Default.Check,
                contentDescription = null,
                tint = mobotPrimary
            )
        }
    }
}
