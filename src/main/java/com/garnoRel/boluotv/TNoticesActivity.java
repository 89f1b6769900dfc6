/*
 * Reuses TWebViewActivity's loading and changes only the address it opens.
 */
package com.garnoRel.boluotv;

/**
 * Notices and FAQ: the notices page, asked for the message of the "webViewmsg" extra
 * ("noticemessage" or "faqmessage").
 */
public class TNoticesActivity extends TWebViewActivity {

	@Override
	protected String pageUrl() {
		// Appends with &, so the base address must already carry a query. Example: base "u?a=1"
		// and extra "faqmessage" give "u?a=1&message=faqmessage".
		return super.pageUrl() + "&message=" + getIntent().getStringExtra("webViewmsg");
	}
}
