package locale

/** The app languages the user can pick; [code] is what AppSettings stores ("" follows the system). */
enum class LanguageOption(val code: String) {
    DEFAULT(""),
    CHINESE("zh"),
    ENGLISH("en")
}
