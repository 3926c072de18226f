/*
 * Holds ready-made composable lambdas for the home screen, each kept as a val in one object so the
 * same lambda instance is reused wherever it is passed. Some entries are nested inside others.
 * searchBarContent uses searchIcon as the content of its blue Surface. serviceStripContent hands
 * serviceItemsRow to BoxWithConstraints, which supplies the width that serviceItemsRow measures
 * against. The receiver types (LazyItemScope, RowScope, BoxScope, BoxWithConstraintsScope) decide
 * which slot each lambda can fill.
 */
package ir.melvabex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.melvabex.app.ui.theme.DigexBlue

/**
 * An object's vals are initialized once, so every caller receives the identical lambda reference
 * rather than a new closure per composition.
 */
internal object ComposableSingletonsHomeScreen {
  /**
   * The LazyItemScope receiver lets this be passed directly as the content of a lazy list item.
   */
  val loadingItem: @Composable LazyItemScope.() -> Unit = {
      HomeLoading()
  }
  
  val serviceStripItem: @Composable LazyItemScope.() -> Unit = {
      ServiceStrip()
  }
  
  /**
   * The RowScope receiver matches slots such as a button's content, which lays out its children in
   * a Row.
   */
  val retryButtonText: @Composable RowScope.() -> Unit = {
      Text("\u062a\u0644\u0627\u0634 \u062f\u0648\u0628\u0627\u0631\u0647")
  }
  
  /**
   * The BoxScope receiver fits box-shaped slots. The tint follows the theme's onSurface colour, so
   * it tracks light and dark schemes.
   */
  val notificationsIcon: @Composable BoxScope.() -> Unit = {
      Icon(
          Icons.Outlined.NotificationsNone,
          contentDescription = "\u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627",
          tint = MaterialTheme.colorScheme.onSurface
      )
  }
  
  /**
   * A null contentDescription marks the icon as decorative for accessibility. Padding of 12dp on
   * each side around the 22dp glyph gives a 46dp square inside the Surface.
   */
  val searchIcon: @Composable () -> Unit = {
      Icon(
          Icons.Outlined.Search,
          contentDescription = null,
          modifier = Modifier.padding(12.dp).size(22.dp),
          tint = Color.White
      )
  }
  
  val searchBarContent: @Composable () -> Unit = {
      Row(
          modifier = Modifier.padding(8.dp),
          verticalAlignment = Alignment.CenterVertically
      ) {
          Surface(
              shape = RoundedCornerShape(15.dp),
              color = DigexBlue,
              content = searchIcon
          )
          // With weight(1f), this text takes whatever width is left after the search Surface and
          // the Tune icon are measured. It stays on one line, ending in an ellipsis if it is too
          // long.
          Text(
              "\u062f\u0646\u0628\u0627\u0644 \u0686\u0647 \u0645\u062d\u0635\u0648\u0644\u06cc \u0645\u06cc\u200c\u06af\u0631\u062f\u06cc\u061f",
              modifier = Modifier.weight(1f).padding(horizontal = 10.dp),
              color = MaterialTheme.colorScheme.onSurfaceVariant,
              fontSize = 13.sp,
              overflow = TextOverflow.Ellipsis,
              maxLines = 1,
              style = MaterialTheme.typography.bodyMedium
          )
          Icon(
              Icons.Outlined.Tune,
              contentDescription = "\u0641\u06cc\u0644\u062a\u0631",
              modifier = Modifier.padding(10.dp),
              tint = DigexBlue
          )
      }
  }
  
  /**
   * maxWidth comes from the enclosing BoxWithConstraints. For example, a 360dp-wide strip is below
   * 370dp, so compact is true, while a 411dp strip is not.
   */
  val serviceItemsRow: @Composable BoxWithConstraintsScope.() -> Unit = {
      // Narrow screens get the compact item layout
      val compact = maxWidth < 370.dp
      Row(
          modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 12.dp),
          horizontalArrangement = Arrangement.SpaceEvenly,
          verticalAlignment = Alignment.CenterVertically
      ) {
          ServiceItem(
              Icons.Outlined.LocalShipping,
              "\u0627\u0631\u0633\u0627\u0644 \u0633\u0631\u06cc\u0639",
              Modifier.weight(1f),
              compact
          )
          ServiceItem(
              Icons.Outlined.VerifiedUser,
              "\u0636\u0645\u0627\u0646\u062a \u0627\u0635\u0627\u0644\u062a",
              Modifier.weight(1f),
              compact
          )
          ServiceItem(
              Icons.Outlined.SupportAgent,
              "\u0645\u0634\u0627\u0648\u0631\u0647 \u062a\u062e\u0635\u0635\u06cc",
              Modifier.weight(1f),
              compact
          )
      }
  }
  
  /**
   * BoxWithConstraints is required here because serviceItemsRow reads maxWidth from its scope.
   */
  val serviceStripContent: @Composable () -> Unit = {
      BoxWithConstraints(
          modifier = Modifier.fillMaxWidth(),
          content = serviceItemsRow
      )
  }
  
  /**
   * Padding of 8dp on each side around the 17dp glyph makes a 33dp touch area. The white tint
   * assumes the icon sits on a dark or coloured background.
   */
  val viewProductIcon: @Composable () -> Unit = {
      Icon(
          Icons.Outlined.ArrowBack,
          contentDescription = "\u0645\u0634\u0627\u0647\u062f\u0647 \u0645\u062d\u0635\u0648\u0644",
          modifier = Modifier.padding(8.dp).size(17.dp),
          tint = Color.White
      )
  }
}
