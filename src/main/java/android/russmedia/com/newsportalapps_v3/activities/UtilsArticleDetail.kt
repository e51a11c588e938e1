/*
 * Extracts an article id from a link by trying two regexes in order and returning the first
 * capture group of the first that matches, else null.
 */
package android.russmedia.com.newsportalapps_v3.activities

import android.russmedia.com.newsportalapps_v3.R

/**
 * Article id of a link, or null when the link is no article. The link is matched against a list
 * of patterns, the first match wins:
 * - ".../article/<digits>" (the API's article URLs and web links to them),
 * - a page of the portal's web host whose last path segment ends in "-<digits>" (at least four),
 *   e.g. "https://www.newsportal.example/news/land/ein-titel-123456".
 */
fun GetArticleIDFromRegexMapping(url: String, activity: RMActivity): String? {
    val host = Regex.escape(activity.getString(R.string.app_host).removePrefix("www."))
    val mappings = listOf(
        Regex("""article/(\d+)"""),
        Regex("""^https?://(?:www\.)?$host/(?:[^?#]*/)?[^/?#]*-(\d{4,})/?(?:[?#].*)?$""")
    )
    for (mapping in mappings) {
        val match = mapping.find(url)
        if (match != null) {
            return match.groupValues[1]
        }
    }
    return null
}
