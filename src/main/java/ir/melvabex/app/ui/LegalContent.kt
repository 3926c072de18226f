/*
 * Holds the app's legal texts as string constants and shows them through two stateless
 * composables. LegalDocumentDialog picks which texts to join based on the requested document and
 * shows them in a scrollable dialog. LegalConsentRow pairs a consent checkbox with a tappable
 * label that asks the caller to open that dialog. The caller owns both the accepted flag and
 * whether the dialog is visible.
 */
package ir.melvabex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.melvabex.app.ui.theme.DigexBlue

/**
 * trimIndent removes the shared leading indentation and the blank first and last lines, so each
 * constant starts and ends on text.
 */
private val privacyPolicyText = """
آخرین به‌روزرسانی: ۱۲ شهریور ۱۴۰۵

آلفاشاپ فقط اطلاعاتی را دریافت می‌کند که برای ورود، خرید و پشتیبانی لازم است: شماره موبایل و کد یک‌بارمصرف، نام، نشانی و کد پستی، اطلاعات سفارش و داده‌های فنی ضروری مانند خطاهای ارتباطی.

شماره موبایل برای احراز هویت و اطلاع‌رسانی سفارش استفاده می‌شود. ارسال کد از طریق SMS.ir انجام می‌شود. اطلاعات سفارش فقط در اختیار سامانه فروشگاه، درگاه پرداخت انتخاب‌شده و شرکت حمل‌ونقل قرار می‌گیرد و فروخته نمی‌شود.
""".trimIndent()

/**
 * Second part of the privacy text, joined after the first part by a blank line in
 * LegalDocumentDialog.
 */
private val privacyPolicyText2 = """
اپ هیچ دسترسی‌ای به مخاطبان، پیامک‌ها، تماس‌ها، موقعیت مکانی، دوربین، میکروفن یا فایل‌های شخصی شما ندارد. مجوز اعلان فقط برای نمایش پیام‌های فروشگاه و وضعیت سفارش درخواست می‌شود و قابل لغو از تنظیمات اندروید است.

ارتباط اپ با shop.example از HTTPS استفاده می‌کند. اطلاعات حساب تا زمان فعال بودن حساب یا مدت لازم برای انجام سفارش و الزامات قانونی نگهداری می‌شود. برای اصلاح یا حذف اطلاعات می‌توانید از بخش حساب کاربری یا راه‌های تماس وب‌سایت آلفاشاپ درخواست ثبت کنید.

با ادامه ورود یا عضویت، شما تأیید می‌کنید این متن را خوانده‌اید و با پردازش اطلاعات لازم برای ارائه خدمات موافقید.
""".trimIndent()

private val termsText = """
آخرین به‌روزرسانی: ۱۲ شهریور ۱۴۰۵

اپلیکیشن آلفاشاپ برای مشاهده و خرید کالاهای فیزیکی سیستم صوتی خودرو ارائه شده است. قیمت، موجودی، مشخصات کالا، روش‌های ارسال و درگاه‌های پرداخت از فروشگاه shop.example دریافت می‌شوند.

ثبت سفارش به معنای تأیید کالا، تعداد، نشانی و مبلغ نمایش‌داده‌شده است. پرداخت در صفحه امن درگاه بانکی انجام می‌شود و اپ اطلاعات کارت بانکی را دریافت یا ذخیره نمی‌کند.

کاربر مسئول صحیح بودن شماره موبایل، مشخصات گیرنده و نشانی است. استفاده غیرمجاز از حساب دیگران، ایجاد اختلال در سرویس و تلاش برای دور زدن امنیت ممنوع است.
""".trimIndent()

/**
 * Second part of the terms text, appended after termsText in the same way.
 */
private val termsText2 = """
شرایط ارسال، لغو و بازگشت کالا مطابق قوانین فروشگاه و اطلاعات اعلام‌شده در سایت آلفاشاپ اجرا می‌شود. در صورت اختلاف بین اطلاعات قدیمی ذخیره‌شده در دستگاه و اطلاعات زنده سایت، اطلاعات سایت و سفارش نهایی ملاک است.

آلفاشاپ می‌تواند برای رفع اشکال، امنیت یا تغییر خدمات این شرایط را به‌روزرسانی کند. نسخه جدید با تاریخ به‌روزرسانی در همین بخش نمایش داده می‌شود.
""".trimIndent()

@Composable
fun LegalDocumentDialog(document: LegalDocument, onDismiss: () -> Unit) {
    // Each branch joins its parts with a blank line; the combined case adds a horizontal-rule line
    // between the privacy and terms halves.
    val text = when (document) {
        LegalDocument.Privacy -> "$privacyPolicyText\n\n$privacyPolicyText2"
        LegalDocument.Terms -> "$termsText\n\n$termsText2"
        LegalDocument.PrivacyAndTerms -> "$privacyPolicyText\n\n$privacyPolicyText2\n\n──────────\n\n$termsText\n\n$termsText2"
    }
    // Both the close button and an outside tap call onDismiss, so the caller must clear its own
    // visible state to hide the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("بستن") } },
        title = { Text(document.title, fontWeight = FontWeight.ExtraBold) },
        text = {
            Column(
                Modifier.fillMaxWidth().heightIn(max = 520.dp).verticalScroll(rememberScrollState()),
            ) { Text(text = text, style = MaterialTheme.typography.bodyMedium) }
        },
    )
}

@Composable
fun LegalConsentRow(accepted: Boolean, onAcceptedChange: (Boolean) -> Unit, onLegal: () -> Unit) {
    // Checking the box and tapping the label are separate actions: the label opens the legal text
    // through onLegal and never changes the checkbox.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = accepted, onCheckedChange = onAcceptedChange, colors = CheckboxDefaults.colors(checkedColor = DigexBlue))
        Text(
            "حریم خصوصی و قوانین استفاده را خوانده‌ام و می‌پذیرم.",
            Modifier.weight(1f).clickable(onClick = onLegal),
            color = DigexBlue,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
