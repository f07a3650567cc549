/*
 * Finds the legal text view in an inflated page and hands it to TermsFooterHelper to set up its
 * links; it throws if that view is missing.
 */
package com.quariren.android.adapter.onboarding

import android.view.View
import android.widget.TextView
import com.quariren.android.R
import com.quariren.android.bottomsheets.TermsFooterHelper

object LegalTextInitializer : (View) -> Unit {
    override fun invoke(view: View) {
        val legalText = view.findViewById<TextView>(R.id.app_legal_text_view)
        TermsFooterHelper.setupFooterLinks(legalText!!)
    }
}
