package app.settings3

/**
 * The legal documents bundled as assets. [path] is the English text; [localizedPath], when set,
 * is the Japanese one that [AssetTextLoader] prefers for "ja".
 */
enum class AssetConfig(val path: String, val localizedPath: String?) {
    PRIVACY_POLICY("legal/privacy_policy.md", "legal/privacy_policy_ja.md"),
    TERMS_OF_USE("legal/terms_of_use.md", "legal/terms_of_use_ja.md"),
    THIRD_PARTY_SERVICES("legal/third_party_services.md", "legal/third_party_services_ja.md"),
    OSS_LICENSES("legal/open_source_licenses.txt", null),
    NOTICE_AGGREGATE("legal/notice.txt", null),
    TRADEMARKS("legal/trademarks.md", "legal/trademarks_ja.md"),
    AUTH_DATA_FLOW("legal/auth_data_flow.md", "legal/auth_data_flow_ja.md"),
    ;

    companion object {
        /** Every document, in list order. */
        val all: List<AssetConfig> = entries
    }
}
