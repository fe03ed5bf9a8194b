/*
 * Auth state whose detail defaults to "Google" and prints as SignedIn.
 */
package app.runtime

data class SignedInGoogle(val detail: String = "Google") : AuthState {
    override fun toString(): String = "SignedIn(detail=$detail)"
}
