/*
 * Browser-login state that holds the signed-in account and prints as SignedIn.
 */
package app.runtime

data class SignedInAccount(val account: String) : BrowserLoginPending {
    override fun toString(): String = "SignedIn(account=$account)"
}
