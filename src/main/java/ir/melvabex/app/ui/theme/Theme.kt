/*
 * Builds the Material 3 theme from two fixed colour schemes, a font family made from bundled font
 * resources, and a typography set that puts that family into every default text style. DigexTheme
 * picks the dark or light scheme from its flag, which defaults to light, and wraps the content in
 * MaterialTheme with the custom typography. Every value here is a top-level val, so each is built
 * once and shared by all calls.
 */
package ir.melvabex.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import ir.melvabex.app.R

/**
 * Colour roles not set here keep the lightColorScheme defaults.
 */
private val DigexLightColors = lightColorScheme(
    primary = DigexBlue,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFEAF0FF),
    onPrimaryContainer = DigexBlueDark,
    secondary = DigexRed,
    onSecondary = Color.White,
    background = DigexSurface,
    onBackground = DigexInk,
    surface = DigexCard,
    onSurface = DigexInk,
    outline = DigexDivider,
)

/**
 * Uses only literal colours and none of the shared constants, so editing Color.kt leaves dark mode
 * unchanged.
 */
private val DigexDarkColors = darkColorScheme(
    primary = Color(0xFF78A0FF),
    onPrimary = Color(0xFF06245E),
    primaryContainer = Color(0xFF163A77),
    onPrimaryContainer = Color(0xFFDDE7FF),
    secondary = Color(0xFFFF7A7A),
    onSecondary = Color(0xFF560000),
    background = Color(0xFF0F1218),
    onBackground = Color(0xFFF2F5FB),
    surface = Color(0xFF171B23),
    onSurface = Color(0xFFF2F5FB),
    outline = Color(0xFF343B48),
)

/**
 * Text that asks for any other weight, such as SemiBold, is drawn with the nearest of these three
 * faces.
 */
val DigexFontFamily = FontFamily(
    Font(R.font.iransans_fanum_regular, FontWeight.Normal),
    Font(R.font.iransans_fanum_medium, FontWeight.Medium),
    Font(R.font.iransans_bold, FontWeight.Bold),
)

private val baseTypography = Typography()

val DigexTypography = Typography(
    displayLarge = baseTypography.displayLarge.digex(),
    displayMedium = baseTypography.displayMedium.digex(),
    displaySmall = baseTypography.displaySmall.digex(),
    headlineLarge = baseTypography.headlineLarge.digex(),
    headlineMedium = baseTypography.headlineMedium.digex(),
    headlineSmall = baseTypography.headlineSmall.digex(),
    titleLarge = baseTypography.titleLarge.digex(),
    titleMedium = baseTypography.titleMedium.digex(),
    titleSmall = baseTypography.titleSmall.digex(),
    bodyLarge = baseTypography.bodyLarge.digex(),
    bodyMedium = baseTypography.bodyMedium.digex(),
    bodySmall = baseTypography.bodySmall.digex(),
    labelLarge = baseTypography.labelLarge.digex(),
    labelMedium = baseTypography.labelMedium.digex(),
    labelSmall = baseTypography.labelSmall.digex(),
)

/**
 * Only the font family changes, so size, line height and letter spacing stay at the Material
 * defaults.
 */
private fun TextStyle.digex() = copy(fontFamily = DigexFontFamily)

@Composable
fun DigexTheme(
    darkTheme: Boolean = false,
    content: @Composable () -> Unit,
) {
    // Passing MaterialTheme.shapes reuses the shapes of the enclosing theme, so a nested
    // DigexTheme inherits the outer shapes.
    MaterialTheme(
        colorScheme = if (darkTheme) DigexDarkColors else DigexLightColors,
        shapes = MaterialTheme.shapes,
        typography = DigexTypography,
        content = content,
    )
}
