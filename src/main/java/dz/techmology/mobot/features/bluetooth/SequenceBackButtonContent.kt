package dz.techmology.mobot.features.bluetooth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dz.techmology.mobot.core.ui.R

// Content of the top bar's back button: the arrow, described for accessibility.
internal val SequenceBackButtonContent: @Composable () -> Unit = {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = stringResource(R.string.common_back)
                    )
}
