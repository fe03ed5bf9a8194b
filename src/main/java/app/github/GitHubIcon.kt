package app.github

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Code
import androidx.compose.ui.graphics.vector.ImageVector

/** Icon of the GitHub repository button. */
internal val GitHubIcon: ImageVector get() = Icons.Filled.Code
