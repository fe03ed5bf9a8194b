package components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A full-screen section below the screen's top bar, which is drawn over it. */
@Composable
fun SectionContainer(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize().padding(top = 64.dp)) {
        content()
    }
}
