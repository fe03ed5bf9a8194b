/*
 * Maps lowercase file extensions to vector icons and draws the matching icon for a file or
 * directory name in a composable. Directories always get one fixed icon. Other names are looked up
 * by the text after their last dot, lowercased, and fall back to a generic document icon that is
 * built on first use and stored in a.a_2.m. The tint comes from the current value of D0_2.a, using
 * field a for directories and s for files, and is passed with the icon, description and modifier
 * to E2_2.b.
 */
package app.filetype

import C0.A_2
import L3.s_2
import O.B0_2
import O.D0_2
import O.E2_2
import Y2.Y_2
import androidx.compose.runtime.Composable
import d0.n_2
import d0.q_2
import app.runtime.ia
import k0.O_2
import k0.t_2
import q0.G_2

/**
 * Keys are stored lowercase because FileIcon lowercases the extension before lookup. Several
 * extensions share one icon, and an extension missing here uses the generic icon.
 */
public val iconsByExtension: Map<String, q0.f_2> = mapOf(
    // Source code
    "kt" to a.a_2.i0(), "kts" to a.a_2.i0(), "java" to a.a_2.i0(),
        "py" to a.a_2.i0(), "js" to a.a_2.i0(), "ts" to a.a_2.i0(),
        "tsx" to a.a_2.i0(), "jsx" to a.a_2.i0(), "c" to a.a_2.i0(),
        "cpp" to a.a_2.i0(), "h" to a.a_2.i0(), "rs" to a.a_2.i0(),
        "go" to a.a_2.i0(), "rb" to a.a_2.i0(), "swift" to a.a_2.i0(),

    // Docs
    "md" to Y_2.d0(), "txt" to Y_2.d0(), "rst" to Y_2.d0(),

    // Data and markup
    "json" to ia.w(), "yaml" to ia.w(), "yml" to ia.w(),
        "toml" to ia.w(), "xml" to ia.w(), "html" to ia.w(), "css" to ia.w(),

    // Build
    "gradle" to a.a_2.h0(),

    // Media
    "png" to Y_2.e0(), "jpg" to Y_2.e0(), "jpeg" to Y_2.e0(),
        "gif" to Y_2.e0(), "svg" to Y_2.e0(), "webp" to Y_2.e0(),
    "mp3" to s_2.z(), "wav" to s_2.z(),
    "mp4" to Z2.b_2.R(), "mov" to Z2.b_2.R(),

    // Scripts
    "sh" to F3.a_2.L(), "bash" to F3.a_2.L(), "zsh" to F3.a_2.L(),
        "bat" to F3.a_2.L(),

    // Config
    "cfg" to G4.c_2.L(), "ini" to G4.c_2.L(), "properties" to G4.c_2.L(),
        "env" to G4.c_2.L(),
)

@Composable
public fun FileIcon( fileName: String, isDirectory: Boolean = false, isExpanded: Boolean = false, modifier: q_2 = n_2.b, ) {
    val icon: q0.f_2 = if (isDirectory) {
        Z2.b_2.K()
    } else {
        // A name with no dot yields an empty string, which is not a key. For example "Makefile"
        // gives "", "Main.KT" gives "kt", ".env" gives "env", and "a.tar.gz" gives "gz", which is
        // not a key either.
        val ext = fileName . substringAfterLast('.', "")
        .lowercase()
        // The lookup tries the map first, then the cached generic icon, and builds the generic
        // icon only when both are null.
        iconsByExtension [ext] ?: a.a_2.m ?: run {
            // Generic file icon, built on first use and cached
            val builder = q0.e_2("Filled.InsertDriveFile", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            G_2.a
            val fill = O_2(t_2.b)
            val path = A_2.c(6.0f, 2.0f)
            path.c(-1.1f, 0.0f, -1.99f, 0.9f, -1.99f, 2.0f)
            path.f(4.0f, 20.0f)
            path.c(0.0f, 1.1f, 0.89f, 2.0f, 1.99f, 2.0f)
            path.f(18.0f, 22.0f)
            path.c(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
            path.f(20.0f, 8.0f)
            path.g(-6.0f, -6.0f)
            path.f(6.0f, 2.0f)
            path.a()
            path.h(13.0f, 9.0f)
            path.f(13.0f, 3.5f)
            A_2.m(path, 18.5f, 9.0f, 13.0f, 9.0f)
            q0.e_2.a(builder, path.h, 0, fill)
            val built = builder.b()
            // Storing the result means the next unknown extension finds it through the second
            // elvis operator and skips the path construction.
            a.a_2.m = built
            built
        }
    }
    val description = Z2.b_2.c0(2131755212)
    // Directories and files read different fields of the same current value, so they can be tinted
    // differently.
    val tint = if (isDirectory) {
        (D0_2.a.current as B0_2).a
    } else {
        (D0_2.a.current as B0_2).s
    }
    E2_2.b(icon, description, modifier, tint)
}
