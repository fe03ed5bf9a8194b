package com.dalvaro.andcode

import app.github.GitHubStarRepository
import app.github.GitHubStarSnapshot
import kotlinx.coroutines.flow.StateFlow

/** What MainActivity's content observes besides the navigation: the GitHub star prompts. */
class AppViewModel(repository: GitHubStarRepository) {
    val promptManager = StarPromptManager(repository)
}

/**
 * The star prompts over [GitHubStarRepository]: the count the dialogs show, the re-offered
 * (second) prompt and the one-time thank-you message.
 */
class StarPromptManager(private val repository: GitHubStarRepository) {
    val state: StateFlow<GitHubStarSnapshot> = repository.countFlow
    val showSecondPrompt: StateFlow<Boolean> = repository.statusFlow
    val showMessage: StateFlow<Boolean> = repository.thankYouFlow

    /** The thank-you is shown once; the saved flag keeps it from coming back. */
    fun onMessageShown() {
        repository.thankYouState.value = false
        repository.prefs.prefs.edit().putBoolean("github_star_thank_you_shown", true).apply()
    }

    fun dismissSecondPrompt() {
        repository.statusState.value = false
    }
}
