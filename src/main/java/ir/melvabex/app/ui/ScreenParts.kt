/*
 * Small stateless Compose pieces for the screens: a title block, a product suggestion card, a
 * label-and-amount row and an account menu row. Each takes plain values, keeps no state of its
 * own, and uses DigexMuted for secondary text and DigexBlue for accents. Only AccountMenu reacts
 * to taps, through its onClick, which does nothing by default.
 */
package ir.melvabex.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.melvabex.app.ui.theme.DigexBlue
import ir.melvabex.app.ui.theme.DigexMuted

/** A screen's title with a muted line under it. */
@Composable
fun ScreenTitle(title: String, subtitle: String) {
    Column(Modifier.fillMaxWidth()) {
        Text(title, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
        Text(subtitle, color = DigexMuted, style = MaterialTheme.typography.bodyMedium)
    }
}

/** A suggested product: its picture, name and a short note. */
@Composable
fun SearchSuggestion(title: String, subtitle: String, image: Int) {
    Surface(shape = RoundedCornerShape(18.dp), color = MaterialTheme.colorScheme.surface) {
        Row(Modifier.fillMaxWidth().padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // image is a drawable resource id, and the title doubles as the picture's content
            // description. Crop fills the 56dp square, then the 12dp rounded clip trims its
            // corners.
            Image(painterResource(image), title, Modifier.size(56.dp).clip(RoundedCornerShape(12.dp)), contentScale = ContentScale.Crop)
            Spacer(Modifier.width(12.dp))
            Column {
                Text(title, fontWeight = FontWeight.Bold)
                Text(subtitle, color = DigexMuted, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** A label and its amount on one line; strong sets the payable total apart. */
@Composable
fun SummaryRow(label: String, value: String, strong: Boolean = false) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the label all the free width, so the amount sits at the row's far end
        // whatever its length. When strong is false the label is muted.
        Text(label, Modifier.weight(1f), color = if (strong) MaterialTheme.colorScheme.onSurface else DigexMuted)
        // When strong is true the amount is ExtraBold in DigexBlue; otherwise it is Bold in the
        // surface's normal text color.
        Text(value, fontWeight = if (strong) FontWeight.ExtraBold else FontWeight.Bold, color = if (strong) DigexBlue else MaterialTheme.colorScheme.onSurface)
    }
}

/** One row of the account menu. */
@Composable
fun AccountMenu(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit = {}) {
    // The whole card is the click target, so a tap anywhere on the row runs onClick.
    Surface(onClick = onClick, shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surface, shadowElevation = 1.dp) {
        Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Surface(shape = CircleShape, color = DigexBlue.copy(alpha = .10f)) {
                // The icon has no content description, so accessibility services read only the
                // title and subtitle texts.
                Icon(icon, null, Modifier.padding(10.dp).size(22.dp), tint = DigexBlue)
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) lets the texts fill the width left after the icon circle and the spacer.
            Column(Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.Bold)
                Text(subtitle, color = DigexMuted, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
