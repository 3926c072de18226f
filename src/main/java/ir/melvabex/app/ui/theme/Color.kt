/*
 * Holds shared top-level colour constants; the light scheme in Theme.kt takes its primary,
 * secondary, background, surface and outline roles from them.
 */
package ir.melvabex.app.ui.theme

import androidx.compose.ui.graphics.Color

val DigexBlue = Color(0xFF145CFF)
val DigexBlueDark = Color(0xFF0B3BA7)
val DigexBlueSoft = Color(0xFFEAF1FF)
val DigexRed = Color(0xFFFF2D2D)
val DigexInk = Color(0xFF121826)
val DigexText = Color(0xFF303A4D)
val DigexMuted = Color(0xFF7B879B)
val DigexSurface = Color(0xFFF6F8FC)
val DigexCard = Color(0xFFFFFFFF)
val DigexDivider = Color(0xFFE7EBF2)
val DigexSuccess = Color(0xFF15A36D)
