/*
 * Shows an SVG icon bundled under the app's asset icons folder, loaded asynchronously by Coil with
 * its SVG decoder and optionally recoloured.
 */
package ir.melvabex.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest

@Composable
fun DigexAssetIcon(
    name: String,
    contentDescription: String? = null,
    modifier: Modifier = Modifier,
    tint: Color = Color.Unspecified
) {
    val context = LocalContext.current
    val request = ImageRequest.Builder(context)
        .data("file:///android_asset/icons/$name.svg")
        .decoderFactory(SvgDecoder.Factory())
        .build()
    // Unspecified keeps the SVG's own colours; any other tint recolours every drawn pixel to that
    // one colour.
    AsyncImage(
        model = request,
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = ContentScale.Fit,
        colorFilter = if (tint == Color.Unspecified) null else ColorFilter.tint(tint)
    )
}
