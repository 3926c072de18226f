/*
 * Holds fixed Compose content lambdas for the sign-in and profile screens: list items, text-field
 * labels, a placeholder, icons and button contents. Each lambda is an object property, so it is
 * created once and every caller gets the same instance. None of them take parameters or read
 * state, so each one always draws the same thing. The receiver type shows where each one fits:
 * LazyItemScope lambdas go inside lazy list items, RowScope lambdas go in button content slots,
 * and the plain ones fill label, placeholder or icon slots.
 */
package ir.melvabex.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Logout
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.melvabex.app.R

object ComposableSingletonsAuthScreen {
    // Header list item: brand mark next to the app name and tagline.
    internal val headerItem: @Composable LazyItemScope.() -> Unit = @Composable {
        // Centers the mark and the text block as a single group. The bottom padding separates the
        // header from the next list item.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 18.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // ContentScale.Fit keeps the drawable's aspect ratio inside the 56×38 dp box, so it
            // may not fill both sides. The 2 dp offset moves only where it is drawn, not its
            // measured size.
            Image(
                painter = painterResource(R.drawable.digex_mark),
                contentDescription = "دیجیکس",
                modifier = Modifier
                    .width(56.dp)
                    .height(38.dp)
                    .offset(y = 2.dp),
                contentScale = ContentScale.Fit,
            )
            Spacer(Modifier.width(8.dp))
            // Start follows the layout direction, so under right-to-left the title and tagline
            // line up on the right edge.
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("دیجیکس", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
                // The onSurfaceVariant color and labelSmall style make the tagline secondary to
                // the bold title above it.
                Text("تخصصیِ سیستم صوتی خودرو", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
        }
    }

    // Vertical gap list item.
    internal val spacerItem: @Composable LazyItemScope.() -> Unit = @Composable { Spacer(Modifier.height(14.dp)) }

    /**
     * These titles have no receiver, unlike the RowScope button contents below, so they fit slots
     * typed as a plain composable.
     */
    internal val loginTitle: @Composable () -> Unit = @Composable { Text("ورود") }

    internal val signUpTitle: @Composable () -> Unit = @Composable { Text("عضویت") }

    // Phone number field: label, placeholder and leading icon.
    internal val phoneNumberLabel: @Composable () -> Unit = @Composable { Text("شماره موبایل") }

    internal val phonePlaceholder: @Composable () -> Unit = @Composable { Text("09xxxxxxxxx") }

    /**
     * A null contentDescription makes the icon decorative for accessibility services; the field's
     * label carries the meaning.
     */
    internal val phoneIcon: @Composable () -> Unit = @Composable { Icon(Icons.Outlined.Phone, null) }

    /**
     * The RowScope receiver matches button content slots, so this can be passed directly as a
     * button's content.
     */
    internal val editPhoneButtonText: @Composable RowScope.() -> Unit = @Composable { Text("ویرایش شماره موبایل") }

    /**
     * The icon, spacer and text are placed left to right in layout order. The gap here is 6 dp,
     * while the logout content below uses 8 dp.
     */
    internal val editProfileButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Icon(Icons.Outlined.Edit, null)
        Spacer(Modifier.width(6.dp))
        Text("ویرایش پروفایل و تصویر")
    }

    internal val logoutButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Icon(Icons.Outlined.Logout, null)
        Spacer(Modifier.width(8.dp))
        Text("خروج از حساب")
    }

    /**
     * This is the only icon with its own description, because it appears without text beside it.
     */
    internal val backIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.Outlined.ArrowForward, contentDescription = "بازگشت")
    }

    internal val continuePaymentButtonText: @Composable RowScope.() -> Unit = @Composable { Text("ادامه پرداخت") }

    internal val sendButtonText: @Composable RowScope.() -> Unit = @Composable { Text("ارسال") }

    internal val invoiceButtonText: @Composable RowScope.() -> Unit = @Composable { Text("صورتحساب") }

    // Profile form field labels.
    internal val nameLabel: @Composable () -> Unit = @Composable { Text("نام") }

    internal val lastNameLabel: @Composable () -> Unit = @Composable { Text("نام خانوادگی") }

    internal val cityLabel: @Composable () -> Unit = @Composable { Text("شهر") }

    internal val fullAddressLabel: @Composable () -> Unit = @Composable { Text("نشانی کامل") }

    internal val postalCodeLabel: @Composable () -> Unit = @Composable { Text("کد پستی") }

    /**
     * This renders the same text as phoneNumberLabel but is a separate instance, so each call site
     * keeps its own lambda.
     */
    internal val phoneNumberFieldLabel: @Composable () -> Unit = @Composable { Text("شماره موبایل") }

}
