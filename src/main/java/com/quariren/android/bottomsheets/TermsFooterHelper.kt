/*
 * Builds a footer in which two placeholders of a string template become clickable spans opening
 * the configured terms of use and privacy policy URLs. setupFooterLinks reads both URLs from
 * ConfigurationManager, wraps the two label strings with createLinkSpan, expands the template and
 * turns on link movement so taps reach the spans.
 */
package com.quariren.android.bottomsheets

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.quariren.android.R
import com.quariren.android.configuration.ConfigurationManager
import com.quariren.android.intent.IntentLauncher

/**
 * Adds clickable terms of use and privacy policy links to [TextView].
 */
object TermsFooterHelper {
@JvmStatic
fun setupFooterLinks(textView: TextView) {
    val terms: String = ConfigurationManager.getInstance().configuration.infoPages.terms
    val privacy: String = ConfigurationManager.getInstance().configuration.infoPages.privacy
    val template: CharSequence = textView.context.getString(R.string.nl_login_with_email_footer)
    // Order matters: TextUtils.expandTemplate puts the first element at ^1 and the second at ^2,
    // so the terms link fills ^1 and privacy fills ^2.
    val spannables = arrayOf(createLinkSpan(
        textView.context,
        textView.context.getString(R.string.nl_login_with_email_footer_tos),
        terms
    ), createLinkSpan(
        textView.context,
        textView.context.getString(R.string.nl_login_with_email_footer_privacy),
        privacy
    ))
    textView.text = TextUtils.expandTemplate(template, *spannables)
    // Without LinkMovementMethod the TextView does not dispatch taps to ClickableSpan.
    textView.movementMethod = LinkMovementMethod.getInstance()
}

/* Creates link which opens web page with given url on click. */
fun createLinkSpan(context: Context, text: String, link: String): CharSequence =
    SpannableString(text).apply {
        // The span covers the whole label, from index 0 to its length.
        setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                IntentLauncher.openUrl(context, link)
            } }, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
