/*
 * Exposes the OpenCodeRuntime constructor as a function from View to runtime.
 */
package app.input

import android.view.View

val ViewHolderFactory: (View) -> OpenCodeRuntime = ::OpenCodeRuntime
