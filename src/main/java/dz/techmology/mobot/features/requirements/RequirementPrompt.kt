/*
 * Lays out the Bluetooth, location and permissions screens in one scrollable, centred column, so
 * they differ only in the resources, button content and extra slots they pass. The order is fixed:
 * picture, title, description, main button, second action, hint, then the below slot. Both slots
 * default to empty. The composable holds no state besides its scroll position.
 */
package dz.techmology.mobot.features.requirements

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * The layout the requirement screens share: picture, title, description, the main button, an
 * optional second action, a hint, then whatever the screen adds below.
 */
@Composable
internal fun RequirementPrompt(
    @DrawableRes image: Int,
    @StringRes title: Int,
    @StringRes description: Int,
    onAction: () -> Unit,
    actionContent: @Composable RowScope.() -> Unit,
    @StringRes hint: Int,
    secondAction: @Composable ColumnScope.() -> Unit = {},
    below: @Composable ColumnScope.() -> Unit = {}
) {
    // Scrolling keeps the button and hint reachable on short screens or with large fonts, where
    // the column would otherwise be cut off.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 32.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // The image is decorative only: a null description keeps it out of the accessibility tree.
        Image(
            painter = painterResource(image),
            contentDescription = null,
            modifier = Modifier.size(120.dp)
        )
        Spacer(Modifier.height(24.dp))
        Text(
            text = stringResource(title),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = stringResource(description),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(24.dp))
        // Button's content slot is a RowScope, which is why actionContent is typed that way;
        // callers supply the label.
        Button(
            onClick = onAction,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(50),
            content = actionContent
        )
        // This slot adds no spacing of its own, so a caller that uses it brings its own leading
        // spacer, as PermissionsScreen does.
        secondAction()
        Spacer(Modifier.height(16.dp))
        Text(
            text = stringResource(hint),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
        // Placed after the hint with no gap, so callers start it with their own Spacer.
        below()
    }
}
