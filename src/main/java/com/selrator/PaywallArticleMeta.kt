package com.selrator

import com.main.paywall.model.ArticleMeta

/** What the paywall is asked about a link of the main screen: its url (as content id) and metering code. */
class PaywallArticleMeta(url: String?, meteringCode: String?) : ArticleMeta(url, meteringCode)
